package obnodor.gui;

import obnodor.models.CustomerAddress;

import java.awt.Color;
import java.awt.FlowLayout;
import java.util.List;
import java.util.Objects;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Panel listing a customer's addresses in a one-row scrollable JList, each cell drawn by
 * PanelIndividualCustomerAddress.
 */
public class CustomerAddressesSection extends JPanel {

	private static final long serialVersionUID = 1L;
	private JPanel panelAbaixoDeCustomerAddresses;
	private JPanel panelTituloEnderecos;
	private JPanel panelContendoOsEnderecos;
	private JLabel lblEnderecos;
	private JScrollPane scrollPaneCustomerAddresses;
	private JList<CustomerAddress> jListCustomerAddresses;

	private final List<CustomerAddress> customerAddresses;
	private final MainGUI mainGui;

	/**
	 * Constrói a seção de endereços do cliente.
	 *
	 * @param customerAddresses Os endereços do cliente.
	 * @param mainGui           A classe principal de interface gráfica.
	 */
	public CustomerAddressesSection(List<CustomerAddress> customerAddresses, MainGUI mainGui) {
		// Both arguments are required; null fails here with NullPointerException instead of later
		// during layout.
		this.customerAddresses = Objects.requireNonNull(customerAddresses);
		this.mainGui = Objects.requireNonNull(mainGui);

		// Layout must run first, since addCustomerAddresses adds the list to
		// panelContendoOsEnderecos, which is created there.
		layoutCustomerAddressesSection();

		addCustomerAddresses();
	}

	/**
	 * Retorna os endereços do cliente.
	 *
	 * @return Os endereços do cliente.
	 */
	public List<CustomerAddress> getCustomerAddresses() {
		// Returns the same list given to the constructor; later changes to it do not update the
		// JList, whose model was filled once.
		return this.customerAddresses;
	}

	/**
	 * Método que organiza o layout da seção de endereços do cliente.
	 */
	private void layoutCustomerAddressesSection() {
		// TODO Organizar a lógica de configuração dos layouts dessa classe. Por exemplo,
		// usar uma abordagem bottom-up, ou seguir a ordem em que os componentes são
		// adicionados,... Por agora, a ordem está desorganizada.
		this.setBackground(new Color(255, 255, 255));
		this.setBorder(new CompoundBorder(new LineBorder(new Color(0, 0, 0), 1, true), new EmptyBorder(10, 10, 10, 10)));
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		panelAbaixoDeCustomerAddresses = new JPanel();
		panelAbaixoDeCustomerAddresses.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
		this.add(panelAbaixoDeCustomerAddresses);
		// The layout is set after add; BoxLayout only needs the target panel, so the order has no
		// effect.
		panelAbaixoDeCustomerAddresses.setLayout(new BoxLayout(panelAbaixoDeCustomerAddresses, BoxLayout.Y_AXIS));

		panelTituloEnderecos = new JPanel();
		panelTituloEnderecos.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
		FlowLayout fl_panelTituloEnderecos = (FlowLayout) panelTituloEnderecos.getLayout();
		fl_panelTituloEnderecos.setAlignment(FlowLayout.LEFT);
		panelTituloEnderecos.setBackground(Color.LIGHT_GRAY);
		panelAbaixoDeCustomerAddresses.add(panelTituloEnderecos);

		lblEnderecos = new JLabel("Endereço");
		panelTituloEnderecos.add(lblEnderecos);

		panelContendoOsEnderecos = new JPanel();
		panelContendoOsEnderecos.setBorder(new EmptyBorder(0, 0, 0, 0));
		panelContendoOsEnderecos.setBackground(Color.WHITE);
		panelAbaixoDeCustomerAddresses.add(panelContendoOsEnderecos);
		panelContendoOsEnderecos.setLayout(new BoxLayout(panelContendoOsEnderecos, BoxLayout.Y_AXIS));
	}

	/**
	 * Método que adiciona os endereços do cliente na GUI.
	 */
	private void addCustomerAddresses() {
		// The model is a one-time copy; an empty list gives an empty JList.
		DefaultListModel<CustomerAddress> listModel = new DefaultListModel<>();
		for (CustomerAddress customerAddress : customerAddresses) {
			listModel.addElement(customerAddress);
		}
		jListCustomerAddresses = new JList<>(listModel);
		scrollPaneCustomerAddresses = new JScrollPane(jListCustomerAddresses);
		panelContendoOsEnderecos.add(scrollPaneCustomerAddresses);
		// The renderer receives the main GUI's resizable components, presumably so cells follow
		// its size changes.
		jListCustomerAddresses.setCellRenderer(new PanelIndividualCustomerAddress(mainGui.getResizableComponents()));
		// Shows one row at a time; more addresses are reached by scrolling.
		jListCustomerAddresses.setVisibleRowCount(1);
	}
}
