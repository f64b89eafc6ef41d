/*
 * Turns an Order into a line-based text file in a request directory and reports whether such a
 * file already exists. insertNewOrder and cancelOrder both go through writeDocFile, which builds
 * one record per line with the write* helpers. Each record starts with a numeric type (0 header, 1
 * order, 2 customer, 3 product line, 5 payment, 7 notes, 9 totals), and every field ends with '|'.
 * Each record is passed through Criptografar on its own, and the line break is added afterwards in
 * plain text. Directories come from printer.ini and payment codes from pagamentos.ini, both
 * re-read from the working directory on every call.
 */
package obnodor.models;

import obnodor.HttpClient;
import obnodor.util.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

public class Linx {
	
	/**
	 * Formats the scheduled time shown in the notes record as day/month/year hour:minute.
	 */
	private static final DateTimeFormatter ptBrReadableFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
	
	/**
	 * Null until insertNewOrder sets it, then kept for later writes; while it is null the customer
	 * record uses "SP" as its state.
	 */
	private String accessToken =  null;
	
	/**
	 * Resolved once at construction, but writeDocFile and fileExists re-read the configuration
	 * instead of using these fields.
	 */
	public String pathReq;
	public String pathResp;
	
	public Linx() {
		pathReq = getReqPath();
		pathResp = getRespPath();
	}

	/**
	 * Starts from a default under the user's home and scans printer.ini line by line. A line
	 * overrides the path if it contains the key anywhere, does not start with '#', and has
	 * non-empty text after the key. The last such line wins. If an exception occurs, the value
	 * found so far is returned.
	 */
	public static String getReqPath() {
		
		String path = System.getProperty("user.home") + "/NeemoDegust/REC";
		
		try {
			File file = new File("printer.ini");
			if ( file.exists() ) {
				FileInputStream fstream = new FileInputStream(file);
			    BufferedReader br = new BufferedReader(new InputStreamReader(fstream));

			    String linha;
			    while (( linha = br.readLine()) != null) {
			    	// The 16 added below is the length of "linx_degust_req=", so for
			    	// "linx_degust_req=C:/fila" idx is 0 and the path becomes "C:/fila".
			    	int idx = linha.indexOf("linx_degust_req=");
			    	if ( idx >= 0 )
			    		if (!linha.startsWith("#"))
					    	if (!linha.substring(idx + 16,linha.length()).isEmpty())
						    	path = linha.substring(idx + 16,linha.length());
			    }
			    br.close();
			    
			}
		} catch (Exception e) {}
		return path;
	}
	
	
	/**
	 * Same scan as getReqPath, with the key "linx_degust_resp=" whose length of 17 is the offset
	 * used below.
	 */
	public static String getRespPath() {
		
		String path = System.getProperty("user.home") + "/NeemoDegust/RESP";
		
		try {
			File file = new File("printer.ini");
			if ( file.exists() ) {
				FileInputStream fstream = new FileInputStream(file);
			    BufferedReader br = new BufferedReader(new InputStreamReader(fstream));

			    String linha;
			    while (( linha = br.readLine()) != null) {
			    	int idx = linha.indexOf("linx_degust_resp=");
			    	if ( idx >= 0 )
			    		if (!linha.startsWith("#"))
					    	if (!linha.substring(idx + 17,linha.length()).isEmpty())
						    	path = linha.substring(idx + 17,linha.length());
			    }
			    br.close();
			    
			}
		} catch (Exception e) {}
		return path;
	}
	
	/**
	 * True if the request directory holds <number>.ped or the response directory holds
	 * <number>.cnc; both directories are re-read from printer.ini on each call.
	 */
	public static boolean fileExists(String number) {
		String pathReq = getReqPath();
		String pathResp = getRespPath();
		
		File fdoc = new File(pathReq+"/"+number+".ped");
		if (fdoc.exists())
			return true;
		
		fdoc = new File(pathResp+"/"+number+".cnc");
		return fdoc.exists();
	}
	
	/**
	 * The token must be stored before writing, because writeClientePedido reads it from the field
	 * during the same write.
	 */
	public void insertNewOrder(Order order, String accessToken) {
		
		this.accessToken = accessToken;
		writeDocFile(order,"PED");
		
	}
	
	/**
	 * A cancellation file holds only the header and the short order record, and it is given the
	 * .cnc extension.
	 */
	public void cancelOrder(Order order) {
		writeDocFile(order,"CAN");
	}
	
	
	/**
	 * Builds the whole file in memory: header, order record, then for "PED" the customer,
	 * products, payment, notes and totals records. It writes the text to <id>.tmp and renames that
	 * file to .ped or .cnc. Any exception is logged and swallowed, so callers get no failure
	 * signal.
	 */
	private void writeDocFile(Order order, String tipo) {
		
		try {
			// os arquivos LINX sao criptografados
			String order_str = writeRegistroInicial();
			// The newline is appended after encryption so that record separators stay real line
			// breaks in the file.
			order_str = Criptografar(order_str);
			
			// "\n" NÃO DEVE SER CRIPTOGRAFADO!
			order_str = order_str + "\n";
			
			if ( "CAN".equals(tipo) ) {
				String str = writeDadosPedidoCancelado(order);
				str = Criptografar(str);
				order_str = order_str + str;
			} else {
				String str = writeDadosPedido(order);
				str = Criptografar(str);
				order_str = order_str + str;
			}
			// "\n" NÃO DEVE SER CRIPTOGRAFADO!
			order_str = order_str + "\n";
			
			// The order id is the file name, and REPLACE_EXISTING on the rename makes a later
			// write for the same id overwrite the earlier file.
			String filename = String.valueOf(order.getId());
			
			// cria a pasta de REQ caso ainda nao exista
			File pDirectory = new File(getReqPath());
			if (!pDirectory.exists()) {
				pDirectory.mkdirs();
			}
			
			File file = new File(pDirectory + "/"+ filename + ".tmp");
	        
	        String fileExtension = ".ped";
	        if ( "CAN".equals(tipo) )
	        	fileExtension = ".cnc";
	    	
			if ( "PED".equals(tipo) ) {
				
				String cliente = writeClientePedido(order);
				cliente = Criptografar(cliente);
				order_str = order_str + cliente;
				
				// "\n" NÃO DEVE SER CRIPTOGRAFADO!
				order_str = order_str + "\n";
				
				// For each item, an item with a non-empty base ref first gets a zero-price line
				// for that ref. Then comes the line for the variation ref, followed by every
				// complement scaled by the item quantity.
				if ( order.getItemOrder() != null && order.getItemOrder().length > 0) {
					for ( ItemOrder itemOrder : order.getItemOrder()) {
						if (itemOrder.getRef() != null && !itemOrder.getRef().isEmpty()) {
							String itemPadrao = writeItemPedidoPadrao(itemOrder);
							itemPadrao = Criptografar(itemPadrao);
							order_str = order_str + itemPadrao;
							// "\n" NÃO DEVE SER CRIPTOGRAFADO!
							order_str = order_str + "\n";
						}
						String str = writeItemPedido(itemOrder);
						str = Criptografar(str);
						order_str = order_str + str;
						// "\n" NÃO DEVE SER CRIPTOGRAFADO!
						order_str = order_str + "\n";
						if ( itemOrder.getComplementCategories().length > 0 ) {
							for ( ItemOrderComplementCategory compCategory : itemOrder.getComplementCategories() ) {
								if ( compCategory.getComplements().length > 0 ) {
									for ( ItemOrderComplement complement : compCategory.getComplements() ) {
										String itemComplements = writeItemComplements(complement, itemOrder.getQuantity());
										itemComplements = Criptografar(itemComplements);
										order_str = order_str + itemComplements;
										// "\n" NÃO DEVE SER CRIPTOGRAFADO!
										order_str = order_str + "\n";
									}
								}
							}
						}
					}
				}
				// A pizza with quantity 2 produces its whole block of flavor, difference,
				// size-complement and crust lines twice, once per unit.
				if ( order.getPizzaOrders().length > 0) {
					for ( PizzaOrder pizzaOrder : order.getPizzaOrders() ) {
						if ( pizzaOrder.getPizzaTamanhoOrders() != null && pizzaOrder.getPizzaTamanhoOrders().length > 0)
							for (int b = 0 ; b < pizzaOrder.getQuantity(); b ++) {
								// apenas o primeiro tamanho da pizza e considerado
								PizzaTamanhoOrder pto = pizzaOrder.getPizzaTamanhoOrders()[0];
									
								String quantidade = "1.000";
								// Each flavor's share of the pizza. One flavor, or any count other
								// than 2 to 4, keeps "1.000".
								switch (pto.getQtdSabor()) {
									case 2:
										quantidade = "0.500";
										break;
									case 3:
										quantidade = "0.333";
										break;
									case 4:
										quantidade = "0.250";
										break;
								}
								// The 999 start acts as a sentinel: the flavor with the smallest
								// position supplies the ref for the extra difference line, and on
								// a tie the first such flavor keeps it.
								int position = 999;
								String refAdditionalItem = "";
								Double maiorPrecoSabor = 0.0;
								int posicaoSabor = 0;
								for ( PizzaSaborOrder pizzaSaborOrder : pizzaOrder.getPizzaSaborOrders() ) {
									posicaoSabor++;
									if (position > pizzaSaborOrder.getRefSaborTamanhoPosition()) {
										position = pizzaSaborOrder.getRefSaborTamanhoPosition();
										refAdditionalItem = pizzaSaborOrder.getRefSaborTamanhoAdditionalRef();
									}
									if ( maiorPrecoSabor < pizzaSaborOrder.getPrice() )
										maiorPrecoSabor = pizzaSaborOrder.getPrice();
									
									// With three flavors the third gets 0.334, so the shares 0.333
									// + 0.333 + 0.334 add up to 1.000.
									if ( pto.getQtdSabor() == 3 && posicaoSabor == 3)
										quantidade = "0.334";
									
									String str = writePizzaPedido(pizzaSaborOrder, quantidade);
									str = Criptografar(str);
									order_str = order_str + str;
									// "\n" NÃO DEVE SER CRIPTOGRAFADO!
									order_str = order_str + "\n";
									
									if ( pizzaSaborOrder.getPizzaSaborOrderComplementCategories().length > 0 ) {
										for ( PizzaSaborOrderComplementCategory psocc : pizzaSaborOrder.getPizzaSaborOrderComplementCategories() ) {
											if ( psocc.getPizzaSaborOrderComplements().length > 0 ) {
												for (PizzaSaborOrderComplement complement : psocc.getPizzaSaborOrderComplements()) {
													String itemComplements = writePizzaSaborComplementoPedido(complement);
													itemComplements = Criptografar(itemComplements);
													order_str = order_str + itemComplements;
													// "\n" NÃO DEVE SER CRIPTOGRAFADO!
													order_str = order_str + "\n";
												}
											}
										}
									}
									
								}
								
								// Sums each flavor's gap to the most expensive one, then divides
								// by the flavor count. For flavors priced 30.0 and 40.0 the gaps
								// are 10.0 and 0.0, and 10.0 / 2 = 5.0. maiorPrecoSabor must
								// already be complete, which is why this runs after the flavor
								// loop.
								if ( pto.getQtdSabor() > 1 && !refAdditionalItem.isEmpty() ) {
									
									Double diferenca = 0.00;
									// descobre se alguma pizza é mais cara que a outra
									for ( PizzaSaborOrder ps : pizzaOrder.getPizzaSaborOrders() )
										diferenca += maiorPrecoSabor - ps.getPrice();
									
									if ( diferenca > 0.00) {
										diferenca = Util.roundDecimal(diferenca / pto.getQtdSabor());
										// The rounded difference is also stored on the order
										// itself, a side effect beyond the file.
										order.setAdditionalConference(diferenca);
									}
									
									// A throwaway ItemOrder reuses the product-line format with
									// quantity "1.000". When no flavor costs more, it is still
									// written, at price 0.0.
									ItemOrder ito = new ItemOrder();
									ito.setVariacaoRef(refAdditionalItem);
									ito.setQuantity(1);
									ito.setPrice(diferenca);
									ito.setNotes("");
									String str = writeItemPedido(ito);
									str = Criptografar(str);
									order_str = order_str + str;
									// "\n" NÃO DEVE SER CRIPTOGRAFADO!
									order_str = order_str + "\n";
								}
								
								// Size complements are written once per pizza unit, using their
								// own quantity and unit price.
								if ( pto.getPizzaTamanhoOrderComplementCategories() != null && pto.getPizzaTamanhoOrderComplementCategories().length > 0)
									for ( PizzaTamanhoOrderComplementCategory ptocc : pto.getPizzaTamanhoOrderComplementCategories() )
										if ( ptocc.getPizzaTamanhoOrderComplements() != null && ptocc.getPizzaTamanhoOrderComplements().length > 0 )
											for ( PizzaTamanhoOrderComplement ptoc : ptocc.getPizzaTamanhoOrderComplements() ) {
												String itemComplements = writePizzaTamanhoComplements(ptoc);
												itemComplements = Criptografar(itemComplements);
												order_str = order_str + itemComplements;
												// "\n" NÃO DEVE SER CRIPTOGRAFADO!
												order_str = order_str + "\n";
											}
								
								// Each crust or dough choice is written with a fixed quantity of
								// "1.000", regardless of any count it holds.
								if ( pizzaOrder.getPizzaMassas() != null && pizzaOrder.getPizzaMassas().length > 0 )
									for (PizzaMassaOrder massaOrder : pizzaOrder.getPizzaMassas()) {
										String itemPizzaMassaBorda = writePizzaMassaBordaPedido(massaOrder);
										itemPizzaMassaBorda = Criptografar(itemPizzaMassaBorda);
										order_str = order_str + itemPizzaMassaBorda;
										// "\n" NÃO DEVE SER CRIPTOGRAFADO!
										order_str = order_str + "\n";
									}
							}
					}
				}
				// A combo is a single product line priced at its unit total.
				if ( order.getComboOrders().length > 0 ) {
					for ( ComboOrder comboOrder : order.getComboOrders() ) {
						String str = writeComboPedido(comboOrder);
						str = Criptografar(str);
						order_str = order_str + str;
						// "\n" NÃO DEVE SER CRIPTOGRAFADO!
						order_str = order_str + "\n";
					}
				}
				// Extras whose ref is null are skipped; the category's text-input flag decides
				// their quantity in writeExtrasPedido.
				if ( order.getOrderAdditionalCategories() != null && order.getOrderAdditionalCategories().length > 0 ) {
					for ( OrderAdditionalCategory orderAdditionalCategory : order.getOrderAdditionalCategories() ) {
						if ( orderAdditionalCategory.getOrderAdditionals() != null && orderAdditionalCategory.getOrderAdditionals().length > 0 ) {
							for ( OrderAdditional orderAdditional : orderAdditionalCategory.getOrderAdditionals() ) {
								if ( orderAdditional.getRef() != null) {
									String str = writeExtrasPedido(orderAdditional, orderAdditionalCategory.getTextInput());
									str = Criptografar(str);
									order_str = order_str + str;
									// "\n" NÃO DEVE SER CRIPTOGRAFADO!
									order_str = order_str + "\n";
								}
							}
						}
					}
				}
					
				// Payment, notes and totals close the file in this order, and the totals record
				// gets no trailing newline.
				String str = writeFormaPagamento(order);
				str = Criptografar(str);
				order_str = order_str + str;
				
				// "\n" NÃO DEVE SER CRIPTOGRAFADO!
				order_str = order_str + "\n";
				
				str = writeObservacaoPedido(order);
				str = Criptografar(str);
				order_str = order_str + str;
				
				// "\n" NÃO DEVE SER CRIPTOGRAFADO!
				order_str = order_str + "\n";
				
				str = writeTotalizacao(order);
				str = Criptografar(str);
				order_str = order_str + str;
			}
			
			// GRAVA O ARQUIVO .tmp ANTES DE RENOMEAR
			try (FileWriter fw = new FileWriter(file,false)) {
				// The content is written to the .tmp file and closed before the rename, so the
				// final .ped or .cnc name appears only once the file is complete.
				fw.write(order_str);
			}

			// MUDA A EXTENSÃO PARA .ped OU .cnc DE ACORDO COM A AÇÃO
            Files.move(file.toPath(), new File(pDirectory + "/"+ filename + fileExtension).toPath(), StandardCopyOption.REPLACE_EXISTING);
		
		} catch ( Exception e) {
			Util.logger(this.getClass().getName(), e);
		}
		
	}
	
	private String writeRegistroInicial() {
		
		// Header record: a type 0 line carrying the fixed value 3.000.
		return "0|3.000|";
	}
	
	/**
	 * Order record 1 holds the id, the date as yyyyMMdd and the CPF as digits only. getCpf is
	 * preferred, then getCpfInNote, and the field is empty if both are missing. For example
	 * "111.222.333-44" becomes "11122233344". On an exception it returns "", which still becomes a
	 * line of its own.
	 */
	private String writeDadosPedido(Order order) {
		try {
			
			String str = "";
			
			str = str + "1|";
			
			str = str + order.getId()+ "|"; // id
			
			str = str + Util.formatDateToString(order.getDate(), "yyyyMMdd")+ "|"; // Data
			String cpf = "";
			
			if (order.getCpf() != null && !order.getCpf().isEmpty())
				cpf = order.getCpf();
			else
			if (order.getCpfInNote() != null && !order.getCpfInNote().isEmpty())
				cpf = order.getCpfInNote();
			
			cpf = cpf.replaceAll("\\.", "");
			cpf = cpf.replaceAll("-", "");

			str = str + cpf + "|";
			
			return str;
			
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
	
	/**
	 * Cancellation variant of record 1 with the same id and date fields but no CPF.
	 */
	private String writeDadosPedidoCancelado(Order order) {
		
		try {
			
			String str = "";
			
			str = str + "1|";
			
			str = str + order.getId()+ "|"; // id
			
			str = str + Util.formatDateToString(order.getDate(), "yyyyMMdd")+ "|"; // Data
						
			return str;
			
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
		}
		return "";
	}
	
	/**
	 * Customer record 2. When a token is set, it fetches the state over HTTP on every write. For
	 * delivery forms 2 and 3 it overwrites the order's address fields with fixed placeholder
	 * values, so the Order object passed in is changed for any later use.
	 */
	private String writeClientePedido(Order order) {
		try {
			
			String uf = "SP";
			
			if ( accessToken != null ) {
				HttpClient httpClient = new HttpClient(accessToken);
				ContactInfo contactInfo = httpClient.getContactInfo();
				if (contactInfo != null)
					uf = contactInfo.getState();
			}
			
			if ( order.getFormaEntrega() == 2 || order.getFormaEntrega() == 3 ) {
				order.setStreet("retirada");
				order.setNumber("100");
				order.setNeighborhood("retirada");
				order.setCep("12312312");
				order.setCity("retirada");
			} else {
				// A house number that does not parse as an int is moved into the complement, and
				// the number becomes "100". For example, number "12A" with complement "apto 3"
				// gives complement "num. 12A - apto 3".
				if (isNumeric(order.getNumber().trim()))
					order.setNumber(order.getNumber().trim());
				else {
					// se não conseguiu converter para number
					order.setComplement("num. "+order.getNumber()+" - "+order.getComplement());
					order.setNumber("100");
				}
			}

			String str = "";
			
			str = str + "2|";
			
			// CPF
			String cpf = "";
			
			if (order.getCpf() != null && !order.getCpf().isEmpty())
				cpf = order.getCpf();
			else
			if (order.getCpfInNote() != null && !order.getCpfInNote().isEmpty())
				cpf = order.getCpfInNote();
			
			cpf = cpf.replaceAll("\\.", "");
			cpf = cpf.replaceAll("-", "");
			
			str = str + cpf + "|";
			
			// Nome
			str = str + Util.tratar(order.getName()) + "|";

			// Rua
			str = str + Util.tratar(order.getStreet()) + "|";

			// Complemento
			str = str + Util.tratar(order.getComplement()) + "|";

			// Bairro
			if (order.getNeighborhood() != null && !order.getNeighborhood().isEmpty())
				str = str + Util.tratar(order.getNeighborhood()) + "|";
			else
				str = str + "n.a.|";
			
			// numero
			str = str + order.getNumber() + "|";
			
			// cep
			str = str + order.getCep() + "|";
			
			// email 
			str = str + order.getEmail() + "|";
			
			// telefone
			str = str + order.getPhone() + "|";
			
			// cidade
			str = str + Util.tratar(order.getCity()) + "|";

			// uf
			str = str + uf + "|";
			
			// campos vazios
			str = str + "" + "|";
			
			str = str + "" + "|";

			str = str + "" + "|";
			
			str = str + "" + "|";
			
			// ponto de referencia
			str = str + Util.tratar(order.getReferencePoint()) + "|";

			return str;
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
	
	/**
	 * Product line for the chosen variation: an integer quantity 2 becomes "2.000", and the price
	 * is printed by Double concatenation.
	 */
	private String writeItemPedido(ItemOrder itemOrder) {
		try {
			return writeProdutosPedido(itemOrder.getVariacaoRef(),itemOrder.getQuantity()+".000",itemOrder.getPrice(),itemOrder.getNotes());
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
	
	/**
	 * Base product line with the item's ref at price 0.00 and no notes, written before the
	 * variation line.
	 */
	private String writeItemPedidoPadrao(ItemOrder itemOrder) {
		try {
			return writeProdutosPedido(itemOrder.getRef(),itemOrder.getQuantity()+".000",0.00,"");
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
	
	/**
	 * The complement's quantity is multiplied by the item's quantity: 3 per item on an item of
	 * quantity 2 gives "6.000".
	 */
	private String writeItemComplements(ItemOrderComplement itemOrderComplement, int itemQuantity) {
		try {
			return writeProdutosPedido(itemOrderComplement.getRef(),String.valueOf(itemQuantity*itemOrderComplement.getQuantity())+".000",itemOrderComplement.getPriceUn(),"");
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
	
	/**
	 * Flavor line carrying the fractional share computed by the pizza loop, such as "0.500",
	 * instead of an integer quantity.
	 */
	private String writePizzaPedido(PizzaSaborOrder pizzaSaborOrder, String quantidade) {
		try {
			return writeProdutosPedido(pizzaSaborOrder.getRefSaborTamanho(),quantidade,pizzaSaborOrder.getPrice(),"");
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
	
	/**
	 * Flavor complements use their own quantity with the ".000" suffix and are not scaled by the
	 * pizza quantity.
	 */
	private String writePizzaSaborComplementoPedido(PizzaSaborOrderComplement pizzaSaborOrderComplement) {
		try {
			return writeProdutosPedido(pizzaSaborOrderComplement.getRef(),String.valueOf(pizzaSaborOrderComplement.getQuantity())+".000",pizzaSaborOrderComplement.getPriceUn(),"");
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
	
	/**
	 * Size complements use their own quantity and unit price, like flavor complements.
	 */
	private String writePizzaTamanhoComplements(PizzaTamanhoOrderComplement ptoc) {
		try {
			return writeProdutosPedido(ptoc.getRef(),String.valueOf(ptoc.getQuantity())+".000",ptoc.getPriceUn(),"");
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
	
	private String writePizzaMassaBordaPedido(PizzaMassaOrder pizzaMassaOrder) {
		try {
			return writeProdutosPedido(pizzaMassaOrder.getRef(),"1.000",pizzaMassaOrder.getPrice(),"");
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
	
	/**
	 * Uses the combo's unit total as the value, together with its quantity.
	 */
	private String writeComboPedido(ComboOrder comboOrder) {
		try {
			return writeProdutosPedido(comboOrder.getRef(),String.valueOf(comboOrder.getQuantity())+".000",comboOrder.getTotalUn(),"");
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
	
	/**
	 * Extras in a text-input category always count as 1; other categories use the extra's own
	 * quantity.
	 */
	private String writeExtrasPedido(OrderAdditional orderAdditional, boolean textInputCategory) {
		try {
			Integer quantity = 1;
			if ( !textInputCategory )
				quantity = orderAdditional.getQuantity();
			return writeProdutosPedido(orderAdditional.getRef(),String.valueOf(quantity)+".000",orderAdditional.getPriceUn(),"");
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
	
	/**
	 * Record 3 layout: code|quantity|unit value|notes|. The value comes from Double concatenation,
	 * so 12.5 prints as "12.5", and a null value prints as "null".
	 */
	private String writeProdutosPedido(String code, String qtd, Double valueUn, String notes) {
		
		String str  = "3|";
		str = str + code + "|";
		str = str + qtd+ "|";
		str = str + valueUn+ "|";
		str = str + notes + "|";
		
		return str;
		
	}
	
	/**
	 * Payment record 5 holds the code mapped from pagamentos.ini and an amount. When valorTroco is
	 * set, the amount is the rounded sum of total and valorTroco, so 42.0 and 8.0 give 50.0.
	 */
	private String writeFormaPagamento(Order order) {
		
		try {
			String str = "5|";
			
			str = str + getPaymentMethod(order.getPaymentMethod()) + "|";
			
			if (order.getValorTroco() != null)
				str = str + Util.roundDecimal(order.getTotal() + order.getValorTroco()) + "|";
			else
				str = str + order.getTotal().toString() + "|";
			
			return str;
			
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
		}
		
		return "";
	}
	
	/**
	 * Notes record 7 joins, in order: a scheduled-time sentence, a delivery sentence for delivery
	 * form 3, and the order notes or "sem obs". If an exception occurs, it returns the empty
	 * record "7||".
	 */
	private String writeObservacaoPedido(Order order) {
		try {
			String str = "";
			
			str = str + "7|";
			
			if ( order.isScheduled() ) {
				ZonedDateTime scheduledAt = order.getScheduledAt();
				str = str + "pedido agendado para " + scheduledAt.format(ptBrReadableFormatter) + ". ";
			}
			
			if(order.getFormaEntrega() == 3) {
				str = str + "entrega na "+order.getFormaEntregaText()+". ";
			}
			
			if (order.getNotes() != null && !order.getNotes().isEmpty())
				str = str + order.getNotes() + "|";
			else
				str = str + "sem obs|";
			
			return str;
			
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
		}
		
		return "7||";
	}
	
	/**
	 * Totals record 9 writes subtotal, tax, discount, total, total plus valorTroco (or the total
	 * again), valorTroco, then two fixed "0.0" fields. Last comes conferencia, the sum of every
	 * amount written. Subtotal 20.0, tax 5.0, discount 0.0, total 25.0 and no valorTroco give
	 * 20.0|5.0|0.0|25.0|25.0|0.0|0.0|75.0 as rounded.
	 */
	private String writeTotalizacao(Order order) {
		
		try {
			Double conferencia = 0.00;
			
			String str = "9|";
			
			if ( order.getSubTotal() != null) {
				str = str + order.getSubTotal() + "|";
				conferencia += order.getSubTotal();
			}
			if ( order.getTax() != null ) {
				str = str + order.getTax() + "|";
				conferencia += order.getTax();
			}
			if ( order.getTotalDiscount() != null ) {
				str = str + order.getTotalDiscount() + "|";
				conferencia += order.getTotalDiscount();
			}
			
			if ( order.getTotal() != null ) {
				str = str + order.getTotal() + "|";
				conferencia += order.getTotal();
				if (order.getValorTroco() != null) {
					str = str + Util.roundDecimal(order.getTotal() + order.getValorTroco()) + "|";
					conferencia += Util.roundDecimal(order.getTotal() + order.getValorTroco());
				} else {
					str = str + order.getTotal() + "|";
					conferencia += order.getTotal();
				}
			}
			
			if ( order.getValorTroco() != null ) {
				str = str + Util.roundDecimal(order.getValorTroco()) + "|";
				conferencia += order.getValorTroco();
			}
			
			str = str + "0.0|";
			str = str + "0.0|";
			str = str + Util.roundDecimal(conferencia) + "|";
			
			return str;
			
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
		}
		
		return "";
	}
	
	/**
	 * Looks up name=code lines in pagamentos.ini, comparing names trimmed, lowercased and without
	 * accents. It returns the text after '=' as is for the first match. It returns null when
	 * nothing matches or the file is missing, and "" only when an exception occurs.
	 */
	private String getPaymentMethod(String paymentStr){
    	try {
    		String id = null;
    	
    		
    		paymentStr = Util.removeTextAccents(paymentStr).toLowerCase();
    		
			File file = new File("pagamentos.ini");
			if ( file.exists() ) {
				FileInputStream fstream = new FileInputStream(file);
			    BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
	
			    String linha;
			    while (( linha = br.readLine()) != null) {
			    	if (linha.startsWith("#"))
			    		continue;
			    	int linhaSize = linha.length();
			    	int idx = linha.indexOf("=");
			    	// idx > 0 skips lines with no '=' and lines that start with '=', since those
			    	// have no name.
			    	if ( idx > 0 ) {
				    	String paymentId = linha.substring(idx + 1,linhaSize);
				    	String paymentName = linha.substring(0,idx);
				    	paymentName = Util.removeTextAccents(paymentName).toLowerCase();
				    	
				    	if ( paymentName.trim().equals(paymentStr.trim()) ) {
				    		id = paymentId;
				    		break;
				    	}
			    	}
			    }
			    br.close();
			    
			}
			return id;
		} catch (Exception e) {}
    	
		return "";
    }
	
	/**
	 * Lowercases the text, then shifts each character code up by 65. Codes whose shift would pass
	 * 255 are first reduced by 255, and '@' is always replaced by 'ü'. For example 'a' (97)
	 * becomes code 162. It returns null if an exception occurs.
	 */
	public String Criptografar(String pTexto) {
        
		try {
			pTexto = pTexto.toLowerCase();
			
			//tamanho
			Integer tamanho_String = pTexto.length();
			//retorno
			String sRetorno = "";
			//String auxiliar n
			String iString;
			for (int i = 0; i < tamanho_String; i++)
			{
				int ascii = pTexto.charAt(i);
				
				// Wrap example: 'é' is 233, 233 + 65 > 255, so it becomes 233 - 255 + 65 = 43, the
				// '+' character.
				if (ascii + 65 > 255)
					ascii = ascii - 255;
				
				//Char -> String
				iString = Character.toString( (char) (ascii + 65) );
				
				//Se: (length[n] == " ") and (desc[n] == "?")
				if ((pTexto.charAt(i) == ' ') && (iString.equals("?")))
				{
					//Crip: desc[n] -> "a"
					iString = "a";
				}
				if ( pTexto.charAt(i) == '@' )
					iString = "ü";
				
				sRetorno += iString;
			}
			System.out.println(pTexto);
			System.out.println(sRetorno);
			return sRetorno;
			} catch (Exception e) {
				 Util.logger(this.getClass().getName(), e);
			}
		 return null;
	}
	
	/**
	 * Subtracts 65 from each character code and returns the result; a plain shift back.
	 */
	public static String Descriptografar(String pTexto) {
		try {
			
			//tamanho
			Integer tamanho_String = pTexto.length();
			//retorno
			String sRetorno = "";
			//auxiliar n
			String iString;
			for (int i = 0; i < tamanho_String; i++)
			{
				int ascii = pTexto.charAt(i);
				// Converte o ANSII de volta para um caracter
				iString = Character.toString( (char) (ascii - 65) );
				sRetorno += iString;
			}
			System.out.println(sRetorno);
			return sRetorno;
		} catch (Exception e) {
			Util.logger(Linx.class.getName(), e);
		}
		
			return null;
	}
	
	/**
	 * Uses Integer.parseInt, so "", "12A" and values beyond int range count as non-numeric, while
	 * "0012" counts as numeric.
	 */
	private boolean isNumeric(String str) {
		try {
			Integer.parseInt(str);
			return true;
		} catch( Exception e) {}
			return false;
	}

}
