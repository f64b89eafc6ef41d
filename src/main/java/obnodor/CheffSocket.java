/*
 * Blocks the calling thread while watching the Neemo/RETURN folder under the CheffSolution path
 * for created or modified files named <orderId>_<status>. For each recognised status suffix, it
 * sends the mapped status code with the token of the account that owns the order. On success it
 * reloads the current page of orders in the main window. When an update fails, the file is copied
 * into Neemo/ERRORS with the attempt prefix 1_, and a CheffErrosThread is started to retry it
 * unless the last one started here is still alive. The method returns when take() fails or the key
 * can no longer be reset.
 */
package obnodor;

import obnodor.gui.MainGUI;
import obnodor.models.Account;
import obnodor.models.CheffSolution;
import obnodor.util.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

public class CheffSocket {
    public static void watchReturnFolder(MainGUI mainGui) {

        try {
            // Kept across events, so within one call of this method a new retry thread starts only
            // after the previous one has finished.
            Thread threadError = null;

            final String returnPath = CheffSolution.getPath() + "/Neemo/RETURN";
            final String errorPath = CheffSolution.getPath() + "/Neemo/ERRORS";
            System.out.println("watchReturnFolder method");

            try (WatchService watcher = FileSystems.getDefault().newWatchService()) {
            File directory = new File(returnPath);
            // The folder is registered only if it exists; otherwise no key is ever signalled and
            // take() below keeps waiting.
            if(directory.exists()) {
                System.out.println("-> criando watcher");
                Path folder = Paths.get(returnPath);
                folder.register(watcher, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY);
            }

            while(true) {
                WatchKey key;
                try {
                    // take() blocks until events arrive. An interruption or a closed watcher
                    // throws here and ends the loop, and with it the method.
                    key = watcher.take();
                } catch(Exception e) {
                    break;
                }
                Path eventPath;
                WatchEvent.Kind<?> kind = null;
                for(WatchEvent<?> event : key.pollEvents()) {
                    // The context is the file name relative to RETURN. For example, 123_104.xml
                    // splits into order 123 and status 104.xml.
                    eventPath = (Path) event.context();
                    kind = event.kind();
                    if(StandardWatchEventKinds.ENTRY_CREATE == kind || StandardWatchEventKinds.ENTRY_MODIFY == kind) {

                        // file name format: <orderId>_<status>
                        String file[] = eventPath.toString().split("_");
                        if(file.length > 1) {
                            String orderId = file[0];
                            String status = file[1];

                            System.out.println("  > status: " + status);

                            Integer orderStatus = null;

                            // Uses the same suffix-to-code table as CheffErrosThread; other
                            // suffixes are ignored.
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
                                    if(updated) mainGui.reloadOrders(mainGui.getCurrentPage());
                                } catch(Exception e) {
                                    Util.logger(CheffSocket.class.getName(), "Exception na atualização de status");
                                    // on failure, copy the file to the errors folder so its status update is retried
                                    final File directoryErros = new File(errorPath);
                                    if(!directoryErros.exists()) directoryErros.mkdirs();
                                    try {
                                        Path from = Paths.get(returnPath + "/" +  eventPath.toString());
                                        // The 1_ prefix marks the first attempt, in the
                                        // <attempt>_<orderId>_<status> form that CheffErrosThread
                                        // parses. REPLACE_EXISTING overwrites an earlier copy with
                                        // the same name.
                                        Path to   = Paths.get(errorPath + "/" +  "1_" + eventPath.toString());

                                        //Copy source to target using copy() API
                                        Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);

                                        //starting thread for check errors
                                        if(threadError == null || threadError.isAlive() == false) {
                                            threadError = new Thread(new CheffErrosThread(mainGui));
                                            System.out.println("starting thread...");
                                            threadError.start();
                                        } else {
                                            System.out.println("thread alread running...");
                                        }

                                    } catch(Exception ex) {
                                        Util.logger(CheffSocket.class, ex);
                                    }

                                }
                            }

                        }

                    }
                }
                // The key must be reset before it reports further events. False means the folder
                // can no longer be watched, so watching stops.
                if(!key.reset()) {
                    break;
                }
            }
            } // the watch service is closed however the loop ends
        } catch(IOException e2) {
            Util.logger(CheffSolution.class.getName(), e2);
        }

    }
}
