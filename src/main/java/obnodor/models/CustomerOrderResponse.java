/*
 * Pairs one Paging with a list of customer orders. Both are required to be non-null, and the list
 * is copied so that later changes to the caller's list do not reach this response.
 */
package obnodor.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CustomerOrderResponse {

    private final Paging paging;
    private final List<CustomerOrder> customerOrders;

    public CustomerOrderResponse(final Paging paging, final List<CustomerOrder> customerOrders) {
        this.paging = Objects.requireNonNull(paging);
        this.customerOrders = new ArrayList<>(Objects.requireNonNull(customerOrders));
    }

    public Paging getPaging() {
        return paging;
    }

    /**
     * Returns the internal copy itself, so changes made through it alter this response.
     */
    public List<CustomerOrder> getCustomerOrders() {
        return customerOrders;
    }
}
