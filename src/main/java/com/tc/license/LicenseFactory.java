/*
 * Turns a map of raw field strings into an EnterpriseLicense and refuses bad input with a
 * LicenseException that names the field. Each described field passes through value, which trims it
 * and checks it against the LicenseDescriptor rules. Max clients and the expiration date are then
 * parsed. Capabilities come from the explicit Capabilities entry, or from the product and edition
 * defaults when that entry is blank.
 */
package com.tc.license;

import com.tc.license.util.LicenseDescriptor;
import com.tc.license.util.LicenseException;
import com.tc.license.util.LicenseField;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class LicenseFactory {

  private static final LicenseDescriptor DESCRIPTOR = new LicenseDescriptor();

  public static License createEnterpriseLicense(Map<String, String> rawValueFields) throws LicenseException {
    String type = value(rawValueFields, "License type");
    String number = value(rawValueFields, "License number");
    String licensee = value(rawValueFields, "Licensee");
    String product = value(rawValueFields, "Product");
    String edition = value(rawValueFields, "Edition");
    String maxClients = value(rawValueFields, "Max clients");
    String expiration = value(rawValueFields, "Expiration date");
    // Capabilities has no rule in the descriptor, so it is read directly. Passing it through value
    // would make that method call isRequired on a null field.
    String capabilityNames = rawValueFields.get("Capabilities");

    int clients;
    try {
      // value has already rejected a missing Max clients, so a non-number such as "ten" is the
      // only way to reach the catch.
      clients = Integer.parseInt(maxClients);
    } catch (NumberFormatException e) {
      throw new LicenseException("Max clients is not a whole number: " + maxClients);
    }

    Date expirationDate = null;
    if (expiration != null) {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      // Non-lenient parsing refuses impossible dates such as 2027-02-30 instead of rolling them
      // over into March.
      format.setLenient(false);
      try {
        expirationDate = format.parse(expiration);
      } catch (ParseException e) {
        throw new LicenseException("Expiration date is not a yyyy-MM-dd date: " + expiration);
      }
    }

    Set<Capability> capabilities;
    if (StringUtils.isBlank(capabilityNames)) {
      capabilities = DESCRIPTOR.getLicensedCapabilities(product, edition);
    } else {
      capabilities = EnumSet.noneOf(Capability.class);
      // Splits on commas with any surrounding whitespace, so "ehcache , quartz" yields two names.
      // The EnumSet drops duplicates and keeps declaration order.
      for (String name : capabilityNames.trim().split("\\s*,\\s*")) {
        Capability capability = Capability.parse(name);
        if (capability == null) { throw new LicenseException("Unknown capability in Capabilities: " + name); }
        capabilities.add(capability);
      }
    }

    return new EnterpriseLicense(type, number, licensee, product, edition, clients, expirationDate,
                                 new Capabilities(capabilities));
  }

  /**
   * Trims the raw value, treating an empty one as null. It refuses a missing required value, and a
   * value that is not literally one of the pattern's |-separated choices. The name must be one the
   * descriptor defines.
   */
  private static String value(Map<String, String> rawValueFields, String name) throws LicenseException {
    LicenseField field = DESCRIPTOR.createField(name);
    String value = StringUtils.trimToNull(rawValueFields.get(name));
    if (value == null) {
      if (field.isRequired()) { throw new LicenseException(name + " is required"); }
    } else if (field.getPattern() != null && !Arrays.asList(field.getPattern().split("\\|")).contains(value)) {
      throw new LicenseException(name + " must be one of " + field.getPattern() + ": " + value);
    }
    return value;
  }

}
