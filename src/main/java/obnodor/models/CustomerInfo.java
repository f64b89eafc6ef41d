/*
 * Customer contact details fixed at construction, plus an order number that starts at 0 and is the
 * only value changed afterwards, through setOrderNumber.
 */
package obnodor.models;

import java.io.Serializable;
import java.time.LocalDate;

public class CustomerInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Not a constructor argument, so it stays 0 until a caller sets it after building the object.
     */
    private int orderNumber = 0;
    private final String name;
    private final String email;
    private final LocalDate birthday;
    private final String ddd;
    private final String phone;
    private final String observacao;

    public CustomerInfo(final String name, final String email, final LocalDate birthday, final String ddd,
                        final String phone, final String observacao) {
        this.name = name;
        this.email = email;
        this.birthday = birthday;
        this.ddd = ddd;
        this.phone = phone;
        this.observacao = observacao;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public LocalDate getBirthday() {
        return birthday;
    }

    public String getDdd() {
        return ddd;
    }

    public String getPhone() {
        return phone;
    }

    public String getObservacao() {
        return observacao;
    }

    /**
     * Accepts any int, including zero or negatives, with no check.
     */
    public void setOrderNumber(final int orderNumber) {
        this.orderNumber = orderNumber;
    }
}
