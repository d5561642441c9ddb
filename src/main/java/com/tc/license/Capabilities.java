/*
 * Wraps a set of licensed capabilities so its text lists each capability's name, joined by a comma
 * and a space, in the set's own iteration order.
 */
package com.tc.license;

import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class Capabilities {

  private final Set<Capability> licensedCapabilities;

  public Capabilities(Set<Capability> licensedCapabilities) {
    this.licensedCapabilities = licensedCapabilities;
  }

  @Override
  public String toString() {
    return StringUtils.join(licensedCapabilities.iterator(), ", ");
  }

}
