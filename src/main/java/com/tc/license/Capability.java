/*
 * Lists the license capabilities, each with the display name that toString prints. parse matches
 * that name exactly and case-sensitively, and returns null for a name it does not know.
 */
package com.tc.license;

public enum Capability {
  ROOTS("roots"), SESSIONS("sessions"), EHCACHE("ehcache"), QUARTZ("quartz"), TOC("TOC"),
  SERVER_STRIPING("server striping");

  private final String name;

  private Capability(String name) {
    this.name = name;
  }

  public static Capability parse(String name) {
    for (Capability capability : values()) {
      if (capability.name.equals(name)) { return capability; }
    }
    return null;
  }

  @Override
  public String toString() {
    return name;
  }

}
