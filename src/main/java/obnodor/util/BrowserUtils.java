package obnodor.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

public class BrowserUtils {

	/** Opens the address in the desktop's browser; does nothing where the desktop can't browse. */
	public static void openInWebBrowser(String url) throws IOException, URISyntaxException {
		// Both checks are needed: getDesktop throws where the desktop is unsupported, and browse
		// throws without BROWSE.
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			Desktop.getDesktop().browse(new URI(url));
		}
	}
}
