/*
 * Loads one order in the background and shows it in a container panel on the event thread. The
 * order and the store's contact info are fetched from the server; when both arrive, the contact
 * info is attached and the order is written to the local cache file, otherwise the cached copy is
 * read instead. done shows the order only if it carries contact info; it then stamps the account
 * type and name, stops the timers of the panels being replaced, swaps the container's content and
 * re-registers its resizable components.
 */
package obnodor;

import com.mashape.unirest.http.exceptions.UnirestException;

import obnodor.gui.JPanelOrderShow;
import obnodor.gui.MainGUI;
import obnodor.models.Account;
import obnodor.models.Order;
import obnodor.models.StoreContactInfo;
import obnodor.util.LocalCacheUtils;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.json.JSONException;

public class OrderShowWorker extends SwingWorker<Order, Void> {

	private final Account currentAccount;
	private final int orderId;
	private final JPanel jPanelOrderShowContainer;
	private final boolean multiStore;
	private final MainGUI mainGui;
	
	public OrderShowWorker(Account currentAccount, int orderId, JPanel jPanelOrderShowContainer, boolean multiStore, MainGUI mainGui) {
		this.currentAccount = Objects.requireNonNull(currentAccount);
		this.orderId = orderId;
		this.jPanelOrderShowContainer = Objects.requireNonNull(jPanelOrderShowContainer);
		this.multiStore = multiStore;
		this.mainGui = Objects.requireNonNull(mainGui);
	}
	
	@Override
	protected Order doInBackground() throws Exception {
		Order order;
		
		try {
			HttpClient httpClient = new HttpClient( currentAccount.getAccessToken() );
			order = httpClient.getOrder(orderId);

			StoreContactInfo storeContactInfo = httpClient.getRestaurantContactInfo();
			// If either value is null, for example when the order arrives but the contact info
			// does not, the fresh order is dropped and the cached copy is used, which may be older
			// or absent.
			if ( order != null && storeContactInfo != null ) {
				order.setStoreContactInfo(storeContactInfo);
				LocalCacheUtils.writeObjectToFile(order, LocalCacheUtils.getOrderObjFileName(order.getId()));
			} else {
				order = LocalCacheUtils.readObjectFromFile(LocalCacheUtils.getOrderObjFileName(orderId), Order.class);
			}
			
		} catch (RuntimeException | UnirestException | JSONException e) {
			// Any server or parsing failure takes the same cache path, so a null result here means
			// neither the server nor the cache had the order.
			e.printStackTrace();	// falls back to the locally cached order
			order = LocalCacheUtils.readObjectFromFile(LocalCacheUtils.getOrderObjFileName(orderId), Order.class);
		} 

		return order;
	}

	@Override
	protected void done() {
		// Stays null when get fails, so after the dialog the container keeps what it showed
		// before.
		Order order = null;
		try {
			order = get();
			
		} catch (ExecutionException | InterruptedException e) {
			MainGUI.dispatchShowServerAccessFailureDialogAndPrintStackTrace(new JFrame(), e);
		}
		
		// A cached order saved without contact info is never shown; the container is left
		// unchanged.
		if (order != null && order.getStoreContactInfo() != null) {
			
			updateAccountTypeAndNameInOrder(order);
			
			// The old panels' timers are stopped before removeAll, since a panel removed from the
			// container would otherwise keep its timer running.
			stopShowOrderPanelTimer();
			
			addAndRepaintJPanelOrderShow(order);
				
		}
	}
	
	private void updateAccountTypeAndNameInOrder(Order order) {
		order.setAccountType(currentAccount.getAccountType());
		order.setAccountName(currentAccount.getAppName());
	}
	
	private void addAndRepaintJPanelOrderShow(Order order) {
		// Components leave the resizable registry before the container is cleared and the new
		// panel's components are added after, so the registry holds no removed panels.
		mainGui.getResizableComponents().removeAllFromResizableComponents(jPanelOrderShowContainer);
		jPanelOrderShowContainer.removeAll();
		jPanelOrderShowContainer.add(new JPanelOrderShow(order, currentAccount, mainGui, multiStore));
		mainGui.getResizableComponents().addAllToResizableComponents(jPanelOrderShowContainer);
		System.out.println("Resizable component count: " + mainGui.getResizableComponents().getCount());
		jPanelOrderShowContainer.revalidate();
		jPanelOrderShowContainer.repaint();
	}
	
	private void stopShowOrderPanelTimer() {
		JPanelOrderShow p;
		// Only JPanelOrderShow children have a timer; any other component in the container is
		// skipped.
		if (jPanelOrderShowContainer.getComponents().length > 0) {
			for (int i = 0; i < jPanelOrderShowContainer.getComponents().length; i++) {
				if (jPanelOrderShowContainer.getComponent(i) instanceof JPanelOrderShow) {
					p = (JPanelOrderShow) jPanelOrderShowContainer.getComponent(i);
					if (p != null) {
						p.stopTimer();
					}
				}
			}
		}
	}

}
