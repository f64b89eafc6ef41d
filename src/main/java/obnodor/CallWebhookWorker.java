/*
 * Asks the server, in the background and with the given account's access token, to call a webhook
 * for one order, then tells the user on the event thread whether it worked.
 */
package obnodor;

import obnodor.gui.MainGUI;
import obnodor.models.Account;
import obnodor.models.Webhook;
import obnodor.util.Util;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class CallWebhookWorker extends SwingWorker<Boolean, Void> {

    private final MainGUI mainGui;
    private final Account account;
    private final Webhook webhook;
    private final int orderId;

    public CallWebhookWorker(final MainGUI mainGui, final Account account, final Webhook webhook, final int orderId) {
        this.mainGui = Objects.requireNonNull(mainGui);
        this.account = Objects.requireNonNull(account);
        this.webhook = Objects.requireNonNull(webhook);
        this.orderId = orderId;
    }

    @Override
    protected Boolean doInBackground() throws Exception {
        // A new client is built on each run from the account's token, so the webhook is called on
        // behalf of that account.
        return new HttpClient(account.getAccessToken()).callWebhook(webhook.getId(), orderId);
    }

    @Override
    protected void done() {
        try {
            // get() returns the boolean from doInBackground. True picks the success text, title
            // and information icon; false picks the failure text with a warning icon.
            final boolean success = this.get();
            JOptionPane.showMessageDialog(mainGui,
                    (success ? "Pedido enviado com sucesso!" : "Falha ao enviar pedido."),
                    (success ? "Sucesso" : "Falha"),
                    (success ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.WARNING_MESSAGE));
        } catch (InterruptedException ex) {
            // do nothing, the dialog box won't be displayed
        } catch (ExecutionException ex) {
            // A failed request is only logged, so the user sees no dialog in this case.
            Util.logger(CallWebhookWorker.class, Thread.currentThread(), ex);
        }
    }
}
