/*
 * Builds a read-only panel showing one customer's data, with a button that asks the owning
 * customer dialog to build a report of that customer's orders. The constructor first creates every
 * component with placeholder text, then overwrites that text from the CustomerInfo; this order is
 * required because the filling step writes into components the layout step creates. A title bar
 * holds the order number, the name and the button, and a grid below it holds e-mail, birthday,
 * phone and the note. Callers switch the button between its download and loading states through
 * the visibility setter, and the flag it records is what the matching getter reports.
 */
package obnodor.gui;

import obnodor.models.CustomerInfo;
import obnodor.util.ImageIconResizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.sf.jasperreports.engine.JRException;

public class CustomerInfoSection extends JPanel {

	private static final long serialVersionUID = 1L;
	private static final int DOWNLOAD_ICON_WIDTH = 20;
	private static final int DOWNLOAD_ICON_HEIGHT = 20;
	private JLabel lblCustomerName;
	private JLabel lblOrderNumber;
	private JLabel lblEmail;
	private JLabel lblCake;
	private JLabel lblBirthdayDate;
	private JLabel lblPhone;
	private JLabel lblPhoneNumber;
	private JLabel lblObservacao;
	private JTextArea lblTextoDaObservacao;
	private JPanel panelBarraDeTitulo;
	private JLabel lblValorDoEmail;
	private JPanel panelDadosDoCliente;
	private JButton btnDownloadReport;
	/**
	 * Tracks whether the loading gif is on the button; only the visibility setter changes it, and
	 * it starts false to match the download icon set during layout.
	 */
	private boolean isLoadingIconInDownloadReportButtonShowing = false;

	private final CustomerInfo customerInfo;
	/**
	 * Owning dialog; the download button calls its report method.
	 */
	private final JDViewCustomer jDViewCustomer;

	public CustomerInfoSection(CustomerInfo customerInfo, JDViewCustomer jDViewCustomer) {
		this.customerInfo = Objects.requireNonNull(customerInfo);
		this.jDViewCustomer = Objects.requireNonNull(jDViewCustomer);

		// Must run before addCustomerInfo, which writes into the labels and text area created
		// here; reversing the calls would hit null fields.
		layoutCustomerDataSection();
		addCustomerInfo();
	}

	// TODO Organizar a lógica de configuração dos layouts dessa classe. Por exemplo,
	// usar uma abordagem bottom-up, ou seguir a ordem em que os componentes são
	// adicionados,... Por agora, a ordem está desorganizada.
	private void layoutCustomerDataSection() {
		setBackground(new Color(255, 255, 255));
		setBorder(new CompoundBorder(new LineBorder(new Color(0, 0, 0), 1, true), new EmptyBorder(10, 10, 10, 10)));
		// Outer layout: title bar in NORTH, customer data grid in CENTER.
		setLayout(new BorderLayout());

		panelBarraDeTitulo = new JPanel();
		panelBarraDeTitulo
				.setBorder(new CompoundBorder(new LineBorder(new Color(0, 0, 0), 1, true), new EmptyBorder(10, 10, 10, 10)));
		panelBarraDeTitulo.setBackground(Color.LIGHT_GRAY);
		add(panelBarraDeTitulo, BorderLayout.NORTH);
		// Title bar regions: order number at WEST, name taking the remaining width in CENTER,
		// button at EAST, with a 5-pixel horizontal gap between them.
		panelBarraDeTitulo.setLayout(new BorderLayout(5, 0));

		// Placeholder texts like this one are replaced by addCustomerInfo right after
		// construction.
		lblOrderNumber = new JLabel("#000000");
		panelBarraDeTitulo.add(lblOrderNumber, BorderLayout.WEST);

		lblCustomerName = new JLabel("Nome do cliente");
		lblCustomerName.setFont(new Font("Tahoma", Font.BOLD, 11));
		panelBarraDeTitulo.add(lblCustomerName, BorderLayout.CENTER);

        // The DOWNLOAD_ICON constants set the download icon size, 20x20 pixels.
        btnDownloadReport = new JButton(ImageIconResizer.resize("/obnodor/images/download-icon.png",
                DOWNLOAD_ICON_WIDTH,
                DOWNLOAD_ICON_HEIGHT));

        btnDownloadReport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
                // actionPerformed cannot throw the checked JRException from report generation, so
                // it is rethrown unchecked from the listener.
                try {
                    jDViewCustomer.loadCustomerOrdersAndGenerateReport();
                } catch (JRException ex) {
                    throw new RuntimeException(ex);
                }
            }
		});

		panelBarraDeTitulo.add(btnDownloadReport, BorderLayout.EAST);

		panelDadosDoCliente = new JPanel();
		panelDadosDoCliente
				.setBorder(new CompoundBorder(new LineBorder(new Color(0, 0, 0), 1, true), new EmptyBorder(10, 10, 10, 10)));
		panelDadosDoCliente.setBackground(Color.WHITE);
		add(panelDadosDoCliente, BorderLayout.CENTER);
		GridBagLayout gbl_panelDadosDoCliente = new GridBagLayout();
		// Six used columns (0–5) hold the label/value pairs of row 0; the trailing zero-size
		// column and row with weight Double.MIN_VALUE take any extra width and height, keeping the
		// used cells packed at the top-left.
		gbl_panelDadosDoCliente.columnWidths = new int[]{58, 199, 38, 102, 27, 138, 0};
		gbl_panelDadosDoCliente.rowHeights = new int[]{0, 14, 0};
		gbl_panelDadosDoCliente.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panelDadosDoCliente.rowWeights = new double[]{0.0, 0.0, Double.MIN_VALUE};
		panelDadosDoCliente.setLayout(gbl_panelDadosDoCliente);

		lblEmail = new JLabel("E-mail:");
		GridBagConstraints gbc_lblEmail = new GridBagConstraints();
		gbc_lblEmail.anchor = GridBagConstraints.NORTHWEST;
		// Right and bottom insets of 5 separate neighbouring cells; the last column drops its
		// right inset and row 1 drops its bottom one.
		gbc_lblEmail.insets = new Insets(0, 0, 5, 5);
		gbc_lblEmail.gridx = 0;
		gbc_lblEmail.gridy = 0;
		panelDadosDoCliente.add(lblEmail, gbc_lblEmail);
		lblEmail.setFont(new Font("Tahoma", Font.BOLD, 11));

		lblValorDoEmail = new JLabel("cliente@email.com.br");
		GridBagConstraints gbc_lblValorDoEmail = new GridBagConstraints();
		gbc_lblValorDoEmail.anchor = GridBagConstraints.NORTHWEST;
		gbc_lblValorDoEmail.insets = new Insets(0, 0, 5, 5);
		gbc_lblValorDoEmail.gridx = 1;
		gbc_lblValorDoEmail.gridy = 0;
		panelDadosDoCliente.add(lblValorDoEmail, gbc_lblValorDoEmail);

		lblCake = new JLabel("Aniversário:");
		lblCake.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblCake = new GridBagConstraints();
		gbc_lblCake.insets = new Insets(0, 0, 5, 5);
		gbc_lblCake.gridx = 2;
		gbc_lblCake.gridy = 0;
		panelDadosDoCliente.add(lblCake, gbc_lblCake);

		lblBirthdayDate = new JLabel("00/00/0000");
		GridBagConstraints gbc_lblBirthdayDate = new GridBagConstraints();
		gbc_lblBirthdayDate.anchor = GridBagConstraints.WEST;
		gbc_lblBirthdayDate.insets = new Insets(0, 0, 5, 5);
		gbc_lblBirthdayDate.gridx = 3;
		gbc_lblBirthdayDate.gridy = 0;
		panelDadosDoCliente.add(lblBirthdayDate, gbc_lblBirthdayDate);

		lblPhone = new JLabel("Fone:");
		lblPhone.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblPhone = new GridBagConstraints();
		gbc_lblPhone.insets = new Insets(0, 0, 5, 5);
		gbc_lblPhone.gridx = 4;
		gbc_lblPhone.gridy = 0;
		panelDadosDoCliente.add(lblPhone, gbc_lblPhone);

		lblPhoneNumber = new JLabel("(00) 000000000");
		GridBagConstraints gbc_lblPhoneNumber = new GridBagConstraints();
		gbc_lblPhoneNumber.anchor = GridBagConstraints.WEST;
		gbc_lblPhoneNumber.insets = new Insets(0, 0, 5, 0);
		gbc_lblPhoneNumber.gridx = 5;
		gbc_lblPhoneNumber.gridy = 0;
		panelDadosDoCliente.add(lblPhoneNumber, gbc_lblPhoneNumber);

		lblObservacao = new JLabel("Obs.:");
		GridBagConstraints gbc_lblObservacao = new GridBagConstraints();
		gbc_lblObservacao.anchor = GridBagConstraints.NORTHWEST;
		gbc_lblObservacao.insets = new Insets(0, 0, 0, 5);
		gbc_lblObservacao.gridx = 0;
		gbc_lblObservacao.gridy = 1;
		panelDadosDoCliente.add(lblObservacao, gbc_lblObservacao);
		lblObservacao.setFont(new Font("Tahoma", Font.BOLD, 11));

		// A non-editable JTextArea with word wrap holds the note so long text breaks across lines
		// instead of staying on one line as a JLabel would.
		lblTextoDaObservacao = new JTextArea("Texto da observação");
		lblTextoDaObservacao.setFont(new Font("Tahoma", Font.PLAIN, 11));
		lblTextoDaObservacao.setEditable(false);
		lblTextoDaObservacao.setLineWrap(true);
		lblTextoDaObservacao.setWrapStyleWord(true);
		GridBagConstraints gbc_lblTextoDaObservacao = new GridBagConstraints();
		gbc_lblTextoDaObservacao.fill = GridBagConstraints.HORIZONTAL;
		// Spans columns 1 to 5 and fills horizontally, so the note uses the full width beside the
		// "Obs.:" label.
		gbc_lblTextoDaObservacao.gridwidth = 5;
		gbc_lblTextoDaObservacao.anchor = GridBagConstraints.NORTH;
		gbc_lblTextoDaObservacao.gridx = 1;
		gbc_lblTextoDaObservacao.gridy = 1;
		panelDadosDoCliente.add(lblTextoDaObservacao, gbc_lblTextoDaObservacao);
	}

	public CustomerInfo getCustomerInfo() {
		return this.customerInfo;
	}

	/**
	 * Copies CustomerInfo values into the components; for example order number 1234 shows as
	 * "#1234", and DDD 11 with phone 987654321 shows as "(11) 987654321".
	 */
	private void addCustomerInfo() {
		lblOrderNumber.setText(new StringBuilder("#").append(customerInfo.getOrderNumber()).toString());
		lblCustomerName.setText(customerInfo.getName());
		lblValorDoEmail.setText(customerInfo.getEmail());

		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");
		LocalDate birthday = customerInfo.getBirthday();
		// A null birthday shows "Não informado"; otherwise dd/MM/yyyy, so 2001-03-09 becomes
		// "09/03/2001".
		String formattedBirthday = (birthday != null) ? birthday.format(formatter) : "Não informado";
		lblBirthdayDate.setText(formattedBirthday);

		lblPhoneNumber.setText(new StringBuilder("(").append(customerInfo.getDdd()).append(") ")
				.append(customerInfo.getPhone()).toString());
		lblTextoDaObservacao.setText(customerInfo.getObservacao());
	}
    /**
     * Reports the state last set through the visibility setter, so callers can tell whether the
     * button is currently in its loading state.
     */
    public boolean isLoadingIconInDownloadReportButtonShowing() {
        return this.isLoadingIconInDownloadReportButtonShowing;
    }
    /**
     * Switches the button between a loading state (gif icon, disabled) and the normal state
     * (download icon resized to the DOWNLOAD_ICON size, enabled), then records the choice in the
     * flag.
     */
    public void setVisibilityOfLoadingIconInDownloadReportButton(boolean isVisible) {
        if (isVisible) {
            // The gif is loaded at its own size rather than through the resizer, and the absolute
            // path makes the class here serve only to locate the resource.
            btnDownloadReport.setIcon(new ImageIcon(JDViewCustomer.class.getResource("/obnodor/images/loading.gif")));
        } else {
            btnDownloadReport.setIcon(ImageIconResizer.resize("/obnodor/images/download-icon.png",
                    DOWNLOAD_ICON_WIDTH,
                    DOWNLOAD_ICON_HEIGHT));
        }
        // A disabled button fires no action events, so repeated clicks cannot start another report
        // until the caller restores the normal state.
        btnDownloadReport.setEnabled(!isVisible);
        // Updated together with the icon and enabled state so the getter always matches what the
        // button shows.
        this.isLoadingIconInDownloadReportButtonShowing = isVisible;
    }
}
