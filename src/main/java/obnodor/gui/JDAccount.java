/*
 * Dialog that adds or edits one stored store account, with the save itself done in two stages. On
 * the event thread, jButtonSaveActionPerformed checks that both fields are filled and that a
 * changed token is not already in AccountDb, then locks the save button and starts
 * ValidateAndSaveAccountWorker. The worker calls HttpClient.validateAccount in the background, and
 * in done() writes the account to AccountDb only when the server named a store for the token.
 * After a save it refreshes MainGUI and JPanelSettings. The field account decides the mode
 * throughout: null means add, otherwise edit.
 */
package obnodor.gui;

import obnodor.HttpClient;
import obnodor.db.AccountDb;
import obnodor.models.Account;
import obnodor.util.Util;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.concurrent.ExecutionException;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingWorker;

/**
 * Adds a store account by hand (name, token, type) or edits a stored one. The token is checked
 * with the server before anything is written.
 */
public class JDAccount extends javax.swing.JDialog {

    private static final long serialVersionUID = 1L;
    /**
     * Null in add mode; in edit mode done() changes this same object in place before updating it,
     * so any holder of this instance sees the new name, token and type.
     */
    private final Account account;
    private final MainGUI mainGui;
    private final JPanelSettings panelSettings;

    /**
     * @param account null to add a new account, otherwise the stored account to edit
     * @param panelSettings refreshed after a save; may be null
     */
    public JDAccount(java.awt.Frame parent, boolean modal, Account account, MainGUI mainGui, JPanelSettings panelSettings) {
        super(parent, modal);
        this.account = account;
        this.mainGui = mainGui;
        this.panelSettings = panelSettings;
        // initComponents reads account and mainGui, so both must be assigned first; a null mainGui
        // fails there.
        initComponents();
        // Only the Abrafood type checks the box, and saving writes TYPE_ABRAFOOD or
        // TYPE_DELIVERYAPP from the box alone, so any other stored type is saved back as
        // TYPE_DELIVERYAPP.
        if (account != null) {
            jTextFieldName.setText(account.getAppName());
            jTextFieldToken.setText(account.getAccessToken());
            checkBoxAbrafood.setSelected(account.getAccountType() == Account.TYPE_ABRAFOOD);
        }
    }

    private JTextField jTextFieldName;
    private JTextField jTextFieldToken;
    private JCheckBox checkBoxAbrafood;
    private JButton jButtonSave;
    private JButton jButtonCancel;

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // Title and heading depend on the mode, which is why account must be set before this runs.
        setTitle(account == null ? "Configuração Manual" : "Editar Estabelecimento");

        JLabel lblTitle = new JLabel(account == null ? "Adicionar Estabelecimento" : "Editar Estabelecimento");
        lblTitle.setFont(new Font("Tahoma", Font.BOLD, 13));

        JLabel lblName = new JLabel("Nome:");
        lblName.setFont(new java.awt.Font("Tahoma", 1, 12));
        jTextFieldName = new javax.swing.JTextField();

        JLabel lblToken = new JLabel("Token:");
        lblToken.setFont(new java.awt.Font("Tahoma", 1, 12));
        jTextFieldToken = new javax.swing.JTextField();

        checkBoxAbrafood = new JCheckBox("Abrafood");
        checkBoxAbrafood.setFont(new Font("Tahoma", Font.BOLD, 12));
        JLabel lblSelectOnlyIfAbrafood = new JLabel("* Só selecione se for um cliente Abrafood.");

        jButtonSave = new javax.swing.JButton("Salvar");
        jButtonSave.setFont(new java.awt.Font("Tahoma", 1, 12));
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });

        jButtonCancel = new javax.swing.JButton("Cancelar");
        jButtonCancel.setFont(new java.awt.Font("Tahoma", 0, 12));
        jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dispose();
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(21)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addComponent(lblTitle)
                        .addComponent(lblName)
                        .addComponent(jTextFieldName, 366, 366, 366)
                        .addComponent(lblToken)
                        .addComponent(jTextFieldToken, 366, 366, 366)
                        .addComponent(checkBoxAbrafood)
                        .addComponent(lblSelectOnlyIfAbrafood)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jButtonCancel, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED, 29, Short.MAX_VALUE)
                            .addComponent(jButtonSave, GroupLayout.PREFERRED_SIZE, 202, GroupLayout.PREFERRED_SIZE)))
                    .addContainerGap(20, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGap(16)
                    .addComponent(lblTitle)
                    .addGap(18)
                    .addComponent(lblName)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jTextFieldName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(11)
                    .addComponent(lblToken)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(jTextFieldToken, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGap(11)
                    .addComponent(checkBoxAbrafood)
                    .addComponent(lblSelectOnlyIfAbrafood)
                    .addGap(21)
                    .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(jButtonCancel)
                        .addComponent(jButtonSave))
                    .addGap(14))
        );
        getContentPane().setLayout(layout);
        mainGui.getResizableComponents().addAllToResizableComponents(this);
        pack();
        setLocationRelativeTo(getParent());
    }

    private void jButtonSaveActionPerformed(ActionEvent evt) {
        // Trimmed values are what get checked, compared and stored, so " abc " and "abc" count as
        // the same token.
        String name = jTextFieldName.getText().trim();
        String token = jTextFieldToken.getText().trim();
        if (name.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Preencha o campo Nome.");
            return;
        }
        if (token.isEmpty()) {
            JOptionPane.showMessageDialog(this, "Preencha o campo Token.");
            return;
        }
        // An account being edited keeps its own token, which is already stored.
        boolean tokenChanged = account == null || !token.equals(account.getAccessToken());
        // This lookup runs on the event thread before any network call, so a duplicate is refused
        // without contacting the server.
        if (tokenChanged && new AccountDb().accountExists(token)) {
            JOptionPane.showMessageDialog(this, "Estabelecimento já existe.");
            return;
        }
        // Disabling the button keeps a second click from starting another worker while one is
        // running; done() enables it again.
        jButtonSave.setEnabled(false);
        jButtonSave.setIcon(new ImageIcon(getClass().getResource("/obnodor/images/loading.gif")));
        // The type comes from the checkbox alone: checked gives TYPE_ABRAFOOD, unchecked
        // TYPE_DELIVERYAPP.
        new ValidateAndSaveAccountWorker(name, token, checkBoxAbrafood.isSelected() ? Account.TYPE_ABRAFOOD : Account.TYPE_DELIVERYAPP).execute();
    }

    /**
     * Asks the server who the token belongs to, off the event thread, then in done() inserts or
     * updates the account with the store id the server gave.
     */
    private class ValidateAndSaveAccountWorker extends SwingWorker<Account, Void> {
        private final String name;
        private final String token;
        private final int accountType;

        ValidateAndSaveAccountWorker(String name, String token, int accountType) {
            this.name = name;
            this.token = token;
            this.accountType = accountType;
        }

        @Override
        protected Account doInBackground() {
            // The client is built with the typed token, not the stored one, so an edited token is
            // what gets checked. validateAccount catches its own failures and returns null for a
            // refused token or an unreachable server.
            return new HttpClient(token).validateAccount();
        }

        @Override
        protected void done() {
            // The button is restored before any early return, so every path leaves the dialog
            // usable again.
            jButtonSave.setIcon(null);
            jButtonSave.setEnabled(true);
            Account validated;
            try {
                // get rethrows a failure of doInBackground as ExecutionException; it is handled
                // like a null result.
                validated = get();
            } catch (ExecutionException | InterruptedException e) {
                Util.logger(getClass(), e);
                validated = null;
            }
            // Both cases show the same message, so the user can't tell a bad token from a server
            // error.
            if (validated == null || validated.getOutId() == null) {
                JOptionPane.showMessageDialog(JDAccount.this, "Token inválido ou servidor indisponível.");
                return;
            }
            boolean saved;
            AccountDb accountDb = new AccountDb();
            if (account == null) {
                // A new account keeps the name typed by the user; only the logo and the store id
                // come from the server's answer.
                Account newAccount = new Account(token, name);
                newAccount.setAccountType(accountType);
                newAccount.setLogo(validated.getLogo());
                newAccount.setOutId(validated.getOutId());
                saved = accountDb.insert(newAccount);
            } else {
                account.setAppName(name);
                account.setAccessToken(token);
                account.setAccountType(accountType);
                // update covers the name, token and type set just above; the store id is handled
                // separately below.
                saved = accountDb.update(account);
                // update leaves out_id alone, and a new token may belong to another store.
                if (saved && !validated.getOutId().equals(account.getOutId())) {
                    // Example: the stored account had store id 5 and the new token belongs to
                    // store 8, so out_id is rewritten to 8 for this row's id.
                    accountDb.updateOutId(validated.getOutId(), account.getId());
                }
            }
            // A failed insert or update keeps the dialog open with the typed values, so the user
            // can try again.
            if (!saved) {
                JOptionPane.showMessageDialog(JDAccount.this, "Não foi possível salvar este estabelecimento.");
                return;
            }
            // Both account lists are reloaded so the new or edited store appears without a
            // restart; panelSettings is skipped when the dialog was opened without it.
            mainGui.refreshAccounts();
            if (panelSettings != null) {
                panelSettings.refreshAccounts();
            }
            JOptionPane.showMessageDialog(JDAccount.this, "Estabelecimento salvo com sucesso!");
            // The dialog closes only after a successful save.
            dispose();
        }
    }
}
