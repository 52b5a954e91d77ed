/*
 * Text field for numeric entry that parses its text on request and shows a red error state with a
 * tooltip and a beep when parsing fails. A successful parse or any setText returns it to white.
 * Turning the mouse wheel over it steps the number by one per notch, trying an integer first and
 * then a double.
 */
package com.pellevex.decimator.view.menu;

import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JTextField;

public class ScrollableEntryTextField extends JTextField implements MouseWheelListener {

  private static final long serialVersionUID = 4166561835612481882L;

  public ScrollableEntryTextField(int len) {
    super(len);

    // The field handles its own wheel events, so mouseWheelMoved below runs while the pointer is
    // over it.
    addMouseWheelListener(this);
  }

  /**
   * @return Double
   */
  public Double getDouble() {

    Double value = null;

    try {

      // Any parse failure, including empty text, lands in the catch block and leaves value null,
      // so callers must check for null.
      value = new Double(Double.valueOf(getText()).doubleValue());
      setValid();
    }
    catch (Exception e) {
      setError(getText() + " needs to be a double.");
    }

    return value;
  }

  /**
   * @return Integer
   */
  public Integer getInteger() {

    Integer value = null;

    try {
      // Text such as "1.5" fails here, so a caller that asks for an integer gets null and the
      // error colours.
      value = new Integer(Integer.valueOf(getText()).intValue());
      setValid();
    }
    catch (Exception e) {
      setError(getText() + " needs to be an integer.");
    }

    return value;
  }

  /**
   * @param err
   */
  public void setError(String err) {
    setToolTipText(err);
    setBackground(Color.RED);
    setForeground(Color.WHITE);

    Toolkit.getDefaultToolkit().beep();
  }

  public void setValid() {
    setToolTipText(null);
    setBackground(Color.WHITE);
    setForeground(Color.BLACK);
  }

  /**
   * @param text
   */
  @Override
  public void setText(String text) {
    // Runs before the text is stored, so every programmatic or wheel-driven change clears an
    // earlier error state.
    setValid();
    super.setText(text);
  }

  @Override
  public void mouseWheelMoved(MouseWheelEvent e) {

    String valueText = getText();
    int notches = e.getWheelRotation();

    try {
      int value = Integer.valueOf(valueText).intValue();

      // The rotation is negative when the wheel turns away from the user, so two notches up turns
      // "5" into "7"; int arithmetic wraps past its largest value.
      value -= notches;

      setText(String.valueOf(value));
    }
    catch (Exception ie) {

      // Reached when the text is not an integer, e.g. "2.5" with one notch down becomes "1.5";
      // text that is neither number is left as it is, with no error colours.
      try {
        double value = Double.valueOf(valueText).doubleValue();

        value -= notches;

        setText(String.valueOf(value));
      }
      catch (Exception de) {
      }
    }
  }
}
