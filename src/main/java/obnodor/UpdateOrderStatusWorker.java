/*
 * Sends a status change for an order off the event thread, then applies the result on the event
 * thread. On failure it shows a dialog. On success it passes cancellations to the integrations,
 * stores the new status, writes the order to the local cache and refreshes the order lists and the
 * shown panel. A further status and delivery-type check can start a LoadEntregadoresWorker behind
 * a loading message.
 */
package obnodor;

import obnodor.gui.JPanelOrderShow;
import obnodor.gui.MainGUI;
import obnodor.models.Account;
import obnodor.models.CheffSolution;
import obnodor.models.Linx;
import obnodor.models.Order;
import obnodor.util.LocalCacheUtils;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class UpdateOrderStatusWorker extends SwingWorker<Boolean, Void> {
    
    private final String accessToken;
    private final Order order;
    private final int novoStatus;
    private final MainGUI mainGui;
    private final JPanelOrderShow jPanelOrderShow;
    
    
    public UpdateOrderStatusWorker(String accessToken, Order order, int novoStatus,
            MainGUI mainGui, JPanelOrderShow jPanelOrderShow) {
        this.accessToken = Objects.requireNonNull(accessToken);
        this.order = Objects.requireNonNull(order);
        this.novoStatus = novoStatus;
        this.mainGui = Objects.requireNonNull(mainGui);
        this.jPanelOrderShow = Objects.requireNonNull(jPanelOrderShow);
    }

    @Override
    protected Boolean doInBackground() throws Exception {
        HttpClient httpClient = new HttpClient(this.accessToken);
        boolean success = false;
        try {
            success = httpClient.orderUpdateStatus(order.getId(), novoStatus);
        } catch (Exception e) {
            // Null stands for a failed request, kept apart from false, which means the server
            // refused the change.
            return null;
        }
        return success;
    }
    
    @Override
    protected void done() {
        Boolean success = null;
        try {
            // done() runs after completion, so get() does not block. Any failure it reports is
            // rethrown unchecked.
            success = get();
        } catch (ExecutionException | InterruptedException e) {
            throw new RuntimeException(e);
        }
        if (success == null) {
            System.err.println("Exception na atualização de status");
            JOptionPane.showMessageDialog(null, "Ocorreu uma falha de conexão e não \nfoi possível atualizar o status");
            return;
        }
        if (!success) {
            JOptionPane.showMessageDialog(null, "Não foi possível atualizar o status do pedidos. \nCertifique-se de que o pedido não está cancelado.");
            return;
        }
        // This reads the order's old status, so it must come before setStatus below.
        if (this.mainGui.isIntegrated() && novoStatus == 3 
            && (order.getStatus() == 0 || order.getStatus() == 1))
        {
            new CheffSolution(this.order).cancelOrder();
        }
        if (Account.hasLinxIntegration() && this.novoStatus == 3) {
            new Linx().cancelOrder(this.order);
        }
        // The local order changes first, and the cache file, the full list, its cache and the
        // current page are then rebuilt from it.
        order.setStatus(this.novoStatus);
        LocalCacheUtils.writeObjectToFile(order, 
            LocalCacheUtils.getOrderObjFileName(order.getId())
        );
        mainGui.updateOrderStatusInFullOrderList(order);
        mainGui.cacheFullOrderList();
        mainGui.generateFilteredAndPageOrderListsAndDisplayPage(
            this.mainGui.getCurrentPage()
        );
        jPanelOrderShow.init();
        JOptionPane.showMessageDialog(null, "Status alterado com sucesso");
        // This check runs after setStatus, so it sees the new status together with the order's
        // delivery type.
        if (this.order.getStatus() == 4 && this.order.getFormaEntrega() == 1) {
            this.mainGui.showMessageLoading();
            LoadEntregadoresWorker worker = new LoadEntregadoresWorker(
                this.mainGui, new HttpClient(this.accessToken), order, false
            );
            this.mainGui.scheduleOnSingleThread(worker);
        }
    }
}
