package obnodor;

import com.mashape.unirest.http.exceptions.UnirestException;

import obnodor.gui.MainGUI;
import obnodor.models.Motoboy;
import obnodor.models.Order;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the bind request off the event thread; done() refreshes the order view and reports success
 * to the user, or the failure.
 */
public class BindEntregadorToOrderWorker extends SwingWorker<Void, Void> {

    private final MainGUI mainGui;
    private final HttpClient httpClient;
    private final Motoboy motoboy;
    private final Order order;
    private JSONObject json = null;

    public BindEntregadorToOrderWorker(final MainGUI mainGui, final HttpClient httpClient, final Motoboy motoboy, final Order order) {
        this.mainGui = Objects.requireNonNull(mainGui);
        this.httpClient = Objects.requireNonNull(httpClient);
        // Not null-checked like the other arguments, yet its id is read in the background, so a
        // null motoboy surfaces only when the task runs, as a failure shown by done().
        this.motoboy = motoboy;
        this.order = Objects.requireNonNull(order);
    }

    @Override
    protected Void doInBackground() throws Exception {
        this.bindEntregadorToOrderInBackground();
        return null;
    }

    private void bindEntregadorToOrderInBackground() {
        try {
            this.json = this.httpClient.bindEntregadorToOrder(this.motoboy.getId(), this.order.getId());
        } catch (UnirestException | JSONException ex) {
            // Wrapped unchecked so the failure ends doInBackground; get() in done() raises it as an
            // ExecutionException, shown as a server access failure.
            throw new RuntimeException(ex);
        }
    }

    @Override
    protected void done() {
        this.mainGui.hideMessageLoading();
        try {
            get();
        } catch (ExecutionException e) {
            MainGUI.dispatchShowServerAccessFailureDialogAndPrintStackTrace(this.mainGui, e);
            return;
        } catch (InterruptedException e) {
            return;
        }
        this.mainGui.showOrder(this.order.getId(), this.order.getAccountId());
        JOptionPane.showMessageDialog(this.mainGui, "Entregador alterado com sucesso.");
    }
}
