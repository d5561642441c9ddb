/*
 * Checked exception for bad license input and key or signing failures; it carries only a message.
 */
package com.tc.license.util;

public class LicenseException extends Exception {

  public LicenseException(String message) {
    super(message);
  }

}
