/*
 * Reply to a send-order request that holds a message for the user, an error text and a tracking
 * URL, and counts it as success when the error text is blank.
 */
package obnodor;

public class RespostaHttp200SendOrderToLoggi {
    
    private final String messageToUser;
    private final String error;
    private final String urlLoggi;
    
    public RespostaHttp200SendOrderToLoggi(String messageToUser, String error, String urlLoggi) {
        this.messageToUser = messageToUser;
        this.error = error;
        this.urlLoggi = urlLoggi;
    }
    
    public String getMessageToUser() {
        return this.messageToUser;
    }
    
    public String getError() {
        return this.error;
    }
    
    public boolean isSuccess() {
        // Both null and whitespace-only error text, such as "  ", count as success.
        if (this.error == null || this.error.trim().isEmpty()) {
            return true;
        }
        return false;
    }
    
    public String getUrlLoggi() {
        return this.urlLoggi;
    }
    
}
