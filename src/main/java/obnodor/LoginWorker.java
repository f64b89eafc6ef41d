/*
 * Logs in on a background thread and, on the Swing event thread, stores the returned account
 * unless it already exists, then refreshes the account views and closes the dialog.
 */
package obnodor;

import com.mashape.unirest.http.exceptions.UnirestException;

import obnodor.db.AccountDb;
import obnodor.gui.JDLogin;
import obnodor.gui.JPanelSettings;
import obnodor.gui.MainGUI;
import obnodor.models.Account;
import obnodor.util.Util;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.json.JSONException;

public class LoginWorker extends SwingWorker<LoginResponse, Void> {
	
	private final String email;
	private final char[] password;
	private final boolean isAbrafood;
	private final JButton jButtonLogin;
	private final JDLogin loginDialog;
	private final MainGUI mainGui;
	private final JPanelSettings panelSettings;
	
	public LoginWorker(String email, char[] password, boolean isAbrafood, JButton jButtonLogin,
			JDLogin loginDialog, MainGUI mainGui, JPanelSettings panelSettings) {
		super();
		this.email = email;
		this.password = password;
		this.isAbrafood = isAbrafood;
		this.jButtonLogin = jButtonLogin;
		this.loginDialog = loginDialog;
		this.mainGui = mainGui;
		this.panelSettings = panelSettings;
	}
	
	@Override
	protected LoginResponse doInBackground() throws JSONException, UnirestException, IOException {
		// The login uses a client with no token, and the account type sent is chosen by the
		// isAbrafood flag.
		return new HttpClient().logIn(email, password, isAbrafood ? Account.TYPE_ABRAFOOD : Account.TYPE_DELIVERYAPP);
	}
	
	@Override
	protected void done() {
		LoginResponse response;
		try {
			jButtonLogin.setIcon(null);
			response = get();
		} catch (ExecutionException | InterruptedException e) {
			// A failed or interrupted login is rethrown unchecked on the event thread, so none of
			// the messages below are shown for it.
			throw new RuntimeException(e);
		}
		if (!response.isSuccess()) {
			JOptionPane.showMessageDialog(loginDialog, response.getMessage());
			return;
		}
		Account acc = response.getAccount();
		if (acc == null) {
			JOptionPane.showMessageDialog(loginDialog, "Não foi possível buscar a conta.");
			return;
		}
		AccountDb accountDb = new AccountDb();
		// Duplicates are detected by access token before inserting.
		boolean accountExists = accountDb.accountExists(acc.getAccessToken());
		if (accountExists) {
			JOptionPane.showMessageDialog(loginDialog, "Estabelecimento já existe.");
			return;
		}
		boolean saved = save(acc);
		if (!saved) {
			JOptionPane.showMessageDialog(loginDialog, "Não foi possível salvar este estabelecimento.");
			return;
		}
		mainGui.refreshAccounts();
		// The settings panel is optional and refreshed only when one was given.
		if (panelSettings != null) {
			panelSettings.refreshAccounts();
		}
		JOptionPane.showMessageDialog(loginDialog, "Estabelecimento salvo com sucesso!");
		// The dialog closes only on success; on every failure above it stays open with a message.
		loginDialog.dispose();
	}
	
	private boolean save(Account a) {
		try {
			AccountDb accountDb = new AccountDb();
			// Any runtime error during the insert is logged and reported as a failed save.
			return accountDb.insert(a);
		} catch (RuntimeException e) {
			Util.logger(getClass().getName(), e);
			return false;
		}
	}
	
}
