/*
 * Base for printer text segments. It holds a required font and leaves it to subclasses how print
 * wraps text and how replace maps bold markers. resetFormatting is print of a single newline, so
 * for a bold font it yields bold-on, bold-off and then the newline.
 */
package obnodor.models;

import java.util.Objects;

public abstract class FormattedSegment {

    private final PrinterFont font;

    public FormattedSegment(final PrinterFont font) {
        this.font = Objects.requireNonNull(font);
    }

    public abstract String print(final String text);

    public String resetFormatting() {
        return print("\n");
    }

    protected PrinterFont getFont() {
        return font;
    }

    public abstract String replace(final String text, final BoldLimiters boldLimiters);
}
