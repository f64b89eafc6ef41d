/*
 * Row built once from one JSON invoice object and a store name. The constructor reads each key
 * with a fallback, fills the labels and shows the "Boleto" label only when a link is present. The
 * link is kept in a field so that a click on that label opens it in the browser, where a failure
 * to open is only logged.
 */
package obnodor.gui;

import obnodor.util.BrowserUtils;
import obnodor.util.HyperLinkUtils;
import obnodor.util.Util;

import java.io.IOException;
import java.net.URISyntaxException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import org.json.JSONObject;

/**
 * Linha do painel financeiro com uma fatura em atraso de um estabelecimento: descrição,
 * vencimento, valor e o link do boleto.
 */
public class JPanelFinanceRow extends javax.swing.JPanel {

    private static final long serialVersionUID = 1L;
    /**
     * Null when the JSON has no link. A null or empty link hides the label, so a click never
     * reaches the browser call without one.
     */
    private final String link;

    public JPanelFinanceRow(JSONObject inadimplence, String accountName) {
        // Every key is optional, so a missing one leaves its label empty instead of failing.
        this.link = inadimplence.optString("link", null);
        // Must run before the setText calls, which need the labels it creates.
        initComponents();
        jLabelAccountName.setText(accountName);
        jLabelDescription.setText(inadimplence.optString("descricao", ""));
        jLabelDueDate.setText(formatDueDate(inadimplence.optString("vencimento", "")));
        // Checked with has so that a missing value leaves the label blank instead of showing R$ 0.
        // A value that is present but not a number falls back to 0.0.
        if (inadimplence.has("valor")) {
            jLabelValue.setText("R$ " + Util.formatDoubleToRealValue(inadimplence.optDouble("valor", 0.0)));
        }
        jLabelLink.setVisible(link != null && !link.isEmpty());
    }

    /**
     * For example 2024-03-10 gives "Venc. 10/03/2024"; a date in another form is shown as it came.
     */
    private String formatDueDate(String dueDate) {
        // A missing key arrives here as "", which gives an empty label without the "Venc." prefix.
        if (dueDate.isEmpty()) {
            return "";
        }
        try {
            // LocalDate.parse takes only ISO dates, so a value with a time part after the date is
            // not parsed and goes to the catch.
            return "Venc. " + LocalDate.parse(dueDate).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
        } catch (DateTimeParseException e) {
            // The raw text keeps the prefix so the column stays readable.
            return "Venc. " + dueDate;
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jLabelAccountName = new javax.swing.JLabel();
        jLabelDescription = new javax.swing.JLabel();
        jLabelDueDate = new javax.swing.JLabel();
        jLabelValue = new javax.swing.JLabel();
        jLabelLink = new javax.swing.JLabel();

        // Same grey background and bottom rule as the blocked-store rows, so both kinds stack as
        // one list.
        setBackground(new java.awt.Color(242, 242, 242));
        setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(220, 220, 220)));

        jLabelAccountName.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N

        jLabelDescription.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N

        jLabelDueDate.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N

        jLabelValue.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N
        jLabelValue.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);

        jLabelLink.setText("Boleto");
        HyperLinkUtils.setupHyperLink(jLabelLink);
        // With the hand cursor and the click listener below, the label behaves as a link.
        jLabelLink.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        jLabelLink.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                jLabelLinkMouseClicked(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Name, due date, value and link keep fixed widths of 180, 130, 100 and 60 pixels. Only
        // the description grows, starting from 230, as the panel widens.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelAccountName, javax.swing.GroupLayout.PREFERRED_SIZE, 180, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelDescription, javax.swing.GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelDueDate, javax.swing.GroupLayout.PREFERRED_SIZE, 130, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelValue, javax.swing.GroupLayout.PREFERRED_SIZE, 100, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelLink, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // All five labels share a baseline, with 5 pixels above and below.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelAccountName)
                    .addComponent(jLabelDescription)
                    .addComponent(jLabelDueDate)
                    .addComponent(jLabelValue)
                    .addComponent(jLabelLink))
                .addGap(5, 5, 5))
        );
    }// </editor-fold>                        

    /**
     * Reachable only while the label is visible, which needs a non-empty link. The user gets no
     * message when opening fails.
     */
    private void jLabelLinkMouseClicked(java.awt.event.MouseEvent evt) {
        try {
            BrowserUtils.openInWebBrowser(link);
        } catch (IOException | URISyntaxException e) {
            Util.logger(getClass(), e);
        }
    }

    // Variables declaration - do not modify                     
    private javax.swing.JLabel jLabelAccountName;
    private javax.swing.JLabel jLabelDescription;
    private javax.swing.JLabel jLabelDueDate;
    private javax.swing.JLabel jLabelValue;
    private javax.swing.JLabel jLabelLink;
    // End of variables declaration                   
}
