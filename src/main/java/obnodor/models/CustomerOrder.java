/*
 * One past order summarised for display: status and delivery-mode codes, number, date-time, short
 * address and total. The status label comes from Order.getStatusText(status, formaEntrega). It is
 * computed in the constructor and cached, getStatusText recomputes it only if the cached value is
 * null, and toString recomputes it on every call.
 */
package obnodor.models;

import java.io.Serializable;
import java.time.LocalDateTime;

public class CustomerOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int status;
    private final int formaEntrega;
    private final int number;
    private final LocalDateTime dateTime;
    private final String simpleAddress;
    private final float total;
    /**
     * Left non-final so getStatusText can fill it in when the constructor's call returned null.
     */
    private String statusText;

    public CustomerOrder(final int status, final int formaEntrega, final int number, final LocalDateTime dateTime,
                         final String simpleAddress, final float total) {
        this.status = status;
        this.formaEntrega = formaEntrega;
        statusText = Order.getStatusText(status, formaEntrega);
        this.number = number;
        this.dateTime = dateTime;
        this.simpleAddress = simpleAddress;
        this.total = total;
    }

    public int getStatus() {
        return status;
    }

    public int getFormaEntrega() {
        return formaEntrega;
    }

    public int getNumber() {
        return number;
    }

    public LocalDateTime getDateTime() {
        return dateTime;
    }

    public String getSimpleAddress() {
        return simpleAddress;
    }

    public float getTotal() {
        return total;
    }

    public String getStatusText() {
        if (statusText == null) {
            statusText = Order.getStatusText(status, formaEntrega);
        }
        return statusText;
    }

    @Override
    public String toString() {
        // Calls Order.getStatusText again instead of reading the cached statusText.
        return Order.getStatusText(status, formaEntrega);
    }
}
