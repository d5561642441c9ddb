/*
 * Places one JRadioButton per choice in a ButtonGroup on a flow-laid panel, with the first choice
 * selected at start so exactly one is selected. Each button's action command equals its label, so
 * lookups by text and by command find the same button, and the setters ignore names that match no
 * button.
 */
package com.tc.license.generator.gui;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.border.EtchedBorder;

public class RadioButtonComponent extends JComponent {

  private final ButtonGroup     group = new ButtonGroup();
  private final JRadioButton[] buttons;

  public RadioButtonComponent(String[] choices) {
    setLayout(new FlowLayout());
    this.buttons = new JRadioButton[choices.length];

    for (int i = 0; i < choices.length; i++) {
      String choice = choices[i];
      JRadioButton button = new JRadioButton(choice);
      button.setActionCommand(choice);
      buttons[i] = button;
      group.add(button);
      if (i == 0) {
        button.setSelected(true);
      }
      add(button);
    }
    setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
  }

  /**
   * The listener is added to every button and fires on user clicks; selecting through
   * setSelectedText does not trigger it.
   */
  public void addActionListener(ActionListener l) {
    for (JRadioButton button : buttons) {
      button.addActionListener(l);
    }
  }

  /**
   * Returns null only when there are no choices, since the first button starts selected and the
   * group keeps one selected afterwards.
   */
  public String getSelectedText() {
    for (JRadioButton button : buttons) {
      if (button.isSelected()) { return button.getText(); }
    }
    return null;
  }

  /**
   * Enables or disables only the button whose action command matches; other buttons keep their
   * state.
   */
  public void setEnabled(String actionCommand, boolean state) {
    for (JRadioButton button : buttons) {
      String command = button.getActionCommand();
      if (command.equals(actionCommand)) {
        button.setEnabled(state);
      }
    }
  }

  public void setSelectedText(String text) {
    for (JRadioButton button : buttons) {
      if (text.equals(button.getActionCommand())) {
        button.setSelected(true);
      }
    }
  }

}
