/*
 * Signs data with a DSA private key held in a file as PKCS#8 DER bytes, using SHA256withDSA, and
 * returns the signature in Base64. The file is read whole and closed before any key work starts.
 * Failures to read it surface as IOException. A key that cannot be decoded or used becomes a
 * LicenseException naming the file.
 */
package com.tc.license.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import org.apache.commons.io.IOUtils;

public class TerracottaSigner implements Signer {

  public String sign(byte[] data, File privateKeyFile) throws LicenseException, IOException {
    byte[] encodedKey;
    InputStream in = new FileInputStream(privateKeyFile);
    try {
      encodedKey = IOUtils.toByteArray(in);
    } finally {
      IOUtils.closeQuietly(in);
    }

    try {
      // Any GeneralSecurityException in this block is reported as a non-DSA key, whether it comes
      // from decoding, algorithm lookup or signing.
      PrivateKey privateKey = KeyFactory.getInstance("DSA").generatePrivate(new PKCS8EncodedKeySpec(encodedKey));
      Signature signature = Signature.getInstance("SHA256withDSA");
      signature.initSign(privateKey);
      signature.update(data);
      // The basic Base64 encoder adds no line breaks, so the signature fits on the single
      // Signature line.
      return Base64.getEncoder().encodeToString(signature.sign());
    } catch (GeneralSecurityException e) {
      throw new LicenseException(privateKeyFile + " is not a DSA private key: " + e.getMessage());
    }
  }

}
