/*
 * Turns an Order into fixed-width receipt text and sends it to a javax.print service.
 * getOrderTextToPrint picks a layout by printMode (standard, kitchen, delivery, summary, or
 * kitchen with category titles). The layouts share mutable column widths (qtdMaxSize,
 * complementMaxSpacing, cItemMaxSize, cComplementMaxSize) derived from columns, so columns must be
 * set before any text is built. print then wraps the text to columns, applies bold markup through
 * a model-specific FormattedSegment and appends the trailing and cut data. It then either streams
 * the bytes raw or renders them with the nested TextPrintable, and the constructor reads optional
 * overrides from printer.ini.
 */
package obnodor.models;

import obnodor.util.StringUtils;
import obnodor.util.TextDivider;
import obnodor.util.Util;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaPrintableArea;

public class Printer {
	
	private Integer id;
	private String name;
	private boolean autoPrinter;
	private int columns;
	private boolean enable;
	private boolean printRef;
	/**
	 * Selects the layout in getOrderTextToPrint; values match the MODE_ constants, and any other
	 * value falls back to the standard layout.
	 */
	private int printMode;
	private boolean printSignature;
	/**
	 * Decides the formatter, the initialization bytes, the tail data and the buzz bytes; the
	 * default unformatted-text model gets no initialization sequence and a NonFormattedSegment.
	 */
	private int modelId = PrinterModel.GENERIC_UNFORMATTED_TEXT.getId();
	private boolean shouldBuzz;
	/**
	 * When true print bolds every line; otherwise only the blocks found by
	 * negritarCertosTrechosDaComanda are bolded.
	 */
	private boolean negritarComanda;
	private boolean printStoreAddress;
	private boolean printStoreCnpj;
	/**
	 * Chooses whether a pizza's size-level complements are listed before its flavours (true) or
	 * after them (false).
	 */
	private boolean complementosGeraisNoTopo = true;
	
	/**
	 * Only set from printer.ini; print uses the TextPrintable rendering path when this equals
	 * PADRAO and the raw byte stream otherwise.
	 */
	private String modoImpressao = "";

	/**
	 * Font style and size for the TextPrintable path, overridable by the fonte_estilo and
	 * fonte_tamanho keys of printer.ini.
	 */
	private int fontStyle = Font.PLAIN;
	
	private int fontSize = 9;

	/**
	 * Values of printMode dispatched by getOrderTextToPrint; MODE_AGRUPAMENTO_POR_CATEGORIA reuses
	 * the kitchen layout with category title rows.
	 */
	private static final int MODE_PADRAO = 1;
	private static final int MODE_COZINHA = 2;
	private static final int MODE_ENTREGADOR = 3;
	private static final int MODE_RESUMIDA = 4;
	private static final int MODE_AGRUPAMENTO_POR_CATEGORIA = 5;
	
	/**
	 * Width of the quantity column on item rows.
	 */
	private static final int QTD_MAX_SIZE_DEFAULT = 5;
	
	/**
	 * Narrower quantity column used while the totals box is laid out, which leaves more width for
	 * the box rows.
	 */
	private static final int QTD_MAX_SIZE_TOTAL_SECTION = 1;
	
	/**
	 * qtdMaxSize and complementMaxSpacing are mutable layout state; change them only through
	 * setQtdMaxSizeAndAdjustOtherDependingValues so the derived widths stay in step.
	 */
	private int qtdMaxSize = QTD_MAX_SIZE_DEFAULT;
	/**
	 * Fixed width of the price column on every layout row.
	 */
	private static final int PRICE_MAX_SIZE = 11;
	/**
	 * Indent of complement rows, two more than the quantity column: 7 by default and 3 inside the
	 * totals box.
	 */
	private int complementMaxSpacing = qtdMaxSize + 2;
	/**
	 * Title widths for item and complement rows, recomputed by updateItemSizeAndComplementSize;
	 * with 48 columns and the default sizes they are 32 and 30.
	 */
	private int cItemMaxSize;
	private int cComplementMaxSize;
	/**
	 * Characters appended after the receipt for models without their own branch in print; replaced
	 * only by a cortar= line in printer.ini.
	 */
	private char[] CORTAR = {};
	public static final String STATIC_QUEBRA_LINHA = "\n";
	/**
	 * Line terminator used throughout; its first character is also the split character given to
	 * TextDivider and the character tested by initializeWithEitherQuebraLinhaOrEmptyString, and
	 * the whole value sits inside a regex character class in negritarCertosTrechosDaComanda.
	 */
	public String QUEBRA_LINHA = "\n";
	private static final String ESPACOHORIZONTAL = " ";
	private static final char SPACE_CHAR = ' ';
	private static final char QTD_COLUMN_FILLER_CHAR = ' ';
	private static final char TITLE_COLUMN_FILLER_CHAR = ' ';
	private static final char PRICE_COLUMN_FILLER_CHAR = ' ';
	private static final char COMPLEMENT_FILLER_CHAR = ' ';
	
	/**
	 * Receipts with more than this many wrapped lines never get the extra leading and trailing
	 * breaks.
	 */
	private static final int MAX_LINES_FOR_PREFIXING_AND_APPENDING_SPACING = 35;
	
	/**
	 * Counts of breaks added by prefixLineBreaks and appendLineBreaks when
	 * shouldAddSpacingAtTheBeginningAndEndOfTheReceipt allows spacing.
	 */
	private static final int NUMBER_OF_LINE_BREAKS_TO_PREFIX = 0;
	private static final int NUMBER_OF_LINE_BREAKS_TO_APPEND = 0;

	/**
	 * Fonts handed to the FormattedSegment factories: bold for the escape-code models, normal for
	 * plain text.
	 */
	private static final PrinterFont NORMAL_FONT = new PrinterFont(false);
	private static final PrinterFont BOLD_FONT = new PrinterFont(true);

	/**
	 * Replaced by setTextFormatter at the start of print and of getOrderTextToPrint, so in those
	 * methods it matches the current modelId.
	 */
	private FormattedSegment textFormatter = NonFormattedSegment.newInstance(NORMAL_FONT);

	/**
	 * Left and right borders of the rows inside the totals box.
	 */
	private static final String LINHA_VERTICAL_MAIS_ESPACO = "| ";
	private static final String ESPACO_MAIS_LINHA_VERTICAL = " |";

	/**
	 * Shortens the dash run of the totals separators by three, the length of the "+-" prefix plus
	 * the space printColumnComplement puts after it, so prefix and dashes together fill
	 * cComplementMaxSize.
	 */
	private static final int DELTA_COMPLEMENT_MAX_SIZE = -3;
	
	/**
	 * Adjustment for the separator's right part; at 0 it is PRICE_MAX_SIZE-1 dashes plus a '+',
	 * exactly filling the price column.
	 */
	private static final int DELTA_PRICE_MAX_SIZE = 0;

	public Printer() {
		try {
			// Relative path, so the file is looked up in the process working directory; when it is
			// absent every default stays.
			File file = new File("printer.ini");
			if ( !(file.exists()) ) {
				return ;
			}
			FileInputStream fis = new FileInputStream(file);
			BufferedReader in = new BufferedReader(new InputStreamReader(fis));
			String linha;
			// Each line is tested against the keys in order and the first matching key consumes it
			// through continue; a key may appear anywhere in the line, its value is everything
			// after it to the end of the line, and lines starting with # are ignored.
			while ((linha = in.readLine()) != null) {
				try {
					int idx = linha.indexOf("cortar=");
					if (idx >= 0 && !linha.startsWith("#")) {
						// idx+7 skips the seven characters of cortar=, leaving the raw value as
						// the cut characters.
						CORTAR = linha.substring(idx+7, linha.length()).toCharArray();
						continue;
					}
				} catch (Exception e) {
					Util.logger(this.getClass().getName(), e);
				}
				
				try {
					int idx = linha.indexOf("quebra_linha=");
					if (idx >= 0 && !linha.startsWith("#")) {
						// The value system selects the platform line separator; any other value is
						// used literally.
						if ( linha.substring(idx+13, linha.length()).equals("system")) {
							QUEBRA_LINHA = System.lineSeparator () ;
						} else {
							QUEBRA_LINHA = linha.substring(idx+13, linha.length());
						}
						continue;
					}
				} catch (Exception e) {
					Util.logger(this.getClass().getName(), e);
				}
				
				try {
					int idx = linha.indexOf("modo_impressao=");
					if (idx >= 0 && !linha.startsWith("#")) {
						// The value is kept only when StringUtils.contains accepts it against
						// PADRAO and DIRETO; otherwise modoImpressao keeps its default.
						if ( StringUtils.contains( linha.substring(idx+15, linha.length()), "PADRAO", "DIRETO" )  ) {
							modoImpressao = linha.substring(idx+15, linha.length());
						}
						continue;
					}
				} catch (Exception e) {
					Util.logger(this.getClass().getName(), e);
				}
				
				try {
					int idx = linha.indexOf("fonte_estilo=");
					if (idx >= 0 && !linha.startsWith("#")) {
						// Only BOLD changes the style; any other value leaves Font.PLAIN.
						if ( linha.substring(idx+13, linha.length()).equals("BOLD") ) {
							fontStyle = Font.BOLD;
						}
						continue;
					}
				} catch (Exception e) {
					Util.logger(this.getClass().getName(), e);
				}
				
				try {
					int idx = linha.indexOf("fonte_tamanho=");
					if (idx >= 0 && !linha.startsWith("#")) {
						String size = linha.substring(idx+14, linha.length());
						System.out.println( "--- fontSize: " + size );
						// A non-numeric value throws here; the inner catch logs it and fontSize
						// keeps 9.
						fontSize = Integer.valueOf(size);
						System.out.println( "--- fontSize: " + fontSize );
					}
				} catch (Exception e) {
					Util.logger(this.getClass().getName(), e);
				}
				
			}
			in.close();
		} catch (Exception e) {
			// Failures opening or reading the file are logged, and the constructor completes with
			// whatever settings were read before the failure.
			Util.logger(this.getClass().getName(), e);
		}
	}
	
	/**
	 * Lists the names of services that accept the Printable flavor, preceded by either a prompt or
	 * a none-found label, so index 0 is never a service name; on an exception an empty list
	 * without that label is returned.
	 */
	public static List<String> getPrintServiceNames(){
		try {
			List<String> list = new ArrayList<String>();
			DocFlavor docFlavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
			PrintService[] printServices = PrintServiceLookup.lookupPrintServices(docFlavor, null);

        	if ( printServices.length > 0 ) {
        		list.add("Selecione uma impressora");
        	} else {
        		list.add("Nenhuma impressora encontrada");
        	}

			for (PrintService printService : printServices) {
				list.add(printService.getName());
				System.out.println(printService.getName());
			}
			return list;
		} catch (Exception e) {
			Util.logger(Printer.class.getName(), e);
			return new ArrayList<String>();
		}
	}
	
	/**
	 * Returns the first service, in lookup order, whose name contains name as a substring, so a
	 * short name can match several printers; null when none matches. A null argument makes
	 * String.contains throw, which the catch turns into null as well.
	 */
	public static PrintService findPrintServiceByName(String name) {
		try {
			PrintService printService = null;
			DocFlavor docFlavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
			PrintService[] services = PrintServiceLookup.lookupPrintServices(docFlavor, null);
	        for (PrintService ps : services) {
	            if (ps.getName() != null && ps.getName().contains(name)) {
	                printService = ps;
	                break;
	            }
	        }
	        return printService;
		} catch (Exception e) {
			Util.logger(Printer.class.getName(), e);
			return null;
		}
	}
	
	/**
	 * Prints textToPrint on printService and returns true once the job is submitted. Order is read
	 * only for the spacing decision and boldLimiters is passed to the formatter's replace. Checked
	 * printing and file errors are rethrown unchecked, while failures on the PADRAO path return
	 * false.
	 */
	@SuppressWarnings("deprecation")
	public boolean print(PrintService printService, String textToPrint, Order order, BoldLimiters boldLimiters) {
		try {
			// Chosen first so the reset prefix and the bold markup below come from the formatter
			// for the current modelId.
			setTextFormatter();
			textToPrint = textFormatter.resetFormatting() + tratarAcentos(textToPrint);

			// Wraps the text to columns, splitting on the first character of QUEBRA_LINHA; the
			// later steps work on this list and its size.
			List<String> linesWithLimiters = new TextDivider(textToPrint, QUEBRA_LINHA.charAt(0), columns, new ArrayList<String>()).getLines();

			// The lines are joined back without separators, so each must end in QUEBRA_LINHA for
			// the line structure to survive.
			addLineBreaksToLinesWithoutThem(linesWithLimiters);

			if( negritarComanda )
				negritarComandaInteira(linesWithLimiters);
			else
				negritarCertosTrechosDaComanda(linesWithLimiters);

			String unitedLinesWithLimiters = returnAsSingleString(linesWithLimiters);
			
			textToPrint = unitedLinesWithLimiters;
			// textFormatter.replace receives the joined text together with boldLimiters; it runs
			// after the per-line bolding, on the whole string.
			textToPrint = textFormatter.replace(textToPrint, boldLimiters);
			
			// The spacing decision uses the wrapped line count, so the breaks added here and below
			// do not change it.
			if( shouldAddSpacingAtTheBeginningAndEndOfTheReceipt(order, linesWithLimiters.size() ) )
				textToPrint = prefixLineBreaks( textToPrint, NUMBER_OF_LINE_BREAKS_TO_PREFIX );
			
			// Three blank lines, then a line holding a single dot, end every printed text before
			// any tail data.
			textToPrint = textToPrint + QUEBRA_LINHA + QUEBRA_LINHA + QUEBRA_LINHA;
			if( shouldAddSpacingAtTheBeginningAndEndOfTheReceipt(order, linesWithLimiters.size() ) )
				textToPrint = appendLineBreaks( textToPrint, NUMBER_OF_LINE_BREAKS_TO_APPEND );
			textToPrint = textToPrint + "." + QUEBRA_LINHA;

			boolean corteTotal = false;
			// Model-specific tail: the three escape-code models have their own branches, and every
			// other model gets the CORTAR characters from printer.ini.
			if( isDarumaDr800Printer() ) {
				textToPrint = textToPrint + new String(new char[] { });
			} else if( isBematechMp4200ThPrinter() || isEscPosPrinter() ) {
				textToPrint = textToPrint + new String(new char[] { });
			} else {
				textToPrint = textToPrint + new String(CORTAR);
			}
			
			System.out.println( "");
			System.out.println( textToPrint );
			System.out.println( "IMPRESSÃO LINHA A LINHA (nº de linhas: "+ linesWithLimiters.size() +"):");
			for(String line : linesWithLimiters) {
				System.out.println(line.replaceAll(QUEBRA_LINHA, ""));
			}

			// Capacity is 2 bytes for the initialization sequence when it will be written, the
			// UTF-8 length of the text, and 5 for the command from addBuzzCommandIfNecessary; the
			// text is measured in UTF-8 here and encoded the same way below, so the counts agree.
			ByteBuffer bytesToPrint = ByteBuffer.allocate( ( shouldAddEscPosSettingToInitializePrinterSettings() ? 2 : 0 ) + textToPrint.getBytes(StandardCharsets.UTF_8).length + 5 );
			if( shouldAddEscPosSettingToInitializePrinterSettings() )
				addEscPosSettingToInitializePrinterSettings(bytesToPrint);
			bytesToPrint.put(textToPrint.getBytes(StandardCharsets.UTF_8));
			addBuzzCommandIfNecessary(bytesToPrint);

			// Raw path unless printer.ini set modo_impressao to PADRAO: the buffer goes to the
			// service with an autosense flavor, and the text is also written to a temporary file
			// that the finally block deletes whether or not printing succeeds.
			if( !modoImpressao.equals("PADRAO") ) {
				File file = File.createTempFile("pedido", "tmp");
				try (PrintWriter out = new PrintWriter(file)) {
					out.print(textToPrint);
				}
				DocPrintJob dpj = printService.createPrintJob();
		        InputStream stream = new ByteArrayInputStream(bytesToPrint.array());
		        HashDocAttributeSet attributes = new HashDocAttributeSet();
		        DocFlavor flavor = DocFlavor.INPUT_STREAM.AUTOSENSE;
				Doc doc = new SimpleDoc(stream, flavor, attributes );
				try {
					dpj.print(doc, new HashPrintRequestAttributeSet( new JobName("Neemo Connect", null)));
				} finally {
					file.delete();
				}
				return true;
			} else {
				// PADRAO path: renders the text through TextPrintable within a 209 by 349 mm
				// printable area; any failure here is logged and reported as false rather than
				// thrown.
				PrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();

				attr.add(new MediaPrintableArea(0, 0, 209, 349, MediaPrintableArea.MM));
				
				PrinterJob job = PrinterJob.getPrinterJob();
				job.setJobName("Neemo Connect");
				job.setPrintable(new TextPrintable(textToPrint, columns));
				job.setPrintService(printService);
				try {
					job.print(attr);
					return true;
				} catch (Exception e) {
					Util.logger(this.getClass(), e);
					return false;
				}
			}
			
		} catch (IOException | PrintException | PrinterException e) {
			// Checked failures from the raw path or the temporary file reach callers as a
			// RuntimeException, not as false.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Joins without separators, relying on each line already ending in QUEBRA_LINHA; a null list
	 * gives null.
	 */
	private String returnAsSingleString(List<String> strings) {
		if( strings == null )
			return null;
		StringBuilder sb = new StringBuilder();
		for(String str : strings) {
			sb.append(str);
		}
		return sb.toString();
	}

	/**
	 * Passes each line through textFormatter.print in place.
	 */
	private void negritarComandaInteira(List<String> lines) {
		for(int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			lines.set(i, textFormatter.print(line));
		}
	}

	/**
	 * A line matched by StringUtils.contains against the observations label or the removal markers
	 * starts a block and is bolded itself. The following lines stay bold until one made only of
	 * line-break characters, spaces and tabs, which ends the block and is left plain.
	 */
	private void negritarCertosTrechosDaComanda(List<String> lines) {
		boolean setBold = false;
		for(int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if( !setBold && ( StringUtils.contains(line, "", "Observacoes do pedido:") || StringUtils.contains(line, "Retirar", "remov") ) )
				setBold = true;
			else if( setBold && line.matches("[" + QUEBRA_LINHA + " \t]*") )
				setBold = false;
			if( setBold )
				lines.set(i, textFormatter.print(line));
		}
	}

	/**
	 * Every model except the unformatted-text one gets the two-byte initialization sequence at the
	 * front of the buffer.
	 */
	private boolean shouldAddEscPosSettingToInitializePrinterSettings() {
		if( isUnformattedTextPrinter() )
			return false;

		return true;
	}

	/**
	 * Writes at the buffer's current position, so print calls it before putting the text.
	 */
	private void addEscPosSettingToInitializePrinterSettings(ByteBuffer bb) {
		bb.put(new byte[] { (byte) 0x1b, (byte)'@' });
	}

	/**
	 * For the model in the first branch, bytes are written only when buzzing and the method
	 * returns. Every other model gets the five-byte command, with m=1 and n=12 when shouldBuzz is
	 * on and both 0 otherwise, filling the five bytes print reserves.
	 */
	private void addBuzzCommandIfNecessary(ByteBuffer byteBuffer) {
		if( isDarumaDr800Printer() ) {
			if( shouldBuzz() )
				byteBuffer.put(new byte[] { });
			return;
		}

		byte m = (byte)( shouldBuzz() ? 1 : 0 );
		byte n = (byte)( shouldBuzz() ? 12 : 0 );
		
		byteBuffer.put(new byte[] { (byte)0x1d, (byte)0xf9, (byte)0x44, m, n });
	}
	
	/**
	 * Appends QUEBRA_LINHA only to lines that do not already end in it, so no line gets two.
	 */
	private void addLineBreaksToLinesWithoutThem(List<String> lines) {
		for(int i = 0; i < lines.size(); i++) {
			String line = lines.get(i);
			if( !line.endsWith(QUEBRA_LINHA) )
				lines.set(i, line + QUEBRA_LINHA);
		}
	}

	/**
	 * Each of the four model checks compares modelId with the id of one PrinterModel constant.
	 */
	private boolean isBematechMp4200ThPrinter() {
		if( modelId == PrinterModel.BEMATECH_MP_4200_TH.getId() )
			return true;

		return false;
	}

	private boolean isDarumaDr800Printer() {
		if( modelId == PrinterModel.DARUMA_DR_800.getId() )
			return true;

		return false;
	}

	private boolean isEscPosPrinter() {
		if( modelId == PrinterModel.GENERIC_ESC_POS.getId() )
			return true;

		return false;
	}

	private boolean isUnformattedTextPrinter() {
		if( modelId == PrinterModel.GENERIC_UNFORMATTED_TEXT.getId() )
			return true;

		return false;
	}

	/**
	 * Spacing is skipped for the standard layout when getFormaEntrega is 1 and for any receipt
	 * longer than 35 wrapped lines; otherwise it applies.
	 */
	private boolean shouldAddSpacingAtTheBeginningAndEndOfTheReceipt(Order order, int lineCount) {
		if ( ( getPrintMode() == MODE_PADRAO && order.getFormaEntrega() == 1 ) || lineCount > MAX_LINES_FOR_PREFIXING_AND_APPENDING_SPACING ) {
			return false;
		}
		return true;
	}

	/**
	 * Negative counts are rejected and zero returns text unchanged; each iteration puts one
	 * QUEBRA_LINHA in front.
	 */
	private String prefixLineBreaks(String text, int numberOfLineBreaks) {
		if (numberOfLineBreaks < 0) {
			throw new IllegalArgumentException("Número de quebras de linha inválido: " + numberOfLineBreaks);
		}

		for(int i = 1; i <= numberOfLineBreaks; i++) {
			text = QUEBRA_LINHA + text;
		}
		return text;
	}

	/**
	 * Same contract as prefixLineBreaks, adding the breaks at the end instead.
	 */
	private String appendLineBreaks(String text, int numberOfLineBreaks) {
		if (numberOfLineBreaks < 0) {
			throw new IllegalArgumentException("Número de quebras de linha inválido: " + numberOfLineBreaks);
		}

		for(int i = 1; i <= numberOfLineBreaks; i++) {
			text = text + QUEBRA_LINHA;
		}
		return text;
	}

	/**
	 * Resets qtdMaxSize to the default before dispatching, which also restores widths left
	 * narrowed if an earlier layout failed inside its totals section. Every result starts with the
	 * formatter's reset prefix, and unknown printMode values fall through to the standard layout.
	 */
	public String getOrderTextToPrint(Order order) {
		setTextFormatter();
		String txt = textFormatter.resetFormatting();
		setQtdMaxSizeAndAdjustOtherDependingValues(QTD_MAX_SIZE_DEFAULT);
		switch ( getPrintMode() ) {
			case MODE_COZINHA:
				return txt + modoCozinha(order, false);
			case MODE_ENTREGADOR:
				return txt + modoEntregador(order);
			case MODE_RESUMIDA:
				return txt + modoResumida(order);
			case MODE_AGRUPAMENTO_POR_CATEGORIA:
				return txt + modoCozinha(order, true);
			case MODE_PADRAO:
			default:
				return txt + modoPadrao(order);
		}
	}
	
	/**
	 * complementMaxSpacing is kept at qtdMaxSize+2 and the item and complement widths are
	 * recomputed from columns; with 48 columns, size 1 gives 36 and 34, size 5 gives 32 and 30.
	 */
	private void setQtdMaxSizeAndAdjustOtherDependingValues(int newQtdMaxSize) {
		qtdMaxSize = newQtdMaxSize;
		complementMaxSpacing = qtdMaxSize + 2;
		updateItemSizeAndComplementSize();
	}

	public void setShouldBuzz(boolean shouldBuzz) {
		this.shouldBuzz = shouldBuzz;
	}

	public boolean shouldBuzz() {
		return shouldBuzz;
	}

	public void setNegritarComanda(boolean negritarComanda) {
		this.negritarComanda = negritarComanda;
	}

	public boolean isNegritarComanda() {
		return negritarComanda;
	}

	public void setPrintStoreAddress(boolean printStoreAddress) {
		this.printStoreAddress = printStoreAddress;
	}

	public boolean isPrintStoreAddress() {
		return printStoreAddress;
	}

	public void setPrintStoreCnpj(boolean printStoreCnpj) {
		this.printStoreCnpj = printStoreCnpj;
	}

	public boolean isPrintStoreCnpj() {
		return printStoreCnpj;
	}

	/**
	 * Escape-code models get a formatter built with the bold font; any other modelId, including
	 * the default, gets the non-formatting one with the normal font.
	 */
	private void setTextFormatter() {
		if( isBematechMp4200ThPrinter() )
			textFormatter = EscBemaFormattedSegment.newInstance(BOLD_FONT);
		else if( isDarumaDr800Printer() || isEscPosPrinter() )
			textFormatter = EscPosFormattedSegment.newInstance(BOLD_FONT);
		else
			textFormatter = NonFormattedSegment.newInstance(NORMAL_FONT);
	}
	
	/**
	 * Full receipt: header, customer, delivery data, items, a boxed totals section, notes,
	 * payment, and optional signature and store data; any exception is logged and yields an empty
	 * string.
	 */
	public String modoPadrao(Order order) {
		String restName = "Restaurante: ";
		// With an account name the label becomes Estabelecimento followed by the name; otherwise
		// the bare label is printed.
		if( order.getAccountName() != null )
			restName = "Estabelecimento: " + order.getAccountName();

		try {
			String orderText = printColumnCentralized(order.getTextFromAccount()) + QUEBRA_LINHA + QUEBRA_LINHA
					  	+ restName + QUEBRA_LINHA
					  	+ textOrderDate(order) + QUEBRA_LINHA + QUEBRA_LINHA
					  	+ textName(order);

			if (order.getCpf() != null && !order.getCpf().isEmpty()) {
				orderText = orderText + QUEBRA_LINHA + "" + order.getCpf();
			}
					  	
			orderText = orderText + QUEBRA_LINHA 
					  	+ "Telefone: " + order.getPhone() + QUEBRA_LINHA
					  	+ QUEBRA_LINHA
					  	+ "Forma de entrega: " + order.getFormaEntregaText();
					  	
			// The address block appears only when getFormaEntrega is 1.
			if (order.getFormaEntrega() == 1) {
				orderText = orderText + QUEBRA_LINHA
									  + textAddress(order);
			}
			orderText = orderText + QUEBRA_LINHA + QUEBRA_LINHA
							 		 + "Itens do Pedido" + QUEBRA_LINHA
							 		 + textOrderItens(order, false);
							 		 
			// The totals box is laid out with the narrow quantity column; the default must be
			// restored before the notes below use the layout helpers again.
			setQtdMaxSizeAndAdjustOtherDependingValues(QTD_MAX_SIZE_TOTAL_SECTION);
			
			String totaisText = "";
									  
			// Top border: "+-" plus cComplementMaxSize-3 dashes fills the complement title width,
			// and PRICE_MAX_SIZE-1 dashes plus '+' fills the price column; with 48 columns that is
			// 31 and 10 dashes.
			totaisText += printColumnComplement("+-", getRepeatingChars('-', cComplementMaxSize + DELTA_COMPLEMENT_MAX_SIZE), getRepeatingChars('-', PRICE_MAX_SIZE + DELTA_PRICE_MAX_SIZE - 1) + '+' );
			totaisText += QUEBRA_LINHA;
			totaisText += printColumnComplement(LINHA_VERTICAL_MAIS_ESPACO, "Subtotal: ", Util.formatDoubleToRealValue(order.getSubTotal()) + ESPACO_MAIS_LINHA_VERTICAL );
			totaisText += QUEBRA_LINHA;
			
			totaisText += printColumnComplement(LINHA_VERTICAL_MAIS_ESPACO, "+Taxa entrega: ", Util.formatDoubleToRealValue(order.getTax()) + ESPACO_MAIS_LINHA_VERTICAL );
			totaisText += QUEBRA_LINHA;
			// A failure around the extra fee is logged and only that row is dropped.
			try {
				if (order.getTaxaExtra() != null && order.getTaxaExtra() > 0) {
					totaisText += printColumnComplement(LINHA_VERTICAL_MAIS_ESPACO, "+" + order.getTaxaExtraTitle() + ": ", Util.formatDoubleToRealValue(order.getTaxaExtra()) + ESPACO_MAIS_LINHA_VERTICAL );
					totaisText += QUEBRA_LINHA;
				}
			} catch (Exception e) {
				Util.logger(this.getClass().getName(), e);
			}
						
			totaisText = addVoucherInfoToOrderTotalSection(totaisText, order);

			// The loyalty discount row appears only for a non-null positive value.
			if (order.getFidelityProgramDiscount() != null && order.getFidelityProgramDiscount() > 0) {
				totaisText += printColumnComplement(LINHA_VERTICAL_MAIS_ESPACO, "-Prog. fide.: ", Util.formatDoubleToRealValue(order.getFidelityProgramDiscount()) + ESPACO_MAIS_LINHA_VERTICAL );
				totaisText += QUEBRA_LINHA;
			}
			
			totaisText = addCentralDeliveryDiscountToOrderTotalSection(totaisText, order);
			
			totaisText += printColumnComplement("+-", getRepeatingChars('-', cComplementMaxSize + DELTA_COMPLEMENT_MAX_SIZE), getRepeatingChars('-', PRICE_MAX_SIZE + DELTA_PRICE_MAX_SIZE - 1) + '+' );

			totaisText += printColumnComplement(LINHA_VERTICAL_MAIS_ESPACO, "Total: ", Util.formatDoubleToRealValue(order.getTotal()) + ESPACO_MAIS_LINHA_VERTICAL );
			totaisText += QUEBRA_LINHA;

			totaisText += printColumnComplement("+-", getRepeatingChars('-', cComplementMaxSize + DELTA_COMPLEMENT_MAX_SIZE), getRepeatingChars('-', PRICE_MAX_SIZE + DELTA_PRICE_MAX_SIZE - 1) + '+' );
			totaisText += QUEBRA_LINHA;				
			
			orderText += totaisText;
			
			// Back to the default quantity width for the remaining rows.
			setQtdMaxSizeAndAdjustOtherDependingValues(QTD_MAX_SIZE_DEFAULT);
			
			orderText += textObservations(order.getNotes()) + QUEBRA_LINHA + QUEBRA_LINHA;
			
			if (order.getCpfInNote() != null && !order.getCpfInNote().isEmpty()) {
				orderText = orderText + "" + order.getCpfInNote() + QUEBRA_LINHA;
			}
			
			orderText += textPaymentMethod(order) + QUEBRA_LINHA + QUEBRA_LINHA;

			// Signature line and customer name, both centred.
			if (isPrintSignature()) {
				orderText += printColumnCentralized("_____________________") + QUEBRA_LINHA
						  + printColumnCentralized(order.getName());
			}

			// Store data needs both its flag and non-null contact info.
			if (printStoreCnpj && order.getStoreContactInfo() != null) {			
				orderText += QUEBRA_LINHA + QUEBRA_LINHA + "" + order.getStoreContactInfo().getCnpj();
			}
			
			if (printStoreAddress && order.getStoreContactInfo() != null) {			
				orderText += QUEBRA_LINHA + "Endereço da loja: " + order.getStoreContactInfo().toCompleteAddressString();
			}
			
			return orderText;

		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
	
	/**
	 * Kitchen ticket with no totals section; with printCategoryTitles each category gets a title
	 * row. In plain kitchen mode the notes block and its breaks are always added, even with no
	 * notes; in category mode only when notes exist.
	 */
	public String modoCozinha(Order order, boolean printCategoryTitles) {

		try {
			String orderText = textOrderDate(order) + QUEBRA_LINHA
					  	+ textName(order) + QUEBRA_LINHA
					  	+ QUEBRA_LINHA
					  	+ "Forma de entrega: " + order.getFormaEntregaText() + QUEBRA_LINHA + QUEBRA_LINHA 
					  	+ textOrderItens(order, printCategoryTitles);

			if (!printCategoryTitles || !isNullOrEmpty(order.getNotes())) {
				orderText = orderText + QUEBRA_LINHA + QUEBRA_LINHA + textObservations(order.getNotes()) + QUEBRA_LINHA;
			}
							 
			return orderText;

		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
	
	private boolean isNullOrEmpty(String text) {
		return text == null || text.isEmpty();
	}
	
	/**
	 * Delivery slip: customer, phone, full address, notes, fee, total and payment, with no item
	 * list.
	 */
	public String modoEntregador(Order order) {
		try {
			String orderText = textOrderDate(order) + QUEBRA_LINHA 
					  	+ textName(order) + QUEBRA_LINHA
			  			+ "Telefone: " + order.getPhone() + QUEBRA_LINHA
		  				+ QUEBRA_LINHA
						+ textAddress(order) + QUEBRA_LINHA + QUEBRA_LINHA
						+ textObservations(order.getNotes()) + QUEBRA_LINHA + QUEBRA_LINHA
						+ "Entrega: R$ " + Util.formatDoubleToRealValue(order.getTax()) + QUEBRA_LINHA
						+ "Total do pedido: R$ " + Util.formatDoubleToRealValue(order.getTotal()) + QUEBRA_LINHA + QUEBRA_LINHA
						+ textPaymentMethod(order) + QUEBRA_LINHA;
					  
			return orderText;
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
	
	/**
	 * Compact receipt: a name and phone header, a one-line address when getFormaEntrega is 1 or
	 * else the delivery method text, the items, and the same boxed totals as modoPadrao. The
	 * account name replaces the bare label rather than following it.
	 */
	public String modoResumida(Order order) {
		try {
			String restName = "Restaurante: ";
			if( order.getAccountName() != null )
				restName = order.getAccountName();

			String orderText = printColumnCentralized(restName) + QUEBRA_LINHA + QUEBRA_LINHA
					  	+ textOrderDate(order) + QUEBRA_LINHA
					  	+ order.getName() + " - " + order.getPhone();

			if (order.getCpf() != null && !order.getCpf().isEmpty()) {
				orderText = orderText + QUEBRA_LINHA + "" + order.getCpf();
			}
					  	
			if (order.getFormaEntrega() == 1) {
				orderText = orderText + QUEBRA_LINHA
									  + textShortAddress(order);
			} else {
				orderText = orderText + QUEBRA_LINHA + QUEBRA_LINHA + order.getFormaEntregaText();
			}
						
			orderText = orderText + QUEBRA_LINHA + QUEBRA_LINHA
			 					  + textOrderItens(order, false);
							 

			setQtdMaxSizeAndAdjustOtherDependingValues(QTD_MAX_SIZE_TOTAL_SECTION);

			// Starts the totals with a line break only when the item text ends in the first
			// character of QUEBRA_LINHA.
			String totaisText = initializeWithEitherQuebraLinhaOrEmptyString(orderText);
									  
			totaisText += printColumnComplement("+-", getRepeatingChars('-', cComplementMaxSize + DELTA_COMPLEMENT_MAX_SIZE), getRepeatingChars('-', PRICE_MAX_SIZE + DELTA_PRICE_MAX_SIZE - 1) + '+' );
			totaisText += printColumnComplement(LINHA_VERTICAL_MAIS_ESPACO, "Subtotal: ", Util.formatDoubleToRealValue(order.getSubTotal()) + ESPACO_MAIS_LINHA_VERTICAL );
			totaisText += QUEBRA_LINHA;
			
			totaisText += printColumnComplement(LINHA_VERTICAL_MAIS_ESPACO, "+Taxa entrega: ", Util.formatDoubleToRealValue(order.getTax()) + ESPACO_MAIS_LINHA_VERTICAL );
			totaisText += QUEBRA_LINHA;

			try {
				if (order.getTaxaExtra() != null && order.getTaxaExtra() > 0) {
					totaisText += printColumnComplement(LINHA_VERTICAL_MAIS_ESPACO, "+" + order.getTaxaExtraTitle() + ": ", Util.formatDoubleToRealValue(order.getTaxaExtra()) + ESPACO_MAIS_LINHA_VERTICAL );
					totaisText += QUEBRA_LINHA;
				}
			} catch (Exception e) {
				Util.logger(this.getClass().getName(), e);
			}
						
			totaisText = addVoucherInfoToOrderTotalSection(totaisText, order);

			if (order.getFidelityProgramDiscount() != null && order.getFidelityProgramDiscount() > 0) {
				totaisText += printColumnComplement(LINHA_VERTICAL_MAIS_ESPACO, "-Prog. fide.: ", Util.formatDoubleToRealValue(order.getFidelityProgramDiscount()) + ESPACO_MAIS_LINHA_VERTICAL );
				totaisText += QUEBRA_LINHA;
			}
			
			totaisText = addCentralDeliveryDiscountToOrderTotalSection(totaisText, order);
			
			totaisText += printColumnComplement("+-", getRepeatingChars('-', cComplementMaxSize + DELTA_COMPLEMENT_MAX_SIZE), getRepeatingChars('-', PRICE_MAX_SIZE + DELTA_PRICE_MAX_SIZE - 1) + '+' );

			totaisText += printColumnComplement(LINHA_VERTICAL_MAIS_ESPACO, "Total: ", Util.formatDoubleToRealValue(order.getTotal()) + ESPACO_MAIS_LINHA_VERTICAL );
			totaisText += QUEBRA_LINHA;

			totaisText += printColumnComplement("+-", getRepeatingChars('-', cComplementMaxSize + DELTA_COMPLEMENT_MAX_SIZE), getRepeatingChars('-', PRICE_MAX_SIZE + DELTA_PRICE_MAX_SIZE - 1) + '+' );
			totaisText += QUEBRA_LINHA;				
			
			orderText += totaisText;

			// Back to the default quantity width for the notes and payment rows.
			setQtdMaxSizeAndAdjustOtherDependingValues(QTD_MAX_SIZE_DEFAULT);
			
			orderText += textObservations(order.getNotes()) + QUEBRA_LINHA + QUEBRA_LINHA;
			
			if (order.getCpfInNote() != null && !order.getCpfInNote().isEmpty()) {
				orderText = orderText + "" + order.getCpfInNote() + QUEBRA_LINHA;
			}
			
			orderText += textPaymentMethod(order);

			if (isPrintSignature()) {
				orderText += QUEBRA_LINHA + QUEBRA_LINHA;
				orderText += printColumnCentralized("_____________________") + QUEBRA_LINHA
						  + printColumnCentralized(order.getName());
			}

			return orderText;

		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
	
	/**
	 * Reads the last character, so orderText must not be empty; modoResumida always passes text
	 * that starts with its header.
	 */
	private String initializeWithEitherQuebraLinhaOrEmptyString(String orderText) {
		return orderText.charAt(orderText.length() - 1) == QUEBRA_LINHA.charAt(0) ? QUEBRA_LINHA : "";
	}

	/**
	 * One row per voucher with a discount; vouchers without one are skipped.
	 */
	private String addVoucherInfoToOrderTotalSection(String totaisText, Order order) {
		if (order.hasVouchers()) {
			for (Voucher voucher : order.getVouchers()) {
				if (voucher.getDiscount() != null) {
					totaisText += printColumnComplement(LINHA_VERTICAL_MAIS_ESPACO, "-Voucher (" + voucher.getReceiptVisibleCode() + "):", Util.formatDoubleToRealValue(voucher.getDiscount()) + ESPACO_MAIS_LINHA_VERTICAL );
					totaisText += QUEBRA_LINHA;
				}
			}
		}
		
		return totaisText;
	}
	
	/**
	 * Adds a discount row only when the order reports a central delivery discount.
	 */
	private String addCentralDeliveryDiscountToOrderTotalSection(String totaisText, Order order) {
		if (order.hasCentralDeliveryDiscount()) {
			totaisText += printColumnComplement(LINHA_VERTICAL_MAIS_ESPACO, "-Desconto: ", Util.formatDoubleToRealValue(order.getCentralDeliveryDiscount()) + ESPACO_MAIS_LINHA_VERTICAL );
			totaisText += QUEBRA_LINHA;
		}
		
		return totaisText;
	}
	
	/**
	 * Order number and date, plus a second line with the scheduled time when the order is
	 * scheduled.
	 */
	private String textOrderDate(Order order) {
		String str = "Pedido: " + order.getOrderNumber() + " Data: " + Util.formatDateToString(order.getDate(), "");
		if (order.isScheduled()) {
			str += QUEBRA_LINHA;
			str += "Agendado para: " + order.getScheduledAt().format( DateTimeFormatter.ofPattern( "" ) );
		}
		return str;
	}
	
	private String textName(Order order) {
		try {
			return "Nome: " + order.getName();		
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}	
	}
	
	/**
	 * Multi-line address; fields are concatenated as returned, so a null field prints as the text
	 * null.
	 */
	private String textAddress(Order order) {
		try {
			return "Endereço: " + order.getStreet() + ", " + order.getNumber() + QUEBRA_LINHA +
					"Bairro: " +order.getNeighborhood() + QUEBRA_LINHA +
					"Comp: " + order.getComplement() + QUEBRA_LINHA +
					"Cidade: " +order.getCity() + QUEBRA_LINHA +
					"" + order.getCep() + QUEBRA_LINHA +
					"Ponto de referência: " +order.getReferencePoint();
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
	
	/**
	 * Single-line address: street and number, then neighbourhood, complement and reference point,
	 * each joined with " - " only when non-null and non-empty.
	 */
	private String textShortAddress(Order order) {
		try {
			String address = order.getStreet() + ", " + order.getNumber();
			
			if ( order.getNeighborhood() != null && !order.getNeighborhood().isEmpty() ) {
				address = address + " - " + order.getNeighborhood();
			}
			
			if ( order.getComplement() != null && !order.getComplement().isEmpty() ) {
				address = address + " - " + order.getComplement();
			}
			
			if ( order.getReferencePoint() != null && !order.getReferencePoint().isEmpty() ) {
				address = address + " - " + order.getReferencePoint();
			}
			
			return address;
			
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
	
	/**
	 * Builds the item table: a header row, then promotions, per-category items, pizzas and combos,
	 * voucher gifts, order additionals and the loyalty item. Each category map entry becomes a
	 * block, with a title row when printCategoryTitles is true. Any exception is logged and the
	 * whole table becomes an empty string.
	 */
	@SuppressWarnings("deprecation")
	private String textOrderItens(Order order, boolean printCategoryTitles) {
		try {
			// Header row: the price part is passed with isTitle true, so "  Total" is left-aligned
			// in the price column instead of right-aligned.
			String orderText = printColumnQtd("") + printColumnsTitleAndPrice("Item", "  Total", true) + QUEBRA_LINHA;
			String promotionOrdersText = "";
			if (order.getPromotions() != null && !order.getPromotions().isEmpty()) {
				for (Promotion promotion : order.getPromotions()) {
					String totalDaPromocao = Util.formatDoubleToRealValue(promotion.getTotal());
					
					String name = getTitleWithOrWithoutRef( promotion.getName(), promotion.getRef() );
					
					promotionOrdersText += printColumnQtd(promotion.getQuantity().toString())
									+ printColumnsTitleAndPrice(name, totalDaPromocao, false) + QUEBRA_LINHA + QUEBRA_LINHA;
									
					for (Product product : promotion.getProducts()) {
						// With promotion quantity 1 the prefix is omitted; otherwise it precedes
						// each product name, such as "2 " followed by the name.
						String qtd = String.valueOf(promotion.getQuantity()); 
						promotionOrdersText += printTitleColumn( "1".equals(qtd) ? null : qtd, product.getName(), null ) + QUEBRA_LINHA;
						for (Option option : product.getOptions()) {
							String fracaoDeCadaSabor = option.getFractionFromOptionQuantitiesAsString();
							
							String title = fracaoDeCadaSabor + " " + option.getTitle();
							title = getTitleWithOrWithoutRef(title, option.getRef());
							
							// Fixed-price promotions hide option prices, and the same flag makes
							// processComplementCategories hide complement prices.
							promotionOrdersText += printTitleColumn( null, title, !promotion.isFixedPrice() ? Util.formatDoubleToRealValue(option.getSubtotal()) : null ) + QUEBRA_LINHA;
							promotionOrdersText = processComplementCategories( option.getComplementCategories(), promotionOrdersText, promotion.isFixedPrice() );
							promotionOrdersText += QUEBRA_LINHA;
						}
						
						promotionOrdersText = processComplementCategories( product.getComplementCategories(), promotionOrdersText, promotion.isFixedPrice() );
					}
					
					// Bonus text and promotion notes are wrapped between the start and end markers
					// of a new BoldLimiters instance.
					BoldLimiters boldLimiters = BoldLimiters.newInstance();

					if( promotion.getBonus() != null && !promotion.getBonus().getBonusDescription().isEmpty() )
						promotionOrdersText += printTitleColumn( null, boldLimiters.getStart() + promotion.getBonus().getBonusDescription() + boldLimiters.getEnd(), null) + QUEBRA_LINHA;
					
					if( promotion.getNotes() != null && !promotion.getNotes().isEmpty() )
						promotionOrdersText += printTitleColumn( null, boldLimiters.getStart() + "" + " " + promotion.getNotes() + boldLimiters.getEnd(), null) + QUEBRA_LINHA;
				}
				
				promotionOrdersText += QUEBRA_LINHA;
								
				orderText += promotionOrdersText;
			}

			for( Map.Entry<String, List<ItemOrder>> mapEntry : order.categoryItemOrdersEntrySet() ) {
				String itemOrdersText = "";
				if( printCategoryTitles ) itemOrdersText += printColumnQtd( "" ) + printColumnsTitleAndPrice(mapEntry.getKey(), null, false) + QUEBRA_LINHA;
				for (ItemOrder itemOrder : mapEntry.getValue()) {
					if ( itemOrder != null ) {
						String title = itemOrder.getTitle();
						
						// A named item shows the name in parentheses; with printRef on, a
						// non-empty variation ref is put in front.
						if( itemOrder.getName() != null && !itemOrder.getName().isEmpty() ){
							if( isPrintRef() && itemOrder.getVariacaoRef() != null && !itemOrder.getVariacaoRef().isEmpty() ) {
								title = itemOrder.getVariacaoRef() + " " + title + " (" + itemOrder.getName() + ")";
							} else {
								title = title + " (" + itemOrder.getName() + ")";
							}
						}
						
						itemOrdersText += printColumnQtd(itemOrder.getQuantity().toString())
									+ printColumnsTitleAndPrice(title, Util.formatDoubleToRealValue(itemOrder.getSubtotal()), false) + QUEBRA_LINHA;
						if (itemOrder.getComplementCategories() != null) {
							String itemComplements = "";
							// Works on a list copy of the complement array; null categories and
							// null complements are skipped.
							List<ItemOrderComplementCategory> ioccs = new ArrayList<ItemOrderComplementCategory>( Arrays.asList( itemOrder.getComplementCategories()) ); 
							for (ItemOrderComplementCategory iocc : ioccs) {
								if ( iocc != null ) {
									// Categories matched as removals print their own title as a
									// row before their complements.
									if (StringUtils.contains( iocc.getTitle(), "Retirar", "remov" )) {
										itemComplements = itemComplements + printColumnComplement(null, iocc.getTitle(), null) + QUEBRA_LINHA;
									}
									if(iocc.getComplements() != null) {
										for (ItemOrderComplement ioc : iocc.getComplements()) {
											if( ioc != null ) {
												// The complement quantity is multiplied by the item
												// quantity, so 2 items with 3 of a complement print
												// 6, priced by getTotalByItem for that item
												// quantity.
												itemComplements = itemComplements  + printColumnComplement(String.valueOf(itemOrder.getQuantity()*ioc.getQuantity()), ioc.getTitle(), Util.formatDoubleToRealValue(ioc.getTotalByItem(itemOrder.getQuantity()))) + QUEBRA_LINHA;
											}
										}
									}
									itemComplements = itemComplements + QUEBRA_LINHA;
								}
							}
							itemOrdersText = itemOrdersText + itemComplements;
						}
						if(itemOrder.getNotes() != null && !itemOrder.getNotes().isEmpty()) {
							itemOrdersText = itemOrdersText + printTitleColumn(null, itemOrder.getNotes(), "") + QUEBRA_LINHA;
						}
					}
					// Every entry, null ones included, is followed by a blank line.
					itemOrdersText = itemOrdersText + QUEBRA_LINHA;
				}
				
				orderText += itemOrdersText;
			}
			
			for( Map.Entry<String, List<PizzaOrder>> mapEntry : order.categoryPizzaOrdersEntrySet() ) {
				String pizzaOrdersText = "";
				if( printCategoryTitles ) pizzaOrdersText += printColumnQtd( "" ) + printColumnsTitleAndPrice( mapEntry.getKey(), null, false ) + QUEBRA_LINHA;
				for (PizzaOrder pizzaOrder : mapEntry.getValue()) {
					if ( pizzaOrder != null ) {
						String subtotalDaPizza = Util.formatDoubleToRealValue(pizzaOrder.getSubtotal());

						pizzaOrdersText += printColumnQtd(pizzaOrder.getQuantity().toString())
									+ printColumnsTitleAndPrice(pizzaOrder.getPizzaTitle(), subtotalDaPizza, false) + QUEBRA_LINHA + QUEBRA_LINHA;
						PizzaMassaOrder[] massaOrders = pizzaOrder.getPizzaMassas();
						if (massaOrders != null) {
							for (PizzaMassaOrder massaOrder : massaOrders) {
								String qtd = String.valueOf(pizzaOrder.getQuantity()); 
								// Dough rows show the pizza quantity only when it is not 1, priced
								// by getTotalByPizza for that quantity.
								pizzaOrdersText += printTitleColumn( "1".equals(qtd) ? null : qtd, massaOrder.getTitle(), Util.formatDoubleToRealValue(massaOrder.getTotalByPizza(pizzaOrder.getQuantity().intValue())) ) + QUEBRA_LINHA;
							}

						}


						// Size-level complements go here, before the flavours, when
						// complementosGeraisNoTopo is true, and after them otherwise.
						if (complementosGeraisNoTopo) pizzaOrdersText = addComplementoPizzaTamanho(pizzaOrder, pizzaOrdersText);

						PizzaSaborOrder[] pizzaSaborOrders = pizzaOrder.getPizzaSaborOrders();
						// A pizza without size entries counts its flavours as whole ones.
						Integer qtdSabor = pizzaOrder.hasAtLeastOneTamanho() ? pizzaOrder.getPizzaTamanhoOrders()[0].getQtdSabor() : Integer.valueOf(1);
						if (pizzaSaborOrders != null) {
							for (PizzaSaborOrder pizzaSaborOrder : pizzaSaborOrders) {
								String title = pizzaSaborOrder.getTitle();
								title = getTitleWithOrWithoutRef(title, pizzaSaborOrder.getRefSaborTamanho());
								
								String fracaoDeCadaSabor = pizzaSaborOrder.getSaborQuantity(qtdSabor);
								
								// A whole flavour shows no fraction, and its price is hidden when
								// its formatted total equals the pizza subtotal text; fractional
								// flavours always show the fraction and their own price.
								if ("1".equals(fracaoDeCadaSabor)) {
									String subtotalCalculado = Util.formatDoubleToRealValue(pizzaSaborOrder.getTotalByPizza(qtdSabor, pizzaOrder.getQuantity()));
									boolean subtotaisIguais = subtotalCalculado.equals(subtotalDaPizza);
									pizzaOrdersText += printTitleColumn( null, title, subtotaisIguais ? null : subtotalCalculado ) + QUEBRA_LINHA;
								} else {
									pizzaOrdersText += printTitleColumn( fracaoDeCadaSabor, title, Util.formatDoubleToRealValue(pizzaSaborOrder.getTotalByPizza(qtdSabor.intValue(), pizzaOrder.getQuantity().intValue())) ) + QUEBRA_LINHA;
								}
								PizzaSaborOrderComplementCategory[] psComplementCategories = pizzaSaborOrder.getPizzaSaborOrderComplementCategories();
								if (psComplementCategories != null) {
									if (psComplementCategories.length > 0) {
										for (PizzaSaborOrderComplementCategory psComplementCategory : psComplementCategories) {
											if (StringUtils.contains(psComplementCategory.getTitle(), "Retirar", "remov")) {
												pizzaOrdersText += printColumnComplement(null, psComplementCategory.getTitle(), null) + QUEBRA_LINHA;
											}
											PizzaSaborOrderComplement[] psComplements = psComplementCategory.getPizzaSaborOrderComplements();
											if (psComplements != null) {
												for (PizzaSaborOrderComplement psComplement : psComplements) {
													// As with items, complement quantities are scaled by
													// the pizza quantity, and a result of 1 is not
													// printed.
													String qtd = String.valueOf(psComplement.getQuantity() * pizzaOrder.getQuantity());
													pizzaOrdersText += printColumnComplement("1".equals(qtd) ? null : qtd, psComplement.getTitle(), Util.formatDoubleToRealValue(psComplement.getTotalByPizza(pizzaOrder.getQuantity().intValue()))) + QUEBRA_LINHA;
												}
											}
										}
									}
									pizzaOrdersText += QUEBRA_LINHA;
								}
							}
						}
						
						if (!complementosGeraisNoTopo) pizzaOrdersText = addComplementoPizzaTamanho(pizzaOrder, pizzaOrdersText);

						if(pizzaOrder.getNotes() != null && !pizzaOrder.getNotes().isEmpty()) pizzaOrdersText += printTitleColumn( null, pizzaOrder.getNotes(), null ) + QUEBRA_LINHA;
					}
					pizzaOrdersText += QUEBRA_LINHA;
				}

				orderText += pizzaOrdersText;
			}

			// Combos: one row per combo with its subtotal, then each combo item with its own
			// price.
			for( Map.Entry<String, List<ComboOrder>> mapEntry : order.categoryComboOrdersEntrySet() ) {
				String comboText = "";
				if( printCategoryTitles ) comboText += printColumnQtd( "" ) + printColumnsTitleAndPrice(mapEntry.getKey(), null, false) + QUEBRA_LINHA;
				for (ComboOrder comboOrder : mapEntry.getValue()) {
					if (comboOrder != null){

						String title = getTitleWithOrWithoutRef(comboOrder.getComboTitle(), comboOrder.getRef());						
						comboText += printColumnQtd(comboOrder.getQuantity().toString())
								+ printColumnsTitleAndPrice(title, Util.formatDoubleToRealValue(comboOrder.getSubtotal()), false) + QUEBRA_LINHA;
						if (comboOrder.getComboItens() != null) {
							for (ComboItem comboItem: comboOrder.getComboItens()) {
								comboText += printTitleColumn( null, comboItem.getComboItemTitle(), Util.formatDoubleToRealValue(comboItem.getPrice()) ) + QUEBRA_LINHA;
							}
						}
					}
					comboText += QUEBRA_LINHA;
				}
				orderText += comboText;
			}
			
			// Gift vouchers add a row without a price.
			if (order.hasVouchers()) {
				for (Voucher v : order.getVouchers()) {
					if (v.isBrinde()) {
						orderText += printColumnQtd("")
							+ printColumnsTitleAndPrice(v.getBrinde() + " (Voucher/Brinde)", null, false) + QUEBRA_LINHA;
					}
				}
			}
			
			String additionalText = "";
			if (order.getOrderAdditionalCategories() != null && order.getOrderAdditionalCategories().length > 0) {
				for (OrderAdditionalCategory orderAdditionalCategory : order.getOrderAdditionalCategories() ) {
					if ( orderAdditionalCategory.getOrderAdditionals() != null && orderAdditionalCategory.getOrderAdditionals().length > 0 ) {
						for (OrderAdditional orderAdditional : orderAdditionalCategory.getOrderAdditionals() ) {
							// Text-input categories print the typed text with quantity 1 and no
							// price; others print quantity, title and subtotal.
							if ( orderAdditionalCategory.getTextInput() ) {
								additionalText += printColumnQtd( "1" ) + printColumnsTitleAndPrice(orderAdditional.getTextInput(), null, false);
							} else {
								additionalText += printColumnQtd( orderAdditional.getQuantity().toString() ) + printColumnsTitleAndPrice(orderAdditional.getTitle(), Util.formatDoubleToRealValue(orderAdditional.getSubtotal()), false);
							}
							additionalText = additionalText + QUEBRA_LINHA;
						}
					}
				}
				orderText = orderText + additionalText;	
			}
			
			// The loyalty item is framed by blank lines and has no price.
			if (order.getFidelityProgramItem() != null && !order.getFidelityProgramItem().isEmpty()) {
				orderText += QUEBRA_LINHA + printColumnQtd("") + printColumnsTitleAndPrice(order.getFidelityProgramItem() + " (programa de fidelidade)", null, false) + QUEBRA_LINHA + QUEBRA_LINHA;
			}

			return orderText;
			
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
	
	/**
	 * Puts ref and a space in front only when printRef is on and ref is non-empty.
	 */
	private String getTitleWithOrWithoutRef(String title, String ref) {
		String titleToReturn = title;
		if ( isPrintRef() && ref != null && !ref.isEmpty() ) {
			titleToReturn = ref + " " + title;
		}
		return titleToReturn;
	}

	/**
	 * Appends complement rows to promotionOrdersText and returns it; isNovoPreco true hides every
	 * complement price, and a quantity of 1 is not printed.
	 */
	private String processComplementCategories(List<ComplementCategory> complementCategories, String promotionOrdersText, boolean isNovoPreco) {
		for (ComplementCategory complementCategory : complementCategories) {
			if (StringUtils.contains(complementCategory.getTitle(), "Retirar", "remov")) {
				promotionOrdersText += printColumnComplement(null, complementCategory.getTitle(), null) + QUEBRA_LINHA;
			}
			for (Complement complement : complementCategory.getComplements()) {
				String title = getTitleWithOrWithoutRef(complement.getTitle(), complement.getRef());
				String qtd = String.valueOf(complement.getQuantity());
				
				promotionOrdersText += printColumnComplement("1".equals(qtd) ? null : qtd, title, !isNovoPreco ? Util.formatDoubleToRealValue(complement.getSubtotal()) : null ) + QUEBRA_LINHA;
			}
		}
		
		return promotionOrdersText;
	}

	/**
	 * For each size entry with complement categories, adds a "complemento geral da pizza" heading,
	 * the removal titles and the scaled complements, with a blank line after each category; null
	 * arrays leave the text unchanged.
	 */
	private String addComplementoPizzaTamanho(PizzaOrder pizzaOrder, String pizzaOrdersText) {
		PizzaTamanhoOrder[] pizzaTamanhoOrders = pizzaOrder.getPizzaTamanhoOrders();
		if (pizzaTamanhoOrders == null) {
			return pizzaOrdersText;
		}
		
		for (PizzaTamanhoOrder pizzaTamanhoOrder : pizzaTamanhoOrders) {										
			PizzaTamanhoOrderComplementCategory[] ptCompCategories = pizzaTamanhoOrder.getPizzaTamanhoOrderComplementCategories();
			if (ptCompCategories != null) {
				if (ptCompCategories.length != 0) {
					pizzaOrdersText += printTitleColumn(null, "complemento geral da pizza", null) + QUEBRA_LINHA;
					for (PizzaTamanhoOrderComplementCategory ptCompCategory : ptCompCategories) {
						if (StringUtils.contains(ptCompCategory.getTitle(), "Retirar", "remov")) {
							pizzaOrdersText += printColumnComplement(null, ptCompCategory.getTitle(), null) + QUEBRA_LINHA;
						}
						PizzaTamanhoOrderComplement[] ptComplements = ptCompCategory.getPizzaTamanhoOrderComplements();
						if (ptComplements != null) {
							for (PizzaTamanhoOrderComplement ptComplement : ptComplements) {
								String qtd = String.valueOf(ptComplement.getQuantity() * pizzaOrder.getQuantity());
								pizzaOrdersText += printColumnComplement("1".equals(qtd) ? null : qtd, ptComplement.getTitle(), Util.formatDoubleToRealValue(ptComplement.getTotalByPizza(pizzaOrder.getQuantity().intValue()))) + QUEBRA_LINHA;
							}
						}
						pizzaOrdersText += QUEBRA_LINHA;
					}
				}
			}

		}
		return pizzaOrdersText;
	}
	
	/**
	 * Produces the same size-level complement block as addComplementoPizzaTamanho, appended to
	 * ordersText.
	 */
	private String addPromotionComplementCategories(PizzaOrder pizzaOrder, String ordersText) {
		PizzaTamanhoOrder[] pizzaTamanhoOrders = pizzaOrder.getPizzaTamanhoOrders();
		if (pizzaTamanhoOrders == null) {
			return ordersText;
		}
		
		for (PizzaTamanhoOrder pizzaTamanhoOrder : pizzaTamanhoOrders) {										
			PizzaTamanhoOrderComplementCategory[] ptCompCategories = pizzaTamanhoOrder.getPizzaTamanhoOrderComplementCategories();
			if (ptCompCategories != null) {
				if (ptCompCategories.length != 0) {
					ordersText += printTitleColumn(null, "complemento geral da pizza", null) + QUEBRA_LINHA;
					for (PizzaTamanhoOrderComplementCategory ptCompCategory : ptCompCategories) {
						if (StringUtils.contains(ptCompCategory.getTitle(), "Retirar", "remov")) {
							ordersText += printColumnComplement(null, ptCompCategory.getTitle(), null) + QUEBRA_LINHA;
						}
						PizzaTamanhoOrderComplement[] ptComplements = ptCompCategory.getPizzaTamanhoOrderComplements();
						if (ptComplements != null) {
							for (PizzaTamanhoOrderComplement ptComplement : ptComplements) {
								String qtd = String.valueOf(ptComplement.getQuantity() * pizzaOrder.getQuantity());
								ordersText += printColumnComplement("1".equals(qtd) ? null : qtd, ptComplement.getTitle(), Util.formatDoubleToRealValue(ptComplement.getTotalByPizza(pizzaOrder.getQuantity().intValue()))) + QUEBRA_LINHA;
							}
						}
						ordersText += QUEBRA_LINHA;
					}
				}
			}

		}
		return ordersText;
	}

	public boolean getComplementosGeraisNoTopo() {
		return complementosGeraisNoTopo;
	}

	public void setComplementosGeraisNoTopo(boolean complementosGeraisNoTopo) {
		this.complementosGeraisNoTopo = complementosGeraisNoTopo;
	}
	
	/**
	 * Empty string for null or empty notes, so callers still add their surrounding line breaks.
	 */
	private String textObservations(String notes) {
		return (notes != null && !notes.isEmpty()) ? 
				"Observacoes do pedido: " + notes : "";
	}
	
	/**
	 * Change rows appear only when getTroco is non-null, getValorTroco is positive and the
	 * formatted amount is non-empty; a null getValorTroco throws while unboxing and the catch
	 * returns an empty string.
	 */
	private String textPaymentMethod(Order order) {
		try {
			String orderText = "Forma de pagamento: " + order.getCompletePaymentMethod() + QUEBRA_LINHA;		
			if (order.getTroco() != null) {
				Double trocoVl = order.getValorTroco();
				if (trocoVl > 0) {
					String troco = Util.formatDoubleToRealValue(order.getTroco());
					if (!troco.isEmpty()) {
						orderText = orderText + "Troco para: R$ " + troco + QUEBRA_LINHA;
						orderText = orderText + "Valor troco: R$ " + Util.formatDoubleToRealValue(trocoVl) + QUEBRA_LINHA;
					}
				}
			}
			return orderText;
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "";
		}
	}
			
	/**
	 * Left-aligns qtd in a field of qtdMaxSize, so "2" gets four trailing spaces by default;
	 * values at least that long come back unpadded.
	 */
	private String printColumnQtd(String qtd) {

		String qtdTxt = qtd; 
		int qtdLength = qtd.length();
		if (qtdLength < qtdMaxSize) {
			int spaces = qtdMaxSize - qtdLength;
			for (int i = 0; i < spaces; i++) {
				qtdTxt = qtdTxt + ESPACOHORIZONTAL;
			}
			return qtdTxt;
		} else {
			return qtdTxt;
		}
	}
	
	/**
	 * One row: the title wrapped from the end of the quantity column, and the price in the first
	 * line's last PRICE_MAX_SIZE columns.
	 */
	private String printColumnsTitleAndPrice(String title, String price, boolean isTitle) {
		StringBuilder sb = new StringBuilder();
		printTitleStartAndPriceInTheFirstLineAndRemainingTitleInOtherColumns(sb, qtdMaxSize, title, price, isTitle);
		return sb.toString();
	}

	
	/**
	 * The first line gives the title qtdMaxSize + cItemMaxSize - startPosition characters, then
	 * the price column. Each later line starts with qtdMaxSize spaces, packs words up to
	 * qtdMaxSize + cItemMaxSize characters and ends with PRICE_MAX_SIZE spaces. With 48 columns an
	 * item row gets 32 title characters (5+32+11=48) and a complement row starting at 7 gets 30.
	 * Lines are separated by QUEBRA_LINHA, with none after the last; no words means nothing is
	 * written.
	 */
	private void printTitleStartAndPriceInTheFirstLineAndRemainingTitleInOtherColumns(StringBuilder out, int startPosition, String title, String price, boolean isTitle) {
		int firstTwoColumnsMaxLength = qtdMaxSize + cItemMaxSize;
		int imaginaryColumnStart = startPosition;
		int imaginaryColumnEnd = firstTwoColumnsMaxLength;
		int imaginaryColumnLength = imaginaryColumnEnd - imaginaryColumnStart;
		List<String> words = breakDownTitleIntoSizeableWords(title, imaginaryColumnLength);

		if (words.isEmpty()) {
			return;
		}

		int wordsCurPos = 0;
		int line = 1;
		do {
			StringBuilder fittingPiece = new StringBuilder( line == 1 ? words.get(wordsCurPos) : new StringBuilder(getRepeatingChars(SPACE_CHAR, qtdMaxSize)).append(words.get(wordsCurPos)).toString() );
			while ( stillHasWordsToPrint(++wordsCurPos, words) ) {
				String fittingPiecePlusSpacePlusWord = joinSeparatedBySpace(fittingPiece.toString(), words.get(wordsCurPos));
				// A word joins the line only if the line, a space and the word still fit;
				// continuation lines count their indent against the limit.
				if ( (line == 1 && fittingPiecePlusSpacePlusWord.length() > imaginaryColumnLength )
						|| (line > 1 && fittingPiecePlusSpacePlusWord.length() > firstTwoColumnsMaxLength ) ) {
					break;
				}
				fittingPiece.append(joinSeparatedBySpace("", words.get(wordsCurPos)));
			}

			// Pads to the full title width so the price column starts at the same position on
			// every row.
			int numberOfRemainingColumns = line == 1 ? imaginaryColumnLength - fittingPiece.length() : firstTwoColumnsMaxLength - fittingPiece.length();
			completePiece( fittingPiece, numberOfRemainingColumns, TITLE_COLUMN_FILLER_CHAR );
			out.append(fittingPiece.toString()).append( ( line == 1 ? printColumnPrice(price, isTitle) : getRepeatingChars(PRICE_COLUMN_FILLER_CHAR, PRICE_MAX_SIZE) ) );

			if ( stillHasWordsToPrint(wordsCurPos, words) ) {
				out.append(QUEBRA_LINHA);
			}
			++line;
		} while ( stillHasWordsToPrint(wordsCurPos, words) );
	}

	private boolean stillHasWordsToPrint(int wordsCurPos, List<String> words) {
		if( wordsCurPos < words.size() )
			return true;

		return false;
	}

	/**
	 * Any piece longer than maxWordLength is cut into chunks of that length, so each fits a line:
	 * 70 characters with a limit of 32 give 32, 32 and 6. pieceLength is the end index of each
	 * chunk.
	 */
	private List<String> breakDownTitleIntoSizeableWords(String title, int maxWordLength) {
		List<String> wordsPossiblyBiggerThanMaxLength = Arrays.asList( title.split("") );
		List<String> words = new ArrayList<String>();

		for(String possiblyBigWord : wordsPossiblyBiggerThanMaxLength) {
			if( possiblyBigWord.length() <= maxWordLength ) {
				words.add(possiblyBigWord);
				continue;
			}

			for(int pos = 0; pos < possiblyBigWord.length(); pos += maxWordLength) {
				int pieceLength = Math.min(pos + maxWordLength, possiblyBigWord.length());
				words.add(possiblyBigWord.substring(pos, pieceLength));
			}
		}

		return words;
	}

	private String joinSeparatedBySpace(String first, String second) {
		return first + SPACE_CHAR + second;
	}

	private void completePiece(StringBuilder sb, int times, char character) {
		sb.append(getRepeatingChars(character, times));
	}

	/**
	 * Zero or negative times give an empty string.
	 */
	private String getRepeatingChars(char character, int times) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < times; i++) {
			sb.append(character);
		}
		return sb.toString();
	}
	
	/**
	 * A non-null price gives exactly PRICE_MAX_SIZE characters: short ones are right-aligned, so a
	 * 5-character price gets 6 leading spaces, and long ones are cut to 11. With isTitle the text
	 * comes first and is padded after, so it is left-aligned; a null price without isTitle gives
	 * 11 spaces.
	 */
	private String printColumnPrice(String price, boolean isTitle) {

		StringBuilder sb = new StringBuilder(isTitle ? price : "");

		if( price == null ) {
			sb.append(getRepeatingChars(PRICE_COLUMN_FILLER_CHAR, PRICE_MAX_SIZE));
		} else if (price.length() <= PRICE_MAX_SIZE) {
			printSpacesTheSizeOfPriceMaxSizeMinusThePriceLength(sb, price);
			if( !isTitle )
				sb.append(price);
		} else {
			if( !isTitle )
				sb.append(price);
			sb.setLength(PRICE_MAX_SIZE);
		}

		return sb.toString();
	}
	
	private void printSpacesTheSizeOfPriceMaxSizeMinusThePriceLength(StringBuilder sb, String price) {
		sb.append(getRepeatingChars(PRICE_COLUMN_FILLER_CHAR, PRICE_MAX_SIZE - price.length()));
	}
	
	/**
	 * Complement row indented by complementMaxSpacing; a given qtd is put before the title with a
	 * space, and wrapping starts at the indent.
	 */
	private String printColumnComplement(String qtd, String title, String price) {
		String textComplement = "";

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < complementMaxSpacing; i++) {
			sb.append(COMPLEMENT_FILLER_CHAR);
		}

		String compTitle = textComplement + (qtd != null ? qtd + " " + title : title);
		printTitleStartAndPriceInTheFirstLineAndRemainingTitleInOtherColumns(sb, sb.length(), compTitle, price, false);
		textComplement = sb.toString();
		return textComplement;
	}
	
	/**
	 * Row with a blank quantity column and an optional qtd, such as a count or fraction, in front
	 * of the title.
	 */
	private String printTitleColumn(String qtd, String title, String price) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < qtdMaxSize; i++) {
			sb.append(QTD_COLUMN_FILLER_CHAR);
		}

		printTitleStartAndPriceInTheFirstLineAndRemainingTitleInOtherColumns(sb, qtdMaxSize, qtd != null ? qtd + " " + title : title, price, false);

		return sb.toString();
	}
	
	/**
	 * Prefixes (columns - length)/2 spaces, rounded down, with no trailing padding: a 10-character
	 * text on 40 columns gets 15. Text at least as wide as columns is returned unchanged, and null
	 * gives an empty string.
	 */
	private String printColumnCentralized(String text) {
		try {
			if (text == null) 
				return "";
	
			String textCentralized = text;
			final int textSize = text.length();
			if (columns > textSize) {
				int spaces = (columns - textSize)/2;
				String txtSpaces = "";
				
				for (int i = 0; i < spaces; i++) {
					txtSpaces = txtSpaces + ESPACOHORIZONTAL;
				}
				textCentralized = txtSpaces + textCentralized;
				return textCentralized;
			} else {
				return textCentralized;
			}	
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return text;
		}
	}
	
	/**
	 * Wraps the order's receipt between centred start and end banners; with a null order only the
	 * banners are produced.
	 */
	public String getTestPageToPrint(Order order) {
		try {
			String texto = QUEBRA_LINHA + printColumnCentralized("===== início impressão teste =====")
					  	 + QUEBRA_LINHA;  
			
			if (order != null) {
				texto = texto + getOrderTextToPrint(order);
			}
			texto = texto + QUEBRA_LINHA + printColumnCentralized("======= fim impressão teste ======");	
					  
			return texto;
		} catch (Exception e) {
			Util.logger(this.getClass().getName(), e);
			return "----------- impressão de teste ----------";
		}
	}
	
	/**
	 * print applies this to the text before prepending the formatter's reset prefix, so the prefix
	 * never passes through it.
	 */
	private static String tratarAcentos(String str) {
		str = str.replaceAll("", "");
		str = str.replaceAll("", "");
		str = str.replaceAll("", "");
		str = str.replaceAll("", "");
		str = str.replaceAll("", "");
		str = str.replaceAll("", "");
		str = str.replaceAll("", "");
		str = str.replaceAll("", "");
		str = str.replaceAll("", "");
		str = str.replaceAll("", "");
		str = str.replaceAll("", "");
		str = str.replaceAll("", "");
		str = str.replaceAll("", "");
		str = str.replaceAll("", "");
		str = str.replaceAll("", "");
		str = str.replaceAll("", "");
		return str;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isAutoPrinter() {
		return autoPrinter;
	}

	public void setAutoPrinter(boolean autoPrinter) {
		this.autoPrinter = autoPrinter;
	}

	public int getColumns() {
		return columns;
	}

	/**
	 * Recomputes the derived widths at once, so layouts built afterwards use the new count.
	 */
	public void setColumns(int columns) {
		this.columns = columns;
		updateItemSizeAndComplementSize();
	}
	
	/**
	 * When at least one column remains after the quantity and price columns, the title widths are
	 * what is left; otherwise both become columns itself. Columns 48 with qtdMaxSize 5 give 32 and
	 * 30, while columns 10 give 10 for both.
	 */
	private void updateItemSizeAndComplementSize() {
		if ( ( columns - ( qtdMaxSize + PRICE_MAX_SIZE ) ) >= 1 ) {
			cItemMaxSize = columns - ( qtdMaxSize + PRICE_MAX_SIZE );
			cComplementMaxSize = columns - ( complementMaxSpacing + PRICE_MAX_SIZE );
		} else {
			cItemMaxSize = columns;
			cComplementMaxSize = columns;
		}
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	
	public boolean isPrintRef() {
		return printRef;
	}

	public void setPrintRef(boolean printRef) {
		this.printRef = printRef;
	}

	public int getPrintMode() {
		return printMode;
	}

	public void setPrintMode(int printMode) {
		this.printMode = printMode;
	}

	public boolean isPrintSignature() {
		return printSignature;
	}

	public void setPrintSignature(boolean printSignature) {
		this.printSignature = printSignature;
	}
	
	public int getModelId() {
		return modelId;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}
	
	/**
	 * Draws the text line by line in a monospaced font, taking fontStyle and fontSize from the
	 * enclosing Printer. Lines are split on the newline character, cut to columns characters and
	 * paged by how many fit the imageable height, and the paging is worked out on the first print
	 * call and reused.
	 */
	@SuppressWarnings("unused")
	public class TextPrintable implements Printable {
        private final String textToPrint;

        private int[] pageBreaks;
        private String[] textLines;
        private int columns = 40;

        public TextPrintable(String textToPrint, int columns) {
            this.textToPrint = textToPrint;
            this.columns = columns;
        }

        /**
         * Two passes: the first counts the pieces the text yields, the second fills an array of
         * exactly that size. A 95-character line with 40 columns counts as 3 pieces, 0-40, 40-80
         * and 80-95, and String.split drops trailing empty lines.
         */
        private void initTextLines() {
			int totalLines = 0;
			for ( String line : textToPrint.split("\n") ) {
				if (line.length() > columns) {
					for (int col = 0; col < line.length();col += columns) {
						totalLines++;
					}
				} else {
					totalLines++;
				}
			}
            if (textLines == null) {
                textLines = new String[totalLines];

                int i = 0;
				for ( String line : textToPrint.split("\n") ) {
					if (line.length() > columns) {
						for (int col = 0; col < line.length();
								col += columns) {
							int coluna = col + columns;
							if (col + columns > line.length()) {
								coluna = line.length();
							}
							textLines[i] = line.substring(col, coluna);
							i++;
						}
					} else {
						textLines[i] = line;
						i++;
					}
				}
            }
        }

        /**
         * Pages are numbered from 0; page p draws lines pageBreaks[p-1] up to pageBreaks[p], and
         * the last page runs to the end of textLines.
         */
        @Override
        public int print(Graphics graphics, PageFormat pageFormat, int page) throws PrinterException {
        	
        	Paper paper = pageFormat.getPaper();
        	double margin = 10; 
            // Keeps the full width and a 10-unit margin top and bottom before the imageable height
            // is read for paging.
            paper.setImageableArea(0, margin, paper.getWidth() , paper.getHeight()  - margin*2);
            pageFormat.setPaper(paper);
        	
            graphics.setFont(new Font("Monospaced", fontStyle, fontSize));
            FontMetrics metrics = graphics.getFontMetrics(graphics.getFont());
            int lineHeight = metrics.getHeight();

            if (pageBreaks == null) {
                initTextLines();

                // With 100 lines and 30 lines per page, numBreaks is 3 and breaks fall at 30, 60
                // and 90, giving pages 0 to 3; page 4 returns NO_SUCH_PAGE.
                int linesPerPage = (int)(pageFormat.getImageableHeight() / lineHeight);
                int numBreaks = (textLines.length - 1) / linesPerPage;
                pageBreaks = new int[numBreaks];
                for (int b = 0; b < numBreaks; b++) {
                    pageBreaks[b] = (b + 1) * linesPerPage;
                }
            }

            if (page > pageBreaks.length) {
                return Printable.NO_SUCH_PAGE;
            }

            Graphics2D g2d = (Graphics2D)graphics;
            g2d.translate(pageFormat.getImageableX(), pageFormat.getImageableY());

            int y = 0;
            int start = (page == 0) ? 0 : pageBreaks[page-1];
            int end = (page == pageBreaks.length)
                    ? textLines.length : pageBreaks[page];
            System.out.println( "-------TEXTO IMPRESSO VIA IMAGEM -------");
            for (int line = start; line < end; line++) {
            	System.out.println( textLines[line] );
                // y advances before drawing because drawString places the baseline at y, so the
                // first line sits one line height below the top, indented 10 units.
                y += lineHeight;
                graphics.drawString(textLines[line], 10, y);
            }
            System.out.println( "----------------------------------------");
            return Printable.PAGE_EXISTS;
        }

    }
}
