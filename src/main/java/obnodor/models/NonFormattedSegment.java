/*
 * Pass-through segment that adds no printer commands. print returns the text unchanged but rejects
 * null, and replace leaves bold markers in place.
 */
package obnodor.models;

public class NonFormattedSegment extends FormattedSegment {

    private NonFormattedSegment(final PrinterFont font) {
        super(font);
    }

    public static NonFormattedSegment newInstance(final PrinterFont font) {
        return new NonFormattedSegment(font);
    }

    @Override
    public String print(final String text) {
        if (text == null) {
            throw new IllegalArgumentException("Text null.");
        } else {
            return text;
        }
    }

    @Override
    public String replace(final String text, final BoldLimiters boldLimiters) {
        // Unlike print, this passes a null text through instead of throwing, and the limiter text
        // stays in the output.
        return text;
    }
}
