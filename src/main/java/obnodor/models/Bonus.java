/*
 * Serializable value made of a bonus type code and its text, which getBonusDescription turns into
 * display text.
 */
package obnodor.models;

import java.io.Serializable;

public class Bonus implements Serializable {

    private static final long serialVersionUID = 1L;

    /*
     * 1 - Brinde sem descrição
     * 2 - Frete grátis
     * 3 - Pontos
     * 4 - Brinde com descrição
     */
    private final Integer type;
    private final String value;

    public Bonus(Integer type, String value) {
        this.type = type;
        this.value = value;
    }

    public Integer getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
    
    /**
     * A null type or type 1 gives "", and so does any code outside 1 to 4 through the default
     * label. Types 2 and 3 give fixed text, and type 4 gives the stored value, which may itself be
     * null.
     */
    public String getBonusDescription() {
        if (getType() == null) {
            return "";
        }
        String brinde;
        switch (getType()) {
            case 1:
            default:
                brinde = "";
                break;
            case 2:
                brinde = "Frete grátis";
                break;
            case 3:
                brinde = "Pontos";
                break;
            case 4:
                brinde = getValue();
                break;
        }
        return brinde;
    }

}
