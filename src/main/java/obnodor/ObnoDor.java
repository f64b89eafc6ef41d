/*
 * Runs forever, asking the main window to reload the current page of orders every 30 seconds. Any
 * throwable from a reload is caught, followed by a 10-second pause, and logged, so the loop never
 * ends. It also starts or stops the tray notification depending on whether the given orders
 * include one with status 0.
 */
package obnodor;

import obnodor.gui.MainGUI;
import obnodor.models.Order;
import obnodor.util.Util;

import java.util.List;

public class ObnoDor implements Runnable {

    public static final int ORDER_RELOAD_INTERVAL_IN_MILLIS = 30000; 
    private final MainGUI mainGui;
    private NotificationTray tray;

    public ObnoDor(MainGUI mainGui, NotificationTray tray) {
        this.mainGui = mainGui;
        this.tray = tray;
    }

    @Override
    public void run() {
        while (true) {
            try {
                System.out.println("RUNNING deliveryapp connect thread...");
                mainGui.reloadOrders(this.mainGui.getCurrentPage());
                try {
                    Thread.sleep(ORDER_RELOAD_INTERVAL_IN_MILLIS);
                } catch (InterruptedException ex) {
                    Util.logger(getClass().getName(), ex);
                }
            } catch (Throwable e) {
                try {
                    // After a failure, the next reload comes after 10 seconds instead of the
                    // normal 30-second interval.
                    Thread.sleep(10000);
                } catch (InterruptedException ie) {

                }
                Util.logger(getClass(), e);
            }

        }
    }

    /**
     * Enables or disables tray notification for new orders. If a new order is found,
     * tray notification is enabled. Otherwise, disabled.
     * 
     * @param orders the orders to check for new ones
     */
    public void enableOrDisableTrayNotificationForNewOrders(final List<Order> orders) {
        // For example, orders whose statuses are only 1 and 4 stop the notification.
        if (Order.containsOrderWithStatus(orders, 0)) {
            this.tray.startNotification();
        } else {
            this.tray.stopNotification();
        }
    }

}
