/*
 * Command-line tool that builds an enterprise license from options, signs its canonical bytes with
 * a private key file and writes the signed license to a file. main declares the options with
 * Commons CLI, prints usage and exits with status 1 when a required option is missing, then
 * gathers the values into a map keyed by field label. createAndSaveLicense holds the shared steps
 * and is also called by the Swing frame: it creates the license through LicenseFactory, sets the
 * signature, and only then stores the license with TerracottaLicenseFormat.
 */
package com.tc.license.generator;

import com.tc.license.License;
import com.tc.license.LicenseFactory;
import com.tc.license.util.LicenseException;
import com.tc.license.util.LicenseFormat;
import com.tc.license.util.Signer;
import com.tc.license.util.TerracottaLicenseFormat;
import com.tc.license.util.TerracottaSigner;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.GnuParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.MissingOptionException;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.io.IOUtils;

public class EnterpriseLicenseGenerator {

  public static void main(String[] args) throws Exception {

    Options options = new Options();

    Option option = new Option("t", "type", true, "License type (required)");
    option.setRequired(true);
    option.setType(String.class);
    options.addOption(option);

    option = new Option("n", "number", true, "License number (required)");
    option.setRequired(true);
    option.setType(String.class);
    options.addOption(option);

    option = new Option("e", "licensee", true, "Customer's name (required)");
    option.setRequired(true);
    option.setType(String.class);
    options.addOption(option);

    option = new Option("c", "max-clients", true, "Maximum number of clients (required)");
    option.setRequired(true);
    option.setType(String.class);
    options.addOption(option);

    option = new Option("p", "product", true, "The product being licensed (required)");
    option.setRequired(true);
    option.setType(String.class);
    options.addOption(option);

    option = new Option("i", "edition", true, "Product edition (required)");
    option.setRequired(true);
    option.setType(String.class);
    options.addOption(option);

    // Expiration is the only optional field, so when -x is absent getOptionObject returns null and
    // the map below holds a null "Expiration date" value.
    option = new Option("x", "expiration", true, "Expiration date (optional)");
    option.setRequired(false);
    option.setType(String.class);
    options.addOption(option);

    option = new Option("k", "key-file", true, "Location of the private key (required)");
    option.setRequired(true);
    // With File.class as the type, getOptionObject builds a File from the argument text, which is
    // why the value is cast to File below.
    option.setType(File.class);
    options.addOption(option);

    option = new Option("o", "output-file", true, "Where to write the license (optional)");
    option.setRequired(false);
    option.setType(File.class);
    options.addOption(option);

    CommandLine cli = null;

    // Only a missing required option is handled here; any other parse error propagates out of
    // main.
    try {
      cli = new GnuParser().parse(options, args);
    } catch (MissingOptionException moe) {
      new HelpFormatter().printHelp("java " + EnterpriseLicenseGenerator.class.getName(), options);
      // Exiting here means cli is never dereferenced while still null.
      System.exit(1);
    }

    String type = (String) cli.getOptionObject("t");
    String number = (String) cli.getOptionObject("n");
    String licensee = (String) cli.getOptionObject("e");
    String maxClients = (String) cli.getOptionObject("c");
    String product = (String) cli.getOptionObject("p");
    String edition = (String) cli.getOptionObject("i");
    String expirationDate = (String) cli.getOptionObject("x");
    File privateKeyFile = (File) cli.getOptionObject("k");
    File outputFile;
    // Without -o the license goes to license.key, resolved against the working directory.
    if (cli.hasOption("o")) {
      outputFile = (File) cli.getOptionObject("o");
    } else {
      outputFile = new File("license.key");
    }
    // The keys are the same field labels the GUI frame puts in its map; the command line supplies
    // no "Capabilities" entry, while the frame does.
    Map<String, String> rawValueFields = new HashMap<String, String>();
    rawValueFields.put("License type", type);
    rawValueFields.put("License number", number);
    rawValueFields.put("Licensee", licensee);
    rawValueFields.put("Max clients", maxClients);
    rawValueFields.put("Product", product);
    rawValueFields.put("Edition", edition);
    rawValueFields.put("Expiration date", expirationDate);

    License license = createAndSaveLicense(rawValueFields, privateKeyFile, outputFile);
    System.out.println("License key written to: " + outputFile);
    System.out.println(license);
  }

  /**
   * Signs and writes one license, returning it with its signature set. The signature is computed
   * over getCanonicalData before setSignature, so the signature itself is not part of the signed
   * bytes. Because signing runs first, a null outputFile is rejected only after the key file has
   * been used. Errors from creation, signing or writing are thrown to the caller.
   */
  public static License createAndSaveLicense(Map<String, String> rawValueFields, File privateKeyFile, File outputFile)
      throws LicenseException, FileNotFoundException, IOException {

    License license = LicenseFactory.createEnterpriseLicense(rawValueFields);

    Signer signer = new TerracottaSigner();
    String licenseSignature = signer.sign(license.getCanonicalData(), privateKeyFile);
    license.setSignature(licenseSignature);

    if (outputFile == null) { throw new FileNotFoundException("Output file is required"); }
    LicenseFormat licenseStore = new TerracottaLicenseFormat();
    // out starts as null so the finally block can still run when the FileOutputStream constructor
    // throws; closeQuietly skips a null stream and swallows close errors.
    FileOutputStream out = null;
    try {
      out = new FileOutputStream(outputFile);
      licenseStore.store(out, license);
    } finally {
      IOUtils.closeQuietly(out);
    }

    return license;
  }

}
