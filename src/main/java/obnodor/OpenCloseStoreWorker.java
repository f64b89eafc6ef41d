/*
 * Asks the server, off the event thread, to open or close one account's store, then on the event
 * thread reports the result. A null result means the request failed and false means the server
 * refused; each shows a dialog and stops there. On success, the header panel and the matching
 * account held by mainGui take the new state, and only then is the optional delivery-times worker
 * queued.
 */
package obnodor;

import obnodor.gui.JPanelHeaderStore;
import obnodor.gui.MainGUI;
import obnodor.models.Account;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class OpenCloseStoreWorker extends SwingWorker<Boolean, Void> {
	private final Boolean estadoDesejado;
	private final Account account;
	private final JPanelHeaderStore jPanelHeaderStore;
	/** Can be Null if is to just Open Close Store and not to also Change Delivery Times. */
	private final ChangeDeliveryTimesWorker changeDeliveryTimesWorker;
	private final MainGUI mainGui;

	public OpenCloseStoreWorker(boolean estadoDesejado, Account account, JPanelHeaderStore jPanelHeaderStore,
			ChangeDeliveryTimesWorker changeDeliveryTimesWorker, MainGUI mainGui) {
		this.estadoDesejado = estadoDesejado;
		this.account = Objects.requireNonNull(account);
		this.jPanelHeaderStore = Objects.requireNonNull(jPanelHeaderStore);
		this.changeDeliveryTimesWorker = changeDeliveryTimesWorker;
		this.mainGui = mainGui;
	}

	@Override
	protected Boolean doInBackground() throws Exception {
		HttpClient client = new HttpClient(account.getAccessToken());
		return client.restaurantOpenClose(estadoDesejado);
	}

	@Override
	protected void done() {
		Boolean updated;
		try {
			updated = get();
		} catch (ExecutionException | InterruptedException e) {
			// A failed get is rethrown on the event thread, so no dialog appears, the header keeps
			// its old state and the follow-up worker is not queued.
			throw new RuntimeException(e);
		}
		if (updated == null) {
			JOptionPane.showMessageDialog(null, "Ocorreu uma falha, não foi possível alterar status.");
			return;
		}
		if (!updated) {
			JOptionPane.showMessageDialog(null, "O estabelecimento não está em horário de atendimento ou encontra-se bloqueado por falta de pagamento.\nPara abrir é necessário alterar o horário de funcionamento através do painel administrativo ou\nverifique se há alguma fatura atrasada.");
			return;
		}
		jPanelHeaderStore.setOpenedClosedStatus(estadoDesejado);

		// keeps the matching account held by mainGui in sync with the new state
		if (mainGui != null) {
			// The account is looked up by outId in mainGui's own list, because the account passed
			// in may be a different object from the one the main window holds.
			Account theAccount = Account.getAccountInAccounts(mainGui.getAccounts(), account.getOutId());
			theAccount.setOpened(estadoDesejado);
		}

		// The follow-up runs through mainGui's single-thread scheduler, so it needs mainGui as
		// well as a worker.
		if (changeDeliveryTimesWorker != null && mainGui != null) {
			mainGui.scheduleOnSingleThread(changeDeliveryTimesWorker);
		}
	}

}
