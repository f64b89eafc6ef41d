/*
 * Sends an order to Loggi through HttpClient off the event thread and keeps the reply in a field.
 * In done(), on the event thread, it hides the loading message and shows a dialog. On success the
 * dialog holds a confirmation and a link-styled button that opens the tracking URL in the browser.
 * Otherwise it shows the server's message to the user. A failed request comes back from get() as
 * an ExecutionException and goes to MainGUI's failure dialog.
 */
package obnodor;

import com.mashape.unirest.http.exceptions.UnirestException;

import obnodor.gui.MainGUI;
import obnodor.models.Order;
import obnodor.util.HyperLinkUtils;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;

import org.json.JSONException;

public class SendOrderToLoggiWorker extends SwingWorker<Void, Void> {

    private final MainGUI mainGui;
    private final HttpClient httpClient;
    private final Order order;
    private final boolean deveTrazerMaquinetaDaLoggi;
    /**
     * Set in doInBackground and read in done() only after get() returns normally, which means the
     * request finished without throwing.
     */
    private RespostaHttp200SendOrderToLoggi respostaHttp200 = null;
    
    public SendOrderToLoggiWorker(MainGUI mainGui, HttpClient httpClient,
            Order order, boolean deveTrazerMaquinetaDaLoggi) {
        this.mainGui = Objects.requireNonNull(mainGui);
        this.httpClient = Objects.requireNonNull(httpClient);
        this.order = order;
        this.deveTrazerMaquinetaDaLoggi = deveTrazerMaquinetaDaLoggi;
    }
    
    @Override
    protected Void doInBackground() throws Exception {
        try {
            this.respostaHttp200 = this.httpClient.sendOrderToLoggi(
                this.order.getId(), this.deveTrazerMaquinetaDaLoggi
            );
        } catch (UnirestException | JSONException e) {
            // Wrapping keeps the cause; get() in done() then rethrows it inside an
            // ExecutionException.
            throw new RuntimeException(e);
        }
        return null;
    }

    @Override
    protected void done() {
        this.mainGui.hideMessageLoading();
        try {        
            get();
            List<Object> message = new ArrayList<>();
            message.add(this.respostaHttp200.isSuccess() ? 
                "Pedido enviado para a Loggi." : this.respostaHttp200
                .getMessageToUser()
            );
            if (this.respostaHttp200.isSuccess()) {
                final JButton btnLinkLoggi = 
                    new JButton("Clique para acompanhar a entrega");
                btnLinkLoggi.setHorizontalAlignment(SwingConstants.CENTER);
                btnLinkLoggi.setBorderPainted(false);
                btnLinkLoggi.setOpaque(false);
                HyperLinkUtils.setupHyperLink(btnLinkLoggi);
                btnLinkLoggi.setBackground(null);
                btnLinkLoggi.setToolTipText(this.respostaHttp200.getUrlLoggi());
                // The listener reads the URL from the reply again at click time, not when the
                // dialog is built.
                btnLinkLoggi.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        urlLoggiClicked(respostaHttp200.getUrlLoggi());
                    }
                });
                message.add(btnLinkLoggi);
            }
            // JOptionPane stacks the array's items, showing the string as text and the button as a
            // component.
            JOptionPane.showMessageDialog(this.mainGui, message.toArray());
        } catch (ExecutionException e) {
            MainGUI.dispatchShowServerAccessFailureDialogAndPrintStackTrace(
                this.mainGui, e
            );
            return;
        } catch(InterruptedException e) {
            return;
        }
    }
    /**
     * A null URL or a desktop without browse support does nothing. A malformed URL or a browser
     * failure is rethrown unchecked on the event thread that runs the click.
     */
    private void urlLoggiClicked(String url) throws RuntimeException {
        try {
            if (url != null) {
                final Desktop desktop = Desktop.isDesktopSupported() ? 
                    Desktop.getDesktop() : null;
                if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                    desktop.browse(new URI(url));
                }
            }
        } catch(IOException | URISyntaxException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
