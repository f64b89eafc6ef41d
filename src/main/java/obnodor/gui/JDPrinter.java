/*
 * Dialog that adds a printer or edits a stored one. The constructor builds the form in
 * initComponents, then fills every control from the given Printer or from a fresh one with
 * defaults. Save copies every control back into a Printer, inserts or updates it through PrinterDb
 * and has the settings panel reload its printers. The printer field picks the mode throughout:
 * null gives the add title and an insert, otherwise the edit title and an update of that same
 * object. Print mode and model live in combo boxes by index, with mode n at index n - 1 and each
 * model at its ordinal.
 */
package obnodor.gui;

import obnodor.db.PrinterDb;
import obnodor.models.Printer;
import obnodor.models.PrinterModel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * Adds a printer or edits a stored one: every column of the printers table, the name chosen among
 * the print services the system offers.
 */
public class JDPrinter extends javax.swing.JDialog {

    private static final long serialVersionUID = 1L;
    /** In print mode order: mode n is item n - 1. */
    private static final String[] PRINT_MODES = {"Padrão", "Cozinha", "Entregador", "Resumida", "Agrupamento por categoria"};
    /**
     * Null in add mode. It never changes while the dialog is open, and it picks the title, the
     * initial values and insert versus update.
     */
    private final Printer printer;
    private final MainGUI mainGui;
    private final JPanelSettings panelSettings;

    private JComboBox<String> comboBoxName;
    private JCheckBox checkBoxEnable;
    private JCheckBox checkBoxAutoPrinter;
    private JSpinner spinnerColumns;
    private JComboBox<String> comboBoxPrintMode;
    private JComboBox<String> comboBoxModel;
    private JCheckBox checkBoxPrintRef;
    private JCheckBox checkBoxPrintSignature;
    private JCheckBox checkBoxShouldBuzz;
    private JCheckBox checkBoxComplementosGeraisNoTopo;
    private JCheckBox checkBoxNegritarComanda;
    private JCheckBox checkBoxPrintStoreAddress;
    private JCheckBox checkBoxPrintStoreCnpj;

    /**
     * @param printer null to add a new printer, otherwise the stored printer to edit
     * @param panelSettings refreshed after a save
     */
    public JDPrinter(java.awt.Frame parent, boolean modal, Printer printer, MainGUI mainGui, JPanelSettings panelSettings) {
        super(parent, modal);
        this.printer = printer;
        this.mainGui = mainGui;
        this.panelSettings = panelSettings;
        // Runs after the fields are set, because initComponents reads printer for the title and
        // mainGui for resizing.
        initComponents();
        // A new printer starts enabled, with the table's defaults (mode 1, signature, general
        // complements on top, unformatted text).
        Printer shown = printer != null ? printer : new Printer();
        // The defaults go only into the throwaway Printer, so in add mode nothing reaches the
        // database until Save.
        if (printer == null) {
            shown.setEnable(true);
            shown.setPrintMode(1);
            shown.setPrintSignature(true);
            shown.setColumns(40);
        } else {
            // On a non-editable combo, setSelectedItem leaves the selection unchanged when the
            // name is not among the items, which the check below detects.
            comboBoxName.setSelectedItem(printer.getName());
            // a stored name the system no longer offers is still shown
            if (!printer.getName().equals(comboBoxName.getSelectedItem())) {
                comboBoxName.addItem(printer.getName());
                comboBoxName.setSelectedItem(printer.getName());
            }
        }
        checkBoxEnable.setSelected(shown.isEnable());
        checkBoxAutoPrinter.setSelected(shown.isAutoPrinter());
        spinnerColumns.setValue(shown.getColumns());
        // Stored mode n selects index n - 1, so mode 3 shows "Entregador". A mode outside 1 to 5,
        // such as 0 or 7, shows item 0, and Save then writes mode 1.
        comboBoxPrintMode.setSelectedIndex(shown.getPrintMode() >= 1 && shown.getPrintMode() <= PRINT_MODES.length ? shown.getPrintMode() - 1 : 0);
        PrinterModel model = PrinterModel.findById(shown.getModelId());
        // Selecting by ordinal relies on PrinterModel.getNames listing the names in declaration
        // order. An unknown model id shows the unformatted text model.
        comboBoxModel.setSelectedIndex((model != null ? model : PrinterModel.GENERIC_UNFORMATTED_TEXT).ordinal());
        checkBoxPrintRef.setSelected(shown.isPrintRef());
        checkBoxPrintSignature.setSelected(shown.isPrintSignature());
        checkBoxShouldBuzz.setSelected(shown.shouldBuzz());
        checkBoxComplementosGeraisNoTopo.setSelected(shown.getComplementosGeraisNoTopo());
        checkBoxNegritarComanda.setSelected(shown.isNegritarComanda());
        checkBoxPrintStoreAddress.setSelected(shown.isPrintStoreAddress());
        checkBoxPrintStoreCnpj.setSelected(shown.isPrintStoreCnpj());
    }

    private void initComponents() {
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        setTitle(printer == null ? "Adicionar Impressora" : "Editar Impressora");

        // Offers the names Printer.getPrintServiceNames returns, item 0 included.
        comboBoxName = new JComboBox<>(Printer.getPrintServiceNames().toArray(new String[0]));
        checkBoxEnable = new JCheckBox("Habilitada");
        checkBoxAutoPrinter = new JCheckBox("Imprimir pedidos novos automaticamente");
        // Starts at 40 columns and moves in steps of 1 between 10 and 200.
        spinnerColumns = new JSpinner(new SpinnerNumberModel(40, 10, 200, 1));
        comboBoxPrintMode = new JComboBox<>(PRINT_MODES);
        comboBoxModel = new JComboBox<>(PrinterModel.getNames());
        checkBoxPrintRef = new JCheckBox("Imprimir código (ref) dos produtos");
        checkBoxPrintSignature = new JCheckBox("Imprimir linha para assinatura");
        checkBoxShouldBuzz = new JCheckBox("Tocar o aviso sonoro (buzzer)");
        checkBoxComplementosGeraisNoTopo = new JCheckBox("Complementos gerais da pizza no topo");
        checkBoxNegritarComanda = new JCheckBox("Negritar a comanda inteira");
        checkBoxPrintStoreAddress = new JCheckBox("Imprimir endereço da loja");
        checkBoxPrintStoreCnpj = new JCheckBox("Imprimir CNPJ da loja");

        JButton jButtonSave = new JButton("Salvar");
        jButtonSave.setFont(new Font("Tahoma", Font.BOLD, 12));
        jButtonSave.addActionListener(evt -> jButtonSaveActionPerformed());
        JButton jButtonCancel = new JButton("Cancelar");
        jButtonCancel.setFont(new Font("Tahoma", Font.PLAIN, 12));
        jButtonCancel.addActionListener(evt -> dispose());

        JPanel content = new JPanel(new GridBagLayout());
        content.setBorder(BorderFactory.createEmptyBorder(16, 21, 14, 20));
        int row = 0;
        addRow(content, row++, "Impressora:", comboBoxName);
        addRow(content, row++, "Modelo:", comboBoxModel);
        addRow(content, row++, "Modo de impressão:", comboBoxPrintMode);
        addRow(content, row++, "Colunas:", spinnerColumns);
        // Each check box gets its own row spanning both columns, in this order.
        for (JComponent checkBox : new JComponent[] {checkBoxEnable, checkBoxAutoPrinter, checkBoxPrintRef, checkBoxPrintSignature,
                checkBoxShouldBuzz, checkBoxComplementosGeraisNoTopo, checkBoxNegritarComanda, checkBoxPrintStoreAddress, checkBoxPrintStoreCnpj}) {
            addRow(content, row++, null, checkBox);
        }
        JPanel buttons = new JPanel();
        buttons.add(jButtonCancel);
        buttons.add(jButtonSave);
        // This is the last row, so row is not advanced.
        addRow(content, row, null, buttons);
        setContentPane(content);
        // Registered with the main window's resizable components before pack sizes the dialog to
        // its rows; the dialog is then centred over its parent.
        mainGui.getResizableComponents().addAllToResizableComponents(this);
        pack();
        setLocationRelativeTo(getParent());
    }

    /**
     * In a row with a label, the bold label takes the first column and the component takes the
     * second, stretched across it. With no label, the component spans both columns at its
     * preferred width and is kept to the left.
     */
    private static void addRow(JPanel content, int row, String label, JComponent component) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(3, 0, 3, 10);
        gbc.gridy = row;
        if (label != null) {
            JLabel jLabel = new JLabel(label);
            jLabel.setFont(new Font("Tahoma", Font.BOLD, 12));
            content.add(jLabel, gbc);
            gbc.gridx = 1;
            gbc.fill = GridBagConstraints.HORIZONTAL;
        } else {
            gbc.gridwidth = 2;
        }
        content.add(component, gbc);
    }

    /**
     * Validates the name, copies every control into a Printer and saves it. Only on success does
     * it refresh the settings panel and close; a failed save keeps the dialog open with its input
     * so the user can retry.
     */
    private void jButtonSaveActionPerformed() {
        // item 0 is "Selecione uma impressora" or "Nenhuma impressora encontrada"
        if (comboBoxName.getSelectedIndex() <= 0) {
            JOptionPane.showMessageDialog(this, "Selecione uma impressora.");
            return;
        }
        // Editing writes the control values into the same Printer object that was passed in.
        Printer toSave = printer != null ? printer : new Printer();
        toSave.setName((String) comboBoxName.getSelectedItem());
        toSave.setEnable(checkBoxEnable.isSelected());
        toSave.setAutoPrinter(checkBoxAutoPrinter.isSelected());
        // The spinner model was built from ints, so its value is an Integer.
        toSave.setColumns((Integer) spinnerColumns.getValue());
        // Turns the index back into a mode, so index 2 becomes mode 3.
        toSave.setPrintMode(comboBoxPrintMode.getSelectedIndex() + 1);
        // Uses the same ordinal mapping as the constructor, turned back into the model's id.
        toSave.setModelId(PrinterModel.values()[comboBoxModel.getSelectedIndex()].getId());
        toSave.setPrintRef(checkBoxPrintRef.isSelected());
        toSave.setPrintSignature(checkBoxPrintSignature.isSelected());
        toSave.setShouldBuzz(checkBoxShouldBuzz.isSelected());
        toSave.setComplementosGeraisNoTopo(checkBoxComplementosGeraisNoTopo.isSelected());
        toSave.setNegritarComanda(checkBoxNegritarComanda.isSelected());
        toSave.setPrintStoreAddress(checkBoxPrintStoreAddress.isSelected());
        toSave.setPrintStoreCnpj(checkBoxPrintStoreCnpj.isSelected());
        PrinterDb printerDb = new PrinterDb();
        if (!(printer == null ? printerDb.insert(toSave) : printerDb.update(toSave))) {
            JOptionPane.showMessageDialog(this, "Não foi possível salvar esta impressora.");
            return;
        }
        panelSettings.refreshPrinters();
        JOptionPane.showMessageDialog(this, "Impressora salva com sucesso!");
        dispose();
    }
}
