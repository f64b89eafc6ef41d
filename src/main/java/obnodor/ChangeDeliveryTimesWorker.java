/*
 * Sends new delivery and counter times for one account's store to the server in the background. It
 * stores the times the server sends back in the main window, then refreshes the multistore
 * statuses on the event thread. A request or parse failure is wrapped unchecked, so get() in
 * done() raises it as an ExecutionException and it is shown as a server access failure dialog.
 */
package obnodor;

import com.mashape.unirest.http.exceptions.UnirestException;

import obnodor.gui.JPanelHeaderStore;
import obnodor.gui.MainGUI;
import obnodor.models.Account;
import obnodor.models.DeliveryAndCounterTimes;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeDeliveryTimesWorker extends SwingWorker<Void, Void> {

    private final DeliveryAndCounterTimes times;
    private final Account account;
    private final MainGUI mainGui;
    private final JPanelHeaderStore jPanelHeaderStore;

    private DeliveryAndCounterTimes returnedDeliveryAndCounterTimes = null;

    public ChangeDeliveryTimesWorker(final DeliveryAndCounterTimes times, final Account account, final MainGUI mainGui, final JPanelHeaderStore jPanelHeaderStore) {
        this.times = Objects.requireNonNull(times);
        this.account = Objects.requireNonNull(account);
        this.mainGui = Objects.requireNonNull(mainGui);
        this.jPanelHeaderStore = Objects.requireNonNull(jPanelHeaderStore);
    }

    @Override
    protected Void doInBackground() throws Exception {
        final HttpClient httpClient = new HttpClient(this.account.getAccessToken());
        try {
            final JSONObject json = httpClient.setDeliveryAndCounterTimes(times);
            // Any field missing from the reply becomes 0 instead of failing. For example, a reply
            // without max_time_balcao gives times whose counter maximum is 0.
            returnedDeliveryAndCounterTimes = new DeliveryAndCounterTimes(
                    json.optInt("delivery_time", 0),
                    json.optInt("end_delivery_time", 0),
                    json.optInt("min_time_balcao", 0),
                    json.optInt("max_time_balcao", 0));

            // The times are stored under the account's outId before done() runs, so
            // setMultistoreStatuses in done() already sees them.
            mainGui.addDeliveryAndCounterTimes(this.account.getOutId(), returnedDeliveryAndCounterTimes);
            
        } catch (UnirestException | JSONException ex) {
            throw new RuntimeException(ex);
        }

        return null;
    }

    @Override
    protected void done() {
        // Runs even when the request failed, so statuses are refreshed from whatever times are
        // already stored; the failure is then shown.
        mainGui.setMultistoreStatuses();
        try {
            get();
        } catch (ExecutionException e) {
            MainGUI.dispatchShowServerAccessFailureDialogAndPrintStackTrace(mainGui, e);
        } catch (InterruptedException e) {
        }
    }
}
