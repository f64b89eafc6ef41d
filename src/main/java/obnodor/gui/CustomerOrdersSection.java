package obnodor.gui;

import obnodor.HttpClient;
import obnodor.LoadCustomerOrdersWorker;
import obnodor.models.CustomerOrder;
import obnodor.models.CustomerOrdersTableModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Objects;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

/**
 * Panel listing one page of a customer's orders in a table, with buttons that load the previous
 * or next page through LoadCustomerOrdersWorker.
 */
public class CustomerOrdersSection extends JPanel {

	private static final long serialVersionUID = 1L;
	private JPanel panelAbaixoDeCustomerOrders;
	private JPanel panelTituloPedidos;
	private JPanel panelContendoOsPedidos;
	private JPanel panelPaginacao;
	private JLabel lblPedidos;
	private JLabel lblPagina;
	private JButton btnPaginaAnterior;
	private JButton btnProximaPagina;
	private JScrollPane scrollPaneCustomerOrders;
	private JTable jTableCustomerOrders;

	private final CustomerOrdersTableModel customerOrdersTableModel;
	private final MainGUI mainGui;
	private final HttpClient httpClient;
	private final int customerId;
	private final JDViewCustomer jDViewCustomer;
	/**
	 * The page count starts at 1.
	 */
	private int page = 1;
	/**
	 * Is 0 when the customer has no orders. Then the label reads "Página 1 de 0" and both buttons
	 * stay disabled.
	 */
	private int maxPage;

	/**
	 * Constrói a seção de pedidos do cliente, mostrando a primeira página.
	 *
	 * @param customerOrders Os pedidos da primeira página.
	 * @param mainGui        A classe principal de interface gráfica.
	 * @param httpClient     O cliente da API; sem ele não há troca de página.
	 * @param customerId     O id do cliente.
	 * @param jDViewCustomer O diálogo que recebe as páginas carregadas.
	 * @param maxPage        O número de páginas.
	 */
	public CustomerOrdersSection(List<CustomerOrder> customerOrders, MainGUI mainGui, HttpClient httpClient,
			int customerId, JDViewCustomer jDViewCustomer, int maxPage) {
		this.customerOrdersTableModel = new CustomerOrdersTableModel(Objects.requireNonNull(customerOrders));
		this.mainGui = Objects.requireNonNull(mainGui);
		// May be null. In that case the buttons stay disabled and loadPage does nothing.
		this.httpClient = httpClient;
		this.customerId = customerId;
		this.jDViewCustomer = Objects.requireNonNull(jDViewCustomer);
		this.maxPage = maxPage;

		layoutCustomerOrdersSection();
		// Must run after the layout, which creates the label and buttons this method sets.
		updatePagingInformation();
	}

	/**
	 * Mostra a página de pedidos carregada por LoadCustomerOrdersWorker.
	 *
	 * @param customerOrders Os pedidos da página.
	 * @param total          O total de pedidos do cliente.
	 * @param page           A página carregada, a partir de 1.
	 */
	public void updateCustomerOrdersAndPagingInformation(List<CustomerOrder> customerOrders, int total, int page) {
		this.customerOrdersTableModel.setCustomerOrders(customerOrders);
		// The page comes from the worker's answer, not from the click, so the label always shows
		// the page actually loaded.
		this.page = page;
		// Division in double so the last partial page counts. For example, with a limit of 10, a
		// total of 23 gives ceil(2.3) = 3 pages, where integer division would give 2. A total of 0
		// gives 0.
		this.maxPage = (int) Math.ceil(total / (double) JDViewCustomer.CUSTOMER_ORDERS_LIMIT);
		updatePagingInformation();
	}

	private void layoutCustomerOrdersSection() {
		this.setBackground(new Color(255, 255, 255));
		this.setBorder(new CompoundBorder(new LineBorder(new Color(0, 0, 0), 1, true), new EmptyBorder(10, 10, 10, 10)));
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		panelAbaixoDeCustomerOrders = new JPanel();
		panelAbaixoDeCustomerOrders.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
		panelAbaixoDeCustomerOrders.setLayout(new BoxLayout(panelAbaixoDeCustomerOrders, BoxLayout.Y_AXIS));
		this.add(panelAbaixoDeCustomerOrders);

		panelTituloPedidos = new JPanel();
		panelTituloPedidos.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
		FlowLayout fl_panelTituloPedidos = (FlowLayout) panelTituloPedidos.getLayout();
		fl_panelTituloPedidos.setAlignment(FlowLayout.LEFT);
		panelTituloPedidos.setBackground(Color.LIGHT_GRAY);
		panelAbaixoDeCustomerOrders.add(panelTituloPedidos);

		lblPedidos = new JLabel("Pedidos");
		panelTituloPedidos.add(lblPedidos);

		panelContendoOsPedidos = new JPanel();
		panelContendoOsPedidos.setBorder(new EmptyBorder(0, 0, 0, 0));
		panelContendoOsPedidos.setBackground(Color.WHITE);
		panelContendoOsPedidos.setLayout(new BoxLayout(panelContendoOsPedidos, BoxLayout.Y_AXIS));
		panelAbaixoDeCustomerOrders.add(panelContendoOsPedidos);

		jTableCustomerOrders = new JTable(customerOrdersTableModel);
		// Columns stay in model order, which the width indexes below rely on.
		jTableCustomerOrders.getTableHeader().setReorderingAllowed(false);
		// Assumes the model has at least five columns; getColumn throws for a missing index.
		jTableCustomerOrders.getColumnModel().getColumn(0).setPreferredWidth(130);
		jTableCustomerOrders.getColumnModel().getColumn(1).setPreferredWidth(70);
		jTableCustomerOrders.getColumnModel().getColumn(2).setPreferredWidth(120);
		jTableCustomerOrders.getColumnModel().getColumn(3).setPreferredWidth(360);
		jTableCustomerOrders.getColumnModel().getColumn(4).setPreferredWidth(90);
		// One page of orders fits without scrolling.
		jTableCustomerOrders.setPreferredScrollableViewportSize(new Dimension(770,
				jTableCustomerOrders.getRowHeight() * JDViewCustomer.CUSTOMER_ORDERS_LIMIT));
		scrollPaneCustomerOrders = new JScrollPane(jTableCustomerOrders);
		panelContendoOsPedidos.add(scrollPaneCustomerOrders);

		panelPaginacao = new JPanel(new FlowLayout(FlowLayout.CENTER, 10, 5));
		panelPaginacao.setBackground(Color.WHITE);
		panelContendoOsPedidos.add(panelPaginacao);

		btnPaginaAnterior = new JButton("< Anterior");
		btnPaginaAnterior.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadPage(page - 1);
			}
		});
		panelPaginacao.add(btnPaginaAnterior);

		lblPagina = new JLabel();
		lblPagina.setFont(new Font("Tahoma", Font.BOLD, 11));
		panelPaginacao.add(lblPagina);

		btnProximaPagina = new JButton("Próxima >");
		btnProximaPagina.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				loadPage(page + 1);
			}
		});
		panelPaginacao.add(btnProximaPagina);
	}

	/**
	 * The worker hands the loaded page back through JDViewCustomer.updateCustomerOrdersAndPagingInformation.
	 */
	private void loadPage(int pageToLoad) {
		// page only changes when the loaded page comes back, so the bounds are checked against the
		// page shown last.
		if (httpClient == null || pageToLoad < 1 || pageToLoad > maxPage) {
			return;
		}
		// The worker reports back to the dialog, not to this panel.
		mainGui.scheduleOnSingleThread(new LoadCustomerOrdersWorker(jDViewCustomer, httpClient, pageToLoad, customerId));
	}

	private void updatePagingInformation() {
		lblPagina.setText("Página " + page + " de " + maxPage);
		// Without an HTTP client (the dialog's demo main) no other page can be loaded.
		btnPaginaAnterior.setEnabled(httpClient != null && page > 1);
		btnProximaPagina.setEnabled(httpClient != null && page < maxPage);
	}
}
