/*
 * Contract for signing bytes with a private key read from a file and returning the signature as
 * text.
 */
package com.tc.license.util;

import java.io.File;
import java.io.IOException;

public interface Signer {

  String sign(byte[] data, File privateKeyFile) throws LicenseException, IOException;

}
