/*
 * Single row that pairs a store's name with a message about its blocked panel. The constructor
 * sets both texts once, and the panel offers no way to change them later.
 */
package obnodor.gui;

/**
 * Linha do painel financeiro que informa que o painel de um estabelecimento está bloqueado.
 */
public class JPanelBlockedRow extends javax.swing.JPanel {

    private static final long serialVersionUID = 1L;

    public JPanelBlockedRow(String accountName, String message) {
        // Must come first, because it creates the two labels the next lines fill.
        initComponents();
        jLabelAccountName.setText(accountName);
        jLabelMessage.setText(message);
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        jLabelAccountName = new javax.swing.JLabel();
        jLabelMessage = new javax.swing.JLabel();

        // Light grey with a one-pixel bottom rule, like the finance rows, so stacked rows read as
        // one list.
        setBackground(new java.awt.Color(242, 242, 242));
        setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(220, 220, 220)));

        jLabelAccountName.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N

        jLabelMessage.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N
        // The message is bold dark red to set it apart from the name.
        jLabelMessage.setForeground(new java.awt.Color(178, 34, 34));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // The name keeps a fixed 220-pixel column; the message starts at 490 pixels and takes any
        // extra width the panel gets.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelAccountName, javax.swing.GroupLayout.PREFERRED_SIZE, 220, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelMessage, javax.swing.GroupLayout.DEFAULT_SIZE, 490, Short.MAX_VALUE)
                .addContainerGap())
        );
        // Both labels share a baseline, with 5 pixels above and below.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabelAccountName)
                    .addComponent(jLabelMessage))
                .addGap(5, 5, 5))
        );
    }// </editor-fold>                        

    // Variables declaration - do not modify                     
    private javax.swing.JLabel jLabelAccountName;
    private javax.swing.JLabel jLabelMessage;
    // End of variables declaration                   
}
