/*
 * Holds a courier's numeric id and name, set once by the constructor and only read afterwards
 * through the two getters.
 */
package obnodor.models;

import java.io.Serializable;

/**
 * Courier (entregador) bound to an order.
 */
public class Motoboy implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;

	public Motoboy(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
