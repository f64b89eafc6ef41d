/*
 * Swing table model that shows customer orders as read-only rows with five columns: status,
 * number, date, address and total. It keeps its own copy of the orders. addCustomerOrder,
 * insertCustomerOrder and setCustomerOrders change that copy and fire the matching
 * AbstractTableModel event so attached tables refresh. Column indexes must stay aligned across
 * getColumnCount, getColumnName, getValueAt and getColumnClass.
 */
package obnodor.models;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.table.AbstractTableModel;

public class CustomerOrdersTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    /**
     * Two-digit day, month, hour and minute with a four-digit year, separated by slashes, a space
     * and a colon.
     */
    private static final DateTimeFormatter DATETIME_FORMATTER = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");

    private final List<CustomerOrder> customerOrders;

    public CustomerOrdersTableModel(final List<CustomerOrder> customerOrders) {
        // Copies the list so callers cannot change rows without firing events.
        this.customerOrders = new ArrayList<>(Objects.requireNonNull(customerOrders));
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public int getRowCount() {
        return customerOrders.size();
    }

    @Override
    public int getColumnCount() {
        // Must equal the number of non-default cases in the switches below.
        return 5;
    }

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case 0:
                return "Status";
            case 1:
                return "Número";
            case 2:
                return "Data";
            case 3:
                return "Endereço";
            case 4:
                return "Total";
            default:
                return "";
        }
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex) {
        final CustomerOrder customerOrder = customerOrders.get(rowIndex);
        switch (columnIndex) {
            case 0:
                // Returns the order itself, declared as CustomerOrder.class, so a renderer gets
                // the whole object. Without a specific renderer, the table shows its toString,
                // which is the status text.
                return customerOrder;
            case 1:
                // Number 42 becomes "#42".
                return new StringBuilder("#").append(String.valueOf(customerOrder.getNumber())).toString();
            case 2:
                return customerOrder.getDateTime().format(DATETIME_FORMATTER);
            case 3:
                return customerOrder.getSimpleAddress();
            case 4:
                // String.format uses the JVM's default locale, so 12.5 shows as "R$ 12.50" or "R$
                // 12,50" depending on the locale.
                return String.format("R$ %.2f", customerOrder.getTotal());
            default:
                return "";
        }
    }

    @Override
    public Class<?> getColumnClass(final int columnIndex) {
        switch(columnIndex) {
            case 0:
                return CustomerOrder.class;
            case 1:
                return String.class;
            case 2:
                return String.class;
            case 3:
                return String.class;
            case 4:
                return String.class;
            default:
                return Object.class;
        }
    }

    public void addCustomerOrder(final CustomerOrder customerOrder) {
        // Inserting at the current row count appends the order and fires an insert event for that
        // last row.
        insertCustomerOrder(getRowCount(), customerOrder);
    }

    public void insertCustomerOrder(final int row, final CustomerOrder customerOrder) {
        // A row outside 0..size makes ArrayList.add throw IndexOutOfBoundsException before any
        // event fires.
        customerOrders.add(row, customerOrder);
        fireTableRowsInserted(row, row);
    }

    /**
     * Replaces every row and reports the whole table as changed.
     */
    public void setCustomerOrders(final List<CustomerOrder> customerOrders) {
        // If addAll throws on a null argument, the rows are already cleared and no change event is
        // fired.
        this.customerOrders.clear();
        this.customerOrders.addAll(customerOrders);
        fireTableDataChanged();
    }
}
