/*
 * Swing frame that collects license fields, a private key path and an output path, then passes
 * them to EnterpriseLicenseGenerator.createAndSaveLicense. Rows come from LicenseDescriptor
 * fields: a field with a pattern becomes a RadioButtonComponent of its '|'-separated choices, and
 * any other field becomes a text field. The radio groups drive each other: choosing Trial fills an
 * expiration date 30 days out and disables the Custom product, while product and edition changes
 * refill the capabilities text from the descriptor. The frame is itself the listener for its
 * buttons and text fields, and the last browsed folder is kept in user preferences.
 */
package com.tc.license.generator.gui;

import com.tc.license.Capability;
import com.tc.license.License;
import com.tc.license.generator.EnterpriseLicenseGenerator;
import com.tc.license.util.LicenseDescriptor;
import com.tc.license.util.LicenseField;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class LicenseGeneratorFrame extends JFrame implements ActionListener {
  /**
   * DEFAULT_DAYS is the offset used to prefill the expiration date for Trial; MAX_DAYS is the
   * furthest date validateExpirationDate accepts for a Trial license.
   */
  private final static int DEFAULT_DAYS = 30;
  private final static int MAX_DAYS     = 90;
  private final JTextField licenseNumberTextField;
  private final JTextField licenseeTextField;
  private final JTextField maxClientsTextField;
  private final JTextField expirationDateTextField;
  private final JTextField capabilitiesTextField;
  private final JButton    generateButton;
  private final JButton    pkBrowseButton;
  private final JButton    outBrowseButton;

  private final JTextField privateKeyTextField;
  private final JTextField outputFileTextField;

  private final RadioButtonComponent licenseTypeComp;
  private final RadioButtonComponent productComp;
  private final RadioButtonComponent editionComp;

  /**
   * One chooser serves both Browse buttons, so the directory reached in one dialog carries over to
   * the other.
   */
  private final JFileChooser        fileChooser = new JFileChooser();
  private final LicenseDescriptor   descriptor  = new LicenseDescriptor();
  /**
   * Per-package user preferences node; only the "prevFolder" key is read and written here.
   */
  private final Preferences         preferences = Preferences.userNodeForPackage(LicenseGeneratorFrame.class);

  public LicenseGeneratorFrame() {
    super("Terracotta License Generator 3.3");

    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    setResizable(false);

    JPanel mainPanel = new JPanel(new MigLayout());
    JPanel notePanel = new JPanel(new MigLayout());
    notePanel
        .add(
             createLabel("<html>- Field with <font color=red>*</font> is required. Expiration date is required for Trial license"),
             "span, wrap");
    notePanel.add(createLabel("- License number:  any number for your own record"), "span, wrap");
    notePanel.add(createLabel("- Licensee:  customer name"), "span, wrap");
    notePanel.add(createLabel("- Expiration date has format " + "yyyy-MM-dd".toUpperCase()), "span, wrap");
    notePanel
        .add(
             createLabel("<html><font color='red'><b>- This generator creates product keys for Terracotta 3.3 and above"),
             "span, wrap");
    notePanel.setBorder(BorderFactory.createTitledBorder("Quick Help"));
    mainPanel.add(notePanel, "span, grow, wrap");

    // The casts rely on addRow's choice of component: these three labels must have a pattern in
    // the descriptor and the text-field labels must not, or a ClassCastException is thrown here.
    licenseTypeComp = (RadioButtonComponent) addRow(mainPanel, descriptor.createField("License type"));
    expirationDateTextField = (JTextField) addRow(mainPanel, descriptor.createField("Expiration date"));
    licenseNumberTextField = (JTextField) addRow(mainPanel, descriptor.createField("License number"));
    licenseeTextField = (JTextField) addRow(mainPanel, descriptor.createField("Licensee"));
    maxClientsTextField = (JTextField) addRow(mainPanel, descriptor.createField("Max clients"));
    productComp = (RadioButtonComponent) addRow(mainPanel, descriptor.createField("Product"));
    editionComp = (RadioButtonComponent) addRow(mainPanel, descriptor.createField("Edition"));
    // Capabilities is not a descriptor field, so it gets a plain text field and never shows the
    // required star.
    capabilitiesTextField = addCapabilitiesRow(mainPanel);

    addSeparator(mainPanel, "");

    mainPanel.add(createLabel("Private key"), "gap para");
    mainPanel.add(privateKeyTextField = createTextField(""), "gap");
    mainPanel.add(pkBrowseButton = createButton("Browse..."), "wrap");

    mainPanel.add(createLabel("Output file"), "gap para");
    mainPanel.add(outputFileTextField = createTextField(""), "gap");
    mainPanel.add(outBrowseButton = createButton("Browse..."), "wrap para");

    JPanel bottomPanel = new JPanel(new MigLayout());
    bottomPanel.add(generateButton = createButton("Generate"), "c");
    mainPanel.add(bottomPanel, "span, c");
    getContentPane().add(mainPanel);

    // pack() then resizes the frame to its preferred size, so the final size comes from the layout
    // rather than these numbers.
    setSize(900, 450);
    setLocation(400, 200);
    pack();

    // These calls run before any listener is attached, to set the starting state. Each radio group
    // starts with its first choice selected, so capabilities are computed from those selections,
    // not from the strings passed here.
    handleProductComponent("Enterprise Suite");
    handleEditionComponent("FX");
    handleLicenseTypeComponent("Trial");

    // Each listener receives the clicked button's action command, which RadioButtonComponent sets
    // equal to the button's label.
    productComp.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        handleProductComponent(e.getActionCommand());
      }

    });
    editionComp.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        handleEditionComponent(e.getActionCommand());
      }

    });
    licenseTypeComp.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        handleLicenseTypeComponent(e.getActionCommand());
      }

    });

  }

  /**
   * Adds one three-cell row: label, value component, and a star cell that wraps the line. A field
   * pattern such as "X|Y" is split on the literal pipe (escaped, because split takes a regex) into
   * radio buttons X and Y; a null pattern gives a text field.
   */
  private JComponent addRow(JPanel panel, LicenseField field) {
    JComponent valueComponent;
    if (field.getPattern() != null) {
      String[] choices = field.getPattern().split("\\|");
      valueComponent = createRadioButtonsComponent(choices);
    } else {
      valueComponent = createTextField("");
    }

    panel.add(createLabel(field.getName()), "gap para");
    panel.add(valueComponent, "grow");

    // Optional fields still get an empty label so that every row has the same cell count before
    // the wrap.
    JLabel star = createLabel(field.isRequired() ? "*" : "");
    if (field.isRequired()) {
      star.setForeground(Color.RED);
    }
    panel.add(star, "wrap");
    return valueComponent;
  }

  private JComponent createRadioButtonsComponent(String[] choices) {
    return new RadioButtonComponent(choices);
  }

  private JTextField addCapabilitiesRow(JPanel panel) {
    JTextField tf = createTextField("");
    panel.add(createLabel("Capabilities"), "gap para");
    panel.add(tf, "");
    panel.add(createLabel(""), "wrap");
    return tf;
  }

  /**
   * Registering the frame here routes all button clicks to actionPerformed, which tells them apart
   * by source.
   */
  private JButton createButton(String title) {
    JButton b = new JButton(title);
    b.addActionListener(this);
    return b;
  }

  private void addSeparator(JPanel panel, String text) {
    JLabel l = createLabel(text);
    l.setForeground(Color.BLUE);
    // The label and the separator share one spanning cell split in two, so the line runs across
    // the whole panel width.
    panel.add(l, "gapbottom 1, span, split 2, aligny center");
    panel.add(new JSeparator(), "gapleft rel, growx");
  }

  private JLabel createLabel(String title) {
    return new JLabel(title);
  }

  private JTextField createTextField(String text) {
    // 63 columns sets the preferred width. The frame also listens to Enter in each text field, but
    // actionPerformed ignores those events because their source matches none of the buttons.
    JTextField tx = new JTextField(text, 63);
    tx.addActionListener(this);
    return tx;
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == generateButton) {
      doGenerate();
    } else if (e.getSource() == pkBrowseButton) {
      doPrivateKeyBrowse();
    } else if (e.getSource() == outBrowseButton) {
      doOutputFileBrowse();
    }
  }

  /**
   * Capabilities are always recomputed from the currently selected product and edition, joined
   * with ", " in the set's iteration order. The action command only decides editability: the text
   * is editable only when Custom was chosen.
   */
  private void handleProductComponent(String actionCommand) {
    String selectedProduct = productComp.getSelectedText();
    String edition = editionComp.getSelectedText();
    Set<Capability> capabilitySet = descriptor.getLicensedCapabilities(selectedProduct, edition);
    String capabilities = StringUtils.join(capabilitySet.iterator(), ", ");
    capabilitiesTextField.setText(capabilities);
    if ("Custom".equals(actionCommand)) {
      capabilitiesTextField.setEditable(true);
    } else {
      capabilitiesTextField.setEditable(false);
    }
  }

  /**
   * Refreshes the capabilities text for the new edition without changing editability, so hand
   * edits made under Custom are overwritten; the list is also echoed to standard output.
   */
  private void handleEditionComponent(String actionCommand) {
    String selectedProduct = productComp.getSelectedText();
    String edition = editionComp.getSelectedText();
    Set<Capability> capabilitySet = descriptor.getLicensedCapabilities(selectedProduct, edition);
    String capabilities = StringUtils.join(capabilitySet.iterator(), ", ");
    System.out.println(capabilities);
    capabilitiesTextField.setText(capabilities);
  }

  /**
   * Example: Trial chosen on day 10 of a 31-day month yields day 9 of the following month, because
   * Calendar.add rolls the extra days over into the next month. Any command other than Trial or
   * Commercial throws.
   */
  private void handleLicenseTypeComponent(String actionCommand) {
    if ("Trial".equals(actionCommand)) {
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(new Date());
      calendar.add(Calendar.DAY_OF_MONTH, DEFAULT_DAYS);
      expirationDateTextField.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
      productComp.setEnabled("Custom", false);
      // setSelectedText does not fire action listeners, so the capabilities for the forced
      // Enterprise Suite choice are refreshed by calling the handler directly.
      if ("Custom".equals(productComp.getSelectedText())) {
        productComp.setSelectedText("Enterprise Suite");
        handleProductComponent("Enterprise Suite");
      }
    } else if ("Commercial".equals(actionCommand)) {
      // Commercial clears the prefilled date, and Custom becomes selectable again.
      expirationDateTextField.setText("");
      productComp.setEnabled("Custom", true);
    } else {
      throw new RuntimeException("command not found");
    }
  }

  /**
   * Reads every input into the same labelled map the command-line tool builds, plus the
   * Capabilities text; text fields return "" rather than null when empty.
   */
  private void doGenerate() {

    String type = licenseTypeComp.getSelectedText();
    String number = licenseNumberTextField.getText();
    String licensee = licenseeTextField.getText();
    String product = productComp.getSelectedText();
    String edition = editionComp.getSelectedText();
    String maxClients = maxClientsTextField.getText();
    String expirationDate = expirationDateTextField.getText();
    String capabilities = capabilitiesTextField.getText();

    Map<String, String> rawValueFields = new HashMap<String, String>();
    rawValueFields.put("License type", type);
    rawValueFields.put("License number", number);
    rawValueFields.put("Licensee", licensee);
    rawValueFields.put("Max clients", maxClients);
    rawValueFields.put("Product", product);
    rawValueFields.put("Edition", edition);
    rawValueFields.put("Expiration date", expirationDate);
    rawValueFields.put("Capabilities", capabilities);

    File privateKeyFile = new File(privateKeyTextField.getText());
    // An empty path still yields a non-null File, so the null check in createAndSaveLicense never
    // fires for input from this frame; a bad path fails when the stream is opened.
    File outputFile = new File(outputFileTextField.getText());

    if (outputFile.exists()) {
      int confirm = JOptionPane.showConfirmDialog(this, "File " + outputFile + " exists. Do you want to overwrite it?");

      // No, Cancel and closing the dialog all abandon generation before anything is validated or
      // signed.
      if (confirm != JOptionPane.YES_OPTION) { return; }
    }

    // Validation runs before signing, so a rejected Trial date writes nothing. Any Throwable is
    // caught, its stack trace is printed and its message is shown in an error dialog.
    try {

      validateExpirationDate(expirationDate, type);

      License license = EnterpriseLicenseGenerator.createAndSaveLicense(rawValueFields, privateKeyFile, outputFile);

      String message = "<html>License key was successfully created at " + outputFile + "<p><p>";
      message += license.toString();
      JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.INFORMATION_MESSAGE);
    } catch (Throwable e) {
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Only Trial licenses are checked; for other types any text passes here. A string not matching
   * yyyy-MM-dd makes parse throw ParseException. The limit is now plus 90 days including the
   * current time of day, while the parsed date is midnight, so a date exactly 90 days out is
   * accepted and 91 days out is rejected.
   */
  private void validateExpirationDate(String expirationDate, String licenseType) throws Exception {
    if ("Trial".equals(licenseType)) {
      if (expirationDate == null || expirationDate.length() == 0) { throw new Exception(
                                                                                         "Expiration date is required for a Trial license"); }
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(new Date());
      calendar.add(Calendar.DAY_OF_MONTH, MAX_DAYS);
      DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
      Date expiredDate = df.parse(expirationDate);
      if (expiredDate.after(calendar.getTime())) {
        throw new Exception("Expiration date for Trial license has to be less than " + MAX_DAYS
                            + " days from today.\nMax expiration date possible: " + df.format(calendar.getTime()));
      }
    }
  }

  private void doPrivateKeyBrowse() {
    fileChooser.setCurrentDirectory(new File(preferences.get("prevFolder", ".")));
    // Resetting to an empty name lets a cancelled dialog be detected: the selected file keeps the
    // empty name and the text field is left alone.
    fileChooser.setSelectedFile(new File(""));
    fileChooser.showOpenDialog(this);
    if (!"".equals(fileChooser.getSelectedFile().getName())) {
      privateKeyTextField.setText(fileChooser.getSelectedFile().getAbsolutePath());
      rememberPrevFolder();
    }
  }

  private void doOutputFileBrowse() {
    fileChooser.setCurrentDirectory(new File(preferences.get("prevFolder", ".")));
    // Unlike the key dialog, the result is always applied, so a cancelled dialog still fills the
    // field from the preset product.key selection.
    fileChooser.setSelectedFile(new File("product.key"));
    fileChooser.showSaveDialog(this);
    outputFileTextField.setText(fileChooser.getSelectedFile().getAbsolutePath());
    rememberPrevFolder();
  }

  private void rememberPrevFolder() {
    // flush writes the folder out at once; a backing-store failure is ignored, so remembering the
    // folder is best-effort.
    preferences.put("prevFolder", fileChooser.getCurrentDirectory().getAbsolutePath());
    try {
      preferences.flush();
    } catch (BackingStoreException e) {
      // ignored
    }
  }

  /**
   * The look and feel is set before any component exists, and the frame is built on the event
   * dispatch thread through invokeLater.
   */
  public static void main(String[] args) throws ClassNotFoundException, InstantiationException, IllegalAccessException,
      UnsupportedLookAndFeelException {
    // Use the platform's native look and feel
    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());

    SwingUtilities.invokeLater(new Runnable() {

      public void run() {
        new LicenseGeneratorFrame().setVisible(true);
      }

    });

  }

}
