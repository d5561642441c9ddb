/*
 * Writes the license's canonical text followed by one final "Signature = " line. A reader can
 * therefore split at that label and verify the bytes before it. The stream is not closed here.
 */
package com.tc.license.util;

import com.tc.license.License;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class TerracottaLicenseFormat implements LicenseFormat {

  public void store(OutputStream out, License license) throws IOException {
    out.write(license.getCanonicalData());
    out.write(("Signature = " + license.getSignature() + "\n").getBytes(StandardCharsets.UTF_8));
  }

}
