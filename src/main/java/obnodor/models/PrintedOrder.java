package obnodor.models;

/**
 * Row of printed_orders: an order already printed automatically.
 */
public class PrintedOrder {

	/**
	 * Only order_id is held; the row's own id column has no field here.
	 */
	private final int orderId;

	public PrintedOrder(int orderId) {
		this.orderId = orderId;
	}

	public int getOrderId() {
		return orderId;
	}
}
