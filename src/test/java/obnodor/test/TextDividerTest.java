/*
 * Runs TextDivider on receipt-like text, using a newline as the break character and a 40-column
 * width. The first test only prints the line count and each line, and asserts nothing. The second
 * checks that a snippet removed mid-line keeps the following text and the trailing newline.
 */
package obnodor.test;

import obnodor.util.TextDivider;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextDividerTest {
	
	private static final String LINE_BREAK = "\n";
	
	private static final int COLUMNS = 40;
	
	/**
	 * Rows marked 40 fill the width exactly, so each ends at its 40th character and the newline
	 * after it is skipped.
	 */
	private static final String TEXT =
			"          Pedido Delivery App\n" +
			"\n" +
			"Estabelecimento: Restaurante Modelo\n" +
			"Pedido: 2279 Data: 06/05/19 08:27\n" +
			"\n" +
			"Nome: Abc teste \n" +
			"CPF: \n" +
			"Telefone: (21) 912345678\n" +
			"\n" +
			"Forma de entrega: Delivery\n" +
			"Endereco: rua Exemplo , 100\n" +
			"Bairro: Centro\n" +
			"Comp: 33\n" +
			"Cidade: Garca\n" +
			"CEP: 17400000\n" +
			"Ponto de referencia: \n" +
			"\n" +
			"Itens do Pedido\n" +
			"Qtd  Item                       Total   \n" + // 40
			"3    Penne romanesca (1 Kg)    R$ 150,00\n" + // 40
			"\n" +
			"4    Lasanha bolonhesa mista   R$ 200,00\n" +
			"     gratinada (1 Kg)                   \n" + // 40
			"\n" +
			"       Subtotal:               R$ 350,00\n" + // 40
			"       +Taxa entrega:            R$ 0,00\n" + // 40
			"       Total:                  R$ 350,00\n" + // 40
			"\n" +
			"Observacoes do pedido: \n" +
			"\n" +
			"Forma de pagamento:  master\n" +
			"\n" +
			"\n" +
			"         _____________________\n" +
			"               Abc teste \n" + // 25
			"\n" +
			"\n" +
			"\n" +
			"\n" +
			"\n" +
			"\n" +
			"\n" +
			".\n";

	
	@Test
	public void test() {
		TextDivider divider = new TextDivider(TEXT, LINE_BREAK.charAt(0), COLUMNS, new ArrayList<>());
		List<String> lines = divider.getLines();
		
		System.out.println("Nº de linhas: " + lines.size());
		for (String line : lines) {
			System.out.println(line.replaceAll("\n", "\\<\\\\n\\>"));
		}
	}

	@Test
	public void textAfterAnIgnoredSnippetIsKept() {
		// The snippet list is copied into an ArrayList because the constructor trims entries in
		// place and List.of is immutable.
		List<String> lines = new TextDivider("Pedido<b>: 2279\n", LINE_BREAK.charAt(0), COLUMNS, new ArrayList<>(List.of("<b>"))).getLines();
		assertEquals(List.of("Pedido: 2279\n"), lines);
	}

}
