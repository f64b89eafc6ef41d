/*
 * Shows a login dialog that takes an email, a password and an Abrafood flag and hands them to a
 * LoginWorker. The Login button checks that both fields are filled, puts a loading icon on itself
 * and starts the worker, passing it the button, this dialog, the main GUI and the settings panel.
 * Config. Manual disposes this dialog and opens JDAccount instead. The forgot-password link opens
 * one of two reset pages in the system browser, chosen by the Abrafood checkbox. save inserts an
 * Account through a new AccountDb.
 */
package obnodor.gui;

import obnodor.LoginWorker;
import obnodor.db.AccountDb;
import obnodor.models.Account;
import obnodor.util.Util;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

public class JDLogin extends javax.swing.JDialog {

    private static final String TEXTO_LABEL_EMAIL = "Email";
    private static final String TEXTO_LABEL_PASSWORD = "Senha";
    /**
     * Both are passed on to LoginWorker and JDAccount, and mainGui also receives this dialog's
     * components for resizing.
     */
    private final MainGUI mainGui;
    private final JPanelSettings panelSettings;

    public JDLogin(java.awt.Frame parent, boolean modal, MainGUI mainGui, JPanelSettings panelSettings) {
        super(parent, modal);
        this.mainGui = mainGui;
        this.panelSettings = panelSettings;
        initComponents();
    }

    /**
     * Returns the result of AccountDb.insert; a RuntimeException from creating the database object
     * or from inserting is logged and turned into false, so callers never see it.
     */
    private boolean save(Account a) {
        try {
            AccountDb accountDb = new AccountDb();
            return accountDb.insert(a);
        } catch (RuntimeException x) {
            Util.logger(getClass().getName(), x);
        }
        return false;
    }

    private JButton jButtonManualConfig;
    private JButton jButtonLogin;
    private JLabel lblEmail;
    private JTextField jTextFieldEmail;
    private JLabel lblMessage;
    private JPasswordField jPasswordField;
    private JCheckBox checkBoxAbrafood;
    private JLabel lblSelectOnlyIfAbrafood;
    private JLabel lblForgotMyPassword;

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jTextFieldEmail = new javax.swing.JTextField();
        jButtonLogin = new javax.swing.JButton();
        // Style 1 is Font.BOLD and 0 is Font.PLAIN, so Login is bold and Config. Manual is plain.
        jButtonLogin.setFont(new java.awt.Font("Tahoma", 1, 12));
        jButtonManualConfig = new javax.swing.JButton();
        jButtonManualConfig.setFont(new java.awt.Font("Tahoma", 0, 12));
        lblEmail = new javax.swing.JLabel();
        lblEmail.setFont(new java.awt.Font("Tahoma", 1, 12));
        lblEmail.setHorizontalAlignment(SwingConstants.TRAILING);
        lblMessage = new javax.swing.JLabel();
        lblMessage.setFont(new java.awt.Font("Tahoma", 0, 11));
        lblMessage.setText("Faça login com o seu e-mail/senha para autenticar o seu estabelecimento.");

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle("Login");

        jButtonLogin.setText("Login");
        jButtonLogin.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonLoginActionPerformed(evt);
            }
        });

        jButtonManualConfig.setText("Config. Manual");
        jButtonManualConfig.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonManualConfigActionPerformed(evt);
            }
        });

        lblEmail.setText("Email:");

        jPasswordField = new javax.swing.JPasswordField();

        JLabel lblPassword = new JLabel();
        lblPassword.setFont(new java.awt.Font("Tahoma", 1, 12));
        lblPassword.setText("Senha:");

        checkBoxAbrafood = new JCheckBox("Abrafood");
        checkBoxAbrafood.setFont(new Font("Tahoma", Font.BOLD, 12));

        JLabel lblAutenticacaoEstabelecimento = new JLabel("Autenticação de Estabelecimento");
        lblAutenticacaoEstabelecimento.setFont(new Font("Tahoma", Font.BOLD, 13));

        JSeparator separator = new JSeparator();

        lblSelectOnlyIfAbrafood = new JLabel("* Só selecione se for um cliente Abrafood.");

        lblForgotMyPassword = new JLabel("Esqueci minha senha");
        lblForgotMyPassword.setFont(new Font("Ubuntu", Font.BOLD, 12));
        lblForgotMyPassword.setForeground(new Color(0, 46, 255));
        // This must follow the setFont above, because underlineLink derives from the label's
        // current font; called earlier, the underline would go on the default font and then be
        // replaced.
        underlineLink();
        lblForgotMyPassword.addMouseListener(new MouseAdapter() {
        	@Override
        	public void mouseClicked(MouseEvent e) {
        		lblForgotPasswordLinkMouseClicked(e);
        	}
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        // Horizontally there is a 377 pixel separator, then the checkbox and link on one row 163
        // pixels apart, then a column of labels, fields and buttons indented 21 pixels. The email
        // field is fixed at 366 pixels while the password field may stretch, and the gap between
        // the 135 and 202 pixel buttons absorbs extra width.
        layout.setHorizontalGroup(
        	layout.createParallelGroup(Alignment.LEADING)
        		.addGroup(layout.createSequentialGroup()
        			.addGroup(layout.createParallelGroup(Alignment.LEADING)
        				.addGroup(layout.createSequentialGroup()
        					.addContainerGap()
        					.addComponent(separator, GroupLayout.PREFERRED_SIZE, 377, GroupLayout.PREFERRED_SIZE))
        				.addGroup(layout.createSequentialGroup()
        					.addGap(20)
        					.addGroup(layout.createParallelGroup(Alignment.LEADING)
        						.addGroup(layout.createSequentialGroup()
        							.addComponent(checkBoxAbrafood)
        							.addGap(163)
        							.addComponent(lblForgotMyPassword))
        						.addComponent(lblSelectOnlyIfAbrafood)))
        				.addGroup(layout.createSequentialGroup()
        					.addGap(21)
        					.addGroup(layout.createParallelGroup(Alignment.LEADING)
        						.addComponent(lblEmail)
        						.addComponent(lblPassword, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE)
        						.addComponent(lblAutenticacaoEstabelecimento)
        						.addComponent(lblMessage, GroupLayout.PREFERRED_SIZE, 366, GroupLayout.PREFERRED_SIZE)
        						.addGroup(layout.createSequentialGroup()
        							.addComponent(jButtonManualConfig, GroupLayout.PREFERRED_SIZE, 135, GroupLayout.PREFERRED_SIZE)
        							.addPreferredGap(ComponentPlacement.RELATED, 29, Short.MAX_VALUE)
        							.addComponent(jButtonLogin, GroupLayout.PREFERRED_SIZE, 202, GroupLayout.PREFERRED_SIZE))
        						.addComponent(jTextFieldEmail, 366, 366, 366)
        						.addComponent(jPasswordField, GroupLayout.DEFAULT_SIZE, 366, Short.MAX_VALUE))))
        			.addContainerGap())
        );
        // From top to bottom: heading, message, email label and field, password label and field,
        // the two buttons on a shared baseline, separator, checkbox beside the link, then the
        // Abrafood note.
        layout.setVerticalGroup(
        	layout.createParallelGroup(Alignment.LEADING)
        		.addGroup(layout.createSequentialGroup()
        			.addGap(16)
        			.addComponent(lblAutenticacaoEstabelecimento, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
        			.addPreferredGap(ComponentPlacement.RELATED)
        			.addComponent(lblMessage, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
        			.addGap(18)
        			.addComponent(lblEmail)
        			.addPreferredGap(ComponentPlacement.RELATED)
        			.addComponent(jTextFieldEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        			.addGap(11)
        			.addComponent(lblPassword)
        			.addPreferredGap(ComponentPlacement.RELATED)
        			.addComponent(jPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        			.addGap(21)
        			.addGroup(layout.createParallelGroup(Alignment.BASELINE)
        				.addComponent(jButtonManualConfig)
        				.addComponent(jButtonLogin))
        			.addGap(18)
        			.addComponent(separator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
        			.addPreferredGap(ComponentPlacement.RELATED)
        			.addGroup(layout.createParallelGroup(Alignment.BASELINE)
        				.addComponent(checkBoxAbrafood)
        				.addComponent(lblForgotMyPassword))
        			.addPreferredGap(ComponentPlacement.RELATED)
        			.addComponent(lblSelectOnlyIfAbrafood)
        			.addGap(14))
        );
        getContentPane().setLayout(layout);
        // This is done once the layout holds every component, so the main GUI's resizable
        // components receive the whole dialog.
        mainGui.getResizableComponents().addAllToResizableComponents(this);
        // pack computes the size from the GroupLayout, and centring follows because it needs that
        // final size.
        pack();
        setLocationRelativeTo(getParent());
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
	private void underlineLink() {
        // Clone it
        Font font = lblForgotMyPassword.getFont();
        // Copying the font's attribute map into a new HashMap gives a map that can take the
        // underline entry without touching the font's own attributes.
        Map attributes = new HashMap(font.getAttributes());
        // Set the underline attribute
        attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
        // Attach it
        lblForgotMyPassword.setFont(font.deriveFont(attributes));
	}

	private void lblForgotPasswordLinkMouseClicked(MouseEvent evt) {
		// A checked box picks the extranet reset page, and an unchecked one picks the admin page.
		String url = this.checkBoxAbrafood.isSelected()
				? "https://deliveryapp.example/admin_extranet/password/new"
				: "https://deliveryapp.example/admin/password/new";
        // Without desktop support or the BROWSE action, the click does nothing and shows no
        // message.
        Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
            try {
                desktop.browse(new URI(url));
            } catch (URISyntaxException | IOException e) {
                // A bad URI or a failed browser launch is rethrown unchecked out of the mouse
                // handler.
                throw new RuntimeException(e);
            }
        }
	}

	private void jButtonManualConfigActionPerformed(ActionEvent evt) {
        // The login dialog is disposed before JDAccount is shown, so the two are never visible
        // together.
        this.dispose();
        new JDAccount(this.mainGui, true, null, this.mainGui, this.panelSettings).setVisible(true);
    }

    private void jButtonLoginActionPerformed(ActionEvent evt) {
        // The text is trimmed, so an email of only spaces counts as empty. Email is checked before
        // the password, so each click shows at most one warning.
        String email = jTextFieldEmail.getText().trim();
        if ((email != null) && !email.isEmpty()) {
            // The password stays the char array from getPassword and is passed to the worker in
            // that form.
            char[] password = jPasswordField.getPassword();
            if ((password != null) && (password.length != 0)) {
                // The loading icon goes on the button before execute, and the same button is
                // handed to LoginWorker together with this dialog.
                this.jButtonLogin.setIcon(new ImageIcon(getClass().getResource("/obnodor/images/loading.gif")));
                LoginWorker loginWorker = new LoginWorker(email, password, this.checkBoxAbrafood.isSelected(), this.jButtonLogin, this, this.mainGui, this.panelSettings);
                loginWorker.execute();
            } else {
                JOptionPane.showMessageDialog(this, "Preencha o campo Senha.");
            }
        } else {
            JOptionPane.showMessageDialog(this, "Preencha o campo Email.");
        }
    }

    public static void main(String args[]) {
    }
}
