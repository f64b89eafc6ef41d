/*
 * Watches the Linx response directory for newly created files and turns each one into an order
 * status update on the server. watchReturnFolder blocks its caller in a loop on a WatchService and
 * hands each single-name entry to a new thread, so several files can be processed at once. Each
 * worker waits a second, checks the name against FILENAME_PATTERN, reads the single pipe-separated
 * line, cross-checks the order id and maps the result code to a status. The status is sent with
 * the token of the account that owns the order, and MainGUI reloads its orders when the update
 * succeeds.
 */
package obnodor;

import obnodor.gui.MainGUI;
import obnodor.models.Account;
import obnodor.models.CheffSolution;
import obnodor.models.Linx;
import obnodor.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystemException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinxSocket {

    /**
     * Group 1 is the order id; groups 2 and 3 are an 8-digit and a 6-digit stamp. The whole name
     * must match, so 'sts123_', both stamps and '.ped' yield order id 123.
     */
    private static final Pattern FILENAME_PATTERN = Pattern.compile("^sts([0-9]{1,20})_([0-9]{8})_([0-9]{6})\\.ped$");
    /**
     * Text logging goes to standard output; throwables go through Util.logger instead.
     */
    private static final PrintStream logOutputStream = System.out;
    
    /**
     * Runs until the watch service is closed, the waiting thread is interrupted or the directory's
     * key becomes invalid, so callers should give it a thread of its own.
     */
    public static void watchReturnFolder(MainGUI mainGui) {
        
        try {
            String stringResponseDir = Linx.getRespPath();
            
            log("Resp path = " + stringResponseDir);
            
            // Garante que o diretório existe
            if(!createDirectoriesIfNotExist(stringResponseDir)) {
                // createDirectoriesIfNotExist reports whether the directory exists after trying to
                // create it, so reaching here means it is still absent and nothing is watched.
                log("O diretório " + stringResponseDir + " não existe.");
                return;
            }
            
            try (WatchService watcher = FileSystems.getDefault().newWatchService()) {
            Path responseDirAsPath = Paths.get(stringResponseDir);
            // Only creations are registered; an OVERFLOW event can still arrive and is dropped by
            // the kind test below.
            responseDirAsPath.register(watcher, StandardWatchEventKinds.ENTRY_CREATE);

            for (;;) {

                WatchKey key;

                // Aguarda algum evento surgir...
                try {
                    // take() blocks until at least one event is queued; closing the service from
                    // another thread also ends the wait through ClosedWatchServiceException.
                    key = watcher.take();
                } catch (ClosedWatchServiceException | InterruptedException e) {
                    // Em caso de exceções, registra e encerra
                    Util.logger(LinxSocket.class, e);
                    return;
                }

                // The label lets the name-count check skip straight to the next event of the same
                // key.
                para_cada_evento: for (WatchEvent<?> event : key.pollEvents()) {
                    
                    WatchEvent.Kind<?> eventKind = event.kind();
                    log("Event kind = " + eventKind.name());
                    
                    if ((eventKind == StandardWatchEventKinds.ENTRY_CREATE)
                            || 
                            (eventKind == StandardWatchEventKinds.ENTRY_MODIFY)) {
                        
                        // A directory event's context is the entry's path relative to the watched
                        // directory, so a plain file name has exactly one name element.
                        Path changedPath = (Path) event.context();                        
                        log("Changed path = " + changedPath.toString());
                        
                        // Evita processar subpastas, pastas, etc
                        if(changedPath.getNameCount() != 1) {
                            log("Won't process changed path: name count = " + changedPath.getNameCount());
                            continue para_cada_evento;
                        }
                        
                        // Processing runs off this thread so the watcher can return to take()
                        // while a file may still be being written.
                        dispatchOrderProcessingThread(stringResponseDir, changedPath.toString(), mainGui);
                    }
                }

                // Reseta a key, voltando a aguardar eventos...
                boolean isKeyValid = key.reset();
                // reset() must be called before the key can deliver more events; false means the
                // directory can no longer be watched, which ends the loop and closes the service.
                if (!isKeyValid) {
                    // Se a pasta deixou de existir
                    break;
                }
            }
            } // the watch service is closed however the loop ends
        } catch (IOException e) {
            Util.logger(CheffSolution.class.getName(), e);
        }
    }    
    
    /**
     * Starts one unpooled thread per file; nothing joins it, and an exception inside ends only
     * that thread.
     */
    private static void dispatchOrderProcessingThread(String stringResponseDir, String stringChangedPath, MainGUI mainGui) {
        Thread thread = new Thread(() -> {
            processOrderFile(stringResponseDir, stringChangedPath, mainGui);
        });
        thread.start();
    }
    
    /**
     * Each failed check logs and returns. Line-count, field-count and id mismatches first move the
     * file to the log folder; a missing account list, owner or token returns with the file left in
     * place.
     */
    private static void processOrderFile(String stringResponseDir, String stringChangedPath, MainGUI mainGui) {
        
        // Aguarda 1 segundo para o arquivo terminar de ser criado
        try {
            final int umSegundo = 1;
            log("Aguardando " + umSegundo + " segundo (terminar de criar arquivo)...");
            // The fixed one-second pause gives the writer time to finish; an interrupt only cuts
            // it short.
            Thread.sleep(umSegundo * 1000);
        } catch (InterruptedException nop) {}

        // Verificamos se está no formato esperado: sts{IdDoPedido}_yyyyMMdd_HHmmss.ped
        Matcher matcher = FILENAME_PATTERN.matcher(stringChangedPath);
        // The name is matched before any read, so unrelated files in the directory are logged and
        // left untouched.
        if(!matcher.matches()) {
            log("O arquivo " + stringChangedPath + " não bate com o padrão do nome de arquivo.");
            return;
        }

        // Extrai o id do pedido e monta o full path do arquivo que está sendo processado
        Integer orderId = Integer.parseInt(matcher.group(1));
        // The event carried only the file name, so the full path is rebuilt from the watched
        // directory.
        String stringOrderFullPath = stringResponseDir + File.separator + stringChangedPath;
        log("Order full path = " + stringOrderFullPath);

        // Lê o conteúdo do arquivo        
        File mFile = new File(stringOrderFullPath);
        // A FileSystemException, such as a locked or vanished file, is logged by message only;
        // other I/O errors go to Util.logger.
        List<String> lines;
        try {
            lines = Files.readAllLines(mFile.toPath(), StandardCharsets.UTF_8);
        } catch (FileSystemException e) {
            log("FileSystemException - " + e.getMessage());
            return;
        } catch (IOException e) {
            log(e);
            return;
        }
        
        // Verifica se contém apenas 1 linha
        if(lines.size() != 1) {
            // Rejects an empty file as well as one with extra lines.
            log("Erro lendo arquivo integração Linx: lines.size() != 1");
            saveLogFile(new File(stringOrderFullPath), stringChangedPath);
            return;
        }
        
        // Separa o conteúdo da linha (splitter é |)
        String[] pedidoSplit = lines.get(0).split("\\|");
        
        // Verifica se há ao menos 2 itens no pedidoSplit
        if(pedidoSplit.length < 2) {
            // '123|2' splits into two fields; '123|' gives one, because split drops trailing empty
            // strings, and is rejected.
            log("Erro lendo arquivo integração Linx: pedidoSplit.length = " + pedidoSplit.length);
            saveLogFile(new File(stringOrderFullPath), stringChangedPath);
            return;
        }
        
        // Verifica se o id do pedido lido do arquivo confere com o da filename
        int orderIdInsideFile = Integer.parseInt(pedidoSplit[0]);
        // The first field must equal the id from the name, so a file named for order 123 must
        // begin with '123|'.
        if(orderIdInsideFile != orderId.intValue()) {
            log("Erro lendo arquivo integração Linx: order Id " + orderIdInsideFile + " != " + orderId);
            saveLogFile(new File(stringOrderFullPath), stringChangedPath);
            return;
        }

        // Pega o resultado da integração
        int resultado = Integer.parseInt(pedidoSplit[1]);
        // Stays null for result codes without a case below.
        Integer orderStatus = null;
        // Codes map to server statuses as 2 to 1, 4 to 2, 7 to 3, and both 3 and 5 to 4; for
        // '123|2' order 123 is set to status 1. Codes 0 and 6 move the file and clear orderId so
        // no update is sent.
        switch(resultado) {
            case   0: // Erro
            case   6: // Em expedição - Saída do Pick/Pack de Expedição
                      saveLogFile(new File(stringOrderFullPath), stringChangedPath);
                      orderId = null;
                      break;
            case   2: orderStatus = 1; break; // Confirmado
            case   3: orderStatus = 4; break; // Recusado
            case   4: orderStatus = 2; break; // Pedido roteirizado
            case   5: orderStatus = 4; break; // Pedido Cancelado
            case   7: orderStatus = 3; break; // Em rota
        }

        // Atualiza o status, se necessário
        if(orderId != null) {
            // Find the account associated to this order.
            // Create a HttpClient for this specific account.
            HttpClient httpClient;
            
            // The first account's token is used only to ask the server which account owns the
            // order; the update itself is sent with that owner's token.
            if(mainGui.getAccounts() != null && mainGui.getAccounts().size() > 0) {
                httpClient = new HttpClient(mainGui.getAccounts().get(0).getAccessToken());
                Integer accountId = httpClient.getAccountId(orderId);
                String accessToken = null;
                
                // Accounts are matched by outId; if several share it, the last one's token is
                // used.
                if(accountId != null) {
                    for (Account account : mainGui.getAccounts())
                        if(accountId.equals(account.getOutId())) accessToken = account.getAccessToken();
                    if(accessToken != null) {
                        httpClient = new HttpClient(accessToken);
                        log("Atualizando pedido de id = " + orderId + " para " + orderStatus);
                        boolean updated = httpClient.orderUpdateStatus(orderId, orderStatus);
                        log("updated = " + updated);
                        // The reload is called from this worker thread with the GUI's current
                        // page.
                        if(updated) mainGui.reloadOrders(mainGui.getCurrentPage());
                    }
                    else { log("accessToken is null."); return; }
                }
                else { log("Account is null."); return; }
            }
            else { log("Accounts are null or empty."); return; }
        }
        
        // Apaga o arquivo
        log((mFile.delete() ? "File deleted: " : "File NOT deleted: ") + mFile.toString());
    }
    
    private static void log(String text) {
        logOutputStream.println(text);
    }
    
    private static void log(Throwable throwable) {
        Util.logger(LinxSocket.class, throwable);
    }
    
    /**
     * Returns whether the directory exists after the attempt, so an existing or newly created
     * directory gives true whatever mkdirs itself returned.
     */
    private static boolean createDirectoriesIfNotExist(String directoryString) {
        File directory = new File(directoryString);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        return directory.exists();
    }
    
    private static void saveLogFile(File file, String fileName) {

        // Rejected files are moved under the user's home into NeemoLog, keeping their own names.
        String stringNeemoLogDir = System.getProperty("user.home") + File.separator + "NeemoLog";

        // Garante que o diretório existe
        createDirectoriesIfNotExist(stringNeemoLogDir);

        // Move o arquivo para o diretório de log
        file.renameTo(new File(stringNeemoLogDir + File.separator + fileName));
    }
    
}
