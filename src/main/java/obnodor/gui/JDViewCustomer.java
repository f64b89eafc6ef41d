/*
 * Shows a customer dialog that stacks an info section, an addresses section and a paged orders
 * section vertically in one inner panel, each built from data the caller supplies. The info and
 * orders sections receive the dialog itself. The report method uses the loading icon on the info
 * section's download button as a busy flag before handing a worker to mainGui's single-thread
 * scheduler, and page updates are forwarded to the orders section.
 */
package obnodor.gui;

import obnodor.HttpClient;
import obnodor.LoadCustomerOrdersAndGenerateReportWorker;
import obnodor.models.CustomerAddress;
import obnodor.models.CustomerInfo;
import obnodor.models.CustomerOrder;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;

import net.sf.jasperreports.engine.JRException;

public class JDViewCustomer extends JDialog {

	private static final long serialVersionUID = 1L;
	public static final int CUSTOMER_ORDERS_LIMIT = 10;
	public static final String CUSTOMER_ORDERS_SORT_BY = "created_at";
	public static final String CUSTOMER_ORDERS_SORT_ORDER = "desc";
	private final CustomerInfoSection customerInfoSection;
	private final CustomerAddressesSection customerAddressesSection;
	private final CustomerOrdersSection customerOrdersSection;
	private JPanel panelContainingTheOtherPanels;
	private final MainGUI mainGui;
	private final HttpClient httpClient;
	private final int customerId;

    public JDViewCustomer(java.awt.Frame parent, boolean modal, MainGUI mainGui, CustomerInfo customerInfo, List<CustomerAddress> customerAddresses, List<CustomerOrder> customerOrders, HttpClient httpClient, int customerId, int maxPage) {
        super(parent, modal);
        this.mainGui = Objects.requireNonNull(mainGui);
		this.customerInfoSection = new CustomerInfoSection(Objects.requireNonNull(customerInfo), this);
		this.customerAddressesSection = new CustomerAddressesSection(Objects.requireNonNull(customerAddresses), mainGui);
		// The orders section gets its own ArrayList copy, so later changes to the caller's list do
		// not reach it.
		List<CustomerOrder> copyOfCustomerOrders = new ArrayList<>(Objects.requireNonNull(customerOrders));
		this.customerOrdersSection = new CustomerOrdersSection(copyOfCustomerOrders, mainGui, httpClient, customerId, this, maxPage);
		this.httpClient = httpClient;
		this.customerId = customerId;
		// All three sections go into the inner vertical panel before initComponents, so pack
		// measures them.
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		this.panelContainingTheOtherPanels = new JPanel();
		this.panelContainingTheOtherPanels.setLayout(new BoxLayout(this.panelContainingTheOtherPanels, BoxLayout.Y_AXIS));
        getContentPane().add(this.panelContainingTheOtherPanels);
        this.panelContainingTheOtherPanels.add(this.customerInfoSection);
        this.panelContainingTheOtherPanels.add(this.customerAddressesSection);
        this.panelContainingTheOtherPanels.add(this.customerOrdersSection);
		initComponents();
    }

	/**
	 * Schedules loading of the customer's orders and report generation, unless one is already running.
	 */
	public void loadCustomerOrdersAndGenerateReport() throws JRException {
		// The icon's visibility is the only busy flag: it is set before scheduling and nothing in
		// this method clears it. Until setLoadingIconVisibility(false) is called, further calls do
		// nothing.
		if (!this.customerInfoSection.isLoadingIconInDownloadReportButtonShowing()) {
			this.customerInfoSection.setVisibilityOfLoadingIconInDownloadReportButton(true);
			LoadCustomerOrdersAndGenerateReportWorker worker = new LoadCustomerOrdersAndGenerateReportWorker(this.httpClient, this.customerInfoSection.getCustomerInfo(), this.customerAddressesSection.getCustomerAddresses(), this.customerId, this);
			this.mainGui.scheduleOnSingleThread(worker);
		}
	}

	/**
	 * Forwards the new orders, total and page unchanged to the orders section.
	 */
	public void updateCustomerOrdersAndPagingInformation(List<CustomerOrder> customerOrders, int total, int page) {
		this.customerOrdersSection.updateCustomerOrdersAndPagingInformation(customerOrders, total, page);
	}

	private void initComponents() {

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Ver Cliente");

        // Set before pack, so the minimum size is already in place when the dialog is sized.
        setMinimumSize(MainGUI.MINIMAL_DISPLAY_DIMENSION);
        
        this.mainGui.getResizableComponents().addAllToResizableComponents(this);

        pack();

        setLocationRelativeTo(getParent());
    }

	/**
	 * Lets code holding the dialog set or reset the busy flag that
	 * loadCustomerOrdersAndGenerateReport checks.
	 */
	public void setLoadingIconVisibility(boolean showing) {
		this.customerInfoSection.setVisibilityOfLoadingIconInDownloadReportButton(showing);
	}

	/**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
    	// Demo entry point with empty address and order lists, a null HttpClient, customer id 1
    	// and maxPage 3.
    	MainGUI mainGui = new MainGUI(Collections.emptyList(), null, true);
    	CustomerInfo customerInfo = new CustomerInfo("Nome", "Email", LocalDate.now(), "ddd", "phone", "observação");
    	JDViewCustomer jDViewCustomer = new JDViewCustomer(mainGui, true, mainGui, customerInfo, Collections.emptyList(), Collections.emptyList(), null, 1, 3);
        jDViewCustomer.setVisible(true);
    }

}
