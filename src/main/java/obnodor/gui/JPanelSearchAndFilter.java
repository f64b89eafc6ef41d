package obnodor.gui;

import obnodor.util.ImageIconResizer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class JPanelSearchAndFilter extends JPanel {

  private static final int ICON_WIDTH = 24;
  private static final int ICON_HEIGHT = 24;
  private static final Color BACKGROUND_BAR_COLOR = Color.LIGHT_GRAY;
  private static final String INITIAL_ORDER_STATUS_SELECTION_TODOS = "Todos";
  /**
   * Insertion-ordered, so the status box lists labels in the order of the static block, not by
   * code: "Prontos / Saíram p/ entrega" (code 4) appears before "Entregues" (code 2).
   */
  private static final Map<String, Integer> ORDER_STATUSES = new LinkedHashMap<>();
  /**
   * Label of the first store item; the store item listener turns a selection of it into a null
   * store.
   */
  public static final String STORE_SELECTION_ALL_SELECTED = "Todos os estabelec.";
  private static final int GRID_HEIGHT = 2;
  private static final int GRID_WIDTH = 2;
  /**
   * Listener sets are HashSets, so adding the same instance twice registers it once, and
   * notification order is unspecified.
   */
  private final Set<OrderStatusSelectionChangeListener> orderStatusSelectionChangeListeners = new HashSet<>();
  private final Set<StringSearchListener> stringSearchListeners = new HashSet<>();
  private final Set<StoreSelectionChangeListener> storeSelectionChangeListeners = new HashSet<>();
  private Integer selectedOrderStatus = ORDER_STATUSES.get(INITIAL_ORDER_STATUS_SELECTION_TODOS);
  /**
   * Starts as the all-stores label; after the store box fires a selection of that label, it holds
   * null instead.
   */
  private String selectedStore = STORE_SELECTION_ALL_SELECTED;
  private final JComboBox<String> storeFilterComboBox;
  private final Set<CheckboxVerAgendamentosListener> checkboxVerAgendamentosListeners = new HashSet<>();
  private JCheckBox chckbxMostrarAgendamentos;
  /**
   * Fixed at construction; when false, chckbxMostrarAgendamentos is never created and stays null.
   */
  private final boolean isCheckboxVerSomenteAgendamentosHabilitada;
  private final MainGUI mainGui;
  private final JComboBox<String> orderStatusFilterComboBox;
  /**
   * Row-major 2×2 cells: [0][0] holds search, [0][1] the checkbox, [1][0] the status box and
   * [1][1] the store box. GridLayout fills cells in the order they are added, which the nested
   * loop in the constructor matches.
   */
  private JPanel[][] componentsGrid = new JPanel[GRID_HEIGHT][GRID_WIDTH];
  private static final long serialVersionUID = 1L;
  private HintTextField searchField;

  public interface OrderStatusSelectionChangeListener {

    void onSelectedOrderStatusChanged(Integer orderStatusSelectionCode);
  }

  public interface StoreSelectionChangeListener {

    /**
     * Receives the chosen store name, or null when the all-stores item is selected.
     */
    void onSelectedStoreChanged(String storeDescription);
  }

  public interface StringSearchListener {

    /**
     * Receives the trimmed search text, which may be empty.
     */
    public void onStringSearch(String string);
  }

  public interface CheckboxVerAgendamentosListener {

    /**
     * Receives the checkbox's new state after every change, whether it was checked or unchecked.
     */
    public void onCheckboxChanged(boolean isSelecionado);
  }

  static {
    ORDER_STATUSES.put(INITIAL_ORDER_STATUS_SELECTION_TODOS, null);
    ORDER_STATUSES.put("Novos", 0);
    ORDER_STATUSES.put("Confirmados", 1);
    ORDER_STATUSES.put("Prontos / Saíram p/ entrega", 4);
    ORDER_STATUSES.put("Entregues", 2);
    ORDER_STATUSES.put("Cancelados", 3);
  }

  /**
   * mainGui must be non-null, and the flag decides whether the checkbox is built. No listener is
   * registered while this runs, so the initial selections made here notify no one.
   */
  public JPanelSearchAndFilter(boolean isCheckboxVerSomenteAgendamentosHabilitada, MainGUI mainGui) {
    this.isCheckboxVerSomenteAgendamentosHabilitada = isCheckboxVerSomenteAgendamentosHabilitada;
    this.mainGui = Objects.requireNonNull(mainGui);
    setBackground(BACKGROUND_BAR_COLOR);
    setLayout(new GridLayout(GRID_HEIGHT, GRID_WIDTH, 0, 0));
    for (int m = 0; m < GRID_HEIGHT; m++) {
      for (int n = 0; n < GRID_WIDTH; n++) {
        componentsGrid[m][n] = new JPanel();
        componentsGrid[m][n].setBackground(BACKGROUND_BAR_COLOR);
        add(componentsGrid[m][n]);
      }
    }
    JPanel panelSearch = new JPanel();
    componentsGrid[0][0].add(panelSearch);
    panelSearch.setBackground(BACKGROUND_BAR_COLOR);
    searchField = new HintTextField("Pesquisar");
    panelSearch.add(searchField);
    searchField.setForeground(BACKGROUND_BAR_COLOR);
    searchField.setFont(new Font("Tahoma", Font.PLAIN, 15));
    searchField.setToolTipText("Pesquisar");
    searchField.setColumns(10);
    JButton btnPesquisar = new JButton();
    panelSearch.add(btnPesquisar);
    btnPesquisar.setMargin(new Insets(0, 0, 0, 0));
    btnPesquisar.setIcon(ImageIconResizer.resize("/obnodor/images/14.png", ICON_WIDTH, ICON_HEIGHT));
    btnPesquisar.setBorderPainted(false);
    btnPesquisar.setFocusPainted(false);
    btnPesquisar.setContentAreaFilled(false);
    // A search fires on a button click and on Enter in the field, both passing the trimmed text;
    // typing alone fires nothing.
    btnPesquisar.addActionListener(new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        notifyStringSearchListeners(getSearchString());
      }
    });
    searchField.addKeyListener(new KeyListener() {

      @Override
      public void keyTyped(KeyEvent e) {
      }

      @Override
      public void keyReleased(KeyEvent e) {
      }

      @Override
      public void keyPressed(KeyEvent e) {
        // Only Enter triggers a search; the keyTyped and keyReleased handlers do nothing.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          notifyStringSearchListeners(getSearchString());
        }
      }
    });
    ComboBoxModel<String> storeFilterComboModel = new DefaultComboBoxModel<>();
    storeFilterComboBox = new JComboBox<>(storeFilterComboModel);
    componentsGrid[1][1].add(storeFilterComboBox);
    storeFilterComboBox.setFont(new Font("Tahoma", Font.PLAIN, 15));
    // The box holds only the all-stores item until
    // setStoreSelectorItemsPreservingCurrentlySelectedItem supplies names; index 0 is that item.
    storeFilterComboBox.addItem(STORE_SELECTION_ALL_SELECTED);
    storeFilterComboBox.setSelectedIndex(0);
    storeFilterComboBox.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        // JComboBox sends DESELECTED for the old item and SELECTED for the new one; handling only
        // SELECTED means each change notifies once.
        if (e.getStateChange() == ItemEvent.SELECTED) {
          String selectedItem = (String) e.getItem();
          selectedStore = STORE_SELECTION_ALL_SELECTED.equals(selectedItem) ? null : selectedItem;
          for (StoreSelectionChangeListener listener : storeSelectionChangeListeners) {
            listener.onSelectedStoreChanged(selectedStore);
          }
        }
      }
    });
    if (isCheckboxVerSomenteAgendamentosHabilitada) {
      chckbxMostrarAgendamentos = new JCheckBox("Ver só agendamentos");
      chckbxMostrarAgendamentos.setHorizontalAlignment(SwingConstants.CENTER);
      componentsGrid[0][1].add(chckbxMostrarAgendamentos);
      chckbxMostrarAgendamentos.setBackground(BACKGROUND_BAR_COLOR);
      // Unlike the combo boxes, this listener does not filter by state change, so both checking
      // and unchecking notify, each time with the current isSelected value.
      chckbxMostrarAgendamentos.addItemListener(new ItemListener() {

        @Override
        public void itemStateChanged(ItemEvent e) {
          for (CheckboxVerAgendamentosListener listener : checkboxVerAgendamentosListeners) {
            listener.onCheckboxChanged(chckbxMostrarAgendamentos.isSelected());
          }
        }
      });
    }
    ComboBoxModel<String> orderStatusFilterComboModel = new DefaultComboBoxModel<>(ORDER_STATUSES.keySet().toArray(new String[0]));
    orderStatusFilterComboBox = new JComboBox<>(orderStatusFilterComboModel);
    componentsGrid[1][0].add(orderStatusFilterComboBox);
    orderStatusFilterComboBox.setFont(new Font("Tahoma", Font.PLAIN, 15));
    orderStatusFilterComboBox.setSelectedIndex(0);
    orderStatusFilterComboBox.addItemListener(new ItemListener() {

      @Override
      public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
          selectedOrderStatus = ORDER_STATUSES.get(e.getItem());
          for (OrderStatusSelectionChangeListener listener : orderStatusSelectionChangeListeners) {
            listener.onSelectedOrderStatusChanged(selectedOrderStatus);
          }
        }
      }
    });
    // Runs last, once every child control exists.
    this.mainGui.getResizableComponents().addAllToResizableComponents(this);
  }

  /**
   * Public so callers can run a search with any text, not only the field's content.
   */
  public void notifyStringSearchListeners(String text) {
    for (StringSearchListener listener : stringSearchListeners) {
      listener.onStringSearch(text);
    }
  }

  public void addOrderStatusSelectionChangeListener(OrderStatusSelectionChangeListener listener) {
    // Null listeners are rejected here and in addStoreSelectionChangeListener.
    this.orderStatusSelectionChangeListeners.add(Objects.requireNonNull(listener));
  }

  public void addStoreSelectionChangeListener(StoreSelectionChangeListener listener) {
    this.storeSelectionChangeListeners.add(Objects.requireNonNull(listener));
  }

  /**
   * Removes every status listener at once; no method removes a single listener.
   */
  public void unregisterOrderStatusSelectionChangeListeners() {
    orderStatusSelectionChangeListeners.clear();
  }

  public void unregisterStoreSelectionChangeListeners() {
    storeSelectionChangeListeners.clear();
  }

  public Integer getSelectedOrderStatus() {
    return selectedOrderStatus;
  }

  public String getSelectedStore() {
    return selectedStore;
  }

  /**
   * Returns null rather than false when the checkbox was never built, which distinguishes a
   * checkbox that is not offered from one that is unchecked.
   */
  public Boolean isVerSomenteAgendamento() {
    return isCheckboxVerSomenteAgendamentosHabilitada ? chckbxMostrarAgendamentos.isSelected() : null;
  }

  /**
   * With "Loja A" selected and new items {"Loja A", "Loja B"}, the box ends on "Loja A"; with new
   * items {"Loja B"}, it ends on the all-stores item. The sorted set puts the names in ascending
   * order after that first item.
   */
  public void setStoreSelectorItemsPreservingCurrentlySelectedItem(SortedSet<String> items) {
    String currentlySelectedStore = (String) storeFilterComboBox.getSelectedItem();
    // Guardar listeners temporariamente
    Set<StoreSelectionChangeListener> listenersGuardadosTemporariamente = new HashSet<>(storeSelectionChangeListeners);
    // Desregistrar todos os listeners para não ocorrer execuções de listeners desnecessariamente
    // nas chamadas a setSelectedItem no fim
    storeSelectionChangeListeners.clear();
    // Clearing and refilling the model changes the selection and can fire item events.
    // selectedStore still tracks these events, but no store listener runs because the set was
    // emptied above and is restored only after setSelectedItem. Listeners therefore never hear of
    // a forced fall-back to all stores.
    storeFilterComboBox.removeAllItems();
    storeFilterComboBox.addItem(STORE_SELECTION_ALL_SELECTED);
    for (String item : items) {
      storeFilterComboBox.addItem(item);
    }
    // Tentar marcar como selecionado o mesmo nome escolhido anteriormente (se válido e se existir na
    // nova lista). Se não existir o item será automaticamente a opção TODOS pois este foi o primeiro
    // item adicionado a lista...
    storeFilterComboBox.setSelectedItem(currentlySelectedStore);
    // Restaurar listeners
    storeSelectionChangeListeners.addAll(listenersGuardadosTemporariamente);
    // Se só houver 1 empresa, não é necessário mostrar a opção para selecionar
    storeFilterComboBox.setVisible(items.size() > 1);
    // With one store or none, the box is hidden, and the selection stays whatever setSelectedItem
    // produced above. Re-adding the box to the same cell keeps it in that cell.
    if (items.size() > 1) {
      componentsGrid[1][1].add(storeFilterComboBox);
    }
  }

  /**
   * Trims whatever the field returns, so "  pizza " searches as "pizza" and an all-blank entry
   * gives "".
   */
  public String getSearchString() {
    return searchField.getText().trim();
  }

  public void addStringSearchListener(StringSearchListener listener) {
    stringSearchListeners.add(listener);
  }

  public void unregisterStringSearchListeners() {
    stringSearchListeners.clear();
  }

  public void addCheckboxVerAgendamentosListener(CheckboxVerAgendamentosListener listener) {
    checkboxVerAgendamentosListeners.add(listener);
  }

  public void unregisterCheckboxVerAgendamentosListeners() {
    checkboxVerAgendamentosListeners.clear();
  }

  /**
   * Resetting the boxes fires their item listeners only when the selection actually changes, so
   * registered listeners hear that reset; clearing the search field notifies no one.
   * verAgendamentos must be non-null when the checkbox exists, because it is unboxed, and is
   * ignored otherwise.
   */
  public void clearFilters(Boolean verAgendamentos) {
    searchField.setText(null);
    storeFilterComboBox.setSelectedItem(STORE_SELECTION_ALL_SELECTED);
    orderStatusFilterComboBox.setSelectedItem(INITIAL_ORDER_STATUS_SELECTION_TODOS);
    if (isCheckboxVerSomenteAgendamentosHabilitada) {
      chckbxMostrarAgendamentos.setSelected(verAgendamentos);
    }
  }

  /**
   * Requires the checkbox to exist, which means the constructor flag was true. Checking it
   * notifies the checkbox listeners only if it was previously unchecked.
   */
  public void setVerAgendamentos() {
    chckbxMostrarAgendamentos.setSelected(true);
  }
}
