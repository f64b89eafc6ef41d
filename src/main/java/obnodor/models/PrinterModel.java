/*
 * Lists the supported printer models, each with a manufacturer, a numeric id from 1 to 4 and a
 * display name. The constructor rejects a null manufacturer or name. toString shows the
 * manufacturer name followed by the model name, while getNames lists model names only, in
 * declaration order.
 */
package obnodor.models;

import java.util.Objects;

public enum PrinterModel {

	BEMATECH_MP_4200_TH(PrinterManufacturer.BEMATECH, 1, "MP-4200 TH"), 
	DARUMA_DR_800(PrinterManufacturer.DARUMA, 2, "DR800"),
	GENERIC_UNFORMATTED_TEXT(PrinterManufacturer.GENERIC, 3, "Texto n\u00e3o-formatado"),
	GENERIC_ESC_POS(PrinterManufacturer.GENERIC, 4, "ESC-POS");
	
	private final PrinterManufacturer manufacturer;
	private final int id;
	private final String name;

	PrinterModel(PrinterManufacturer manufacturer, int id, String name) {
		this.manufacturer = Objects.requireNonNull(manufacturer);
		this.id = id;
		this.name = Objects.requireNonNull(name);
	}

	public PrinterManufacturer getManufacturer() {
		return manufacturer;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getManufacturerPlusModelName() {
		return manufacturer.getName() + " " + name;
	}

	public static String[] getNames() {
		final String[] names = new String[values().length];

		for (int i = 0; i < values().length; i++) {
			names[i] = values()[i].getName();
		}

		return names;
	}

	@Override
	public String toString() {
		return getManufacturerPlusModelName();
	}
	
	/**
	 * Searches linearly and returns null when no model has the id.
	 */
	public static PrinterModel findById(int id) {
		for (PrinterModel model : values()) {
			if (model.getId() == id) {
				return model;
			}
		}
		
		return null;
	}
}
