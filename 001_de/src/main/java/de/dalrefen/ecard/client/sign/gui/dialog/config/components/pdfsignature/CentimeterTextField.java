/*
 * A Swing text field for entering a length in centimetres as a decimal number. The field, the
 * getCM/setCM conversions and the inner range verifier all share one DecimalFormat, so text is
 * written and read the same way. Each time the verifier checks the text, it tests it against the
 * inclusive bounds given to the constructor and colours the field to show the result.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdfsignature;

import java.text.DecimalFormat;
import java.text.ParseException;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CentimeterTextField extends JFormattedTextField {

  private static final long serialVersionUID = 4381141485651380805L;
  private static final Logger LOG = LogManager.getLogger(CentimeterTextField.class);
  
  /**
   * Shared by every instance. The pattern always writes one fraction digit and drops a zero
   * integer part, for example 3 gives "3.0" and 0.5 gives ".5". The decimal separator follows the
   * default locale.
   */
  private static DecimalFormat decimalFormat = new DecimalFormat("#.0");
  private Double minValue;
  private Double maxValue;

  public CentimeterTextField(Double minValue, Double maxValue) {
    super(decimalFormat);
    this.minValue = minValue;
    this.maxValue = maxValue;
    // The verifier runs when focus leaves the field and whenever isEditValid is called.
    this.setInputVerifier(new RangeVerifier());
  }
  
  public double getCM() {
    double erg=0.0;
    try {
      // DecimalFormat.parse reads only a leading number, so "1.5cm" gives 1.5, while text with no
      // leading number ends up as 0.0.
      erg = decimalFormat.parse(getText()).doubleValue();
    } catch (ParseException e) {
      // unparsable text counts as 0.0
    }
    return erg;
  }
  
  public void setCM(double cm) {
    String erg="";
    try {
      erg = decimalFormat.format(cm);
    } catch (Exception e) {
      LOG.debug(e.getMessage());
    }
    setText(erg);
  }
    
  /**
   * Overrides the formatted-field check with the range verifier, so calling it also recolours the
   * field.
   */
  public boolean isEditValid() {
    return getInputVerifier().verify(this);
  }

  private class RangeVerifier extends InputVerifier {

    @Override
    public boolean verify(JComponent input) {
      Double dValue = 1.0;
      boolean erg = true;
      JFormattedTextField tf = (JFormattedTextField) input;
      String text = tf.getText();
      try {
        Number value = decimalFormat.parse(text);
        dValue = value.doubleValue();
        // Both bounds are inclusive: with a range of 1.0 to 10.0, "10.0" passes and "10.1" fails.
        if (dValue < minValue) {
          erg = false;
        }
        if (dValue > maxValue) {
          erg = false;
        }
      } catch (ParseException e) {
        LOG.error(e.getMessage());
        erg = false;
      }
      if (!erg) {
        tf.setBackground(UIManager.getColor("TextField.error.background"));
        tf.setForeground(UIManager.getColor("TextField.error.foreground"));
      } else {
        // Fresh JTextField instances supply the look-and-feel's default colours to undo an earlier
        // error colouring.
        tf.setBackground(new JTextField().getBackground());
        tf.setForeground(new JTextField().getForeground());
      }
      return erg;
    }

  }
  

}
