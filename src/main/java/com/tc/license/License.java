/*
 * Exposes a license's fields and capabilities, its signature with a setter, and the canonical
 * bytes that get signed.
 */
package com.tc.license;

import java.util.Date;

public interface License {

  String licenseType();

  String licenseNumber();

  String licensee();

  String product();

  String edition();

  int maxClients();

  Date expirationDate();

  Capabilities capabilities();

  String getSignature();

  void setSignature(String signature);

  String toString();

  byte[] getCanonicalData();

}
