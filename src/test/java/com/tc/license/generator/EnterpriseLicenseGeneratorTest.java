/*
 * Runs the command-line generator end to end. A full run must write a license whose text matches
 * and whose signature verifies against a fresh key pair. A missing option must make a separate JVM
 * print usage and exit with status 1. A key file that is not a DSA key must fail without creating
 * the output file.
 */
package com.tc.license.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tc.license.util.LicenseException;

import java.io.File;
import java.security.PublicKey;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EnterpriseLicenseGeneratorTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void mainWritesSignedLicense() throws Exception {
    File key = tmp.newFile("private.key");
    PublicKey publicKey = LicenseKeys.writePrivateKey(key);
    File out = new File(tmp.getRoot(), "out.key");

    generate(key, out);

    // The expected capabilities equal the Quartz defaults from LicenseDescriptor; the EX edition
    // adds no server striping.
    assertEquals("License type = Commercial\nLicense number = 42\nLicensee = ACME\nProduct = Quartz\nEdition = EX\n"
                 + "Max clients = 10\nExpiration date = 2027-03-01\nCapabilities = quartz, TOC\n",
                 LicenseKeys.verifiedText(out, publicKey));
  }

  @Test
  public void missingOptionPrintsUsageAndExitsOne() throws Exception {
    // Runs main in a child JVM on this test's classpath so its exit status can be checked. Merging
    // stderr captures usage text printed to either stream.
    Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                                         System.getProperty("java.class.path"),
                                         EnterpriseLicenseGenerator.class.getName(), "-t", "Trial")
        .redirectErrorStream(true).start();
    String output = IOUtils.toString(process.getInputStream(), "UTF-8");
    // The captured output is the assertion message, so a failure shows what the generator printed.
    assertEquals(output, 1, process.waitFor());
    assertTrue(output, output.contains("usage: java " + EnterpriseLicenseGenerator.class.getName()));
  }

  @Test
  public void keyFileThatIsNoDsaKeyIsRefusedAndNothingWritten() throws Exception {
    File key = tmp.newFile("private.pem");
    FileUtils.writeStringToFile(key, "not a key", "UTF-8");
    File out = new File(tmp.getRoot(), "out.key");
    try {
      generate(key, out);
      fail();
    } catch (LicenseException e) {
      // The key path must appear in the message, as in TerracottaSigner's error text.
      assertTrue(e.getMessage(), e.getMessage().contains(key.getPath()));
    }
    // A signing failure must leave no output file behind.
    assertFalse(out.exists());
  }

  private void generate(File key, File out) throws Exception {
    EnterpriseLicenseGenerator.main(new String[] { "-t", "Commercial", "-n", "42", "-e", "ACME", "-c", "10", "-p",
        "Quartz", "-i", "EX", "-x", "2027-03-01", "-k", key.getPath(), "-o", out.getPath() });
  }

}
