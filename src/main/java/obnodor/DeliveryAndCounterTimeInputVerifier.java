package obnodor;

import obnodor.util.IntegerUtils;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * An input verifier for time text fields. The text is accepted when it is
 * empty (or blank), or when it is parsable as an integer that is not negative.
 */
public class DeliveryAndCounterTimeInputVerifier extends InputVerifier {

    @Override
    public boolean verify(JComponent input) {
        final String text = ((JTextField) input).getText();
        
        // Blank text and non-negative integers pass; e.g. "" and "5" are accepted, "-1" and "abc"
        // are rejected.
        if ((!text.trim().isEmpty() && !IntegerUtils.isParsable(text))
                || (IntegerUtils.isParsable(text) && Integer.parseInt(text) < 0)) {
            return false;
        }

        return true;
    }
}
