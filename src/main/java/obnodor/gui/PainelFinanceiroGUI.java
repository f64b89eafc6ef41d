/*
 * Shows a dialog listing each restaurant's overdue items and, when any restaurant is blocked, a
 * blocked-notice area above that list. Each restaurant's display name is looked up in the given
 * accounts by its restaurant_id. The four-argument constructor validates the JSON array, builds
 * the widgets with initComponents and then fills them in initializeData, which needs those panels
 * to exist already. The three-argument constructor only builds the empty layout, leaving
 * financeData null and the title unset. The Fechar button and the window's close button both
 * dispose the dialog.
 */
package obnodor.gui;

import obnodor.models.Account;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JDialog para apresentar pendências financeiras e indicar que o usuário está
 * bloqueado para usar o painel.
 *
 */
public class PainelFinanceiroGUI extends javax.swing.JDialog {

    /**
     * Accounts used to find a name for each restaurant_id; only read, in initializeData.
     */
    private final List<Account> accounts;
    /**
     * Per-restaurant JSON objects; stays null with the three-argument constructor, so
     * initializeData must never run on that path.
     */
    private JSONArray financeData;

    /**
     * Instanciador sem dados financeiros.
     *
     * @param parent parente
     * @param modal modal
     * @param accounts contas cadastradas
     */
    public PainelFinanceiroGUI(java.awt.Frame parent, boolean modal, List<Account> accounts) {
        super(parent, modal);

        this.accounts = accounts;
        initComponents();
    }

    /**
     * Instanciador para inadimplentes e bloqueados.
     *
     * @param parent parente
     * @param modal modal
     * @param financeData dados financeiros
     * @param accounts contas
     * @throws org.json.JSONException exceção de JSON
     */
    public PainelFinanceiroGUI(java.awt.Frame parent, boolean modal, JSONArray financeData, List<Account> accounts) throws JSONException {
        super(parent, modal);

        // Null or empty input is rejected before any field is set or any widget is built, so no
        // half-filled dialog is created.
        if (financeData == null || financeData.length() == 0) {
            throw new IllegalArgumentException("Pelo menos um inadimplente ou bloqueado deve ser fornecido à classe.");
        }

        this.accounts = accounts;
        this.financeData = financeData;
        // Order matters: initComponents creates jPanelInadimplences, jPanelBlocked and
        // jScrollPane2, which initializeData then fills or removes.
        initComponents();
        initializeData();
    }

    /**
     * Walks financeData once, adding one JPanelFinanceRow per overdue item and one
     * JPanelBlockedRow per blocked restaurant; a single restaurant can add to both panels. For
     * example, take two entries: the first has two items under Inadimplencias and is not blocked,
     * and the second is blocked with a Bloqueio lacking message. They give two finance rows and
     * one blocked row reading Painel Bloqueado, and the blocked area stays. A missing
     * restaurant_id makes getInt throw JSONException, which leaves the loop and reaches the
     * caller.
     */
    private void initializeData() throws JSONException {
        this.setTitle("Financeiro");
        boolean anyBlocked = false;

        for (int i = 0; i < financeData.length(); i++) {
            JSONObject restaurant = financeData.getJSONObject(i);

            // Both checks are needed: hasInadimplence decides whether the entry counts, and the
            // has test keeps getJSONArray from throwing when that key is absent.
            if (Account.hasInadimplence(restaurant) && restaurant.has("Inadimplencias")) {
                JSONArray inadimplences = restaurant.getJSONArray("Inadimplencias");
                int accountId = restaurant.getInt("restaurant_id");
                Account account = Account.getAccountInAccounts(accounts, accountId);
                // An unknown restaurant_id gives overdue rows a blank name, unlike the
                // Estabelecimento fallback used for blocked rows below.
                String accountName = account != null ? account.getAppName() : "";

                for (int x = 0; x < inadimplences.length(); x++) {
                    JSONObject inadimplence = inadimplences.getJSONObject(x);
                    jPanelInadimplences.add(new JPanelFinanceRow(inadimplence, accountName));
                }
            }

            if (Account.isBlocked(restaurant)) {
                anyBlocked = true;
                // Read with getJSONObject, so an entry that isBlocked accepts must carry Bloqueio
                // as an object or JSONException is thrown.
                JSONObject block = restaurant.getJSONObject("Bloqueio");
                String message = "Painel Bloqueado";

                if (block.has("message")) {
                    message = block.getString("message");
                }

                int accountId = restaurant.getInt("restaurant_id");
                Account account = Account.getAccountInAccounts(accounts, accountId);
                String accountName = account != null ? account.getAppName() : "Estabelecimento";

                jPanelBlocked.add(new JPanelBlockedRow(accountName, message));
            }
        }

        // Se não tiver bloqueio, remover painel de bloqueio
        if (!anyBlocked) {
            // Removing the scroll pane drops the 79-pixel strip from jPanel2, leaving only the
            // heading and the overdue list.
            jPanel2.remove(jScrollPane2);
        }
    }

    /**
     * Builds both vertical box-layout row panels inside scroll panes and arranges them with
     * GroupLayout. The blocked pane is held at a preferred height of 79 pixels, while the overdue
     * pane starts at 145 and takes any extra height, with a preferred width of 750. pack and
     * centring on screen run here, before initializeData adds any rows.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jPanel2 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        jPanelBlocked = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        jPanelInadimplences = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jButtonAccessMainGUI = new javax.swing.JButton();

        // DISPOSE_ON_CLOSE makes the window's close button act like Fechar.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jScrollPane2.setBackground(new java.awt.Color(242, 242, 242));

        jPanelBlocked.setBackground(new java.awt.Color(242, 242, 242));
        jPanelBlocked.setLayout(new javax.swing.BoxLayout(jPanelBlocked, javax.swing.BoxLayout.Y_AXIS));
        jScrollPane2.setViewportView(jPanelBlocked);

        jScrollPane1.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));

        jPanelInadimplences.setBackground(new java.awt.Color(242, 242, 242));
        jPanelInadimplences.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jPanelInadimplences.setLayout(new javax.swing.BoxLayout(jPanelInadimplences, javax.swing.BoxLayout.Y_AXIS));
        jScrollPane1.setViewportView(jPanelInadimplences);

        jLabel1.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N
        jLabel1.setText("Pendências Financeiras");

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 750, Short.MAX_VALUE)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jLabel1)
                .addGap(0, 0, Short.MAX_VALUE))
            .addComponent(jScrollPane2)
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addComponent(jScrollPane2, javax.swing.GroupLayout.PREFERRED_SIZE, 79, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1)
                .addGap(2, 2, 2)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 145, Short.MAX_VALUE))
        );

        jButtonAccessMainGUI.setText("Fechar");
        jButtonAccessMainGUI.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonAccessMainGUIActionPerformed(evt);
            }
        });
        
        JLabel lblNewLabel = new JLabel("Envie o seu comprovante ou entre em contato no financeiro@exemplo.example");
        lblNewLabel.setFont(new Font("Lucida Grande", Font.BOLD, 13));
        lblNewLabel.setForeground(new Color(178, 34, 34));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel2, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jButtonAccessMainGUI, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 750, Short.MAX_VALUE)
                    .addComponent(lblNewLabel))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lblNewLabel)
                .addGap(13)
                .addComponent(jButtonAccessMainGUI)
                .addContainerGap())
        );
        getContentPane().setLayout(layout);

        pack();
        this.setLocationRelativeTo(null);
    }// </editor-fold>                        

    /**
     * Only disposes; when the dialog is modal, the caller's setVisible(true) returns after this.
     */
    private void jButtonAccessMainGUIActionPerformed(java.awt.event.ActionEvent evt) { 
        dispose();
    }                                                 


    // Variables declaration - do not modify                     
    private javax.swing.JButton jButtonAccessMainGUI;
    private javax.swing.JLabel jLabel1;
    /**
     * Holds the heading and both scroll panes; initializeData removes jScrollPane2 from it when
     * nothing is blocked.
     */
    private javax.swing.JPanel jPanel2;
    /**
     * One JPanelBlockedRow per blocked restaurant, stacked vertically.
     */
    private javax.swing.JPanel jPanelBlocked;
    /**
     * One JPanelFinanceRow per overdue item across all restaurants, stacked vertically in input
     * order.
     */
    private javax.swing.JPanel jPanelInadimplences;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    // End of variables declaration                   
}
