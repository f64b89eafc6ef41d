/*
 * Loads everything the customer view dialog needs in the background and opens that dialog on the
 * UI thread. doInBackground fetches the customer's info, addresses and one page of orders through
 * the given HttpClient into fields that done() reads once get() confirms success. The dialog opens
 * only when all three arrived and the order page is non-empty; in every case done() clears
 * MainGUI's loading flag, toggles the row's loading image and hands MainGUI the dialog, which is
 * null when none opened.
 */
package obnodor;

import obnodor.gui.JDViewCustomer;
import obnodor.gui.JPanelOrderRow;
import obnodor.gui.MainGUI;
import obnodor.models.CustomerAddress;
import obnodor.models.CustomerInfo;
import obnodor.models.CustomerOrderResponse;

import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

public class LoadCustomerDataWorker extends SwingWorker<Void, Void> {

    
    private final MainGUI mainGui;
    private final HttpClient httpClient;
    private final int customerId;
    private final int orderNumber;    
    private final int limit;
    private final int page;
    
    private final JPanelOrderRow jPanelOrderRow;
    
    private JDViewCustomer viewCustomerDialog = null;
    private CustomerInfo customerInfo = null;
    private List<CustomerAddress> customerAddresses = null;
    private CustomerOrderResponse customerOrderResponse = null;

    public LoadCustomerDataWorker(MainGUI mainGui, HttpClient httpClient, int customerId, int orderNumber, int limit, int page, JPanelOrderRow jPanelOrderRow) {
        this.mainGui = mainGui;
        this.httpClient = httpClient;
        this.customerId = customerId;
        this.orderNumber = orderNumber;
        this.limit = limit;
        this.page = page;
        this.jPanelOrderRow = jPanelOrderRow;
    }
    
    @Override
    protected Void doInBackground() throws Exception {
        
        // The order number is stored on the fetched info; a null result throws here and reaches
        // done() as an ExecutionException.
        customerInfo = httpClient.getCustomerInfo(customerId);
        customerInfo.setOrderNumber(orderNumber);
        customerAddresses = httpClient.getCustomerAddresses(customerId);
        customerOrderResponse = httpClient.getCustomerOrders(customerId, limit, page, JDViewCustomer.CUSTOMER_ORDERS_SORT_BY, JDViewCustomer.CUSTOMER_ORDERS_SORT_ORDER);
        
        return null;
    }

    @SuppressWarnings("finally")
    @Override
    protected void done() {
        try {
            get();
            if(customerInfo != null && customerAddresses != null && customerOrderResponse.getCustomerOrders() != null && customerOrderResponse.getCustomerOrders().size() > 0) {
                // Page count rounds up; for example, 25 orders gives 3.
                viewCustomerDialog = new JDViewCustomer(mainGui, false, mainGui, customerInfo, customerAddresses, customerOrderResponse.getCustomerOrders(), httpClient, customerId, (customerOrderResponse.getPaging().getTotal().intValue() + 9) / 10);
                viewCustomerDialog.setVisible(true);
            }            
        } catch (ExecutionException e) {
            MainGUI.dispatchShowServerAccessFailureDialogAndPrintStackTrace(mainGui, e);
        } catch (InterruptedException e) {
        } finally {
            // This cleanup runs after success, failure and interruption alike, so the loading
            // state never stays set.
            mainGui.setLoadingViewCustomerDialog(false);
            jPanelOrderRow.toggleImgLoadingViewCustomerDialog();
            mainGui.setViewCustomerDialog(viewCustomerDialog);
        }
    }
    
}
