/*
 * Defines the known license fields by display name, with their allowed values and whether each is
 * required. It also derives default capabilities from the product and edition. LicenseFactory uses
 * both, so its lookup names must match these strings exactly.
 */
package com.tc.license.util;

import com.tc.license.Capability;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class LicenseDescriptor {

  private final Map<String, LicenseField> fields = new HashMap<String, LicenseField>();

  public LicenseDescriptor() {
    addField("License type", "Trial|Commercial", true);
    addField("License number", null, true);
    addField("Licensee", null, true);
    addField("Max clients", null, true);
    addField("Product", "Enterprise Suite|Ehcache|Quartz|Sessions|Custom", true);
    addField("Edition", "FX|EX", true);
    addField("Expiration date", null, false);
  }

  private void addField(String name, String pattern, boolean required) {
    fields.put(name, new LicenseField(name, pattern, required));
  }

  /**
   * Returns the stored rule rather than a new object, or null for a name not added in the
   * constructor.
   */
  public LicenseField createField(String name) {
    return fields.get(name);
  }

  public Set<Capability> getLicensedCapabilities(String product, String edition) {
    Set<Capability> capabilities = EnumSet.noneOf(Capability.class);
    // Custom gets an empty set, not even TOC, so its capabilities have to be listed explicitly.
    if ("Custom".equals(product)) { return capabilities; }
    if ("Enterprise Suite".equals(product)) {
      capabilities.addAll(EnumSet.of(Capability.ROOTS, Capability.SESSIONS, Capability.EHCACHE, Capability.QUARTZ));
    } else if ("Ehcache".equals(product)) {
      capabilities.add(Capability.EHCACHE);
    } else if ("Quartz".equals(product)) {
      capabilities.add(Capability.QUARTZ);
    } else if ("Sessions".equals(product)) {
      capabilities.add(Capability.SESSIONS);
    }
    // Every product other than Custom gets TOC, including one not matched above. For example,
    // Quartz with FX gives quartz, TOC and server striping.
    capabilities.add(Capability.TOC);
    if ("FX".equals(edition)) {
      capabilities.add(Capability.SERVER_STRIPING);
    }
    return capabilities;
  }

}
