/*
 * Shows a dialog with a label, a combo box of the map's string keys and confirm and cancel
 * buttons, and lets a subclass act on the value mapped to the chosen key. The constructor adds the
 * placeholder key, mapped to null, into the caller's map and then builds the widgets. The combo
 * lists keys in the map's sorted order, so the placeholder sits wherever it sorts. Confirm calls
 * onSelectionConfirmed and then disposes the dialog, while cancel or closing only disposes it.
 */
package obnodor.gui;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public abstract class JDComboBoxSelector<T> {
	/**
	 * This is the caller's own map object, so it gains the placeholder entry; the combo copies the
	 * keys once in initComponents and sees no later changes.
	 */
	private final SortedMap<String, T> mappings;
	private final JDialog jDComboBoxSelector;
	private final String title;
	private final String topText;
	private final String jButtonSelecionarText;
	private final String jButtonCancelarText;
	private final String selectAnItem;		// e.g. Escolha um entregador

	private final String initialSelection;
	private JButton btnSelecionar;
	private JButton btnCancelar;
	private JComboBox<String> comboBox;

	/**
	 * Creates a combo box selector with an extra item for "nothing selected"
	 * @param selectAnItem "Selecionar um item ->" for example
	 */
	public JDComboBoxSelector(Frame parent, boolean modal, MainGUI mainGui, SortedMap<String, T> mappings, String title, String topText,
			String jButtonSelecionarText, String jButtonCancelarText, String selectAnItem, String initialSelection) {

		// Trimming comes before the duplicate check and the put below, so both compare and store
		// the trimmed text.
		this.selectAnItem = selectAnItem != null ? selectAnItem.trim() : null;
		this.initialSelection = initialSelection != null ? initialSelection.trim() : null;

		jDComboBoxSelector = new JDialog(Objects.requireNonNull(parent), modal);
		this.mappings = Objects.requireNonNull(mappings);

		// A placeholder equal to a real key is rejected, because put would otherwise overwrite
		// that key's value with null.
		if (mappings.containsKey(this.selectAnItem))
			throw new IllegalArgumentException(this.selectAnItem + " already exists in mappings");
		this.mappings.put(this.selectAnItem, null);

		this.title = title;
		this.topText = topText;
		this.jButtonSelecionarText = jButtonSelecionarText;
		this.jButtonCancelarText = jButtonCancelarText;
		// This runs last because the widgets read the texts, the initial selection and the map
		// that now holds the placeholder.
		this.initComponents();
	}

	/**
	 * Called when confirm is pressed and before the dialog is disposed, so the selection can still
	 * be read here.
	 */
	protected abstract void onSelectionConfirmed(ActionEvent e);

	public String getSelectedItem() {
		return (String) this.comboBox.getSelectedItem();
	}

	/**
	 * Scans the entries, comparing each key with the selected text; the result is null both for
	 * the placeholder, which maps to null, and when no key matches.
	 */
	public T getSelectedValue() {
		for (Map.Entry<String, T> m : mappings.entrySet())
			if (m.getKey().equals(this.getSelectedItem()))
				return m.getValue();
		return null;
	}

	public void setVisible(boolean b) {
		this.jDComboBoxSelector.setVisible(b);
	}

	protected JButton getButtonSelecionar() {
		return btnSelecionar;
	}

	protected JButton getButtonCancelar() {
		return btnCancelar;
	}

	private void initComponents() {

		this.jDComboBoxSelector.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.jDComboBoxSelector.setTitle(title);

		GridBagLayout gridBagLayout = new GridBagLayout();
		// Fixed pixel sizes: column 1 holds every component and columns 0 and 2 are 43 and 41
		// pixel margins; zero weights give extra space to no cell.
		gridBagLayout.columnWidths = new int[] {43, 318, 41, 0};
		gridBagLayout.rowHeights = new int[] {56, 65, 54, 0};
		gridBagLayout.columnWeights = new double[] {0.0, 0.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[] {0.0, 0.0, 0.0, Double.MIN_VALUE};
		jDComboBoxSelector.getContentPane().setLayout(gridBagLayout);

		JLabel lblEscolhaOItem = new JLabel(topText);
		lblEscolhaOItem.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc_lblEscolhaOItem = new GridBagConstraints();
		gbc_lblEscolhaOItem.insets = new Insets(0, 0, 5, 5);
		gbc_lblEscolhaOItem.gridx = 1;
		gbc_lblEscolhaOItem.gridy = 0;
		jDComboBoxSelector.getContentPane().add(lblEscolhaOItem, gbc_lblEscolhaOItem);

		ComboBoxModel<String> comboModel = new DefaultComboBoxModel<String>(mappings.keySet().toArray(new String[0]));
		this.comboBox = new JComboBox<String>(comboModel);
		// A non-editable JComboBox ignores a value not in its list, so an unknown initial
		// selection leaves the first sorted key selected.
		this.comboBox.setSelectedItem(this.initialSelection);
		GridBagConstraints gbc_comboBox = new GridBagConstraints();
		gbc_comboBox.insets = new Insets(0, 0, 5, 5);
		gbc_comboBox.gridx = 1;
		gbc_comboBox.gridy = 1;
		jDComboBoxSelector.getContentPane().add(comboBox, gbc_comboBox);

		JPanel panelBottom = new JPanel();

		btnSelecionar = new JButton(jButtonSelecionarText);
		btnSelecionar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				onSelectionConfirmed(e);
				jDComboBoxSelector.dispose();
			}
		});

		btnCancelar = new JButton(jButtonCancelarText);
		btnCancelar.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				jDComboBoxSelector.dispose();
			}
		});

		panelBottom.add(btnSelecionar);
		panelBottom.add(btnCancelar);

		GridBagConstraints gbc_panelBottom = new GridBagConstraints();
		gbc_panelBottom.insets = new Insets(0, 0, 0, 5);
		gbc_panelBottom.gridx = 1;
		gbc_panelBottom.gridy = 2;
		jDComboBoxSelector.getContentPane().add(panelBottom, gbc_panelBottom);

		// pack sizes the dialog from the grid first, because centring over the parent needs the
		// final size.
		jDComboBoxSelector.pack();
		jDComboBoxSelector.setLocationRelativeTo(jDComboBoxSelector.getParent());
	}
}
