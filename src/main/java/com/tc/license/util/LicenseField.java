/*
 * Immutable rule for one license field: its name, an optional |-separated list of allowed values,
 * and whether a value is required. A null list accepts any value.
 */
package com.tc.license.util;

public class LicenseField {

  private final String  name;
  private final String  pattern;
  private final boolean required;

  public LicenseField(String name, String pattern, boolean required) {
    this.name = name;
    this.pattern = pattern;
    this.required = required;
  }

  public String getName() {
    return name;
  }

  public String getPattern() {
    return pattern;
  }

  public boolean isRequired() {
    return required;
  }

}
