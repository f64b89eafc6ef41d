/*
 * Printer makers, each paired with the display name that getName returns.
 */
package obnodor.models;

public enum PrinterManufacturer {

	BEMATECH("Bematech"),
	DARUMA("Daruma"),
	GENERIC("Gen\u00e9rica");

	private final String name;

	PrinterManufacturer(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
