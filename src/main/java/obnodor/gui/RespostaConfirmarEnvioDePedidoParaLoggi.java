/*
 * Wraps a confirmation dialog's JOptionPane result code together with a boolean chosen at the same
 * prompt, exposing both read-only.
 */
package obnodor.gui;

import javax.swing.JOptionPane;

public class RespostaConfirmarEnvioDePedidoParaLoggi {

	private final int result;
	private final boolean trazerMaquinetaDaLoggi;
	
	public RespostaConfirmarEnvioDePedidoParaLoggi(int result, boolean trazerMaquinetaDaLoggi){
		this.result = result;
		this.trazerMaquinetaDaLoggi = trazerMaquinetaDaLoggi;
	}
	
	/**
	 * Any other code, such as NO_OPTION or CLOSED_OPTION, gives false.
	 */
	public boolean isResultYes() {
		if (result == JOptionPane.YES_OPTION)
			return true;
		else
			return false;
	}

	public boolean deveTrazerMaquinetaDaLoggi() {
		return trazerMaquinetaDaLoggi;
	}
}
