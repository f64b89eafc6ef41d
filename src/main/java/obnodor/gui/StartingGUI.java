/*
 * Shows a small startup window while a background thread joins the accounts' access tokens, asks
 * the server for finance data and hands control on to the main window. Each entry of the returned
 * array adds to a message map keyed by account_id and goes through the Account.isBlocked and
 * Account.hasInadimplence checks. Main.openMainGuiAndStartIntegrations is queued with the accounts
 * and that map, and a financial panel is queued after it when any entry is flagged. The startup
 * window disposes itself at the end of the thread's work. All Swing work from the thread goes
 * through invokeLater, which runs tasks on the event thread in the order they were queued.
 */
package obnodor.gui;

import obnodor.HttpClient;
import obnodor.models.Account;
import obnodor.util.Util;

import java.awt.Image;
import java.awt.Toolkit;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

import org.json.JSONException;

public class StartingGUI extends javax.swing.JFrame {

    private static final long serialVersionUID = 1L;
    /**
     * Shared by every instance and resolved relative to this class's package, so it names the same
     * file as the absolute path used for the label icon in initComponents.
     */
    private static final Image IMAGE = Toolkit.getDefaultToolkit().createImage(StartingGUI.class.getResource("connect_icone.png"));
    /**
     * Read by the background thread: its tokens go into the finance request, and the same list is
     * passed on to the main window and to the financial panel.
     */
    private List<Account> accounts;
    /**
     * Stays null until the background thread finds a flagged entry and the event thread builds the
     * panel, so callers of the getter must expect null.
     */
    private PainelFinanceiroGUI painelFinanceiroGui = null;
    /**
     * Touched only from windowActivated, which Swing delivers on the event thread, so a plain
     * boolean is enough to limit the check to a single run.
     */
    private boolean financeCheckStarted = false;

    public StartingGUI(List<Account> accounts) {
        this.accounts = accounts;
        this.setIconImage(IMAGE);
        initComponents();
        // Must run after initComponents, which creates this label with only the base text; this
        // line replaces that text with the base text plus Main's version string.
        jLabelConnectVersion.setText("NeemoConnect " + obnodor.Main.HYPHEN_PLUS_SYSTEM_VERSION);
    }

    public PainelFinanceiroGUI getPainelFinanceiroGui() {
        return painelFinanceiroGui;
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jPanel2 = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabelConnectVersion = new javax.swing.JLabel();

        // When the user closes this window the whole application ends; the dispose() call from the
        // background thread does not trigger this close operation.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setResizable(false);
        // Both events are forwarded to private methods, and only the activation handler does any
        // work.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowOpened(java.awt.event.WindowEvent evt) {
                formWindowOpened(evt);
            }
            public void windowActivated(java.awt.event.WindowEvent evt) {
                formWindowActivated(evt);
            }
        });

        jPanel2.setBackground(new java.awt.Color(245, 245, 245));

        jPanel1.setBackground(new java.awt.Color(245, 245, 245));

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setIcon(new javax.swing.ImageIcon(getClass().getResource("/obnodor/gui/connect_icone.png"))); // NOI18N
        jLabel1.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);

        jLabel2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel2.setIcon(new javax.swing.ImageIcon(getClass().getResource("/obnodor/images/loading.gif"))); // NOI18N
        jLabel2.setText("iniciando...");

        jLabelConnectVersion.setFont(new java.awt.Font("Ubuntu", 0, 12)); // NOI18N
        jLabelConnectVersion.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelConnectVersion.setText("NeemoConnect");
        jLabelConnectVersion.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, 447, Short.MAX_VALUE)
            .addComponent(jLabel2, javax.swing.GroupLayout.DEFAULT_SIZE, 447, Short.MAX_VALUE)
            .addComponent(jLabelConnectVersion, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jLabelConnectVersion)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 41, Short.MAX_VALUE)
                .addComponent(jLabel2)
                .addContainerGap())
        );

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap(26, Short.MAX_VALUE)
                .addComponent(jPanel1, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // pack sizes the frame from the layouts above, and a null relative component centers it on
        // the screen.
        pack();
        setLocationRelativeTo(null);
    }// </editor-fold>                        

    /**
     * Empty; the startup work is tied to window activation instead.
     */
    private void formWindowOpened(java.awt.event.WindowEvent evt) {                                  
    }                                 

    /**
     * Starts the check thread on the first activation only; later activations, when the window
     * regains focus, start nothing.
     */
    private void formWindowActivated(java.awt.event.WindowEvent evt) {                                     
        if (financeCheckStarted) {
            return;
        }
        financeCheckStarted = true;
        StartingGUI gui = this;
        // Network and JSON work run here, off the event thread, so the startup window keeps
        // painting its loading animation in the meantime.
        Thread thread = new Thread(() -> {
            HashMap<Integer, String> financeiroMessages = new HashMap<>();
            try {
                // Null only for a null or empty account list; the early return then skips the
                // request, and the finally block below still disposes the window.
                String tokens = Account.convertAccessTokenListToCommaSeparatedString(accounts);
                if (tokens == null) {
                    return;
                }
                var httpClient = new HttpClient(tokens);
                var financeData = httpClient.getFinanceData();
              
                System.out.println("-------------->>>>");
                System.out.println(financeData);
                
                // A null or empty result also returns early, and again only the disposal in
                // finally runs.
                if (financeData == null || financeData.length() == 0) {
                    return;
                }
                boolean anyPendence = false;

                // Every entry goes through message collection, but the short-circuit on
                // anyPendence skips the two checks once an entry is flagged; with entries [ok,
                // blocked, ok], for example, the checks run on the first two only.
                for (int i = 0; i < financeData.length(); i++) {
                    var restaurant = financeData.getJSONObject(i);
                    // Collects messages into a map keyed by account_id, handed on to the main
                    // window below.
                    Account.getFinanceiroMessage(restaurant, financeiroMessages);
                    if (anyPendence == false && (Account.isBlocked(restaurant) || Account.hasInadimplence(restaurant))) {
                        anyPendence = true;
                    }
                }
                // The store headers show the messages from the next refresh on.
                SwingUtilities.invokeLater(() -> obnodor.Main.openMainGuiAndStartIntegrations(accounts, financeiroMessages));
                // Queued after the main-window task, so the event thread builds the panel only
                // after that task has run; the panel receives the whole finance array, not only
                // the flagged entries.
                if (anyPendence) {
                    SwingUtilities.invokeLater(() -> {
                        try {
                            painelFinanceiroGui = new PainelFinanceiroGUI(null, true, financeData, accounts);
                            painelFinanceiroGui.setVisible(true);
                        } catch (JSONException ex) {
                            // This code runs later on the event thread, so the surrounding catch
                            // never sees this exception; it goes to the event thread's handling of
                            // uncaught exceptions.
                            throw new RuntimeException(ex);
                        }
                    });
                }
            } catch (Exception ex) {
                // A failure in the token join, the request or the parsing is logged here, and this
                // thread queues nothing more except the disposal.
                Util.logger(getClass(), ex);
            } finally {
                // Runs after success, an early return or a failure; because it is queued after the
                // tasks above, the event thread runs those tasks before the window is disposed.
                SwingUtilities.invokeLater(() -> {
                    gui.dispose();
                });
            }
        });
        thread.start();
    } 
      
    // Variables declaration - do not modify                     
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabelConnectVersion;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    // End of variables declaration                   
}
