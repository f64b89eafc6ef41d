/*
 * Holds one account's token, ids, logo link, type, opened state and webhook list, and gathers
 * static helpers for lists of accounts and for finance JSON. The list helpers join tokens for a
 * request and find an account by local id or by outId. The JSON helpers each read one finance
 * entry: a blocked flag, a non-empty pending list, or a message stored into the caller's map under
 * account_id. Two helpers scan printer.ini in the working directory for a key set to SIM. Webhooks
 * live in a private list that callers only ever see as copies.
 */
package obnodor.models;

import obnodor.HttpClient;
import obnodor.db.AccountDb;
import obnodor.util.Util;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.json.JSONObject;

public class Account {

    /**
     * accountType is a plain int that starts at 0, which matches neither constant until it is set.
     */
    public static final int TYPE_ABRAFOOD = 1;
    public static final int TYPE_DELIVERYAPP = 2;

    private String accessToken;
    private String appName;
    private String modified;
    private Integer id;
    private String logo;
    private int accountType;
    /**
     * Matched by getAccountInAccounts and used as the key when reading the finance message map;
     * searchAndUpdateOutId stores it in AccountDb under id.
     */
    private Integer outId;
    /**
     * Boxed, so isOpened returns null until setOpened has been called.
     */
    private Boolean opened;

    /**
     * Final, so setWebhooks refills this list instead of replacing it, and the getter hands out
     * only copies.
     */
    private final List<Webhook> webhooks = new ArrayList<>();

    public Account() {
        
    }

    public Account(String accessToken, String appName) {
        this.accessToken = accessToken;
        this.appName = appName;
    }

    /**
     * Reads the image from the logo URL over the network. A null or empty logo returns null
     * without any request, and a malformed URL or a read failure is printed and also returns null.
     * ImageIO.read itself returns null when no reader can handle the data.
     */
    public BufferedImage loadImgLogo() {
        try {
            if (logo == null || logo.isEmpty()) {
                return null;
            }
            return ImageIO.read(new URL(logo));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Joins the tokens in list order with a comma only between them: tokens a, b and c give
     * "a,b,c", and a single account gives just its token. A null or empty list returns null, which
     * callers treat as nothing to send, and a null token appears as the text "null".
     */
    public static String convertAccessTokenListToCommaSeparatedString(List<Account> accounts) {
        if (accounts == null || accounts.size() == 0) {
            return null;
        }
        var tokens = new StringBuilder();
        for (int i = 0; i < accounts.size(); i++) {
            tokens.append(accounts.get(i).getAccessToken());
            if (i < accounts.size() - 1) {
                tokens.append(',');
            }
        }
        return tokens.toString();
    }

    /**
     * The matching account's access token, or "" when nothing
     * matches. An account with a null id fails on unboxing; that exception is logged and "" is
     * returned.
     */
    public static String getAccessTokenInAccounts(List<Account> accounts, int accountId) {
        try {
            if (accounts != null) {
                for (Account account : accounts) {
                    if (accountId == account.getId()) {
                        return account.getAccessToken();
                    }
                }
            }
        } catch (Exception e) {
            Util.logger(Account.class.getName(), e);
        }
      
        return "";
    }
    
    /**
     * Asks the server to validate this account's token, stores the returned outId in AccountDb
     * under this account's id and returns it, or returns null when validation gives no account.
     * This object's own outId field is not changed.
     */
    public Integer searchAndUpdateOutId() {
        var httpClient = new HttpClient(accessToken);
        var account = httpClient.validateAccount();
        if (account != null) {
            new AccountDb().updateOutId(account.getOutId(), id);
            return account.getOutId();
        }
        return null;
    }
    
    /**
     * The account among these that owns the order, asked of the server with the first account's
     * token; null when the server doesn't say or the owner is not among them.
     */
    public static Account getAccountOfOrder(List<Account> accounts, int orderId) {
        // Precondition: the list must not be empty, because the first account's token makes the
        // request.
        Integer outId = new HttpClient(accounts.get(0).getAccessToken()).getAccountId(orderId);
        return outId == null ? null : getAccountInAccounts(accounts, outId);
    }

    /**
     * Linear search that returns the first account with a matching outId; accounts whose outId is
     * null are skipped, so they never match.
     */
    public static Account getAccountInAccounts(List<Account> accounts, int outId) {
        if (accounts == null) {
            return null;
        }
        for (Account account : accounts) {
            if (account.getOutId() != null && account.getOutId() == outId) {
                return account;
            }
        }
        return null;
    }

    /**
     * Reads printer.ini line by line. A line that does not start with "#" and contains "pckcf="
     * counts when the text after that key is exactly SIM, so "pckcf=SIM" gives true while
     * "pckcf=sim" or "pckcf=SIM " does not. Once any line matches, the result stays true; a
     * missing file gives false.
     */
    public static boolean hasCheffIntegration() {
        try {
            var flag = false;
            File file = new File("printer.ini");
            if(file.exists()){
                FileInputStream fstream = new FileInputStream(file);
                BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
                String linha = null;
                while ((linha = br.readLine()) != null) {
                    // idx + 6 skips the six characters of the key.
                    int idx = linha.indexOf("pckcf=");
                    if (idx >= 0 && !linha.startsWith("#")) {
                        if (linha.substring(idx + 6, linha.length()).equals("SIM")) {
                            flag = true;
                        }
                    }
                }
                br.close();
            }
            System.out.println(flag);
            return flag;
        } catch (IOException ex) {
            Util.logger(Account.class, ex);
        }
        return false;
    }
    
    /**
     * Looks up the map with this account's outId, so it finds the entries that the static overload
     * stores under the server's account_id; with no entry the result is null.
     */
    public String getFinanceiroMessage(HashMap<Integer, String> messages) {
        try {
            return messages.get(getOutId());
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * True only when the entry has a Bloqueio object whose bloqueado is true. A missing key at
     * either level gives false, and a value of the wrong type throws inside, is logged and also
     * gives false.
     */
    public static boolean isBlocked(JSONObject response) {
        try {
            if (!response.has("Bloqueio")) {
                return false;
            }
            var bloqueio = response.getJSONObject("Bloqueio");
            if (!bloqueio.has("bloqueado")) {
                return false;
            }
            var blocked = bloqueio.getBoolean("bloqueado");
            if (!blocked) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            Util.logger(Account.class.getName(), ex);
        }
        return false;
    }
    
    /**
     * True when the entry's Inadimplencias array has at least one element; a missing key gives
     * false, and a non-array value is logged and also gives false.
     */
    public static boolean hasInadimplence(JSONObject response) {
        try {
            if (!response.has("Inadimplencias")) {
                return false;
            }
            var inadimplence = response.getJSONArray("Inadimplencias");
            if (inadimplence.length() <= 0) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            Util.logger(Account.class.getName(), ex);
        }
        return false;
    }
    
    /**
     * Puts one message into the caller's map only when FinanceiroMessage is present, is not JSON
     * null and holds both message and account_id; otherwise the map is left as it was. A later
     * entry with the same account_id overwrites the earlier one, and parse errors are logged
     * without being rethrown.
     */
    public static void getFinanceiroMessage(JSONObject response, HashMap<Integer, String> financeiroMessages) {
        try {
            if (!response.has("FinanceiroMessage")) {
                return;
            }
            if (response.isNull("FinanceiroMessage")) {
                return;
            }
            
            System.out.println("-------> no method");
            System.out.println(response);
            
            var message = response.getJSONObject("FinanceiroMessage");
            if (!message.has("message")) {
                return;
            }
            if (!message.has("account_id")) {
                return;
            }
            var msg = message.getString("message");
            var account_id = message.getInt("account_id");
            financeiroMessages.put(account_id, msg);
        } catch (Exception ex) {
            Util.logger(Account.class.getName(), ex);
        }
    }

    /**
     * Same scan as the pckcf check, here with a twelve-character key that idx + 12 skips; this
     * version logs any exception, not only IOException, and returns false.
     */
    public static boolean hasLinxIntegration() {
        try {
            var flag = false;
            File file = new File("printer.ini");
            if(file.exists()){
                FileInputStream fstream = new FileInputStream(file);
                BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
                String linha = null;
                while ((linha = br.readLine()) != null) {
                    int idx = linha.indexOf("linx_degust=");
                    if (idx >= 0 && !linha.startsWith("#")) {
                        if (linha.substring(idx + 12, linha.length()).equals("SIM")) {
                            flag = true;
                        }
                    }
                }
                br.close();
            }
            return flag;
        } catch (Exception ex) {
            Util.logger(Account.class, ex);
        }
        return false;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public Integer getOutId() {
        return outId;
    }

    public void setOutId(Integer outId) {
        this.outId = outId;
    }

    public Boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }
    
    public List<Webhook> getWebhooks() {
        // Returns a fresh unmodifiable copy, so later changes to this account's list do not show
        // in it and callers cannot edit it.
        return Collections.unmodifiableList(new ArrayList<>(webhooks));
    }

    /**
     * A null list throws before the clear, so the old webhooks remain; otherwise the contents are
     * replaced in the order given.
     */
    public void setWebhooks(List<Webhook> webhooks) {
        Objects.requireNonNull(webhooks);
        this.webhooks.clear();
        this.webhooks.addAll(webhooks);
    }
    
    /**
     * Appends a new webhook built from Webhook's constants, a placeholder URL text and the bundled
     * icon; it does this on every call, so calling it twice adds two webhooks.
     */
    public void addLoggiToWebhooks() {
        var icon = new ImageIcon(Account.class.getResource("/obnodor/images/loggi-icon.png"));
        var loggi = new Webhook(Webhook.LOGGI_WEBHOOK_ID, Webhook.LOGGI_WEBHOOK_NAME, "URL inválida", icon);
        webhooks.add(Objects.requireNonNull(loggi));
    }
    
    /**
     * Returns the first webhook whose isLoggi is true, or null when there is none.
     */
    public Webhook getLoggiWebhook() {
        if (webhooks == null) {
            return null;
        }
        for (var webhook : webhooks) {
            if (webhook.isLoggi()) {
                return webhook;
            }
        }
        return null;
    }
    
    @Override
    public String toString() {
        // An account with appName Shop, outId 7 and id 3 gives "AppName:Shop|OutId:7|id:3"; null
        // fields print as "null".
        return new StringBuilder()
                .append("AppName:")
                .append(appName)
                .append("|OutId:")
                .append(outId)
                .append("|id:")
                .append(id)
                .toString();
    }

}
