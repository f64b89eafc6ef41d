/*
 * Builds a dialog that lets the operator switch the store between open and closed and edit the
 * minimum and maximum delivery and counter pickup times in minutes. The fields start from the
 * DeliveryAndCounterTimes and open flag passed in. On Salvar the four time fields are trimmed and
 * each must be empty or a non-negative integer; then each minimum is checked against its maximum,
 * and the first failure shows a message box and leaves the dialog open. Valid input becomes a new
 * DeliveryAndCounterTimes, and a worker for it goes to mainGui's single-thread scheduler. That
 * worker is wrapped in an open/close worker only when the selected availability differs from the
 * state at open time, and then the dialog disposes itself.
 */
package obnodor.gui;

import obnodor.ChangeDeliveryTimesWorker;
import obnodor.DeliveryAndCounterTimeInputVerifier;
import obnodor.OpenCloseStoreWorker;
import obnodor.models.Account;
import obnodor.models.DeliveryAndCounterTimes;
import obnodor.util.IntegerUtils;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class JDStoreConfigSettings extends javax.swing.JDialog {

	private static final long serialVersionUID = 1L;
	/**
	 * The combo box model and the save handler share these two strings; the handler compares the
	 * selected item against these exact values to decide the requested state.
	 */
	private static final String COMBOBOX_ITEM_ABERTO = "Aberto";
	private static final String COMBOBOX_ITEM_FECHADO = "Fechado";
	private static final int TEXTFIELD_COLUMN_NUMBER = 4;
	/**
	 * Lower bound for every time field, so negatives are rejected. A min/max pair is also exempt
	 * from the ordering check when either side equals this value.
	 */
	private static final int DELIVERY_AND_COUNTER_MINIMUM_TIME = 0;
	private final MainGUI mainGui;
	private final DeliveryAndCounterTimes deliveryAndCounterTimes;
	/**
	 * Open/closed state when the dialog was built; the save handler compares the combo selection
	 * with it, and nothing refreshes it while the dialog is open.
	 */
	private final boolean isStoreOpen;
	private final Account account;
	private final JPanelHeaderStore jPanelHeaderStore;
	private javax.swing.JButton jButtonSalvar;
	private javax.swing.JLabel lblDisponibilidade;
	private javax.swing.JComboBox<String> comboBox;
	private javax.swing.JLabel lblTempoDeEntrega;
	private javax.swing.JLabel lblDe1;
	private javax.swing.JLabel lblMinA1;
	private javax.swing.JLabel lblMin1;
	private javax.swing.JLabel lblTempoDeRetirada;
	private javax.swing.JLabel labelDe2;
	private javax.swing.JLabel lblMinA2;
	private javax.swing.JLabel labelMin2;
	private javax.swing.JTextField textFieldTempoDeEntregaMin;
	private javax.swing.JTextField textFieldTempoDeEntregaMax;
	private javax.swing.JTextField textFieldTempoDeRetiradaMin;
	private javax.swing.JTextField textFieldTempoDeRetiradaMax;

	/**
	 * deliveryAndCounterTimes and account must not be null. mainGui is dereferenced in
	 * initComponents, so a null there fails during construction. Every field is assigned before
	 * initComponents because it reads them to fill the widgets.
	 */
	public JDStoreConfigSettings(java.awt.Frame parent, boolean modal, MainGUI mainGui, DeliveryAndCounterTimes deliveryAndCounterTimes, boolean aberto, Account account, JPanelHeaderStore jPanelHeaderStore) {
		super(parent, modal);
		this.mainGui = mainGui;
		this.deliveryAndCounterTimes = Objects.requireNonNull(deliveryAndCounterTimes);
		this.isStoreOpen = aberto;
		this.account = Objects.requireNonNull(account);
		this.jPanelHeaderStore = jPanelHeaderStore;
		initComponents();
	}

	private void initComponents() {

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Configuração do estabelecimento");
				
		java.awt.GridBagLayout gridBagLayout = new java.awt.GridBagLayout();
		// Six layout columns: label, "de:", minimum field, "min a:", maximum field and "min". The
		// trailing zero width with its Double.MIN_VALUE weight is the usual GridBagLayout filler
		// slot.
		gridBagLayout.columnWidths = new int[] {122, 46, 39, 0, 38, 46, 0};
		// Components sit on rows 1, 3, 5, 7 and 9 only; the even rows keep fixed heights and act
		// as vertical spacing.
		gridBagLayout.rowHeights = new int[] {22, 15, 22, 15, 28, 20, 15, 26, 23, 0, 14, 0};
		gridBagLayout.columnWeights = new double[] {0.0, 1.0, 1.0, 0.0, 1.0, 0.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		getContentPane().setLayout(gridBagLayout);
		
		JLabel lblNomeDoEstabelecimento = new JLabel(account.getAppName());
		lblNomeDoEstabelecimento.setFont(new Font("Tahoma", Font.BOLD, 13));
		GridBagConstraints gbc_lblNomeDoEstabelecimento = new GridBagConstraints();
		gbc_lblNomeDoEstabelecimento.fill = GridBagConstraints.VERTICAL;
		gbc_lblNomeDoEstabelecimento.insets = new Insets(0, 0, 5, 0);
		gbc_lblNomeDoEstabelecimento.gridwidth = 6;
		gbc_lblNomeDoEstabelecimento.gridx = 0;
		gbc_lblNomeDoEstabelecimento.gridy = 1;
		getContentPane().add(lblNomeDoEstabelecimento, gbc_lblNomeDoEstabelecimento);
		
		lblDisponibilidade = new javax.swing.JLabel();
		lblDisponibilidade.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
		lblDisponibilidade.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		lblDisponibilidade.setText("Disponibilidade");
		GridBagConstraints gbc_lblDisponibilidade = new GridBagConstraints();
		gbc_lblDisponibilidade.anchor = GridBagConstraints.EAST;
		gbc_lblDisponibilidade.insets = new Insets(0, 0, 5, 5);
		gbc_lblDisponibilidade.gridx = 0;
		gbc_lblDisponibilidade.gridy = 3;
		getContentPane().add(lblDisponibilidade, gbc_lblDisponibilidade);
		
		comboBox = new javax.swing.JComboBox<>();
		comboBox.setModel(new DefaultComboBoxModel<String>(new String[] {COMBOBOX_ITEM_ABERTO, COMBOBOX_ITEM_FECHADO}));
		// Preselects the current state, so saving without touching the combo requests no
		// open/close change.
		comboBox.setSelectedItem(isStoreOpen?COMBOBOX_ITEM_ABERTO:COMBOBOX_ITEM_FECHADO);
		GridBagConstraints gbc_comboBox = new GridBagConstraints();
		gbc_comboBox.gridwidth = 4;
		gbc_comboBox.insets = new Insets(0, 0, 5, 5);
		gbc_comboBox.fill = GridBagConstraints.HORIZONTAL;
		gbc_comboBox.gridx = 1;
		gbc_comboBox.gridy = 3;
		getContentPane().add(comboBox, gbc_comboBox);
		
		lblTempoDeEntrega = new javax.swing.JLabel();
		lblTempoDeEntrega.setFont(new java.awt.Font("Tahoma", 0, 11)); // NOI18N
		lblTempoDeEntrega.setText("Tempo de Entrega");
		GridBagConstraints gbc_lblTempoDeEntrega = new GridBagConstraints();
		gbc_lblTempoDeEntrega.anchor = GridBagConstraints.EAST;
		gbc_lblTempoDeEntrega.insets = new Insets(0, 0, 5, 5);
		gbc_lblTempoDeEntrega.gridx = 0;
		gbc_lblTempoDeEntrega.gridy = 5;
		getContentPane().add(lblTempoDeEntrega, gbc_lblTempoDeEntrega);
		
		lblDe1 = new JLabel("de:");
		GridBagConstraints gbc_lblDe = new GridBagConstraints();
		gbc_lblDe.anchor = GridBagConstraints.EAST;
		gbc_lblDe.insets = new Insets(0, 0, 5, 5);
		gbc_lblDe.gridx = 1;
		gbc_lblDe.gridy = 5;
		getContentPane().add(lblDe1, gbc_lblDe);
		
		textFieldTempoDeEntregaMin = new javax.swing.JTextField();
		GridBagConstraints gbc_textFieldTempoDeEntregaMin = new GridBagConstraints();
		gbc_textFieldTempoDeEntregaMin.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldTempoDeEntregaMin.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldTempoDeEntregaMin.gridx = 2;
		gbc_textFieldTempoDeEntregaMin.gridy = 5;
		getContentPane().add(textFieldTempoDeEntregaMin, gbc_textFieldTempoDeEntregaMin);
		textFieldTempoDeEntregaMin.setColumns(TEXTFIELD_COLUMN_NUMBER);
		// Each field gets its own verifier instance; the save handler repeats the full validation
		// regardless of what the verifier allowed.
		textFieldTempoDeEntregaMin.setInputVerifier(new DeliveryAndCounterTimeInputVerifier());
		// A null time shows as an empty field, which the save handler turns back into null.
		initializeTextField(textFieldTempoDeEntregaMin, deliveryAndCounterTimes.getMinDeliveryTimeInMinutes());
		
		lblMinA1 = new JLabel("min  a:");
		GridBagConstraints gbc_lblMinA1 = new GridBagConstraints();
		gbc_lblMinA1.anchor = GridBagConstraints.EAST;
		gbc_lblMinA1.insets = new Insets(0, 0, 5, 5);
		gbc_lblMinA1.gridx = 3;
		gbc_lblMinA1.gridy = 5;
		getContentPane().add(lblMinA1, gbc_lblMinA1);
		
		textFieldTempoDeEntregaMax = new javax.swing.JTextField();
		GridBagConstraints gbc_textFieldTempoDeEntregaMax = new GridBagConstraints();
		gbc_textFieldTempoDeEntregaMax.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldTempoDeEntregaMax.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldTempoDeEntregaMax.gridx = 4;
		gbc_textFieldTempoDeEntregaMax.gridy = 5;
		getContentPane().add(textFieldTempoDeEntregaMax, gbc_textFieldTempoDeEntregaMax);
		textFieldTempoDeEntregaMax.setColumns(TEXTFIELD_COLUMN_NUMBER);
		textFieldTempoDeEntregaMax.setInputVerifier(new DeliveryAndCounterTimeInputVerifier());
		initializeTextField(textFieldTempoDeEntregaMax, deliveryAndCounterTimes.getMaxDeliveryTimeInMinutes());
		
		lblMin1 = new JLabel("min");
		GridBagConstraints gbc_lblMin1 = new GridBagConstraints();
		gbc_lblMin1.anchor = GridBagConstraints.WEST;
		gbc_lblMin1.insets = new Insets(0, 0, 5, 0);
		gbc_lblMin1.gridx = 5;
		gbc_lblMin1.gridy = 5;
		getContentPane().add(lblMin1, gbc_lblMin1);

		// The button is created here but placed on row 9 further down, because GridBagLayout
		// positions by gridx/gridy, not by the order of add calls.
		jButtonSalvar = new javax.swing.JButton();
		jButtonSalvar.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
		jButtonSalvar.setText("Salvar");
		jButtonSalvar.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonSalvarActionPerformed(evt);
			}
		});
		
		lblTempoDeRetirada = new javax.swing.JLabel();
		lblTempoDeRetirada.setText("Tempo de Retirada");
		GridBagConstraints gbc_lblTempoDeRetirada = new GridBagConstraints();
		gbc_lblTempoDeRetirada.anchor = GridBagConstraints.EAST;
		gbc_lblTempoDeRetirada.insets = new Insets(0, 0, 5, 5);
		gbc_lblTempoDeRetirada.gridx = 0;
		gbc_lblTempoDeRetirada.gridy = 7;
		getContentPane().add(lblTempoDeRetirada, gbc_lblTempoDeRetirada);
		
		labelDe2 = new JLabel("de:");
		GridBagConstraints gbc_labelDe2 = new GridBagConstraints();
		gbc_labelDe2.anchor = GridBagConstraints.EAST;
		gbc_labelDe2.insets = new Insets(0, 0, 5, 5);
		gbc_labelDe2.gridx = 1;
		gbc_labelDe2.gridy = 7;
		getContentPane().add(labelDe2, gbc_labelDe2);
		
		textFieldTempoDeRetiradaMin = new javax.swing.JTextField();
		GridBagConstraints gbc_textFieldTempoDeRetiradaMin = new GridBagConstraints();
		gbc_textFieldTempoDeRetiradaMin.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldTempoDeRetiradaMin.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldTempoDeRetiradaMin.gridx = 2;
		gbc_textFieldTempoDeRetiradaMin.gridy = 7;
		getContentPane().add(textFieldTempoDeRetiradaMin, gbc_textFieldTempoDeRetiradaMin);
		textFieldTempoDeRetiradaMin.setColumns(TEXTFIELD_COLUMN_NUMBER);
		textFieldTempoDeRetiradaMin.setInputVerifier(new DeliveryAndCounterTimeInputVerifier());
		initializeTextField(textFieldTempoDeRetiradaMin, deliveryAndCounterTimes.getMinCounterTimeInMinutes());
		
		lblMinA2 = new JLabel("min  a:");
		GridBagConstraints gbc_lblMinA2 = new GridBagConstraints();
		gbc_lblMinA2.anchor = GridBagConstraints.EAST;
		gbc_lblMinA2.insets = new Insets(0, 0, 5, 5);
		gbc_lblMinA2.gridx = 3;
		gbc_lblMinA2.gridy = 7;
		getContentPane().add(lblMinA2, gbc_lblMinA2);
		
		textFieldTempoDeRetiradaMax = new javax.swing.JTextField();
		GridBagConstraints gbc_textFieldTempoDeRetiradaMax = new GridBagConstraints();
		gbc_textFieldTempoDeRetiradaMax.insets = new Insets(0, 0, 5, 5);
		gbc_textFieldTempoDeRetiradaMax.fill = GridBagConstraints.HORIZONTAL;
		gbc_textFieldTempoDeRetiradaMax.gridx = 4;
		gbc_textFieldTempoDeRetiradaMax.gridy = 7;
		getContentPane().add(textFieldTempoDeRetiradaMax, gbc_textFieldTempoDeRetiradaMax);
		textFieldTempoDeRetiradaMax.setColumns(TEXTFIELD_COLUMN_NUMBER);
		textFieldTempoDeRetiradaMax.setInputVerifier(new DeliveryAndCounterTimeInputVerifier());
		initializeTextField(textFieldTempoDeRetiradaMax, deliveryAndCounterTimes.getMaxCounterTimeInMinutes());
		
		labelMin2 = new JLabel("min");
		GridBagConstraints gbc_labelMin2 = new GridBagConstraints();
		gbc_labelMin2.anchor = GridBagConstraints.WEST;
		gbc_labelMin2.insets = new Insets(0, 0, 5, 0);
		gbc_labelMin2.gridx = 5;
		gbc_labelMin2.gridy = 7;
		getContentPane().add(labelMin2, gbc_labelMin2);
		
		GridBagConstraints gbc_jButtonSalvar = new GridBagConstraints();
		gbc_jButtonSalvar.fill = GridBagConstraints.HORIZONTAL;
		gbc_jButtonSalvar.insets = new Insets(0, 0, 5, 5);
		gbc_jButtonSalvar.gridwidth = 3;
		gbc_jButtonSalvar.gridx = 1;
		gbc_jButtonSalvar.gridy = 9;
		getContentPane().add(jButtonSalvar, gbc_jButtonSalvar);
		
		// Registered with mainGui's resizable components before pack, then the dialog is sized and
		// centred on its parent.
		mainGui.getResizableComponents().addAllToResizableComponents(this);
		pack();
		setLocationRelativeTo(getParent());
		
	}
	/**
	 * An unset (null) time is shown as an empty string, so it goes back through parseValidTime as
	 * null.
	 */
	private void initializeTextField(JTextField textField, Integer value) {
		textField.setText((value != null) ? value.toString() : "");
	}
	/**
	 * Every check runs before any state is touched, and each early return leaves the dialog open
	 * with the user's edits intact.
	 */
	private void jButtonSalvarActionPerformed(java.awt.event.ActionEvent evt) {                                              
		// Trimming writes back into the fields, so every later getText call, including those
		// inside parseValidTime, sees the same text. A blank field such as "  " becomes "" and
		// later parses to null instead of reaching the invalid-time exception.
		trimTextField(this.textFieldTempoDeEntregaMin);
		trimTextField(this.textFieldTempoDeEntregaMax);
		trimTextField(this.textFieldTempoDeRetiradaMin);
		trimTextField(this.textFieldTempoDeRetiradaMax);
		// The || chain short-circuits, so only the first invalid field produces a message: if both
		// delivery fields hold "abc", only the minimum is reported.
		if (!validateTime(this.textFieldTempoDeEntregaMin, "Tempo de entrega mínimo")
			||
			!validateTime(this.textFieldTempoDeEntregaMax, "Tempo de entrega máximo")
			||
			!validateTime(this.textFieldTempoDeRetiradaMin, "Tempo de retirada mínimo")
			||
			!validateTime(this.textFieldTempoDeRetiradaMax, "Tempo de retirada máximo")
			) {
			return;
		} else if (!isEqualOrSmallerThan(this.textFieldTempoDeEntregaMin, this.textFieldTempoDeEntregaMax)) {
			showMessage("Tempo mínimo de entrega não pode ser maior ou igual que máximo.");
			return;
		} else if (!isEqualOrSmallerThan(this.textFieldTempoDeRetiradaMin, this.textFieldTempoDeRetiradaMax)) {
			showMessage("Tempo mínimo de retirada não pode ser maior ou igual que máximo.");
			return;
		} else {
			// Empty fields become null entries in the new DeliveryAndCounterTimes; non-empty ones
			// were already validated, so parsing here does not throw.
			Integer minDeliveryTimeInMinutes = parseValidTime(this.textFieldTempoDeEntregaMin.getText());
			Integer maxDeliveryTimeInMinutes = parseValidTime(this.textFieldTempoDeEntregaMax.getText());
			Integer minCounterTimeInMinutes = parseValidTime(this.textFieldTempoDeRetiradaMin.getText());
			Integer maxCounterTimeInMinutes = parseValidTime(this.textFieldTempoDeRetiradaMax.getText());
			DeliveryAndCounterTimes timesToChange = new DeliveryAndCounterTimes(minDeliveryTimeInMinutes, maxDeliveryTimeInMinutes, minCounterTimeInMinutes, maxCounterTimeInMinutes);
			String disponibilidade = (String) this.comboBox.getSelectedItem();
			boolean desejaFecharEstabelecimento = COMBOBOX_ITEM_FECHADO.equals(disponibilidade);
			boolean desejaAbrirEstabelecimento = COMBOBOX_ITEM_ABERTO.equals(disponibilidade);
			Boolean estadoDesejado = null;
			// estadoDesejado stays null when the selection matches the state at open time (for
			// example open with "Aberto" selected), and it becomes the opposite of isStoreOpen
			// only on an actual change.
			if ((this.isStoreOpen && desejaFecharEstabelecimento) || (!this.isStoreOpen && desejaAbrirEstabelecimento)) {
				estadoDesejado = !this.isStoreOpen;
			}
			if (estadoDesejado != null) {
				// On a state change the delivery-time worker is passed into the open/close worker
				// instead of being scheduled separately, so each save hands exactly one worker to
				// scheduleOnSingleThread.
				OpenCloseStoreWorker openCloseStoreWorker = new OpenCloseStoreWorker(estadoDesejado, this.account, this.jPanelHeaderStore, new ChangeDeliveryTimesWorker(timesToChange, this.account, this.mainGui, this.jPanelHeaderStore), this.mainGui);
				mainGui.scheduleOnSingleThread(openCloseStoreWorker);
			} else {
				ChangeDeliveryTimesWorker changeDeliveryTimesWorker = new ChangeDeliveryTimesWorker(timesToChange, this.account, this.mainGui, this.jPanelHeaderStore);
				mainGui.scheduleOnSingleThread(changeDeliveryTimesWorker);
			}
			// Disposed only after the worker has been handed to scheduleOnSingleThread.
			dispose();
			return;
		}
	}                                             
	private void trimTextField(JTextField textField) {
		textField.setText(textField.getText().trim());
	}
	/**
	 * Accepts empty text and non-negative integers; any other text shows a message prefixed with
	 * fieldName and returns false. The non-integer check runs first, so the negative check only
	 * matters for parsable text.
	 */
	private boolean validateTime(JTextField textField, String fieldName) {
		String text = textField.getText();
		if (isNotEmptyNorParsableToInteger(text)) {
			showMessage(fieldName + ": valor inválido (não é um número inteiro).");
			return false;
		} else if (isParsableToNegative(text)) {
			showMessage(fieldName + ": valor inválido (menor que zero).");
			return false;
		}
		return true;
	}
	/**
	 * True only for text that IntegerUtils.isParsable accepts and whose value is below zero;
	 * unparsable or empty text gives false and is left to the other check.
	 */
	private boolean isParsableToNegative(String text) {
		if (IntegerUtils.isParsable(text) && Integer.parseInt(text) < DELIVERY_AND_COUNTER_MINIMUM_TIME) {
			return true;
		}
		return false;
	}
	/**
	 * Null or blank text counts as acceptable (false) because an empty field leaves the time
	 * unset; only non-blank text that does not parse returns true.
	 */
	private boolean isNotEmptyNorParsableToInteger(String text) {
		if (text == null || text.trim().isEmpty() || IntegerUtils.isParsable(text)) {
			return false;
		}
		return true;
	}
	private void showMessage(String message) {
		javax.swing.JOptionPane.showMessageDialog(this, message);
	}
	/**
	 * Rejects only when both values are present, both are nonzero and the minimum exceeds the
	 * maximum. For example, 40/30 fails, 30/30 passes, 40/0 passes because zero exempts the pair,
	 * and an empty side passes as null. The text must already be validated, or parseValidTime
	 * throws.
	 */
	private boolean isEqualOrSmallerThan(JTextField textFieldMinimum, JTextField textFieldMaximum) {
		String textMinimum = textFieldMinimum.getText();
		String textMaximum = textFieldMaximum.getText();
		Integer minimum = parseValidTime(textMinimum);
		Integer maximum = parseValidTime(textMaximum);
		if (minimum != null && minimum.intValue() != DELIVERY_AND_COUNTER_MINIMUM_TIME && maximum != null && maximum.intValue() != DELIVERY_AND_COUNTER_MINIMUM_TIME && minimum.intValue() > maximum.intValue()) {
			return false;
		}
		return true;
	}
	/**
	 * Converts validated text: an integer at or above zero is returned, null or empty text gives
	 * null, and anything else throws IllegalStateException.
	 */
	private Integer parseValidTime(String validTime) {
		if (IntegerUtils.isParsable(validTime)) {
			if (Integer.parseInt(validTime) < DELIVERY_AND_COUNTER_MINIMUM_TIME) {
                throw new IllegalStateException("Tempo negativo: " + validTime);
			}
			return Integer.parseInt(validTime);
		} else {
			if (validTime != null && !validTime.isEmpty()) {
                throw new IllegalStateException("Tempo inválido: " + validTime);
			} else {
				return null;
			}
		}
	}
}
