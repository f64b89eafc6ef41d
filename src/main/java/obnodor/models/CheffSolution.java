/*
 * Builds an XML order package from an Order and saves it as <id>_INC.xml or <id>_CAN.xml in the
 * Send folder under a base path read from printer.ini. writeXmlFile drives the build. It first
 * writes the header: status, order data, discount, customer and address. It then writes one
 * PRODUTO per unit from promotions, items, pizzas, combos and order additionals, and finally a
 * single payment PARCELA. While writing, the product, modifier and discount writers fold prices
 * into the shared field calculatedTotalPrice, and sumOfQuantityTimesPrice collects the part prices
 * of one promotion product or pizza before they are folded in. Once every writer has run, the
 * running total must equal the order total minus the delivery tax, or no file is saved.
 */
package obnodor.models;

import obnodor.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CheffSolution {
	/**
	 * Both formatters are static fields used with the JVM default time zone; this one writes
	 * INICIOPREPARODATA and DATAENTREGA.
	 */
	private static final DateFormat DATE_FORMAT_YYYY_MM_DD = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static final DateFormat HOUR_FORMAT_HH_MM = new SimpleDateFormat(
			"HH:mm");
	private static final double MINIMUM_PRICE = 0.01d;
	/**
	 * Resolved once when the object is built, so a later change to printer.ini does not affect
	 * this instance; writeXmlFile writes under this path, while fileExists reads printer.ini again
	 * on each call.
	 */
	public String defaultPath = getPath();

	private final Order order;

	/**
	 * Target of the balance check at the end of writeXmlFile: the order total minus the delivery
	 * tax, rounded, recomputed at the start of every write.
	 */
	private double totalPriceMinusDeliveryTaxAndTotalDiscount;
	/**
	 * Running total of everything written: product and modifier prices are added and the order
	 * discount is subtracted; reset to 0 at the start of each write and compared exactly against
	 * the target.
	 */
	private double calculatedTotalPrice;
	private double totalDiscount;
	private int minimumPriceCount = 0;
	/**
	 * Accumulator for the part prices of one promotion product unit or one pizza unit; reset
	 * before its parts are written and folded into calculatedTotalPrice once they are done.
	 */
	private double sumOfQuantityTimesPrice;

	public CheffSolution(Order order) {
		super();
		this.order = order;

	}

	/**
	 * Starts from the user's home folder plus /DELIVERY, then scans printer.ini in the working
	 * directory for lines containing pocket_cheff_path=. On such a line the text after the
	 * 18-character key replaces the path when it is non-empty and the line does not start with #,
	 * and later matching lines override earlier ones. For example, pocket_cheff_path=D:/PDV yields
	 * D:/PDV. A missing file or any read error keeps the default.
	 */
	public static String getPath() {
		String defaultPath = System.getProperty("user.home") + "/DELIVERY";
		try {
			File configFile = new File("printer.ini");
			if (configFile.exists()) {
				FileInputStream fstream = new FileInputStream(configFile);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						fstream));
				String linha = null;
				while ((linha = br.readLine()) != null) {
					int idx = linha.indexOf("pocket_cheff_path=");
					if (idx >= 0) {
						if (!linha.startsWith("#")) { // nao comentado
							if (!linha.substring(idx + 18, linha.length())
									.isEmpty()) {
								defaultPath = linha.substring(idx + 18,
										linha.length());
							}
						}
					}
				}
				br.close();
			}
		} catch (Exception e) {

		}

		return defaultPath;
	}

	/**
	 * Checks only for the insert file (_INC.xml), in Send/DataSucesso, Send/DataErro and Send
	 * under a freshly read base path; a hit in any one of them returns true, and cancel files are
	 * never looked at.
	 */
	public static boolean fileExists(String orderId) {
		String path = getPath();

		if (new File(path + "/Send/" + "DataSucesso/" + orderId + "_INC.xml")
				.exists()) {
			return true;
		} else if (new File(path + "/Send/" + "DataErro/" + orderId + "_INC.xml")
				.exists()) {
			return true;
		} else if (new File(path + "/Send/" + orderId + "_INC.xml").exists()) {
			return true;
		}

		return false;
	}

	/**
	 * Writes the package with STATUS INC to <id>_INC.xml.
	 */
	public void insertNewOrder() {
		writeXmlFile("INC");
	}

	/**
	 * Writes the same package with STATUS CAN to a separate <id>_CAN.xml, so an insert file
	 * already written for the order stays in place.
	 */
	public void cancelOrder() {
		writeXmlFile("CAN");
	}

	private void writeXmlFile(String statusExt) {
		try {
			// Target and running total are both reset here, so a second call on the same instance,
			// such as a cancel after an insert, balances from zero again.
			totalPriceMinusDeliveryTaxAndTotalDiscount = Util.roundDecimal(order
					.getTotal() - order.getTax());
			totalDiscount = Util.roundDecimal(order.getTotalDiscount());

			calculatedTotalPrice = 0d;

			DocumentBuilderFactory docFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.newDocument();

			Element pacote = doc.createElement("PACOTE");
			doc.appendChild(pacote);

			Element cabecalho = doc.createElement("CABECALHO");

			pacote.appendChild(cabecalho);

			Element status = doc.createElement("STATUS");
			status.appendChild(doc.createTextNode(statusExt));
			cabecalho.appendChild(status);

			Element pedido = doc.createElement("PEDIDO");
			cabecalho.appendChild(pedido);

			writePedidoElements(doc, pedido);

			Element descontoDoPedido = doc.createElement("DESCONTO");
			cabecalho.appendChild(descontoDoPedido);

			// The discount is written before any product, so it is subtracted first: with a
			// discount of 5 the total goes to -5, products worth 30 bring it to 25, and that
			// balances an order total of 35 with a tax of 10.
			writeDescontoElements(doc, descontoDoPedido,
					Util.roundDecimal(order.getTotalDiscount()));

			Element cliente = doc.createElement("CLIENTE");
			cabecalho.appendChild(cliente);

			writeClienteElements(doc, cliente);

			Element enderecoentrega = doc.createElement("ENDERECOENTREGA");
			cliente.appendChild(enderecoentrega);

			writeEnderecoentregaElements(doc, enderecoentrega);

			// Adds a second CPF_NF to CLIENTE, after ENDERECOENTREGA, holding the trimmed CPF
			// without dots and dashes (123.456.789-01 becomes 12345678901); the first CPF_NF, from
			// writeClienteElements, holds the CPF-in-note as given, and this one stays empty when
			// the CPF is blank.
			Element cpfNf = doc.createElement("CPF_NF");
			if (isNonNullAndNonEmptyAfterTrim(order.getCpf())) {
				cpfNf.appendChild(doc.createTextNode(order.getCpf().trim()
						.replaceAll("\\.", "").replace("-", "")));
			}
			cliente.appendChild(cpfNf);

			Element produtos = doc.createElement("PRODUTOS");
			pacote.appendChild(produtos);

			// The call order sets the order of PRODUTO elements in the file, and each writer adds
			// its prices to calculatedTotalPrice as it goes.
			integrarPromocoes(doc, produtos);
			integrarItens(doc, produtos);
			integrarPizzas(doc, produtos);
			integrarCombos(doc, produtos);
			integrarExtrasDoPedido(doc, produtos);

			Element parcelas = doc.createElement("PARCELAS");

			pacote.appendChild(parcelas);

			Element parcela = doc.createElement("PARCELA");
			parcelas.appendChild(parcela);

			// The payment name is mapped to an id through pagamentos.ini; a null result becomes
			// the default id inside writeParcelaElements.
			writeParcelaElements(doc, parcela,
					getPaymentMethod(order.getPaymentMethod()));

			// Exact comparison relies on every addition to both sides passing through
			// Util.roundDecimal; a mismatch throws, the catch below logs it, and no file is
			// written for that order.
			if (Double.compare(calculatedTotalPrice,
					totalPriceMinusDeliveryTaxAndTotalDiscount) != 0) {
				throw new IllegalStateException(
						"Preço calculado não bate com o preço estipulado: "
								+ calculatedTotalPrice + " (calculado) vs. "
								+ totalPriceMinusDeliveryTaxAndTotalDiscount);
			}

			// criar um XML para imprimir no cheffsolutions
			File dir = new File(defaultPath + "/Send");
			// mkdirs also creates missing parent folders, so a base path that does not exist yet
			// still works.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			String fileName = order.getId() + "_" + statusExt + ".xml";

			File file = new File(dir + "/" + fileName);

			TransformerFactory transformerFactory = TransformerFactory
					.newInstance();
			Transformer transformer = transformerFactory.newTransformer();

			doc.setXmlVersion("1.0");
			doc.setXmlStandalone(true);

			// Output is encoded as ISO-8859-1 and declared as standalone XML 1.0.
			transformer.setOutputProperty(OutputKeys.ENCODING, "iso-8859-1");

			DOMSource source = new DOMSource(doc);
			StreamResult result = new StreamResult(file);

			transformer.transform(source, result);

		} catch (Exception e) {
			// Every failure ends here, including the balance mismatch and a null ref thrown from
			// writeProdutoElements; it is logged and not rethrown, so callers of insertNewOrder
			// and cancelOrder get no signal.
			Util.logger(this.getClass(), Thread.currentThread(), e);
		}
	}

	/**
	 * Expands each promotion into one PRODUTO per option, for every unit of the promotion and
	 * every unit of each product. A promotion of quantity 2 holding one product of quantity 3 with
	 * 2 options gives 12 PRODUTO elements. Promotions without products are skipped.
	 */
	private void integrarPromocoes(Document doc, Element produtos) {
		if (!order.hasAtLeastOnePromotion())
			return;
		else {
			for (Promotion promotion : order.getPromotions()) {
				if (!promotion.hasAtLeastOneProduct())
					continue;
				else {
					// Reshapes the promotion before it is read, so it must run before getProducts
					// below.
					promotion.adjustStructureForCheffSolutionsIntegration();

					for (int promotionQuantity = 1; promotionQuantity <= promotion
							.getQuantity(); promotionQuantity++) {
						for (Product product : promotion.getProducts()) {
							for (int productQuantity = 1; productQuantity <= product
									.getQuantity(); productQuantity++) {
								// One code per product unit, shared by all its options as PARTE,
								// so that the parts of one split product carry the same value.
								String optionGuid = Util.generateGuidCode();
								sumOfQuantityTimesPrice = 0d;

								List<Option> options = product
										.getOptions();

								for (int optionCount = 1; optionCount <= options
										.size(); optionCount++) {
									Option option = options
											.get(optionCount - 1);
									Element produtoElement = doc
											.createElement("PRODUTO");
									produtos.appendChild(produtoElement);

									// Fixed-price promotions use the option's fixed-price
									// subtotal, and their complements are then written at price 0;
									// otherwise the option subtotal is used, or 0 when the option
									// has none.
									Double saborPrice;
									if (option.getProduct().getPromotion()
											.isFixedPrice()) {
										saborPrice = option
												.getFixedPriceSubtotal();
									} else {
										saborPrice = option.hasSubtotal() ? option
												.getSubtotal().doubleValue() : 0d;
									}
									writeProdutoElements(doc, produtoElement,
											option.getRef(), saborPrice, 1d);
									writeDescontoElementsAndRecalculateTotalDiscount(
											doc, produtoElement, saborPrice);

									if (product.isPizza()) {
										writePizzaParteAndPartesTags(doc,
												produtoElement, optionGuid,
												product.getOptions()
														.size());
									}
									// Promotion notes go only into the first option's
									// MODIFICADORES, so they appear once per product unit.
									writeComplementCategoriesForProduct(
											doc,
											produtoElement,
											option.getComplementCategories(),
											optionCount == 1 ? promotion
													.getNotes() : null);
								}
								// Option prices are added in full, not averaged as in
								// integrarPizzas; complement prices were already added inside
								// writeModificador.
								calculatedTotalPrice = Util.roundDecimal(calculatedTotalPrice
										+ sumOfQuantityTimesPrice);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Writes one PRODUTO per unit of each item, each with QTDE 1 and the unit price. An item of
	 * quantity 2 at 10 with one complement of quantity 3 at 1.5 gives two PRODUTO elements with
	 * three MODIFICADOR each, and adds 2 × (10 + 3 × 1.5) = 29 to the total.
	 */
	private void integrarItens(Document doc, Element produtos) {
		if (!order.hasAtLeastOneItem())
			return;
		else {
			for (ItemOrder itemOrderEntry : order.getItemOrder()) {
				for (int quantityIndex = 1; quantityIndex <= itemOrderEntry
						.getQuantity(); quantityIndex++) {
					Element produto = doc.createElement("PRODUTO");
					produtos.appendChild(produto);

					writeProdutoElementsFromItemOrder(doc, produto,
							itemOrderEntry);

					Element desconto = doc.createElement("DESCONTO");
					produto.appendChild(desconto);

					Double itemValue = itemOrderEntry.getPrice() * 1;

					writeDescontoElementsAndRecalculateTotalDiscount(doc,
							produto, itemValue);

					Element modificadores = doc.createElement("MODIFICADORES");
					produto.appendChild(modificadores);

					for (ItemOrderComplementCategory compCategory : itemOrderEntry
							.getComplementCategories()) {
						for (ItemOrderComplement complement : compCategory
								.getComplements()) {
							// A complement of quantity n becomes n MODIFICADOR elements of
							// quantity 1, each adding its unit price once.
							for (int index = 1; index <= complement
									.getQuantity(); index++) {
								Element modificador = doc
										.createElement("MODIFICADOR");
								modificadores.appendChild(modificador);
								writeModificadorFromItemOrderComplement(doc,
										modificador, complement);
							}
						}
					}
					// The item note comes last, as a MAN modifier that adds no price.
					writeModificadorForNoteIfNotNullOrEmpty(doc, modificadores,
							itemOrderEntry.getNotes());
				}
			}
		}
	}

	/**
	 * Each pizza unit becomes one PRODUTO per flavor, all sharing one PARTE code, with the flavor
	 * count in PARTES. Pizzas without any size are skipped, and the pizza is reshaped before its
	 * flavors are read.
	 */
	private void integrarPizzas(Document doc, Element produtos) {
		if (!order.hasAtLeastOnePizza())
			return;
		else {
			for (PizzaOrder pizzaOrder : order.getPizzaOrders()) {
				if (!pizzaOrder.hasAtLeastOneTamanho())
					continue;
				else {
					pizzaOrder.adjustStructureForCheffSolutionsIntegration();

					for (int pizzaQuantityIndex = 1; pizzaQuantityIndex <= pizzaOrder
							.getQuantity(); pizzaQuantityIndex++) {
						sumOfQuantityTimesPrice = 0d;
						String saborGuid = Util.generateGuidCode();

						PizzaSaborOrder[] sabores = pizzaOrder
								.getPizzaSaborOrders();
						for (int saborCount = 1; saborCount <= sabores.length; saborCount++) {
							PizzaSaborOrder sabor = sabores[saborCount - 1];
							Element produto = doc.createElement("PRODUTO");
							produtos.appendChild(produto);

							writeProdutoElements(doc, produto,
									sabor.getRefSaborTamanho(),
									sabor.getPrice(), 1d);

							Double saborValue = sabor.getPrice();

							writeDescontoElementsAndRecalculateTotalDiscount(
									doc, produto, saborValue);

							writePizzaParteAndPartesTags(doc, produto,
									saborGuid, pizzaOrder.getPizzaSaborOrders().length);

							// pegar complemento do sabor

							Element modificadores = doc
									.createElement("MODIFICADORES");
							produto.appendChild(modificadores);

							// Flavor complements are copied into ItemOrderComplement so the item
							// modifier writer can be reused; each unit of quantity becomes its own
							// MODIFICADOR of quantity 1 at the full unit price.
							for (PizzaSaborOrderComplementCategory psocc : sabor
									.getPizzaSaborOrderComplementCategories()) {
								for (PizzaSaborOrderComplement complement : psocc
										.getPizzaSaborOrderComplements()) {
									for (int i = 1; i <= complement
											.getQuantity(); i++) {
										Element modificador = doc
												.createElement("MODIFICADOR");
										modificadores.appendChild(modificador);
										ItemOrderComplement ioc = new ItemOrderComplement();
										ioc.setPriceUn(complement.getPriceUn());
										ioc.setQuantity(complement
												.getQuantity());
										ioc.setRef(complement.getRef());
										ioc.setTitle(complement.getTitle());
										ioc.setTotal(complement.getTotal());
										writeModificadorFromItemOrderComplement(
												doc, modificador, ioc);
									}
								}
							}

							// The pizza note is attached only to the first flavor.
							if (saborCount == 1) {
								writeModificadorForNoteIfNotNullOrEmpty(doc,
										modificadores, pizzaOrder.getNotes());
							}
						}
						// The pizza is charged the average of its flavor prices: halves at 40 and
						// 50 sum to 90, divided by 2 adds 45. Keeping the divisor at 1 when there
						// are no flavors turns the empty sum into 0 rather than a 0/0 NaN that
						// would fail the balance check.
						int divisor = sabores.length > 0 ? sabores.length : 1;

						calculatedTotalPrice = Util.roundDecimal(calculatedTotalPrice
								+ sumOfQuantityTimesPrice / divisor);
					}
				}
			}
		}
	}

	/**
	 * Each combo unit is written as one item-style PRODUTO at the combo's unit total, with an
	 * empty MODIFICADORES, and the combo's contents are not listed.
	 */
	private void integrarCombos(Document doc, Element produtos) {
		if (order.getComboOrders().length > 0) {
			for (ComboOrder comboOrder : order.getComboOrders()) {
				for (int quantityIndex = 1; quantityIndex <= comboOrder
						.getQuantity(); quantityIndex++) {

					ItemOrder itemOrder = new ItemOrder();
					// The quantity only needs to be non-null, because
					// writeProdutoElementsFromItemOrder always writes QTDE 1 when it is set.
					itemOrder.setQuantity(comboOrder.getQuantity());
					itemOrder.setPrice(comboOrder.getTotalUn());
					itemOrder.setVariacaoRef(comboOrder.getRef());

					Element produto = doc.createElement("PRODUTO");
					produtos.appendChild(produto);

					writeProdutoElementsFromItemOrder(doc, produto, itemOrder);

					Double price = comboOrder.getTotalUn();

					writeDescontoElementsAndRecalculateTotalDiscount(doc,
							produto, price);

					Element modificadores = doc.createElement("MODIFICADORES");
					produto.appendChild(modificadores);

				}
			}
		}
	}

	private void integrarExtrasDoPedido(Document doc, Element produtos) {
		// Null or empty category arrays and additional arrays are skipped; each unit's price
		// reaches the total through writeProdutoElementsFromItemOrder.
		if (order.getOrderAdditionalCategories() != null
				&& order.getOrderAdditionalCategories().length > 0) {
			for (OrderAdditionalCategory orderAdditionalCategory : order
					.getOrderAdditionalCategories()) {
				if (orderAdditionalCategory.getOrderAdditionals() != null
						&& orderAdditionalCategory.getOrderAdditionals().length > 0) {
					for (OrderAdditional orderAdditional : orderAdditionalCategory
							.getOrderAdditionals()) {

						// One PRODUTO is written per unit of the additional, as for items. QTDE is
						// always "1" and the unit price is added to the total once per unit.
						ItemOrder itemOrder = new ItemOrder();
						// For text-input categories the quantity is forced to 1, so they are
						// written once.
						if (orderAdditionalCategory.getTextInput()) {
							itemOrder.setQuantity(1);
						} else {
							itemOrder.setQuantity(orderAdditional.getQuantity());
						}
						itemOrder.setPrice(orderAdditional.getPriceUn());
						itemOrder.setVariacaoRef(orderAdditional.getRef());

						for (int quantityIndex = 1; quantityIndex <= itemOrder
								.getQuantity(); quantityIndex++) {
							Element produto = doc.createElement("PRODUTO");
							produtos.appendChild(produto);

							writeProdutoElementsFromItemOrder(doc, produto,
									itemOrder);

							Element modificadores = doc
									.createElement("MODIFICADORES");
							produto.appendChild(modificadores);
						}
					}
				}
			}
		}
	}

	/**
	 * Only null and empty notes are skipped, so a note made only of spaces is still written.
	 */
	private void writeModificadorForNoteIfNotNullOrEmpty(Document doc,
			Element modificadores, String note) {
		if (note != null && !note.isEmpty()) {
			Element modificador = doc.createElement("MODIFICADOR");
			modificadores.appendChild(modificador);

			writeModificadorContentForNote(doc, modificador, note);
		}
	}

	/**
	 * PARTE carries the code shared by all parts of one unit and PARTES their count; with 2
	 * flavors, both PRODUTO elements get the same PARTE and PARTES 2.
	 */
	private void writePizzaParteAndPartesTags(Document doc, Element produto,
			String guid, int numberOfParts) {
		Element parte = doc.createElement("PARTE");
		parte.appendChild(doc.createTextNode(guid));
		produto.appendChild(parte);

		Element partes = doc.createElement("PARTES");
		partes.appendChild(doc.createTextNode(String.valueOf(numberOfParts)));
		produto.appendChild(partes);
	}

	/**
	 * Builds the MODIFICADORES for one promotion option, with one MODIFICADOR per complement unit,
	 * then the note when it is non-null and non-empty.
	 */
	private void writeComplementCategoriesForProduct(Document doc,
			Element produto, List<ComplementCategory> complementCategories,
			String note) {
		Element modificadores = doc.createElement("MODIFICADORES");
		produto.appendChild(modificadores);
		for (ComplementCategory complementCategory : complementCategories) {
			for (Complement complement : complementCategory.getComplements()) {
				for (int quantidade = 1; quantidade <= complement.getQuantity(); quantidade++) {

					Element modificador = doc.createElement("MODIFICADOR");
					modificadores.appendChild(modificador);
					writeModificadorFromComplement(doc, modificador, complement);
				}

			}
		}
		if (note != null) {
			writeModificadorForNoteIfNotNullOrEmpty(doc, modificadores, note);
		}
	}

	private void processSingleComplement(Document doc, Element produto,
			Complement complement) {
		Element modificadores = doc.createElement("MODIFICADORES");
		produto.appendChild(modificadores);

		Element modificador = doc.createElement("MODIFICADOR");
		modificadores.appendChild(modificador);
		writeModificadorFromComplement(doc, modificador, complement);
	}

	private void writeDescontoElementsAndRecalculateTotalDiscount(Document doc,
			Element produto, double value) {
	}

	private boolean canSaborPriceBeSubstractedFromTotalDiscount(double saborPrice) {
		if (this.totalDiscount >= saborPrice) {
			return true;
		} else
			return false;
	}

	/**
	 * Fills PEDIDO with client, order number, dates, money fields and notes, leaving an element
	 * empty when its source is null. An exception is logged and stops any further PEDIDO children,
	 * so elements after the failing one are missing from the file.
	 */
	private void writePedidoElements(Document doc, Element pedido) {
		try {

			Element codigocliente = doc.createElement("CODIGOCLIENTE");
			Element codigoclienteorigem = doc
					.createElement("CODIGOCLIENTEORIGEM");
			if (Integer.valueOf(order.getClientId()) != null) {
				codigocliente.appendChild(doc.createTextNode(String
						.valueOf(order.getClientId())));
				codigoclienteorigem.appendChild(doc.createTextNode(String
						.valueOf(order.getClientId())));
			}
			pedido.appendChild(codigocliente);
			pedido.appendChild(codigoclienteorigem);
			Element numeropedido = doc.createElement("NUMEROPEDIDO");
			numeropedido.appendChild(doc.createTextNode(String.valueOf(order
					.getId())));
			pedido.appendChild(numeropedido);
			Element fornecedor = doc.createElement("FORNECEDOR");
			fornecedor.appendChild(doc.createTextNode("Neemo"));
			pedido.appendChild(fornecedor);

			// built but not appended to PEDIDO
			Element nrsequenciaimpressao = doc
					.createElement("NRSEQUENCIAIMPRESSAO");
			nrsequenciaimpressao.appendChild(doc.createTextNode("01"));

			Element nfpaulista = doc.createElement("NF_PAULISTA");
			if (order.getCpfInNote() != null) {
				nfpaulista
						.appendChild(doc.createTextNode(order.getCpfInNote()));
			}
			pedido.appendChild(nfpaulista);
			Element datahr = doc.createElement("DATAHR");
			if (order.getDate() != null) {
				datahr.appendChild(doc.createTextNode(Util.formatDateToString(
						order.getDate(), "dd/MM/yyyy HH:mm:ss")));
			}
			pedido.appendChild(datahr);
			Element troco = doc.createElement("TROCO");
			// TROCO is the rounded change value; the same value is added to the payment VALOR in
			// writeParcelaElements.
			if (order.getValorTroco() != null) {
				troco.appendChild(doc.createTextNode(String
						.valueOf(Util.roundDecimal(order.getValorTroco()))));
			}
			pedido.appendChild(troco);
			Element total = doc.createElement("TOTAL");
			total.appendChild(doc.createTextNode(String.valueOf(Util.roundDecimal(order
					.getTotal()))));
			pedido.appendChild(total);
			Element taxaentrega = doc.createElement("TAXAENTREGA");
			if (order.getTax() != null) {

				taxaentrega.appendChild(doc.createTextNode(String
						.valueOf(Util.roundDecimal(order.getTax()))));
			}
			pedido.appendChild(taxaentrega);
			Element observacao = doc.createElement("OBSERVACAO");
			// OBSERVACAO holds the composite text from getObservacaoPedido, but it is filled only
			// when the order has notes, and an empty notes string still counts as having them.
			if (order.getNotes() != null) {
				observacao.appendChild(doc
						.createTextNode(Util
								.tratar(getObservacaoPedido())));
			}
			pedido.appendChild(observacao);
			Element funcionario = doc.createElement("FUNCIONARIO");
			funcionario.appendChild(doc.createTextNode("NeemoConnect"));
			pedido.appendChild(funcionario);
			Element modalidadeentrega = doc
					.createElement("MODALIDADEENTREGA");
			// casos de pedido scheduled ou delivery que sejam preencher o
			// entregador
			if (order.isDelivery() || order.isScheduled()) {
				modalidadeentrega
						.appendChild(doc.createTextNode("ENTREGADOR"));
			}
			pedido.appendChild(modalidadeentrega);

			Element rota = doc.createElement("ROTA");
			rota.appendChild(doc.createTextNode(""));
			pedido.appendChild(rota);

			
			// Scheduled orders get their preparation start from the order date, as HH:mm and
			// yyyy-MM-dd.
			if (order.isScheduled()) {
				Element inicioPreparo = doc.createElement("INICIOPREPARO");
				inicioPreparo.appendChild(doc
						.createTextNode(HOUR_FORMAT_HH_MM.format(order.getDate()
								)));
				pedido.appendChild(inicioPreparo);
				
				Element inicioPreparoData = doc.createElement("INICIOPREPARODATA");
				inicioPreparoData.appendChild(doc
						.createTextNode(DATE_FORMAT_YYYY_MM_DD.format(order.getDate())));
				pedido.appendChild(inicioPreparoData);
			}

			// Ready day and order day are both taken in the system time zone. DATAENTREGA is
			// written for every scheduled order and for to-go orders ready on a different day than
			// they were placed, while HORAENTREGA is written for both kinds. A to-go order placed
			// at 23:50 and ready at 00:20 the next day gets both.
			if (order.isToGo() || order.isScheduled()) {
				LocalDate orderReadyLocalDate = LocalDate.from(order
						.getOrderReadyInstant().atZone(ZoneId.systemDefault()));
				LocalDate orderLocalDate = Instant
						.ofEpochMilli(order.getDate().getTime())
						.atZone(ZoneId.systemDefault()).toLocalDate();
				boolean willBeReadyInTheSameDay = orderReadyLocalDate
						.isEqual(orderLocalDate);
				// Converted through epoch seconds, so milliseconds are dropped; the formats used
				// show minutes at most.
				Date orderReadyDate = new Date(order.getOrderReadyInstant()
						.getEpochSecond() * 1000);
				if (order.isScheduled()
						|| (order.isToGo() && !willBeReadyInTheSameDay)) {
					Element dataEntrega = doc.createElement("DATAENTREGA");
					dataEntrega.appendChild(doc
							.createTextNode(DATE_FORMAT_YYYY_MM_DD
									.format(orderReadyDate)));
					pedido.appendChild(dataEntrega);
				}
				Element horaEntrega = doc.createElement("HORAENTREGA");
				horaEntrega.appendChild(doc.createTextNode(HOUR_FORMAT_HH_MM
						.format(orderReadyDate)));
				pedido.appendChild(horaEntrega);

			}
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
		}

	}

	/**
	 * Joins the parts with " - " in a fixed order. For phone 1199, id 7, no CPF, cash payment
	 * "Dinheiro" with change 50.5, order number 12 and notes "sem cebola", it yields "Telefone:
	 * 1199 - ID: 7 - Pagto: Dinheiro - Troco para: 50,5 - Pedido: 12 - Observação: sem cebola".
	 */
	private String getObservacaoPedido() {
		StringBuilder sb = new StringBuilder();
		// Telefone (se houver) - ID do pedido - CPF na nota (se houver) - o
		// conteudo do numero do pedido
		if (isNonNullAndNonEmptyAfterTrim(order.getPhone())) {
			sb.append("Telefone: ").append(order.getPhone()).append(" - ");
		}
		sb.append("ID: ").append(order.getId()).append(" - ");
		String cpf = getCpfInNoteOrCpf();
		if (cpf != null) {
			// A 14-character CPF is treated as masked and reduced to its digits by skipping
			// positions 3, 7 and 11, so 123.456.789-01 becomes 12345678901; any other length is
			// kept as it is.
			String cpfOnlyNumbers = (cpf.length() == 14 ? new StringBuilder(
					cpf.substring(0, 3)).append(cpf.substring(4, 7))
					.append(cpf.substring(8, 11)).append(cpf.substring(12, 14))
					.toString() : cpf);
			sb.append("CPF: ").append(cpfOnlyNumbers).append(" - ");
		}
		if (isNonNullAndNonEmptyAfterTrim(order.getPaymentMethod())) {
			sb.append("Pagto: ").append(order.getPaymentMethod())
					.append(" - ");
			// Change is shown only for cash payments that have change, with the decimal point
			// turned into a comma.
			if (order.isCashPayment() && order.hasTroco()) {
				sb.append("Troco para: ")
						.append(order.getTroco().toString().replace('.', ','))
						.append(" - ");
			}
		}
		// The separator after the order number is added only when notes follow; when there are
		// neither an order number nor notes, the text ends with the separator left by the previous
		// part.
		if (order.getOrderNumber() != null) {
			sb.append("Pedido: ").append(order.getOrderNumber());
			if (isNonNullAndNonEmptyAfterTrim(order.getNotes())) {
				sb.append(" - ");
			}
		}
		if (isNonNullAndNonEmptyAfterTrim(order.getNotes())) {
			sb.append("Observação: ").append(order.getNotes());
		}
		return sb.toString();
	}

	private boolean isNonNullAndNonEmptyAfterTrim(String value) {
		if (value != null && value.trim().length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Prefers the CPF-in-note over the plain CPF and trims it; returns null when both are null or
	 * blank.
	 */
	private String getCpfInNoteOrCpf() {

		String cpf = null;
		if (isNonNullAndNonEmptyAfterTrim(order.getCpfInNote())
				|| isNonNullAndNonEmptyAfterTrim(order.getCpf())) {
			cpf = isNonNullAndNonEmptyAfterTrim(order.getCpfInNote()) ? order
					.getCpfInNote().trim() : order.getCpf().trim();
		}
		return cpf;
	}

	/**
	 * NOME, TELEFONE and the first CPF_NF go through Util.tratar, and a null source leaves the
	 * element empty; the children are appended only at the end, so an exception leaves CLIENTE
	 * without them.
	 */
	private void writeClienteElements(Document doc, Element cliente) {

		try {

			Element nome = doc.createElement("NOME");

			Element telefone = doc.createElement("TELEFONE");

			Element cpfNF = doc.createElement("CPF_NF");

			if (order.getName() != null) {
				nome.appendChild(doc.createTextNode(Util.tratar(order.getName())));
			}
			if (order.getPhone() != null) {
				telefone.appendChild(doc.createTextNode(Util.tratar(order
						.getPhone())));
			}
			if (order.getCpfInNote() != null) {
				cpfNF.appendChild(doc.createTextNode(Util.tratar(order
						.getCpfInNote())));
			}

			cliente.appendChild(nome);
			cliente.appendChild(telefone);
			cliente.appendChild(cpfNF);

		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
		}

	}

	/**
	 * TIPOLOGRADOURO is always R and APARTAMENTO always empty, and CEP is written as given without
	 * Util.tratar. Children are appended at the end in a fixed order, so an exception leaves
	 * ENDERECOENTREGA empty.
	 */
	private void writeEnderecoentregaElements(Document doc,
			Element enderecoentrega) {
		try {
			Element tipologradouro = doc.createElement("TIPOLOGRADOURO");
			Element endereco = doc.createElement("ENDERECO");
			Element numero = doc.createElement("NUMERO");
			Element apartamento = doc.createElement("APARTAMENTO");
			Element complemento = doc.createElement("COMPLEMENTO");
			Element bairro = doc.createElement("BAIRRO");
			Element cep = doc.createElement("CEP");
			Element cidade = doc.createElement("CIDADE");
			Element referencia = doc.createElement("REFERENCIA");

			tipologradouro.appendChild(doc.createTextNode("R"));

			if (order.getStreet() != null) {
				endereco.appendChild(doc.createTextNode(Util.tratar(order
						.getStreet())));
			}
			if (order.getNumber() != null) {
				numero.appendChild(doc
						.createTextNode(Util.tratar(order.getNumber())));
			}
			apartamento.appendChild(doc.createTextNode(""));
			if (order.getComplement() != null) {
				complemento.appendChild(doc.createTextNode(Util.tratar(order
						.getComplement())));
			}
			if (order.getNeighborhood() != null) {
				bairro.appendChild(doc.createTextNode(Util.tratar(order
						.getNeighborhood())));
			}
			if (order.getCep() != null) {
				cep.appendChild(doc.createTextNode(order.getCep()));
			}
			if (order.getCity() != null) {
				cidade.appendChild(doc
						.createTextNode(Util.tratar(order.getCity())));
			}
			if (order.getReferencePoint() != null) {
				referencia.appendChild(doc.createTextNode(Util.tratar(order
						.getReferencePoint())));
			}

			enderecoentrega.appendChild(tipologradouro);
			enderecoentrega.appendChild(endereco);
			enderecoentrega.appendChild(numero);
			enderecoentrega.appendChild(apartamento);
			enderecoentrega.appendChild(complemento);
			enderecoentrega.appendChild(bairro);
			enderecoentrega.appendChild(cep);
			enderecoentrega.appendChild(cidade);
			enderecoentrega.appendChild(referencia);

		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
		}
	}

	/**
	 * Always throws. Whether this stops the file depends on the caller: writeProdutoElements lets
	 * it reach writeXmlFile, which then writes nothing, while writeProdutoElementsFromItemOrder
	 * and writeModificador catch and log it and carry on.
	 */
	private void throwNullRefException(String campo)
			throws IllegalStateException {
		throw new IllegalStateException("Ref. nulo para order id = "
				+ order.getId() + ". Campo " + campo);
	}

	/**
	 * Used for items, combos and additionals. Each call gets a new code from
	 * Util.generateGuidCode, writes QTDE 1 and the unit price, and adds that price once to
	 * calculatedTotalPrice. A null ref is caught here, leaving the PRODUTO without these children
	 * and its price uncounted.
	 */
	private void writeProdutoElementsFromItemOrder(Document doc,
			Element produto, ItemOrder itemOrder) {

		try {
			Element codigo = doc.createElement("CODIGO");
			Element id = doc.createElement("ID");
			Element qtde = doc.createElement("QTDE");
			Element valor = doc.createElement("VALOR");

			if (itemOrder.getVariacaoRef() == null) {
				throwNullRefException("itemOrder.getVariacaoRef()");
			}
			codigo.appendChild(doc.createTextNode(itemOrder.getVariacaoRef()));

			String guid = Util.generateGuidCode();
			id.appendChild(doc.createTextNode(guid));

			// each unit is written as its own PRODUTO, so the quantity is always 1
			if (itemOrder.getQuantity() != null) {
				qtde.appendChild(doc.createTextNode("1"));
			}
			if (itemOrder.getPrice() != null) {
				valor.appendChild(doc.createTextNode(itemOrder.getPrice()
						.toString()));
			}
			if (itemOrder.getPrice() != null) {
				calculatedTotalPrice = Util.roundDecimal(calculatedTotalPrice + 1
						* itemOrder.getPrice());
			}

			produto.appendChild(codigo);
			produto.appendChild(id);
			produto.appendChild(qtde);
			produto.appendChild(valor);
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
		}

	}

	/**
	 * Used for promotion options and pizza flavors. Its price goes into sumOfQuantityTimesPrice,
	 * which the caller folds into the total, and QTDE is the Double's string form, so 1d prints as
	 * 1.0. A null ref is not caught here and stops the whole file.
	 */
	private void writeProdutoElements(Document doc, Element produto,
			String refSaborTamanho, Double saborPrice, Double quantity) {
		if (quantity == null)
			quantity = 1d;
		Element codigoElem = doc.createElement("CODIGO");
		Element idElem = doc.createElement("ID");
		Element qtdeElem = doc.createElement("QTDE");
		Element valorElem = doc.createElement("VALOR");

		if (refSaborTamanho != null) {
			codigoElem.appendChild(doc.createTextNode(refSaborTamanho));
		} else {
			throwNullRefException("refSaborTamanho");
		}

		String guid = Util.generateGuidCode();
		idElem.appendChild(doc.createTextNode(guid));

		qtdeElem.appendChild(doc.createTextNode(quantity.toString()));

		if (saborPrice != null) {
			valorElem.appendChild(doc.createTextNode(saborPrice.toString()));
		}
		if (saborPrice != null) {
			sumOfQuantityTimesPrice = Util.roundDecimal(sumOfQuantityTimesPrice
					+ quantity * saborPrice);
		}

		produto.appendChild(codigoElem);
		produto.appendChild(idElem);
		produto.appendChild(qtdeElem);
		produto.appendChild(valorElem);
	}

	/**
	 * Each complement unit is written with quantity 1, since callers loop over the complement's
	 * quantity.
	 */
	private void writeModificadorFromItemOrderComplement(Document doc,
			Element modificador, ItemOrderComplement complement) {
		writeModificador(doc, modificador, complement.getRef(), 1,
				complement.getPriceUn());
	}

	/**
	 * Complements of fixed-price promotions are written at price 0 and so add nothing to the
	 * total.
	 */
	private void writeModificadorFromComplement(Document doc,
			Element modificador, Complement complement) {
		writeModificador(doc, modificador, complement.getRef(),
				1,
				complement.getProduct().getPromotion().isFixedPrice() ? 0
						: complement.getPriceUn());
	}

	/**
	 * Writes one MODIFICADOR with the given ref, a new code, PREFIXO OBS, MODIFICADORPRECO C and
	 * the rounded unit price. The price times the quantity is added straight to
	 * calculatedTotalPrice, not to sumOfQuantityTimesPrice. A null ref is caught and logged,
	 * leaving the MODIFICADOR empty and its price uncounted.
	 */
	private void writeModificador(Document doc, Element modificador,
			String ref, Integer quantity, Double priceUn) {
		try {
			Element codigo = doc.createElement("CODIGO");
			Element id = doc.createElement("ID");
			Element prefixo = doc.createElement("PREFIXO");
			Element modificadorQt = doc.createElement("MODIFICADORQT");
			Element modificadorPrecoVulgoC = doc
					.createElement("MODIFICADORPRECO");
			Element modificadorPrecoValorVulgoUnitario = doc
					.createElement("MODIFICADORPRECOVALOR");

			if (ref == null) {
				throwNullRefException("ref");
			}

			codigo.appendChild(doc.createTextNode(ref));
			id.appendChild(doc.createTextNode(Util.generateGuidCode()));
			prefixo.appendChild(doc.createTextNode("OBS"));
			if (quantity != null) {
				modificadorQt.appendChild(doc.createTextNode(quantity
						.toString()));
			}
			modificadorPrecoVulgoC.appendChild(doc.createTextNode("C"));
			if (priceUn != null) {
				modificadorPrecoValorVulgoUnitario.appendChild(doc
						.createTextNode(String.valueOf(Util.roundDecimal(priceUn))));
			}

			if (quantity != null && priceUn != null) {
				calculatedTotalPrice = Util.roundDecimal(calculatedTotalPrice
						+ priceUn.doubleValue() * quantity);
			}

			modificador.appendChild(codigo);
			modificador.appendChild(id);
			modificador.appendChild(prefixo);
			modificador.appendChild(modificadorQt);
			modificador.appendChild(modificadorPrecoVulgoC);
			modificador.appendChild(modificadorPrecoValorVulgoUnitario);
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
		}
	}

	/**
	 * A note modifier has only PREFIXO MAN and the note passed through Util.tratar, with no code,
	 * quantity or price.
	 */
	private void writeModificadorContentForNote(Document doc,
			Element modificador, String notes) {
		Element prefixo = doc.createElement("PREFIXO");
		Element descricao = doc.createElement("DESCRICAO");
		prefixo.appendChild(doc.createTextNode("MAN"));
		descricao.appendChild(doc.createTextNode(Util.tratar(notes)));

		modificador.appendChild(prefixo);
		modificador.appendChild(descricao);
	}

	/**
	 * Writes the single installment: NRSEQPARCELA 00, the payment id or 00001 when none matched,
	 * and PAGO S for online payments, otherwise N. VALOR is the order total plus the change when
	 * change is set, so a total of 42 with change of 8 gives 50.
	 */
	private void writeParcelaElements(Document doc, Element parcela,
			String paymentId) {
		try {
			if (paymentId == null)
				paymentId = "00001";

			Element nrsequenciaparcela = doc.createElement("NRSEQPARCELA");
			Element cdfrmpagorigem = doc.createElement("CDFRMPAGORIGEM");
			Element valor = doc.createElement("VALOR");
			Element pago = doc.createElement("PAGO");

			nrsequenciaparcela.appendChild(doc.createTextNode("00"));
			cdfrmpagorigem.appendChild(doc.createTextNode(paymentId));
			if (order.getTotal() != null) {
				if (order.getValorTroco() != null) {
					valor.appendChild(doc.createTextNode(String
							.valueOf(Util.roundDecimal(order.getTotal()
									+ order.getValorTroco()))));
				} else {
					valor.appendChild(doc.createTextNode(String
							.valueOf(Util.roundDecimal(order.getTotal()))));
				}

			}

			pago.appendChild(doc.createTextNode(order.isPaymentOnline() ? "S"
					: "N"));

			parcela.appendChild(nrsequenciaparcela);
			parcela.appendChild(cdfrmpagorigem);
			parcela.appendChild(valor);
			parcela.appendChild(pago);
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
		}
	}

	/**
	 * Writes the order discount under code 99 only when it is non-null and positive, and subtracts
	 * it from calculatedTotalPrice; with no discount, DESCONTO stays empty and the total is
	 * untouched.
	 */
	private void writeDescontoElements(Document doc, Element desconto,
			double value) {
		if (order.getTotalDiscount() != null
				&& !(order.getTotalDiscount() <= 0d)) {

			Element codigo = doc.createElement("CODIGO");
			Element valor = doc.createElement("VALOR");

			codigo.appendChild(doc.createTextNode("99"));
			valor.appendChild(doc.createTextNode(String
					.valueOf(Util.roundDecimal(value))));

			calculatedTotalPrice = Util.roundDecimal(calculatedTotalPrice - value);

			desconto.appendChild(codigo);
			desconto.appendChild(valor);
		}
	}

	/**
	 * Looks up the order's payment name in pagamentos.ini, where each non-comment line reads
	 * name=id. Both sides are passed through Util.removeTextAccents, lower-cased and trimmed
	 * before comparing, so the line Dinheiro=5 matches dinheiro and returns 5. The first match
	 * wins and its id is returned untrimmed. Returns null when there is no file, no match or any
	 * exception.
	 */
	private String getPaymentMethod(String paymentStr) {
		try {
			String id = null;

			paymentStr = Util.removeTextAccents(paymentStr).toLowerCase();
			File configFile = new File("pagamentos.ini");
			if (configFile.exists()) {
				FileInputStream fis;
				fis = new FileInputStream(configFile);
				BufferedReader br = new BufferedReader(
						new InputStreamReader(fis));
				String linha = null;
				while ((linha = br.readLine()) != null) {
					if (linha.startsWith("#"))
						continue;

					int linhaSize = linha.length();
					int idx = linha.indexOf("=");
					// idx > 0 skips lines with no = and lines with an empty name.
					if (idx > 0) {
						String paymentId = linha
								.substring(idx + 1, linhaSize);
						String paymentName = linha.substring(0, idx);

						paymentName = Util.removeTextAccents(paymentName)
								.toLowerCase();

						if (paymentName.trim().equals(paymentStr.trim())) {
							id = paymentId;
							break;
						}
					}
				}
				br.close();
			}
			return id;
		} catch (Exception e) {
			return null;
		}
	}
}
