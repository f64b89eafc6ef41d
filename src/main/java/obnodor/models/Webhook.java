/*
 * Immutable webhook target with an id, a name, an image URL and an optional preloaded icon. The
 * constructor rejects a null name or URL. toString returns the name, so lists and combo boxes show
 * it.
 */
package obnodor.models;

import java.io.Serializable;
import java.util.Objects;

import javax.swing.ImageIcon;

public class Webhook implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public static final int LOGGI_WEBHOOK_ID = -1;
	
	public static final String LOGGI_WEBHOOK_NAME = "Loggi";
	
	private final int id;
	
	private final String name;
	
	private final String imageUrl;
	
	private final ImageIcon imageData;
	
	public Webhook(int id, String name, String imageUrl, ImageIcon imageData) {
		this.id = id;
		this.name = Objects.requireNonNull(name);
		this.imageUrl = Objects.requireNonNull(imageUrl);
		this.imageData = imageData;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public ImageIcon getImageData() {
		return imageData;
	}
	
	/**
	 * Both the reserved id and the exact reserved name must match, so a webhook that reuses only
	 * one of them is not recognised.
	 */
	public boolean isLoggi() {
		return LOGGI_WEBHOOK_ID == id && LOGGI_WEBHOOK_NAME.equals(name);
	}
	
	@Override
	public String toString() {
		return name;
	}
	
}
