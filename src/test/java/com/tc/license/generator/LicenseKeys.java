package com.tc.license.generator;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Base64;

import org.apache.commons.io.FileUtils;

/** A throwaway DSA key pair for tests, and the check of a signed license file. */
public class LicenseKeys {

  /** Writes a new private key to the file in PKCS#8 DER form and returns its public key. */
  public static PublicKey writePrivateKey(File file) throws Exception {
    KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
    // A 2048-bit DSA key, generated fresh for each call.
    generator.initialize(2048);
    KeyPair keyPair = generator.generateKeyPair();
    // A DSA private key encodes as PKCS#8 DER, which is the form TerracottaSigner reads.
    FileUtils.writeByteArrayToFile(file, keyPair.getPrivate().getEncoded());
    return keyPair.getPublic();
  }

  /** Returns the license text of the file, asserting that its Signature line verifies over it. */
  public static String verifiedText(File licenseFile, PublicKey publicKey) throws Exception {
    String content = FileUtils.readFileToString(licenseFile, "UTF-8");
    // The signed text is everything before the signature line, including its trailing newline.
    int at = content.indexOf("Signature = ");
    String text = content.substring(0, at);
    Signature signature = Signature.getInstance("SHA256withDSA");
    signature.initVerify(publicKey);
    signature.update(text.getBytes("UTF-8"));
    // 12 is the length of "Signature = ". Trim drops the final newline before decoding.
    assertTrue(content, signature.verify(Base64.getDecoder().decode(content.substring(at + 12).trim())));
    return text;
  }

}
