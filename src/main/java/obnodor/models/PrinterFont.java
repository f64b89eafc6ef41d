/*
 * Immutable flag telling whether printed text is bold.
 */
package obnodor.models;

public class PrinterFont {

	private final boolean isBold;

	public PrinterFont(boolean bold) {
		isBold = bold;
	}

	public boolean isBold() {
		return isBold;
	}
}
