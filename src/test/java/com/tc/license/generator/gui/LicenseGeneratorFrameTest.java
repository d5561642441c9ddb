/*
 * Drives the Swing generator window through its real components. It fills the form, picks the key
 * and output files through file choosers, and generates a license whose signature and expiration
 * line it checks. It then sets a trial expiration 92 days away and expects an error dialog with no
 * file written. Components are found by walking the container tree in order. Form changes run on
 * the event thread. Buttons that open modal dialogs are pressed with invokeLater, so the test
 * thread can find and close the dialog.
 */
package com.tc.license.generator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tc.license.generator.LicenseKeys;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.security.PublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Drives the real window; needs a display (Xvfb in CI). */
public class LicenseGeneratorFrameTest {

  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void generatesSignedLicenseAndRefusesLongTrial() throws Throwable {
    File key = tmp.newFile("private.key");
    PublicKey publicKey = LicenseKeys.writePrivateKey(key);
    File out = new File(tmp.getRoot(), "product.key");

    LicenseGeneratorFrame.main(new String[0]);
    LicenseGeneratorFrame frame = awaitWindow(LicenseGeneratorFrame.class);
    // Text fields are used by tree position: 0 holds the expiration date, 4 the capabilities and 6
    // the output path. Reordering the form breaks these indexes.
    List<JTextField> fields = find(frame, JTextField.class);
    JTextField capabilities = fields.get(4);
    // Picks Custom and types a capability, then switches to Trial. The asserts below expect the
    // window to end with every capability listed and the field locked, so the typed value does not
    // survive.
    SwingUtilities.invokeAndWait(() -> {
      button(frame, "Commercial").doClick();
      button(frame, "Custom").doClick();
      capabilities.setText("ehcache");
      button(frame, "Trial").doClick();
      fields.get(1).setText("42");
      fields.get(2).setText("ACME");
      fields.get(3).setText("10");
    });
    assertEquals("roots, sessions, ehcache, quartz, TOC, server striping", capabilities.getText());
    assertFalse(capabilities.isEditable());

    // Browse... buttons are used in tree order, the first for the private key and the second for
    // the output file.
    choose(find(frame, AbstractButton.class, "Browse...").get(0), key);
    choose(find(frame, AbstractButton.class, "Browse...").get(1), out);
    assertEquals(out.getAbsolutePath(), fields.get(6).getText());
    // The shown text is the dialog title, which must equal the frame title, followed by the
    // JOptionPane message.
    assertTrue(pressAndClose(button(frame, "Generate")).startsWith(frame.getTitle() + ": <html>License key was "));
    // The window filled this date itself, and the written license must carry the same one.
    String expiration = fields.get(0).getText();
    assertTrue(LicenseKeys.verifiedText(out, publicKey).contains("Expiration date = " + expiration + "\n"));

    File longTrialOut = new File(tmp.getRoot(), "long.key");
    SwingUtilities.invokeAndWait(() -> {
      // 92 days at 86,400,000 ms per day lies past the 90-day trial limit named in the expected
      // error.
      Date tooLate = new Date(System.currentTimeMillis() + 92 * 86400000L);
      fields.get(0).setText(new SimpleDateFormat("yyyy-MM-dd").format(tooLate));
      fields.get(6).setText(longTrialOut.getPath());
    });
    String error = pressAndClose(button(frame, "Generate"));
    assertTrue(error, error.startsWith("Error: Expiration date for Trial license has to be less than 90 days"));
    // The refused trial must not create its output file.
    assertFalse(longTrialOut.exists());
    frame.dispose();
  }

  private static AbstractButton button(Container container, String text) {
    return find(container, AbstractButton.class, text).get(0);
  }

  private static <T extends Component> List<T> find(Container container, Class<T> type) {
    return find(container, type, null);
  }

  /** The components of the type below the container, in order; buttons only with the text, when given. */
  private static <T extends Component> List<T> find(Container container, Class<T> type, String text) {
    List<T> found = new ArrayList<T>();
    for (Component component : container.getComponents()) {
      // The AbstractButton cast runs only when text is given, so text filtering works only for
      // button types.
      if (type.isInstance(component)
          && (text == null || text.equals(((AbstractButton) component).getText()))) {
        found.add(type.cast(component));
      }
      // Recurses into every container, matched ones included, so nested matches follow their
      // parent in the list.
      if (component instanceof Container) {
        found.addAll(find((Container) component, type, text));
      }
    }
    return found;
  }

  private static <T extends Window> T awaitWindow(Class<T> type) throws InterruptedException {
    // Polls 200 times at 100 ms, about 20 seconds, and returns the first showing window of the
    // type in Window.getWindows order.
    for (int i = 0; i < 200; i++) {
      for (Window window : Window.getWindows()) {
        if (type.isInstance(window) && window.isShowing()) { return type.cast(window); }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no " + type.getSimpleName() + " shown");
  }

  /** Presses the button, whose dialog blocks, and returns that dialog's "title: message" once it is closed. */
  private static String pressAndClose(AbstractButton button) throws Throwable {
    // invokeLater is needed because the click opens a modal dialog that blocks until it is closed.
    // invokeAndWait would hang this thread.
    SwingUtilities.invokeLater(button::doClick);
    // The first showing JDialog found is taken to be this button's dialog.
    JDialog dialog = awaitWindow(JDialog.class);
    String shown = dialog.getTitle() + ": " + find(dialog, JOptionPane.class).get(0).getMessage();
    // Disposing on the event thread ends the modal loop and lets the click's action finish.
    SwingUtilities.invokeAndWait(dialog::dispose);
    return shown;
  }

  /** Presses a Browse... button and picks the file in the chooser it opens. */
  private static void choose(AbstractButton browse, File file) throws Throwable {
    SwingUtilities.invokeLater(browse::doClick);
    JFileChooser chooser = find(awaitWindow(JDialog.class), JFileChooser.class).get(0);
    SwingUtilities.invokeAndWait(() -> {
      // Setting and approving the selection on the event thread closes the chooser just as a
      // user's pick would.
      chooser.setSelectedFile(file);
      chooser.approveSelection();
    });
    SwingUtilities.invokeAndWait(() -> { }); // the Browse... action ends after the chooser returns
  }

}
