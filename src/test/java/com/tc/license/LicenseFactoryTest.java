/*
 * Checks that createEnterpriseLicense refuses each kind of bad field value with a LicenseException
 * whose message names that field.
 */
package com.tc.license;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tc.license.util.LicenseException;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class LicenseFactoryTest {

  @Test
  public void refusesValuesOutsideTheFieldRules() {
    // An empty value is trimmed to null, so it counts as missing and the required Licensee field
    // is refused.
    assertRefused("Licensee", "");
    assertRefused("Edition", "GX");
    assertRefused("Max clients", "ten");
    assertRefused("Expiration date", "2027-02-30");
    // One unknown name among valid ones refuses the whole list.
    assertRefused("Capabilities", "ehcache, teleport");
  }

  /**
   * Starts from a valid Custom license and overrides a single field, so any refusal can only come
   * from that field.
   */
  private void assertRefused(String name, String value) {
    Map<String, String> fields = new HashMap<String, String>();
    fields.put("License type", "Trial");
    fields.put("License number", "7");
    fields.put("Licensee", "ACME");
    fields.put("Max clients", "3");
    fields.put("Product", "Custom");
    fields.put("Edition", "FX");
    fields.put(name, value);
    try {
      LicenseFactory.createEnterpriseLicense(fields);
      fail(name + " = " + value + " was accepted");
    } catch (LicenseException e) {
      assertTrue(e.getMessage(), e.getMessage().contains(name));
    }
  }

}
