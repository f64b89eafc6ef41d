/*
 * Fetches one page of a customer's orders for a dialog that is already open and pushes the result
 * into it. Page size and sort come from JDViewCustomer's constants, and done() passes the orders
 * together with the server's total and page so the dialog can update its paging. A failed fetch
 * shows the server failure dialog on the dialog's owner frame; an interruption is ignored.
 */
package obnodor;

import obnodor.gui.JDViewCustomer;
import obnodor.gui.MainGUI;
import obnodor.models.CustomerOrderResponse;

import java.awt.Frame;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public class LoadCustomerOrdersWorker extends SwingWorker<Void, Void> {

    private final JDViewCustomer jDialogViewCustomer;
    private final HttpClient httpClient;
    private final int page;
    private final int customerId;
    
    private CustomerOrderResponse customerOrderResponse = null;
    
    public LoadCustomerOrdersWorker(JDViewCustomer jDialogViewCustomer, HttpClient httpClient, int page, int customerId) {
        this.jDialogViewCustomer = jDialogViewCustomer;
        this.httpClient = httpClient;
        this.page = page;
        this.customerId = customerId;
    }
    
    @Override
    protected Void doInBackground() throws Exception {
        
        customerOrderResponse = httpClient.getCustomerOrders(customerId, JDViewCustomer.CUSTOMER_ORDERS_LIMIT, page, JDViewCustomer.CUSTOMER_ORDERS_SORT_BY, JDViewCustomer.CUSTOMER_ORDERS_SORT_ORDER);
        
        return null;
    }
    
    @Override
    protected void done() {
        try {
            get();
            // The page number reported by the server, not the one requested, is handed to the
            // dialog.
            jDialogViewCustomer.updateCustomerOrdersAndPagingInformation(customerOrderResponse.getCustomerOrders(), customerOrderResponse.getPaging().getTotal(), customerOrderResponse.getPaging().getPage());
        } catch (ExecutionException e) {
            MainGUI.dispatchShowServerAccessFailureDialogAndPrintStackTrace((Frame) jDialogViewCustomer.getOwner(), e);
        } catch (InterruptedException e) {
        }
    }
    
}
