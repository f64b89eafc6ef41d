/*
 * Builds one Swing row for an order list and shows the order's number, date, customer name, phone,
 * how many orders the customer has, a status icon, the "lançado" flag, an optional account name,
 * and a box in grid column 6. For unscheduled orders that box shows the forecast time; for
 * scheduled orders it shows a live countdown. The constructor first runs initComponents, which
 * lays out and styles the labels, and then initializeData, which fills them from the Order and
 * starts a Timer for scheduled orders. Clicks select the row through MainGUI, flip the lançado
 * state over HttpClient, or queue a LoadCustomerDataWorker. MainGUI holds the shared state: the
 * selected order id and the flag that marks a customer dialog as loading.
 */
package obnodor.gui;

import obnodor.HttpClient;
import obnodor.LoadCustomerDataWorker;
import obnodor.Timer;
import obnodor.models.Order;
import obnodor.util.ImageIconResizer;
import obnodor.util.Util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.time.Duration;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class JPanelOrderRow extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final int ICON_WIDTH = 32, ICON_HEIGHT = 32;
    /**
     * Countdown colours picked in the timer listener: green at 72 hours or more, amber from 5 to
     * 71 hours, red from 4 hours down.
     */
    private static final Color AGENDAMENTO_VERDE = new Color(47, 160, 47);
    private static final Color AGENDAMENTO_AMARELO = new Color(208, 120, 0);
    private static final Color AGENDAMENTO_VERMELHO = new Color(224, 0, 0);

    private static final int VIEW_CUSTOMER_BUTTON_WIDTH = 20, VIEW_CUSTOMER_BUTTON_HEIGHT = 20;
    private static final String LOADING_GIF = "/obnodor/images/loading.gif";
    private static final String VIEW_CUSTOMER_IMG = "/obnodor/images/view.png";

    private final Order order;
    private final MainGUI mainGui;

    /**
     * 0xFEFEFE is the same (254, 254, 254) that initComponents uses as the starting background,
     * and 0xEDEDED matches the row's bottom border colour.
     */
    private static final int DEFAULT_COLOR = 0xFEFEFE, SELECTED_COLOR = 0xEDEDED;

    /**
     * When true, the row shows the order's account name under the other data; otherwise that label
     * is blanked.
     */
    private boolean multiStore;
    /**
     * Passed to every HttpClient this row creates, both for the lançado update and for the
     * customer load.
     */
    private String tokenAccount;

    /**
     * Stays null until startTimer creates one; stays null for orders that are not scheduled or
     * whose time has already passed.
     */
    private Timer timer = null;

    /**
     * The order of the two calls matters: initComponents creates every label that initializeData
     * then writes into, and the placeholders it sets ("#000", "00:00", "Previsto:") are
     * overwritten only when the order has the matching data.
     */
    public JPanelOrderRow(Order order, MainGUI mainGui, boolean multiStore, String tokenAccount) {
        this.order = order;
        this.mainGui = mainGui;
        this.multiStore = multiStore;
        this.tokenAccount = tokenAccount;
        initComponents();
        initializeData();
    }

    /**
     * Each field is written only when the order supplies it, so a missing value leaves the
     * placeholder from initComponents in place.
     */
    private void initializeData() {
        if (order == null) {
            return;
        }

        if (order.getOrderNumber() != null) {
            lblOrderNumber.setText("#" + order.getOrderNumber() + "");
        }

        if (order.getDate() != null) {
            lblDate.setText(Util.formatDateToString(order.getDate(), MainGUI.DATE_TIME_FORMAT_DDMM_HHMM));
        }

        if (order.getName() != null) {
            lblName.setText(Util.truncate(order.getName(), 20, "..."));
        }

        if (order.getPhone() != null) {
            lblPhone.setText(order.getPhone());

        }

        if (order.getStatus() != null) {
            // The icon path depends on both the status and the delivery form, and the icon is
            // scaled to 32x32; the tooltip gives the status as text.
            lblOrderStatus.setIcon(ImageIconResizer.resize(Order.getIconPathForOrderStatus(order.getStatus(), order.getFormaEntrega()),
                    ICON_WIDTH, ICON_HEIGHT));
            lblOrderStatus.setToolTipText(order.getStatusText());
        }

        // Re-applies the selection highlight when the row is rebuilt for the order that is already
        // selected in MainGUI.
        if (mainGui.getSelectedOrderId() == order.getId()) {
            setBackground(new Color(SELECTED_COLOR));
        }

        lblNomeDoDelivery.setText(multiStore && order.getAccountName() != null ? order.getAccountName() : "");



        // A count above 1 shows, e.g., "3 pedidos"; exactly 1 shows a bold orange "*Novo" for a
        // first-time customer. With a null or 0 count, the "-|-" and "QtdOrders" placeholders
        // stay.
        if (order.getClientTotalOrders() != null && order.getClientTotalOrders() > 0) {
            lblQtdOrdersPipe.setText("| ");

            if (order.getClientTotalOrders() > 1) {
                lblQtdOrders.setText(order.getClientTotalOrders().toString() + " pedidos");
            } else {
                lblQtdOrders.setForeground(new Color(0xEEAF4B));
                lblQtdOrders.setFont(new Font(lblQtdOrders.getFont().getName(), Font.BOLD, lblQtdOrders.getFont().getSize()));
                lblQtdOrders.setText("*Novo");
            }
        }

        //Atualiza o lblLancado
        if (order.isLancado() != null) {
            setLblLancado(order.isLancado());
        }

        //Atualiza lblLiteralDiasOuValorDasHoras com o horário previsto de entrega/retirada
        if (order.getMinDeliveryOrCounterTimeInMinutes() != null || order.getMaxDeliveryOrCounterTimeInMinutes() != null) {
            //Se não tiver horário mínimo, usa o máximo
            int timeInMinutes = order.getMinDeliveryOrCounterTimeInMinutes() != null && order.getMinDeliveryOrCounterTimeInMinutes() > 0
                    ? order.getMinDeliveryOrCounterTimeInMinutes() : order.getMaxDeliveryOrCounterTimeInMinutes();

            // Forecast = order time + minutes in milliseconds. For example, min 0 and max 45 fall
            // through to 45, which adds 45 * 60 * 1000 = 2,700,000 ms, so an order placed at 12:10
            // shows 12:55.
            long millis = order.getDate().getTime() + (timeInMinutes * 60 * 1000);
            Date date = new Date(millis);

            //Para agendados, este campo não deve mostrar a previsão 
            //pois é exibida do lado esquerdo da caixa de agendamento
            if (!order.isScheduled()) {
                // Replaces the "00:00" placeholder that configureLblDiasOuValorDasHoras set for
                // unscheduled orders.
                lblLiteralDiasOuValorDasHoras.setText(Util.formatDateToString(date, "HH:mm"));
            }
        }


        //Inicia o timer se for agendado

        if (order.isScheduled()) {
            // Scheduled orders get a countdown; the timer keeps running until stopTimer is called.
            startTimer();
        }

    }

    /**
     * Atualiza os componentes para exibir o texto e cor apropriada
     */
    private void setLblLancado(boolean lancado) {
        // Green for lançado and red for not lançado; the label is also the click target that
        // toggles the state.
        if (lancado) {
            lblLancado.setText("lançado");
            lblLancado.setForeground(new Color(0, 102, 0));
        } else {
            lblLancado.setText("não lan.");
            lblLancado.setForeground(new Color(204, 0, 0));
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initComponents() {

        // Starts at the default row colour. The one-pixel bottom matte border in the selected-row
        // grey separates stacked rows.
        setBackground(new java.awt.Color(254, 254, 254));
        setBorder(javax.swing.BorderFactory.createMatteBorder(0, 0, 1, 0, new java.awt.Color(237, 237, 237)));
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                formMouseClicked(evt);
            }
        });

        java.awt.GridBagLayout layout = new java.awt.GridBagLayout();
        // The GridBag designer convention: nine real columns and four real rows, each followed by
        // a zero-size trailing entry whose Double.MIN_VALUE weight takes up any extra space.
        layout.columnWidths = new int[]{87, 0, 129, 10, 85, 0, 72, 48, 20, 0};
        layout.rowHeights = new int[]{18, 18, 18, 25, 0};
        layout.columnWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
        layout.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
        setLayout(layout);

        //N° do pedido 

        lblOrderNumber = new javax.swing.JLabel();
        lblOrderNumber.setFont(new java.awt.Font("Ubuntu", 0, 14)); // NOI18N
        lblOrderNumber.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        lblOrderNumber.setText("#000");

        java.awt.GridBagConstraints gbc_lblOrderNumber = new java.awt.GridBagConstraints();
        gbc_lblOrderNumber.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc_lblOrderNumber.anchor = java.awt.GridBagConstraints.SOUTH;
        gbc_lblOrderNumber.insets = new java.awt.Insets(0, 0, 5, 5);
        // Spans rows 0 and 1 and is anchored to the bottom, so the number sits level with the
        // name, which spans the same rows.
        gbc_lblOrderNumber.gridheight = 2;
        gbc_lblOrderNumber.gridx = 0;
        gbc_lblOrderNumber.gridy = 0;
        add(lblOrderNumber, gbc_lblOrderNumber);

        //Primeira linha, coluna 2

        lblName = new javax.swing.JLabel();
        lblName.setFont(new java.awt.Font("Ubuntu", 1, 14)); // NOI18N
        lblName.setText("Nome do cliente");

        java.awt.GridBagConstraints gbc_lblName = new java.awt.GridBagConstraints();
        gbc_lblName.gridwidth = 3;
        gbc_lblName.anchor = java.awt.GridBagConstraints.SOUTHWEST;
        gbc_lblName.insets = new java.awt.Insets(0, 0, 5, 5);
        gbc_lblName.gridheight = 2;
        gbc_lblName.gridx = 2;
        gbc_lblName.gridy = 0;
        add(lblName, gbc_lblName);

        //Lançado ou não lançado
        lblLancado = new javax.swing.JLabel("");
        lblLancado.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent e) {
                lblLancadoMouseClicked(e);
            }
        });

        //btnViewCustomer
        btnViewCustomer = new JButton(ImageIconResizer.resize(VIEW_CUSTOMER_IMG, VIEW_CUSTOMER_BUTTON_WIDTH, VIEW_CUSTOMER_BUTTON_HEIGHT));
        removeBordersFromButton(btnViewCustomer);

        btnViewCustomer.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                btnViewCustomerActionPerformed();
            }
        });

        java.awt.GridBagConstraints gbc_btnView = new java.awt.GridBagConstraints();
        gbc_btnView.anchor = java.awt.GridBagConstraints.SOUTH;
        gbc_btnView.insets = new java.awt.Insets(0, 0, 5, 5);
        gbc_btnView.gridx = 1;
        gbc_btnView.gridy = 1;
        add(btnViewCustomer, gbc_btnView);

        //END BTN VIEW CUSTOMER

        //Caixa de agendamento, literal 'FALTAM' ou 'FALTA'
        lblLiteralFaltamOuFalta = new JLabel();
        // The three column-6 labels start with scheduled styling because the real state is applied
        // later by toggleCaixaAgendamento.
        configureLblFaltam(true);

        java.awt.GridBagConstraints gbc_lblFaltam2 = new java.awt.GridBagConstraints();
        gbc_lblFaltam2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc_lblFaltam2.insets = new java.awt.Insets(5, 0, 0, 0);
        gbc_lblFaltam2.gridx = 6;
        gbc_lblFaltam2.gridy = 0;
        add(lblLiteralFaltamOuFalta, gbc_lblFaltam2);

        /*
         * SEGUNDA LINHA, coluna 6, label com o número X de dias, horas ou minutos para o agendamento
         * ou o literal 'Previsto:'
         */
        lblXOuLiteralPrevisto = new javax.swing.JLabel();
        configureLblXOuPrevisto(true);

        java.awt.GridBagConstraints gbc_lblX = new java.awt.GridBagConstraints();
        gbc_lblX.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // The negative bottom inset pulls the number closer to the unit label below it, so the
        // countdown reads as one stacked box.
        gbc_lblX.insets = new java.awt.Insets(0, 0, -5, 0);
        gbc_lblX.gridx = 6;
        gbc_lblX.gridy = 1;
        add(lblXOuLiteralPrevisto, gbc_lblX);


        lblLancado.setFont(new java.awt.Font("Lucida Grande", 0, 12)); // NOI18N
        java.awt.GridBagConstraints gbc_lblLancado = new java.awt.GridBagConstraints();
        gbc_lblLancado.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gbc_lblLancado.insets = new java.awt.Insets(0, 0, 5, 0);
        gbc_lblLancado.gridx = 8;
        gbc_lblLancado.gridy = 1;
        add(lblLancado, gbc_lblLancado);


        //Data do pedido
        lblDate = new javax.swing.JLabel();
        lblDate.setFont(new java.awt.Font("Ubuntu", 0, 13)); // NOI18N
        lblDate.setText("00/00");
        java.awt.GridBagConstraints gbc_lblDate = new java.awt.GridBagConstraints();
        gbc_lblDate.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc_lblDate.anchor = java.awt.GridBagConstraints.NORTH;
        gbc_lblDate.insets = new java.awt.Insets(0, 0, 5, 5);
        gbc_lblDate.gridx = 0;
        gbc_lblDate.gridy = 2;
        add(lblDate, gbc_lblDate);

        //Telefone do cliente
        lblPhone = new javax.swing.JLabel();
        lblPhone.setFont(new java.awt.Font("Ubuntu", 0, 13)); // NOI18N
        lblPhone.setText("(00) 00000 0000");
        java.awt.GridBagConstraints gbc_lblPhone = new java.awt.GridBagConstraints();
        gbc_lblPhone.gridwidth = 2;
        gbc_lblPhone.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gbc_lblPhone.insets = new java.awt.Insets(0, 0, 5, 5);
        gbc_lblPhone.gridx = 1;
        gbc_lblPhone.gridy = 2;
        add(lblPhone, gbc_lblPhone);

        //Separador da quantidade de pedidos
        lblQtdOrdersPipe = new javax.swing.JLabel();
        lblQtdOrdersPipe.setText("-|-");
        lblQtdOrdersPipe.setFont(new java.awt.Font("Ubuntu", 0, 13)); // NOI18N
        java.awt.GridBagConstraints gbc_lblQtdOrdersPipe = new java.awt.GridBagConstraints();
        gbc_lblQtdOrdersPipe.anchor = java.awt.GridBagConstraints.NORTH;
        gbc_lblQtdOrdersPipe.insets = new java.awt.Insets(0, 0, 5, 5);
        gbc_lblQtdOrdersPipe.gridx = 3;
        gbc_lblQtdOrdersPipe.gridy = 2;
        add(lblQtdOrdersPipe, gbc_lblQtdOrdersPipe);

        //Quantidade de pedidos do cliente
        lblQtdOrders = new javax.swing.JLabel();
        lblQtdOrders.setText("QtdOrders");
        lblQtdOrders.setFont(new java.awt.Font("Ubuntu", 0, 13)); // NOI18N
        java.awt.GridBagConstraints gbc_lblQtdOrders = new java.awt.GridBagConstraints();
        gbc_lblQtdOrders.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gbc_lblQtdOrders.insets = new java.awt.Insets(0, 0, 5, 5);
        gbc_lblQtdOrders.gridx = 4;
        gbc_lblQtdOrders.gridy = 2;
        add(lblQtdOrders, gbc_lblQtdOrders);

        /*
         * Coluna 6, label com o literal de dias, horas ou minutos para o agendamento
         * ou o horário previsto
         */
        lblLiteralDiasOuValorDasHoras = new JLabel();
        configureLblDiasOuValorDasHoras(true);

        java.awt.GridBagConstraints gbc_lblDiasOuValorDasHoras = new java.awt.GridBagConstraints();
        gbc_lblDiasOuValorDasHoras.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc_lblDiasOuValorDasHoras.insets = new java.awt.Insets(-1, 0, -1, 0);
        gbc_lblDiasOuValorDasHoras.gridx = 6;
        gbc_lblDiasOuValorDasHoras.gridy = 2;
        add(lblLiteralDiasOuValorDasHoras, gbc_lblDiasOuValorDasHoras);

        lblOrderStatus = new javax.swing.JLabel();
        lblOrderStatus.setBorder(null);
        lblOrderStatus.setOpaque(false);
        lblOrderStatus.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                formMouseClicked(evt);
            }
        });

        java.awt.GridBagConstraints gbc_lblOrderStatus = new java.awt.GridBagConstraints();
        gbc_lblOrderStatus.gridheight = 2;
        gbc_lblOrderStatus.insets = new java.awt.Insets(0, 0, 5, 5);
        gbc_lblOrderStatus.gridx = 7;
        gbc_lblOrderStatus.gridy = 1;

        add(lblOrderStatus, gbc_lblOrderStatus);

        //Exibe o nome do delivery

        lblNomeDoDelivery = new JLabel("Nome do delivery");
        lblNomeDoDelivery.setFont(new Font("Tahoma", Font.PLAIN, 12));
        lblNomeDoDelivery.setForeground(Color.GRAY);

        java.awt.GridBagConstraints gbc_lblNomeDoDelivery = new java.awt.GridBagConstraints();
        gbc_lblNomeDoDelivery.fill = GridBagConstraints.HORIZONTAL;
        gbc_lblNomeDoDelivery.gridwidth = 4;
        gbc_lblNomeDoDelivery.anchor = java.awt.GridBagConstraints.NORTH;
        gbc_lblNomeDoDelivery.insets = new java.awt.Insets(0, 0, 0, 5);
        gbc_lblNomeDoDelivery.gridx = 0;
        gbc_lblNomeDoDelivery.gridy = 3;
        add(lblNomeDoDelivery, gbc_lblNomeDoDelivery);



        // Caps the row at its preferred size measured at this point, so labelDiasHoras, added
        // below, is not part of that measurement.
        setMaximumSize(getPreferredSize());

        //Agendamentos: data e hora agendadas
        labelDiasHoras = new JLabel();
        labelDiasHoras.setHorizontalTextPosition(SwingConstants.CENTER);
        labelDiasHoras.setHorizontalAlignment(SwingConstants.CENTER);

        // Needs the order to be known here, because the scheduled branch reads
        // order.getScheduledAt() for the box's bottom line.
        configureLabelDiasHoras(order.isScheduled());

        java.awt.GridBagConstraints gbc_labelDiasHoras = new java.awt.GridBagConstraints();
        gbc_labelDiasHoras.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gbc_labelDiasHoras.insets = new java.awt.Insets(-5, 0, 5, 0);
        gbc_labelDiasHoras.gridx = 6;
        gbc_labelDiasHoras.gridy = 3;
        add(labelDiasHoras, gbc_labelDiasHoras);

        // Re-applies all four column-6 labels with the order's real scheduled state. This
        // overrides the scheduled styling given to the first three above.
        toggleCaixaAgendamento(order.isScheduled());


        // Hands this row to MainGUI's resizable-components registry after all children have been
        // added.
        mainGui.getResizableComponents().addAllToResizableComponents(this);

    }


    /*
     * Coluna 6
     */
    private JLabel lblLiteralFaltamOuFalta, lblXOuLiteralPrevisto, labelDiasHoras, lblLiteralDiasOuValorDasHoras;

    /**
     * The one place that switches the whole column-6 box between countdown styling and forecast
     * styling.
     */
    private void toggleCaixaAgendamento(boolean isScheduled) {
        configureLblFaltam(isScheduled);
        configureLblXOuPrevisto(isScheduled);
        configureLblDiasOuValorDasHoras(isScheduled);
        configureLabelDiasHoras(isScheduled);
    }

    /*
     * Coluna 6
     */
    private void configureLblFaltam(boolean isScheduled) {
        if (isScheduled) {
            lblLiteralFaltamOuFalta.setFont(new Font("Tahoma", Font.BOLD, 11));
            // Opaque is needed so the colour that updateCaixaAgendamento sets as background
            // actually paints behind the white header text.
            lblLiteralFaltamOuFalta.setOpaque(true);
            lblLiteralFaltamOuFalta.setForeground(Color.WHITE);

        } else {
            // Unscheduled rows leave the header cell empty; the forecast pair below it carries the
            // information.
            lblLiteralFaltamOuFalta.setText("");
        }

        lblLiteralFaltamOuFalta.setHorizontalAlignment(SwingConstants.CENTER);

    }



    /*
     * Coluna 6
     */
    private void configureLblXOuPrevisto(boolean isScheduled) {
        lblXOuLiteralPrevisto.setHorizontalAlignment(SwingConstants.CENTER);

        // In scheduled mode the text and border come from updateCaixaAgendamento; only the font
        // and background are set here.
        if (isScheduled) {
            lblXOuLiteralPrevisto.setBackground(Color.WHITE);
            lblXOuLiteralPrevisto.setFont(new Font("Tahoma", Font.BOLD, 16));
        } else {
            // Unscheduled rows show a grey "Previsto:" caption above the forecast time written by
            // initializeData.
            lblXOuLiteralPrevisto.setText("Previsto:");
            lblXOuLiteralPrevisto.setForeground(Color.GRAY);
            lblXOuLiteralPrevisto.setFont(new Font("Tahoma", Font.BOLD, 11));
            lblXOuLiteralPrevisto.setBorder(null);
        }
    }

    /*
     * Coluna 6
     */
    private void configureLblDiasOuValorDasHoras(boolean isScheduled) {

        lblLiteralDiasOuValorDasHoras.setHorizontalAlignment(SwingConstants.CENTER);

        // In scheduled mode this label shows the unit word (DIAS, HORAS, MINUTOS) from the
        // countdown; otherwise it holds the HH:mm forecast.
        if (isScheduled) {
            lblLiteralDiasOuValorDasHoras.setFont(new Font("Tahoma", Font.BOLD, 11));
            lblLiteralDiasOuValorDasHoras.setBackground(Color.WHITE);

        } else {
            lblLiteralDiasOuValorDasHoras.setText("00:00");
            lblLiteralDiasOuValorDasHoras.setFont(new Font("Tahoma", Font.BOLD, 11));
            lblLiteralDiasOuValorDasHoras.setForeground(Color.GRAY);
            lblLiteralDiasOuValorDasHoras.setBorder(null);
        }
    }

    private void configureLabelDiasHoras(boolean isScheduled) {

        if (isScheduled) {
            // Formats the scheduled date and time in MainGUI's day/month hour:minute pattern. The
            // red default border is recoloured on each timer tick.
            labelDiasHoras.setText(order.getScheduledAt().format(MainGUI.DATE_TIME_FORMATTER_DDMM_HHMM));
            labelDiasHoras.setFont(new Font("Tahoma", Font.BOLD, 11));
            labelDiasHoras.setBackground(Color.WHITE);
            labelDiasHoras.setBorder(new CompoundBorder(new MatteBorder(0, 4, 4, 4, new Color(0xFF0000)), new EmptyBorder(0, 5, 5, 5)));

        } else {
            // A blank, white-on-white, borderless label keeps the bottom cell in place without
            // showing anything.
            labelDiasHoras.setText("           ");
            labelDiasHoras.setBackground(Color.WHITE);
            labelDiasHoras.setForeground(Color.WHITE);
            labelDiasHoras.setBorder(new EmptyBorder(0, 9, 9, 9));
            labelDiasHoras.setBorder(null);

        }

    }



    /*
     * Inicializa o timer do relógio que faz a contagem do horário do agendamento para entrega / retirada
     */
    private void startTimer() {
        // Prevents a second timer for the same row while the first one is still alive.
        if (timer != null && timer.isAlive()) {
            return;
        }

        if (!order.isScheduled()) {
            return;
        }

        // Turns epoch seconds into milliseconds, so any fraction of a second in the scheduled time
        // is dropped.
        long deadlineInMillis = (order.getScheduledAt().toEpochSecond()) * 1000;
        int secondsToWait = 1;

        // A time that has already passed shows "FALTA 0 MINUTO" in red at once, and no timer is
        // created.
        if (deadlineInMillis <= System.currentTimeMillis()) { //just trying to start the timer with past date
            if (lblLiteralFaltamOuFalta != null && lblXOuLiteralPrevisto != null && lblLiteralDiasOuValorDasHoras != null) {
                updateCaixaAgendamento("FALTA", 0, "MINUTO", AGENDAMENTO_VERMELHO);
            }
            return;
        }

        // Ticks every secondsToWait (1) second until deadlineInMillis.
        timer = new Timer(deadlineInMillis, secondsToWait);

        timer.addObserver(new Timer.Listener() {

            public void onElapsed(Duration duration) {
                // The labels treat the duration as time still left. For example, 10,000 s gives
                // hours = 2 and minutes = 2,800 / 60 = 46, which shows "FALTAM 2 HORAS" in red; 80
                // hours shows "FALTAM 3 DIAS" in green.
                long totalSecs = duration.getSeconds();

                final long hours = totalSecs / 3600;
                final long minutes = (totalSecs % 3600) / 60;
                if (order.isScheduled()) {
                    // Day counts are whole days (80 / 24 = 3). Exactly 4 hours counts as red and 5
                    // as amber. Below one hour the unit becomes minutes, and 1 or 0 minutes uses
                    // the singular "FALTA ... MINUTO".
                    if (hours >= 72) { //3 dias ou mais
                        updateCaixaAgendamento("FALTAM", hours / 24, "DIAS", AGENDAMENTO_VERDE);
                    } else if (hours > 4 && hours < 72) { //entrega em menos de 72
                        updateCaixaAgendamento("FALTAM", hours, "HORAS", AGENDAMENTO_AMARELO);
                    } else if (hours > 1 && hours <= 4) {
                        updateCaixaAgendamento("FALTAM", hours, "HORAS", AGENDAMENTO_VERMELHO);
                    } else if (hours == 1) { //apenas uma hora
                        updateCaixaAgendamento("FALTA", hours, "HORA", AGENDAMENTO_VERMELHO);
                    } else if (hours == 0 && minutes > 1) {
                        updateCaixaAgendamento("FALTAM", minutes, "MINUTOS", AGENDAMENTO_VERMELHO);
                    } else if (hours == 0 && minutes <= 1) {
                        updateCaixaAgendamento("FALTA", minutes, "MINUTO", AGENDAMENTO_VERMELHO);
                    }
                }
            }
        });

        timer.start();

        System.out.println("Timer for order #" + order.getOrderNumber() + " (" + JPanelOrderRow.class.getSimpleName() + ") started.");
    }

    /**
     * Public so the owner of the row can end the countdown when the row is discarded. Observers
     * are removed before stop, so no tick can update labels after that.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.removeAllObservers();
            timer.stop();
            System.out.println("Timer for order #" + order.getOrderNumber() + " (" + JPanelOrderRow.class.getSimpleName() + ") stopped.");
        }
    }

    /**
     * Applies one tick to the box: the header gets the colour as background, the number and unit
     * get it as text colour and as 4-pixel side borders, and the bottom date cell gets it as a
     * frame.
     */
    private void updateCaixaAgendamento(String literalFaltamOuFalta, long tempo, String literalDiasOuHorasOuMinutos, Color cor) {
        // Guards against ticks arriving before the column-6 labels exist.
        if (lblLiteralFaltamOuFalta != null && lblXOuLiteralPrevisto != null && lblLiteralDiasOuValorDasHoras != null) {
            lblLiteralFaltamOuFalta.setText(literalFaltamOuFalta);
            lblLiteralFaltamOuFalta.setBackground(cor);

            lblXOuLiteralPrevisto.setForeground(cor);
            lblXOuLiteralPrevisto.setText(String.valueOf(tempo));
            lblXOuLiteralPrevisto.setBorder(new MatteBorder(0, 4, 0, 4, cor));

            lblLiteralDiasOuValorDasHoras.setForeground(cor);
            lblLiteralDiasOuValorDasHoras.setText(literalDiasOuHorasOuMinutos);
            lblLiteralDiasOuValorDasHoras.setBorder(new MatteBorder(0, 4, 0, 4, cor));

            labelDiasHoras.setBorder(new CompoundBorder(new MatteBorder(0, 4, 4, 4, cor), new EmptyBorder(0, 5, 5, 5)));
        }
    }

    private javax.swing.JButton btnViewCustomer;
    private javax.swing.JLabel lblDate;
    private javax.swing.JLabel lblName;
    private javax.swing.JLabel lblOrderNumber;
    private javax.swing.JLabel lblPhone;
    private javax.swing.JLabel lblQtdOrders;
    private javax.swing.JLabel lblQtdOrdersPipe;
    private javax.swing.JLabel lblLancado;
    private javax.swing.JLabel lblNomeDoDelivery;
    private javax.swing.JLabel lblOrderStatus;

    /**
     * Both the row and the status icon route here. The row becomes MainGUI's selected order, every
     * listed panel is reset to the default colour, and this row is highlighted before the order is
     * shown.
     */
    private void formMouseClicked(java.awt.event.MouseEvent evt) {
        mainGui.setSelectedOrderId(order.getId());

        //Reseta todas os panels de todas as colunas para a cor padrão
        for (Component c : mainGui.getJPanelListOrders()) {
            c.setBackground(new Color(DEFAULT_COLOR));
        }

        //Muda o atual painel para a cor selecionada
        this.setBackground(new Color(SELECTED_COLOR));

        // The row only reaches this point through the mouse listener created when the row was
        // built.
        if (order != null) {
            mainGui.showOrder(order.getId(), order.getAccountId());
        }
    }

    /**
     * Removes the border, margin, and painted background, so the button shows only its icon.
     */
    private void removeBordersFromButton(javax.swing.JButton button) {
        Border emptyBorder = BorderFactory.createEmptyBorder();
        button.setBorder(emptyBorder);
        button.setForeground(Color.RED);
        button.setFocusPainted(true);
        button.setContentAreaFilled(false);
        button.setMargin(new java.awt.Insets(0, 0, 0, 0));
    }

    private void btnViewCustomerActionPerformed() {
        /**
         * Carregar dados do cliente no dialog view customer
         */
        if (!mainGui.isLoadingOrShowingViewCustomerDialog()) {

            // The worker gets a fresh HttpClient for this row's token account, the customer and
            // order number, the page size from JDViewCustomer, page 1, and this row.
            LoadCustomerDataWorker worker = new LoadCustomerDataWorker(mainGui, new HttpClient(tokenAccount), order.getClientId(), order.getOrderNumber(), JDViewCustomer.CUSTOMER_ORDERS_LIMIT, 1, this);

            mainGui.scheduleOnSingleThread(worker);

            // The flag is set before the icon toggle because toggleImgLoadingViewCustomerDialog
            // reads it to pick the loading GIF.
            mainGui.setLoadingViewCustomerDialog(true);

            toggleImgLoadingViewCustomerDialog();

        }

    }

    /**
     * Public so the icon can be switched back to the eye once MainGUI's loading flag has been
     * cleared.
     */
    public void toggleImgLoadingViewCustomerDialog() {
        btnViewCustomer.setIcon(mainGui.isLoadingViewCustomerDialog() ?
                new ImageIcon(JDViewCustomer.class.getResource(LOADING_GIF)) :
                ImageIconResizer.resize(VIEW_CUSTOMER_IMG, VIEW_CUSTOMER_BUTTON_WIDTH, VIEW_CUSTOMER_BUTTON_HEIGHT)
        );
    }

    /**
     * Asks for confirmation, then sends the opposite state: 1 when the order is currently not
     * lançado, 0 when it is.
     */
    private void lblLancadoMouseClicked(java.awt.event.MouseEvent evt) {

        String message = "Alterar para 'Lançado'?";
        int status = 1;

        if (order.isLancado()) {
            message = "Alterar para 'Não lançado'?";
            status = 0;
        }

        int confirm = JOptionPane.showConfirmDialog(this, message, "Lançado no sistema", JOptionPane.YES_NO_OPTION);

        if (confirm == JOptionPane.YES_OPTION) {
            HttpClient client = new HttpClient(tokenAccount);

            boolean updated = client.orderUpdateStatusLancado(order.getId(), status);

            // The local flag and label change only after the server reports success, so a failed
            // request leaves the row as it was.
            if (updated) {

                order.setLancado(!order.isLancado());

                setLblLancado(order.isLancado());

                //Exibe o pedido
                mainGui.showOrder(order.getId(), order.getAccountId());

                JOptionPane.showMessageDialog(this, "Alterado com sucesso");

            } else {
                JOptionPane.showMessageDialog(this, "Ocorreu uma falha durante a atualização");
            }
        } else {
            // Declining re-applies the unchanged state to the label.
            setLblLancado(order.isLancado());
        }
    }

}
