/*
 * Contract for writing a license to an output stream; each implementation chooses the layout.
 */
package com.tc.license.util;

import com.tc.license.License;

import java.io.IOException;
import java.io.OutputStream;

public interface LicenseFormat {

  void store(OutputStream out, License license) throws IOException;

}
