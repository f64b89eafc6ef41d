/*
 * Renders each CustomerAddress in a JList as a bordered white card: a grey title bar holding the
 * address title, above a three-row grid of bold captions paired with the address fields. Every
 * call builds a fresh set of components instead of reusing one. Before returning, it passes the
 * new card to the ResizableComponents given at construction. The list, index, selection and focus
 * arguments are never read, so selected and unselected rows look the same.
 */
package obnodor.gui;

import obnodor.ResizableComponents;
import obnodor.models.CustomerAddress;

import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class PanelIndividualCustomerAddress implements ListCellRenderer<CustomerAddress>{

	/**
	 * Helper that each rendered card is handed to; supplied once by the caller and kept for all
	 * renders.
	 */
	private final ResizableComponents resizableComponents;
	
	public PanelIndividualCustomerAddress(ResizableComponents resizableComponents) {
		this.resizableComponents = resizableComponents;
	}
	
	/**
	 * value must be non-null: getTitle is the first call on it, and a null value throws
	 * NullPointerException there. JList calls this whenever a row is painted or measured, so a new
	 * card is built each time.
	 */
	@Override
	public Component getListCellRendererComponent(JList<? extends CustomerAddress> list, CustomerAddress value, int index,
			boolean isSelected, boolean cellHasFocus) {
		
		JPanel panelEnderecoIndividual = new JPanel();
		// The rounded one-pixel line plus 3-pixel padding frames the whole card; the title bar and
		// details panel each add their own line border inside it.
		panelEnderecoIndividual.setBorder(new CompoundBorder(new LineBorder(new Color(0, 0, 0), 1, true), new EmptyBorder(3,3,3,3)));
		panelEnderecoIndividual.setBackground(Color.WHITE);
				
		panelEnderecoIndividual.setLayout(new BoxLayout(panelEnderecoIndividual, BoxLayout.Y_AXIS));
				
		JPanel panelTituloEndereco = new JPanel();
		panelTituloEndereco.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
		// The cast holds because a new JPanel starts with a FlowLayout; left alignment puts the
		// title at the bar's left edge.
		FlowLayout fl_panelTituloEndereco = (FlowLayout) panelTituloEndereco.getLayout();
		fl_panelTituloEndereco.setAlignment(FlowLayout.LEFT);
		panelTituloEndereco.setBackground(new Color(220, 220, 220));
		panelEnderecoIndividual.add(panelTituloEndereco);
						
		JLabel lblCasa = new JLabel(value.getTitle());
		panelTituloEndereco.add(lblCasa);
				
		JPanel panelDadosDoEndereco = new JPanel();
		panelDadosDoEndereco.setBorder(new CompoundBorder(new LineBorder(new Color(0, 0, 0), 1, true), new EmptyBorder(10, 10, 10, 10)));
		panelDadosDoEndereco.setBackground(Color.WHITE);
		panelEnderecoIndividual.add(panelDadosDoEndereco);
		GridBagLayout gbl_panelDadosDoEndereco = new GridBagLayout();
		// Minimum widths in pixels: the six content columns take at least 83+132+68+207+65+134 =
		// 689 pixels. All their weights are zero, so any spare width goes to the empty seventh
		// column, whose Double.MIN_VALUE weight is the only nonzero one, keeping the grid packed
		// to the left.
		gbl_panelDadosDoEndereco.columnWidths = new int[]{83, 132, 68, 207, 65, 134, 0};
		// The third row is at least 20 pixels tall; the empty fourth row, weighted
		// Double.MIN_VALUE, takes any spare height in the same way.
		gbl_panelDadosDoEndereco.rowHeights = new int[]{0, 0, 20, 0};
		gbl_panelDadosDoEndereco.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panelDadosDoEndereco.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		panelDadosDoEndereco.setLayout(gbl_panelDadosDoEndereco);
								
		JLabel lblEndereco = new JLabel("Endereço:");
		lblEndereco.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblEndereco = new GridBagConstraints();
		gbc_lblEndereco.anchor = GridBagConstraints.WEST;
		// Insets leave 5 pixels below every cell except in the last row and 5 to the right of
		// every cell except in column 5, so gaps fall only between cells.
		gbc_lblEndereco.insets = new Insets(0, 0, 5, 5);
		gbc_lblEndereco.gridx = 0;
		gbc_lblEndereco.gridy = 0;
		panelDadosDoEndereco.add(lblEndereco, gbc_lblEndereco);
				
		JLabel lblNomeDaRua = new JLabel(value.getStreet());
		GridBagConstraints gbc_lblNomeDaRua = new GridBagConstraints();
		gbc_lblNomeDaRua.anchor = GridBagConstraints.WEST;
		// The street spans columns 1 to 3, above the complement, Bairro caption and district of
		// the next row, leaving columns 4 and 5 for the number.
		gbc_lblNomeDaRua.gridwidth = 3;
		gbc_lblNomeDaRua.insets = new Insets(0, 0, 5, 5);
		gbc_lblNomeDaRua.gridx = 1;
		gbc_lblNomeDaRua.gridy = 0;
		panelDadosDoEndereco.add(lblNomeDaRua, gbc_lblNomeDaRua);
						
		JLabel lblNumero = new JLabel("Número:");
		lblNumero.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblNumero = new GridBagConstraints();
		gbc_lblNumero.anchor = GridBagConstraints.WEST;
		gbc_lblNumero.insets = new Insets(0, 0, 5, 5);
		gbc_lblNumero.gridx = 4;
		gbc_lblNumero.gridy = 0;
		panelDadosDoEndereco.add(lblNumero, gbc_lblNumero);
				
		JLabel lblValorDoNumero = new JLabel(value.getNumber());
		GridBagConstraints gbc_lblValorDoNumero = new GridBagConstraints();
		gbc_lblValorDoNumero.anchor = GridBagConstraints.WEST;
		gbc_lblValorDoNumero.insets = new Insets(0, 0, 5, 0);
		gbc_lblValorDoNumero.gridx = 5;
		gbc_lblValorDoNumero.gridy = 0;
		panelDadosDoEndereco.add(lblValorDoNumero, gbc_lblValorDoNumero);
								
		JLabel lblComplemento = new JLabel("Complemento:");
		lblComplemento.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblComplemento = new GridBagConstraints();
		gbc_lblComplemento.anchor = GridBagConstraints.WEST;
		gbc_lblComplemento.insets = new Insets(0, 0, 5, 5);
		gbc_lblComplemento.gridx = 0;
		gbc_lblComplemento.gridy = 1;
		panelDadosDoEndereco.add(lblComplemento, gbc_lblComplemento);
				
		JLabel lblTextoDoComplemento = new JLabel(value.getComplement());
		GridBagConstraints gbc_lblTextoDoComplemento = new GridBagConstraints();
		gbc_lblTextoDoComplemento.anchor = GridBagConstraints.WEST;
		gbc_lblTextoDoComplemento.insets = new Insets(0, 0, 5, 5);
		gbc_lblTextoDoComplemento.gridx = 1;
		gbc_lblTextoDoComplemento.gridy = 1;
		panelDadosDoEndereco.add(lblTextoDoComplemento, gbc_lblTextoDoComplemento);
								
		JLabel lblBairro = new JLabel("Bairro:");
		lblBairro.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblBairro = new GridBagConstraints();
		gbc_lblBairro.anchor = GridBagConstraints.WEST;
		gbc_lblBairro.insets = new Insets(0, 0, 5, 5);
		gbc_lblBairro.gridx = 2;
		gbc_lblBairro.gridy = 1;
		panelDadosDoEndereco.add(lblBairro, gbc_lblBairro);
						
		JLabel lblNomeDoBairro = new JLabel(value.getBairro());
		GridBagConstraints gbc_lblNomeDoBairro = new GridBagConstraints();
		gbc_lblNomeDoBairro.anchor = GridBagConstraints.WEST;
		gbc_lblNomeDoBairro.insets = new Insets(0, 0, 5, 5);
		gbc_lblNomeDoBairro.gridx = 3;
		gbc_lblNomeDoBairro.gridy = 1;
		panelDadosDoEndereco.add(lblNomeDoBairro, gbc_lblNomeDoBairro);
								
		JLabel lblCidade = new JLabel("Cidade:");
		lblCidade.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblCidade = new GridBagConstraints();
		gbc_lblCidade.anchor = GridBagConstraints.WEST;
		gbc_lblCidade.insets = new Insets(0, 0, 5, 5);
		gbc_lblCidade.gridx = 4;
		gbc_lblCidade.gridy = 1;
		panelDadosDoEndereco.add(lblCidade, gbc_lblCidade);
						
		JLabel lblNomeDaCidade = new JLabel(value.getCity());
		GridBagConstraints gbc_lblNomeDaCidade = new GridBagConstraints();
		gbc_lblNomeDaCidade.anchor = GridBagConstraints.WEST;
		gbc_lblNomeDaCidade.insets = new Insets(0, 0, 5, 0);
		gbc_lblNomeDaCidade.gridx = 5;
		gbc_lblNomeDaCidade.gridy = 1;
		panelDadosDoEndereco.add(lblNomeDaCidade, gbc_lblNomeDaCidade);
								
		JLabel lblCep = new JLabel("CEP:");
		lblCep.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblCep = new GridBagConstraints();
		gbc_lblCep.anchor = GridBagConstraints.WEST;
		gbc_lblCep.insets = new Insets(0, 0, 0, 5);
		gbc_lblCep.gridx = 0;
		gbc_lblCep.gridy = 2;
		panelDadosDoEndereco.add(lblCep, gbc_lblCep);
				
		JLabel lblNumeroDoCep = new JLabel(value.getCep());
		GridBagConstraints gbc_lblNumeroDoCep = new GridBagConstraints();
		gbc_lblNumeroDoCep.anchor = GridBagConstraints.WEST;
		gbc_lblNumeroDoCep.insets = new Insets(0, 0, 0, 5);
		gbc_lblNumeroDoCep.gridx = 1;
		gbc_lblNumeroDoCep.gridy = 2;
		panelDadosDoEndereco.add(lblNumeroDoCep, gbc_lblNumeroDoCep);
								
		JLabel lblPontoRef = new JLabel("Ponto ref.:");
		lblPontoRef.setFont(new Font("Tahoma", Font.BOLD, 11));
		GridBagConstraints gbc_lblPontoRef = new GridBagConstraints();
		gbc_lblPontoRef.anchor = GridBagConstraints.WEST;
		gbc_lblPontoRef.insets = new Insets(0, 0, 0, 5);
		gbc_lblPontoRef.gridx = 2;
		gbc_lblPontoRef.gridy = 2;
		panelDadosDoEndereco.add(lblPontoRef, gbc_lblPontoRef);
						
		JLabel lblPertoDeTalLugar = new JLabel(value.getReferencePoint());
		GridBagConstraints gbc_lblPertoDeTalLugar = new GridBagConstraints();
		gbc_lblPertoDeTalLugar.anchor = GridBagConstraints.WEST;
		// Spans columns 3 to 5 and sets no insets, since it is the last cell in both its row and
		// the grid's rightmost column.
		gbc_lblPertoDeTalLugar.gridwidth = 3;
		gbc_lblPertoDeTalLugar.gridx = 3;
		gbc_lblPertoDeTalLugar.gridy = 2;
		panelDadosDoEndereco.add(lblPertoDeTalLugar, gbc_lblPertoDeTalLugar);
		
		// Runs on every render, so the helper receives a new card each time a row is drawn.
		this.resizableComponents.addAllToResizableComponents(panelEnderecoIndividual);
		
		return panelEnderecoIndividual;
	}

}
