/*
 * Builds a PDF report of a customer and all their orders, then lets the user save it.
 * doInBackground fetches the orders with null limit and page, unlike the paged loaders, compiles
 * the ViewCustomer.jrxml resource on every run and fills it from parameters alone, keeping the
 * filled JasperPrint in a field. done() runs on the UI thread, offers a save dialog filtered to
 * PDF files and exports the stored print to the chosen path. Any background failure skips the
 * dialog and shows the server failure dialog instead.
 */
package obnodor;

import obnodor.gui.JDViewCustomer;
import obnodor.gui.MainGUI;
import obnodor.models.CustomerAddress;
import obnodor.models.CustomerInfo;
import obnodor.models.CustomerOrderResponse;
import obnodor.util.Util;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;

public class LoadCustomerOrdersAndGenerateReportWorker extends SwingWorker<Void, Void> {

    private static final String JRXML_FILENAME = "ViewCustomer.jrxml";
    /**
     * Loaded from the classpath, so the template must be packaged at this path.
     */
    private static final String RESOURCE = "/obnodor/jasperreports/" + JRXML_FILENAME;
    
    /**
     * Directories are accepted so the user can browse into folders; files match by a
     * case-insensitive .pdf suffix.
     */
    private static class PdfFileFilter extends FileFilter {
        @Override
        public String getDescription() {
            return "Documentos PDF (*.pdf)";
        }
        @Override
        public boolean accept(File f) {
            if (f.isDirectory()) {
                return true;
            }
            return f.getName().toLowerCase().endsWith(".pdf");
        }
    };    
    
    private final HttpClient httpClient;
    private final CustomerInfo customerInfo;
    private final List<CustomerAddress> customerAddresses;
    private final int customerId;

    private final JDViewCustomer jDViewCustomer;

    private CustomerOrderResponse customerOrderResponse = null;
    private JasperPrint jasperPrint = null;
    
    public LoadCustomerOrdersAndGenerateReportWorker(HttpClient httpClient, CustomerInfo customerInfo, List<CustomerAddress> customerAddresses, int customerId, JDViewCustomer jDViewCustomer) {
        this.httpClient = httpClient;
        this.customerInfo = customerInfo;
        this.customerAddresses = customerAddresses;
        this.customerId = customerId;
        this.jDViewCustomer = jDViewCustomer;
    }
    
    @Override
    protected Void doInBackground() throws RuntimeException {
        
        customerOrderResponse = httpClient.getCustomerOrders(customerId, null, null, JDViewCustomer.CUSTOMER_ORDERS_SORT_BY, JDViewCustomer.CUSTOMER_ORDERS_SORT_ORDER);        
        
        try (InputStream is = getClass().getResourceAsStream(RESOURCE)) {
            JasperReport compiledTemplate = JasperCompileManager.compileReport(is);
            Map<String, Object> params = new HashMap<>();
            // The template gets its data only as collection parameters, so the single customer
            // info is wrapped in a one-element list like the other two.
            params.put("customerInfos", Arrays.asList(customerInfo));
            params.put("customerAddresses", customerAddresses);
            params.put("customerOrders", customerOrderResponse.getCustomerOrders());
            jasperPrint = JasperFillManager.fillReport(compiledTemplate, params);
        } catch (JRException | IOException e) {
            // Raised by get() in done(), which then offers no save dialog.
            throw new RuntimeException(e);
        }
        
        return null;
    }
    
    /**
     * Runs on the UI thread, so the file chooser is modal here. A cancelled dialog skips the
     * export but still hides the loading icon; a failed fetch or fill shows the failure instead.
     */
    @Override
    protected void done() {
        try {
            get();
        } catch (ExecutionException e) {
            jDViewCustomer.setLoadingIconVisibility(false);
            MainGUI.dispatchShowServerAccessFailureDialogAndPrintStackTrace((Frame) jDViewCustomer.getOwner(), e);
            return;
        } catch (InterruptedException e) {
            jDViewCustomer.setLoadingIconVisibility(false);
            return;
        }
        
        // Grab the resultant pdf file as File
        File file = null;

        JFileChooser fileChooser = new JFileChooser();
        PdfFileFilter pdfFileFilter = new PdfFileFilter();
        fileChooser.addChoosableFileFilter(pdfFileFilter);
        fileChooser.setFileFilter(pdfFileFilter);
                
        // file stays null when the dialog is cancelled or closed, which skips the export.
        if (fileChooser.showSaveDialog(jDViewCustomer) == JFileChooser.APPROVE_OPTION)
            file = fileChooser.getSelectedFile();

        // Save as PDF.
        if(file != null) {
            // A name typed without the suffix gets .pdf appended, so 'report' is saved as
            // 'report.pdf' in the same folder.
            if(!file.getName().toLowerCase().endsWith(".pdf")) file = new File(file.getAbsolutePath() + ".pdf");
            try {
                // Export errors are logged and reported to the user without rethrowing, so the
                // loading icon below is still hidden.
                JasperExportManager.exportReportToPdfFile(jasperPrint, file.getAbsolutePath());
            } catch (JRException | JRRuntimeException e) {
                Util.logger(getClass(), e);
                JOptionPane.showMessageDialog(jDViewCustomer, "Não foi possível salvar o PDF em " + file.getAbsolutePath());
            }
        }
        
        // Esconde o ícone de carregamento
        jDViewCustomer.setLoadingIconVisibility(false);       
        
    }
    
}
