/*
 * Holds one enterprise license's fields and renders them as "Name = value" lines. The same text is
 * both signed and written out. A caller signs the getCanonicalData bytes, then sets the signature,
 * which TerracottaLicenseFormat appends after that same text. The signed bytes come from toString,
 * so changing any label, the line order or the date pattern changes what a signature covers.
 */
package com.tc.license;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class EnterpriseLicense implements License {

  private final String       licenseType;
  private final String       licenseNumber;
  private final String       licensee;
  private final String       product;
  private final String       edition;
  private final int          maxClients;
  private final Date         expirationDate;
  private final Capabilities capabilities;
  /**
   * Null until setSignature is called. It is left out of toString, so it never becomes part of the
   * bytes it signs.
   */
  private String             signature;

  public EnterpriseLicense(String licenseType, String licenseNumber, String licensee, String product, String edition,
                           int maxClients, Date expirationDate, Capabilities capabilities) {
    this.licenseType = licenseType;
    this.licenseNumber = licenseNumber;
    this.licensee = licensee;
    this.product = product;
    this.edition = edition;
    this.maxClients = maxClients;
    this.expirationDate = expirationDate;
    this.capabilities = capabilities;
  }

  public String licenseType() {
    return licenseType;
  }

  public String licenseNumber() {
    return licenseNumber;
  }

  public String licensee() {
    return licensee;
  }

  public String product() {
    return product;
  }

  public String edition() {
    return edition;
  }

  public int maxClients() {
    return maxClients;
  }

  public Date expirationDate() {
    return expirationDate;
  }

  public Capabilities capabilities() {
    return capabilities;
  }

  public String getSignature() {
    return signature;
  }

  public void setSignature(String signature) {
    this.signature = signature;
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder();
    text.append("License type = ").append(licenseType).append('\n');
    text.append("License number = ").append(licenseNumber).append('\n');
    text.append("Licensee = ").append(licensee).append('\n');
    text.append("Product = ").append(product).append('\n');
    text.append("Edition = ").append(edition).append('\n');
    text.append("Max clients = ").append(maxClients).append('\n');
    // With no date, the expiration line is omitted entirely rather than printed empty.
    if (expirationDate != null) {
      text.append("Expiration date = ").append(new SimpleDateFormat("yyyy-MM-dd").format(expirationDate)).append('\n');
    }
    // Appends the Capabilities text, for example "quartz, TOC".
    text.append("Capabilities = ").append(capabilities).append('\n');
    return text.toString();
  }

  public byte[] getCanonicalData() {
    // These UTF-8 bytes of the text are the exact input that both signing and verification must
    // use.
    return toString().getBytes(StandardCharsets.UTF_8);
  }

}
