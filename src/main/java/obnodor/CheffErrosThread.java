/*
 * Runs a background loop that retries order status updates for files left in the Neemo/ERRORS
 * folder under the CheffSolution path. Every 15 seconds it lists the folder. For each file named
 * <attempt>_<orderId>_<status>, it maps the status suffix to a status code and sends it with the
 * token of the account that owns the order. A successful update deletes the file; a failed one
 * raises the attempt prefix by renaming the file, which is deleted once the attempt would pass 3.
 * The loop ends after a scan finds the folder empty.
 */
package obnodor;

import obnodor.gui.MainGUI;
import obnodor.models.Account;
import obnodor.models.CheffSolution;
import obnodor.util.Util;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CheffErrosThread implements Runnable {

    /**
     * Cleared by searchErrosPath when the folder is empty. run() sets it back to true, so running
     * the object again starts scanning again.
     */
    private boolean hasFile = true;
    private final MainGUI mainGui;

    public CheffErrosThread(MainGUI mainGui) {
        this.mainGui = mainGui;
    }

    @Override
    public void run() {
        hasFile = true;
        while (hasFile) {
            System.out.println("Thread Erros is running...");
            try {
                // The sleep comes before the first scan, so a file copied here is first retried
                // about 15 seconds later.
                Thread.sleep(15000);
                searchErrosPath();
            } catch (InterruptedException ex) {
                Util.logger(getClass(), ex);
                Logger.getLogger(CheffErrosThread.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    private void searchErrosPath() {
        try {
            String erroPath = CheffSolution.getPath() + "/Neemo/ERRORS";
            File directoryErros = new File(erroPath);
            // If the folder is absent, listFiles() gives null. The exception that follows is
            // caught below and logged, and the loop keeps polling.
            System.out.println("file: " + directoryErros.listFiles().length);

            if(directoryErros.listFiles().length > 0) {
                for(File file : directoryErros.listFiles()) {
                    System.out.println("file name: " + file.getName());
                    updateStatus(file.getName(), file);
                }
            } else {
                hasFile = false;
                Thread.currentThread().interrupt();
            }

        } catch(Exception e) {
            Util.logger(getClass(), e);
        }
    }

    // UPDATE STATUS
    private boolean updateStatus(String fileName, File file) {
        String index = null;
        String orderId = null;
        String status = null;
        // Example: 1_123_104.xml splits into attempt 1, order 123 and status 104.xml.
        String[] fileStr = fileName.split("_");
        if(fileStr.length > 1) {
            index = fileStr[0];
            orderId = fileStr[1];
            status = fileStr[2];
            System.out.println("  > index: " + index);
            System.out.println("  > orderId: " + orderId);
            System.out.println("  > status: " + status);

            Integer orderStatus = null;

            // Only these four suffixes lead to an update; a file with any other suffix stays in
            // the folder untouched.
            if(status.equals("102.xml")) {
                orderStatus = 1;
            } else if(status.equals("104.xml")) {
                orderStatus = 4;
            } else if(status.equals("105.xml")) {
                orderStatus = 2;
            } else if(status.equals("106.xml")) {
                orderStatus = 3;
            }

            if(orderStatus != null) {
                try {
                    // The order's own store updates it.
                    HttpClient client = new HttpClient(Account.getAccountOfOrder(mainGui.getAccounts(), Integer.parseInt(orderId)).getAccessToken());
                    boolean updated = client.orderUpdateStatus(Integer.parseInt(orderId), orderStatus);
                    if(updated) file.delete();
                    else throw new IllegalStateException("Status não atualizado: " + fileName);
                } catch(Exception e) {
                    // a failure or a refusal is retried up to three times, tracking the attempt in
                    // the file name prefix
                    int idx = Integer.valueOf(index);
                    ++idx;
                    // Example: a file prefixed 3 fails again, idx becomes 4 and the file is
                    // deleted. A file prefixed 1 is renamed to 2_<orderId>_<status>.
                    if(idx > 3) file.delete();
                    else {
                        System.out.println("renaming...");
                        File newFile = new File(file.getParent() + "/" + idx + "_" + orderId + "_" + status);
                        System.out.println(newFile.getPath());
                        System.out.println(newFile.getName());
                        file.renameTo(newFile);
                    }
                }
            }

        }
        // The result is true whatever happened to the file.
        return true;
    }
}
