/*
 * Turns text into this printer command set for a given font. print wraps bold text in the
 * two-character ESC E and ESC F commands, and replace rewrites the text's bold markers into those
 * commands. Instances are built only through newInstance, and the font cannot change afterwards.
 */
package obnodor.models;

public class EscPosFormattedSegment extends FormattedSegment {

    private final static char[] BOLD_BEGINNING = {(char) 27, 'E'}; // Bold on, using ESC = (char) 27.
    private final static char[] BOLD_END = {(char) 27, 'F'}; // Bold off, using ESC = (char) 27.

    private EscPosFormattedSegment(final PrinterFont font) {
        super(font);
    }

    public static EscPosFormattedSegment newInstance(final PrinterFont font) {
        return new EscPosFormattedSegment(font);
    }

    @Override
    public String print(final String text) {
        if (text == null) {
            throw new IllegalArgumentException("Text null.");
        } else {
            final StringBuilder sb = new StringBuilder();
            if (getFont().isBold()) {
                sb.append(BOLD_BEGINNING);
            }
            sb.append(text);
            if (getFont().isBold()) {
                // Bold must end before a trailing line break
                if (text.length() > 0 && text.charAt(text.length() - 1) == '\n') {
                    // Inserting at length minus one places ESC F just before the final newline.
                    // "abc\n" becomes ESC E, abc, ESC F, newline, while empty text gets both
                    // commands appended.
                    sb.insert(sb.length() - 1, BOLD_END);
                } else {
                    sb.append(BOLD_END);
                }
            }

            return sb.toString();
        }
    }

    @Override
    public String replace(final String text, final BoldLimiters boldLimiters) {
        if (text == null) {
            throw new IllegalArgumentException("Text null.");
        } else {
            // Both limiters are used as regular expressions by replaceAll. The escape-only
            // replacements contain no $ or backslash, so they are copied as is.
            return text.replaceAll(boldLimiters.getStart(), new String(BOLD_BEGINNING)).
                    replaceAll(boldLimiters.getEnd(), new String(BOLD_END));
        }
    }
}
