/*
 * One row for an order additional: a quantity, a title and a subtotal, shown in read-only text
 * fields placed side by side. The constructor creates the fields first and then fills them from
 * the OrderAdditional, with the textInput flag choosing between the additional's free text and its
 * normal title.
 */
package obnodor.gui;

import obnodor.models.OrderAdditional;
import obnodor.util.Util;

public class jPanelOrderAdditional extends javax.swing.JPanel {
    /**
     * textInput is unboxed in initializeData, so passing null throws there and the fields keep
     * their empty defaults.
     */
    public jPanelOrderAdditional(OrderAdditional orderAdditional, Boolean textInput) {
        initComponents();
        initializeData(orderAdditional, textInput);
    }
    
    /**
     * With textInput true the quantity always reads "1" and the title is the free text; otherwise
     * the stored quantity and title are used, and a null quantity leaves that field empty. In
     * either case the subtotal is shown when not null, as "R$ " followed by Util's formatting of
     * the value. Every exception is swallowed, so a failure such as a null orderAdditional keeps
     * whatever was set before it, for example the "1" of the text-input case.
     */
    private void initializeData(OrderAdditional orderAdditional, Boolean textInput) {
        try {
            if (textInput) {
                lblQtd.setText("1");
                lblTitle.setText(orderAdditional.getTextInput());
            }
            else {
                if (orderAdditional.getQuantity() != null) {
                    lblQtd.setText(orderAdditional.getQuantity().toString());
                }
                lblTitle.setText(orderAdditional.getTitle());
            }
            if (orderAdditional.getSubtotal() != null) {
                lblTotal.setText("R$ " + Util.formatDoubleToRealValue(orderAdditional.getSubtotal()));
            }
        }
        catch (Exception ignored) {}
    }


    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {

        // All three fields are non-editable, borderless and given the panel's own background, so
        // they read as labels while their text can still be selected.
        lblQtd = new javax.swing.JTextField();
        lblTitle = new javax.swing.JTextField();
        lblTotal = new javax.swing.JTextField();

        setBackground(new java.awt.Color(254, 254, 254));
        setMinimumSize(new java.awt.Dimension(10, 0));

        lblQtd.setEditable(false);
        lblQtd.setBackground(new java.awt.Color(254, 254, 254));
        lblQtd.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N
        lblQtd.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));

        lblTitle.setEditable(false);
        lblTitle.setBackground(new java.awt.Color(254, 254, 254));
        lblTitle.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N
        lblTitle.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));

        lblTotal.setEditable(false);
        lblTotal.setBackground(new java.awt.Color(254, 254, 254));
        lblTotal.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N
        // Right-aligned so that amounts in stacked rows line up at their last digit.
        lblTotal.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        lblTotal.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Fixed widths of 38, 300 and 75 pixels with 5-pixel gaps come to 423 pixels, and the
        // trailing gap takes any extra width, so the columns of stacked rows stay aligned.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(lblQtd, javax.swing.GroupLayout.PREFERRED_SIZE, 38, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addComponent(lblTitle, javax.swing.GroupLayout.PREFERRED_SIZE, 300, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(5, 5, 5)
                .addComponent(lblTotal, javax.swing.GroupLayout.PREFERRED_SIZE, 75, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(lblQtd, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblTitle, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(lblTotal, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)))
        );
    }// </editor-fold>                        


    // Variables declaration - do not modify                     
    private javax.swing.JTextField lblQtd;
    private javax.swing.JTextField lblTitle;
    private javax.swing.JTextField lblTotal;
    // End of variables declaration                   
}
