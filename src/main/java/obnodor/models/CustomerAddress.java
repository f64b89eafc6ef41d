/*
 * Immutable address value whose text fields are all set once in the constructor and exposed only
 * through getters. Every field is a String, so numbers and postal codes keep their exact text,
 * including leading zeros or letters, and none is checked for null or format. It is Serializable
 * with a fixed serialVersionUID, so stored instances stay readable while the field layout is
 * unchanged.
 */
package obnodor.models;

import java.io.Serializable;

public class CustomerAddress implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final String street;
    private final String number;
    private final String complement;
    private final String bairro;
    private final String city;
    private final String cep;
    private final String referencePoint;

    public CustomerAddress(final String title, final String street, final String number,
                           final String complement, final String bairro, final String city, final String cep,
                           final String referencePoint) {

        this.title = title;
        this.street = street;
        this.number = number;
        this.complement = complement;
        this.bairro = bairro;
        this.city = city;
        this.cep = cep;
        this.referencePoint = referencePoint;
    }

    public String getTitle() {
        return title;
    }

    public String getStreet() {
        return street;
    }

    public String getNumber() {
        return number;
    }

    public String getComplement() {
        return complement;
    }

    public String getBairro() {
        return bairro;
    }

    public String getCity() {
        return city;
    }

    public String getCep() {
        return cep;
    }

    public String getReferencePoint() {
        return referencePoint;
    }
}
