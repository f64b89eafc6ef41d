package obnodor.gui;

import obnodor.util.BrowserUtils;
import obnodor.util.Util;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Picks one store when several have an address for the same button ("Painel Adm.", "Central
 * Del.") and opens that store's address in the browser.
 */
public class JDAccountSelector extends JDComboBoxSelector<String> {
	private static final String ESCOLHA_UM_ESTABELECIMENTO_OPTION = "Escolha um estabelecimento";

	/**
	 * @param mappings store name to address; copied, so the placeholder entry the superclass adds
	 * never reaches the caller's map
	 */
	public JDAccountSelector(Frame parent, boolean modal, MainGUI mainGui, Map<String, String> mappings) {
		// TreeMap lists the stores in alphabetical order of name, whatever order the caller's map
		// used.
		super(parent, modal, mainGui, new TreeMap<>(mappings), "Estabelecimentos", ESCOLHA_UM_ESTABELECIMENTO_OPTION,
				"Selecionar", "Cancelar", ESCOLHA_UM_ESTABELECIMENTO_OPTION, ESCOLHA_UM_ESTABELECIMENTO_OPTION);
	}

	@Override
	protected void onSelectionConfirmed(ActionEvent e) {
		// The placeholder maps to null, so selecting it opens nothing.
		String url = this.getSelectedValue();
		if (url != null) {
			try {
				BrowserUtils.openInWebBrowser(url);
			} catch (IOException | URISyntaxException ex) {
				Util.logger(getClass(), ex);
			}
		}
	}

}
