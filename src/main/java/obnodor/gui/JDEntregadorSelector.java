/*
 * Lets the user pick a delivery person for one order from name-to-id pairs and, on confirm,
 * schedules a BindEntregadorToOrderWorker through the main GUI's scheduleOnSingleThread.
 */
package obnodor.gui;

import obnodor.BindEntregadorToOrderWorker;
import obnodor.HttpClient;
import obnodor.models.Motoboy;
import obnodor.models.Order;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.SortedMap;

public class JDEntregadorSelector extends JDComboBoxSelector<Integer> {
	private static final String ESCOLHA_UM_ENTREGADOR_OPTION = "Escolha um entregador";
	private final MainGUI mainGui;
	private final HttpClient httpClient;
	private final Order order;

	public JDEntregadorSelector(Frame parent, boolean modal, MainGUI mainGui, SortedMap<String, Integer> mappings, String title, String topText,
			String jButtonSelecionarText, String jButtonCancelarText, HttpClient httpClient, Order order, String initialSelection) {
		// The fixed constant is always the placeholder; when initialSelection is null the
		// placeholder is preselected.
		super(parent, modal, mainGui, mappings, title, topText, jButtonSelecionarText, jButtonCancelarText, ESCOLHA_UM_ENTREGADOR_OPTION, initialSelection != null ? initialSelection : ESCOLHA_UM_ENTREGADOR_OPTION);
		this.mainGui = mainGui;
		this.httpClient = httpClient;
		this.order = order;
	}

	@Override
	protected void onSelectionConfirmed(ActionEvent e) {
		// Confirming the placeholder does nothing; any other item becomes a Motoboy built from its
		// mapped id and its displayed name and is bound to this order.
		if (!ESCOLHA_UM_ENTREGADOR_OPTION.equals(this.getSelectedItem())) {
			BindEntregadorToOrderWorker worker = new BindEntregadorToOrderWorker(this.mainGui, this.httpClient, new Motoboy(this.getSelectedValue().intValue(), this.getSelectedItem()), this.order);
			this.mainGui.scheduleOnSingleThread(worker);
		}
	}

}
