/*
 * Fetches the courier list for an order and lets the user pick one. doInBackground loads the JSON
 * through HttpClient.getEntregadores, and done() on the UI thread parses its 'Motoboys' array into
 * a name-sorted map of name to id. When couriers exist it opens a JDEntregadorSelector with the
 * map, the server's message and the order; when none exist it shows the message only if the
 * constructor flag asks for it, and otherwise nothing appears.
 */
package obnodor;

import com.mashape.unirest.http.exceptions.UnirestException;

import obnodor.gui.JDEntregadorSelector;
import obnodor.gui.MainGUI;
import obnodor.models.Order;

import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadEntregadoresWorker extends SwingWorker<Void, Void> {

    private final MainGUI mainGui;
    private final HttpClient httpClient;
    private final Order order;
    private final boolean mostrarMensagemSeNaoHouverEntregadores;
    
    /**
     * Written on the background thread and read in done(), which runs only after doInBackground
     * has finished.
     */
    private JSONObject json = null;
    private String message = null;
    
    public LoadEntregadoresWorker(MainGUI mainGui, HttpClient httpClient, Order order, boolean mostrarMensagemSeNaoHouverEntregadores) {
        // The GUI and client must be non-null; order is stored as given.
        this.mainGui = Objects.requireNonNull(mainGui);
        this.httpClient = Objects.requireNonNull(httpClient);
        this.order = order;
        this.mostrarMensagemSeNaoHouverEntregadores = mostrarMensagemSeNaoHouverEntregadores;
    }
    
    @Override
    protected Void doInBackground() throws Exception {        
        loadEntregadoresInBackground();
        return null;
    }
    
    private void loadEntregadoresInBackground() {
        try {
            json = httpClient.getEntregadores(true);
        } catch (UnirestException | JSONException e) {
            // Failures are wrapped as RuntimeException; get() in done() raises them as an
            // ExecutionException, shown as a server access failure.
            throw new RuntimeException(e);
        }
    }
    
    /**
     * If the background fetch failed, the failure is shown and no selector opens.
     */
    @Override
    protected void done() {
        // Hidden before get() so the loading message goes away on every outcome, failures
        // included.
        mainGui.hideMessageLoading();
        try {
            get();
        } catch (ExecutionException e) {
            MainGUI.dispatchShowServerAccessFailureDialogAndPrintStackTrace(mainGui, e);
            return;
        } catch (InterruptedException e) {
            return;
        }

        // TreeMap will give us our keys ordered
        SortedMap<String, Integer> mappings = new TreeMap<>();
        
        try {

            // The message is read before the list, so a response without 'message' is rejected
            // even when couriers are present; JSON errors here are rethrown on the UI thread.
            message = json.getString("message");
            
            // Mapeia nome do motoboy -> id
            JSONArray jsonArray = json.getJSONArray("Motoboys");
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonMotoboy = jsonArray.getJSONObject(i);
                // Names are the keys, so two couriers with the same name keep only the later id,
                // and entries named 'B' then 'A' iterate as A, B.
                mappings.put(jsonMotoboy.getString("name"), jsonMotoboy.getInt("id"));
            }
            
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // With no couriers and the flag false, no dialog appears at all.
        if(mappings.isEmpty() && mostrarMensagemSeNaoHouverEntregadores) {
            JOptionPane.showMessageDialog(mainGui, message);
        } else if (mappings.size() > 0) {
            
            JDEntregadorSelector dialogoSelecionarEntregador = new JDEntregadorSelector(mainGui,
                                                                                        true,
                                                                                        mainGui,
                                                                                        mappings,
                                                                                        "Escolha um entregador",
                                                                                        message,
                                                                                        "Selecionar",
                                                                                        "Cancelar",
                                                                                        httpClient,
                                                                                        order,
                                                                                        null);
            dialogoSelecionarEntregador.setVisible(true);
        }
        
    }
    
}
