/*
 * Stand-in for receipt printers (test classpath only, not part of the product).
 *
 * A javax.print PrintServiceLookup provider, registered through
 * META-INF/services/javax.print.PrintServiceLookup, that offers named print services. They pass the
 * program's lookup (DocFlavor.SERVICE_FORMATTED.PRINTABLE) and take the raw byte jobs that
 * obnodor.models.Printer.print sends (DocFlavor.INPUT_STREAM.AUTOSENSE); each job's bytes go to a
 * new file in a folder.
 *
 * Settings, read on every lookup and job (system property first, then environment variable):
 *   stub.printers    / STUB_PRINTERS     comma-separated service names (default "Stub Generic Text-Only")
 *   stub.printer.dir / STUB_PRINTER_DIR  folder for the job files (default "printed-jobs" in the working directory)
 * Job files are named <number>-<service name>.prn, numbered from 1 in the order they arrive.
 */
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintJobAttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintJobAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterName;
import javax.print.event.PrintJobAttributeListener;
import javax.print.event.PrintJobListener;
import javax.print.event.PrintServiceAttributeListener;

/**
 * Stands in for receipt printers: services built from the configured names are cached by name in
 * SERVICES, so repeated lookups return the same objects, and each job's document bytes go through
 * writeJob into a new numbered file.
 */
public class PrinterStub extends PrintServiceLookup {

	public static final String DEFAULT_NAME = "Stub Generic Text-Only";
	public static final String DEFAULT_DIR = "printed-jobs";

	private static final DocFlavor[] FLAVORS = {
			DocFlavor.SERVICE_FORMATTED.PRINTABLE, DocFlavor.INPUT_STREAM.AUTOSENSE, DocFlavor.BYTE_ARRAY.AUTOSENSE };

	private static final Map<String, StubPrintService> SERVICES = new ConcurrentHashMap<>();

	static String setting(String property, String env, String def) {
		String value = System.getProperty(property);
		if (value == null || value.isBlank())
			value = System.getenv(env);
		return value == null || value.isBlank() ? def : value.trim();
	}

	public static Path getFolder() {
		return Paths.get(setting("stub.printer.dir", "STUB_PRINTER_DIR", DEFAULT_DIR));
	}

	private static List<StubPrintService> services() {
		List<StubPrintService> list = new ArrayList<>();
		for (String name : setting("stub.printers", "STUB_PRINTERS", DEFAULT_NAME).split(",")) {
			if (!name.isBlank())
				list.add(SERVICES.computeIfAbsent(name.trim(), StubPrintService::new));
		}
		return list;
	}

	@Override
	public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
		List<PrintService> list = new ArrayList<>();
		for (StubPrintService service : services()) {
			if ((flavor == null || service.isDocFlavorSupported(flavor))
					&& (attributes == null || service.getUnsupportedAttributes(flavor, attributes) == null))
				list.add(service);
		}
		return list.toArray(new PrintService[0]);
	}

	@Override
	public PrintService[] getPrintServices() {
		return services().toArray(new PrintService[0]);
	}

	@Override
	public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
		return new MultiDocPrintService[0];
	}

	@Override
	public PrintService getDefaultPrintService() {
		// Offers no default service, so a program asking this provider for a default printer gets
		// none.
		return null;
	}

	/** Writes bytes to the next free numbered file of the folder. */
	static synchronized Path writeJob(String serviceName, byte[] bytes) throws IOException {
		Path folder = getFolder();
		Files.createDirectories(folder);
		String safeName = serviceName.replaceAll("[^A-Za-z0-9._-]", "_");
		// Takes the lowest number whose file does not exist yet, padded to four digits, so files
		// left from earlier runs push new numbers up.
		for (int n = 1; ; n++) {
			Path file = folder.resolve(String.format("%04d-%s.prn", n, safeName));
			try {
				Files.createFile(file);
			} catch (FileAlreadyExistsException e) {
				continue;
			}
			return Files.write(file, bytes);
		}
	}

	static final class StubPrintService implements PrintService {
		private final String name;

		StubPrintService(String name) {
			this.name = name;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public DocPrintJob createPrintJob() {
			return new StubPrintJob(this);
		}

		@Override
		public PrintServiceAttributeSet getAttributes() {
			PrintServiceAttributeSet set = new HashPrintServiceAttributeSet();
			set.add(new PrinterName(name, null));
			return set;
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
			return (T) getAttributes().get(category);
		}

		@Override
		public DocFlavor[] getSupportedDocFlavors() {
			return FLAVORS.clone();
		}

		@Override
		public boolean isDocFlavorSupported(DocFlavor flavor) {
			for (DocFlavor f : FLAVORS) {
				if (f.equals(flavor))
					return true;
			}
			return false;
		}

		@Override
		public Class<?>[] getSupportedAttributeCategories() {
			return new Class<?>[0];
		}

		@Override
		public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
			return false;
		}

		@Override
		public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
			return null;
		}

		@Override
		public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
			return null;
		}

		@Override
		public boolean isAttributeValueSupported(Attribute attrval, DocFlavor flavor, AttributeSet attributes) {
			// Accepts every attribute value, where a real service rejects values it cannot honour.
			return true;
		}

		@Override
		public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
			return null;
		}

		@Override
		public ServiceUIFactory getServiceUIFactory() {
			return null;
		}

		@Override
		public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
		}

		@Override
		public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
		}

		@Override
		public String toString() {
			return name;
		}
	}

	static final class StubPrintJob implements DocPrintJob {
		private final StubPrintService service;

		StubPrintJob(StubPrintService service) {
			this.service = service;
		}

		@Override
		public PrintService getPrintService() {
			return service;
		}

		@Override
		public PrintJobAttributeSet getAttributes() {
			return new HashPrintJobAttributeSet();
		}

		@Override
		public void print(Doc doc, PrintRequestAttributeSet attributes) throws PrintException {
			try {
				byte[] bytes;
				Object data = doc.getPrintData();
				if (data instanceof byte[]) {
					bytes = (byte[]) data;
				} else {
					InputStream in = doc.getStreamForBytes();
					if (in == null)
						throw new PrintException("Formato não suportado: " + doc.getDocFlavor());
					try (in) {
						bytes = in.readAllBytes();
					}
				}
				writeJob(service.getName(), bytes);
			} catch (IOException e) {
				throw new PrintException(e);
			}
		}

		/**
		 * Listeners are discarded, so unlike a real print job nothing is ever told that the job
		 * finished or failed.
		 */
		@Override
		public void addPrintJobListener(PrintJobListener listener) {
		}

		@Override
		public void removePrintJobListener(PrintJobListener listener) {
		}

		@Override
		public void addPrintJobAttributeListener(PrintJobAttributeListener listener, PrintJobAttributeSet attributes) {
		}

		@Override
		public void removePrintJobAttributeListener(PrintJobAttributeListener listener) {
		}
	}
}
