/*
 * Models an order and derives its display values. Static helpers turn status and delivery-type
 * codes into labels and legend icon paths. Instance methods build the address line, the payment
 * text, the change, the voucher sums and codes, and the ready time. Items, pizzas and combos are
 * grouped by category title for drawing, keeping the order in which each category first appears.
 * Identity rests on id alone, so two copies of one order with different status compare equal.
 * Promotion parts are linked inside getPromotions on each call rather than at parse time.
 */
package obnodor.models;

import com.google.gson.annotations.SerializedName;

import obnodor.util.Util;

import java.io.Serializable;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * Order as sent by the server: the list entries are parsed with a plain Gson, the full order with
 * the deserializers of this project, and both are cached with Java serialization. No field may be
 * a java.time type, so scheduled_at is kept as its ISO-8601 text.
 */
public class Order implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * Holds the codes mapped by getStatusText and getIconPathForOrderStatus; a null status never
	 * matches in containsOrderWithStatus or isCanceled.
	 */
	private Integer status;
	/**
	 * Delivery type: 1 delivery, 2 counter pickup, 3 table, as getFormaEntregaText maps it.
	 */
	@SerializedName("forma_entrega")
	private Integer formaEntrega;
	@SerializedName("order_number")
	private Integer orderNumber;
	private Date date;
	@SerializedName("scheduled_at")
	private String scheduledAt;
	@SerializedName("min_time")
	private Integer minDeliveryOrCounterTimeInMinutes;
	@SerializedName("max_time")
	private Integer maxDeliveryOrCounterTimeInMinutes;
	private Boolean lancado;
	/**
	 * Has no setter here, so it stays false unless the parsed data carries it.
	 */
	private boolean printed;

	@SerializedName("account_id")
	private int accountId;
	@SerializedName("account_name")
	private String accountName;
	/**
	 * Set through setAccountType and read only by getTextFromAccount to pick the source label.
	 */
	private int accountType;
	private StoreContactInfo storeContactInfo;

	private String name;
	private String phone;
	private String email;
	private String cpf;
	@SerializedName("cpf_in_note")
	private String cpfInNote;
	@SerializedName("client_id")
	private Integer clientId;
	@SerializedName("client_total_orders")
	private Integer clientTotalOrders;
	@SerializedName("client_observacao")
	private String clientObservacao;
	private String street;
	private String number;
	private String complement;
	private String neighborhood;
	private String city;
	private String cep;
	@SerializedName("reference_point")
	private String referencePoint;
	private String notes;

	@SerializedName("payment_method")
	private String paymentMethod;
	@SerializedName("payment_online")
	private boolean paymentOnline;
	private Double troco;
	@SerializedName("sub_total")
	private Double subTotal;
	private Double tax;
	@SerializedName("taxa_extra")
	private Double taxaExtra;
	@SerializedName("taxa_extra_title")
	private String taxaExtraTitle;
	private Double total;
	@SerializedName("total_discount")
	private Double totalDiscount;
	@SerializedName("fidelity_program_discount")
	private Double fidelityProgramDiscount;
	@SerializedName("fidelity_program_award")
	private String fidelityProgramAward;
	@SerializedName("fidelity_program_item")
	private String fidelityProgramItem;
	@SerializedName("central_delivery_discount")
	private Double centralDeliveryDiscount;
	/**
	 * Starting empty means a missing JSON key leaves an empty array; the null checks in the
	 * methods still cover an explicit null.
	 */
	@SerializedName("Vouchers")
	private Voucher[] vouchers = new Voucher[0];
	private Double additionalConference;

	@SerializedName("ItemOrder")
	private ItemOrder[] itemOrder = new ItemOrder[0];
	@SerializedName("PizzaOrder")
	private PizzaOrder[] pizzaOrders = new PizzaOrder[0];
	@SerializedName("ComboOrder")
	private ComboOrder[] comboOrders = new ComboOrder[0];
	@SerializedName("OrderAdditionalCategory")
	private OrderAdditionalCategory[] orderAdditionalCategories = new OrderAdditionalCategory[0];
	@SerializedName("Promotions")
	private List<Promotion> promotions = new ArrayList<Promotion>();
	@SerializedName("Motoboy")
	private Motoboy motoboy;

	public static boolean containsOrderWithStatus(List<Order> orders, int status) {
		if (orders != null) {
			for (Order order : orders) {
				// A null list gives false, orders with a null status are skipped, and the first
				// match ends the scan.
				if (order.getStatus() != null && order.getStatus() == status) {
					return true;
				}
			}
		}
		return false;
	}

	// 0="Novo pedido", 1="Confirmado", 4="Saiu para entrega" (delivery) ou "Pronto", 2="Entregue", 3="Cancelado"
	public static String getStatusText(int status, int formaEntrega) {
		// Codes 5 to 7, which the icon lookup draws as cancelled, get the default text here.
		switch (status) {
			case 0:
				return "Novo pedido";
			case 1:
				return "Confirmado";
			case 2:
				return "Entregue";
			case 3:
				return "Cancelado";
			case 4:
				// Only delivery (1) reads as out for delivery; counter, table and any other type
				// read as ready.
				return formaEntrega == 1 ? "Saiu para entrega" : "Pronto";
			default:
				return "Status desconhecido";
		}
	}

	/**
	 * The icons of the legend; status 4 depends on the delivery type (delivery, counter, table) and
	 * the cancel-type codes 3, 5, 6 and 7 share the cancel icon.
	 */
	public static String getIconPathForOrderStatus(Integer status, Integer formaEntrega) {
		// This default covers a null status, code 0 and any code without a case.
		String icon = "novo_pedido.png";
		if (status != null) {
			switch (status) {
				case 1:
					icon = "confirmado.png";
					break;
				case 2:
					icon = "entregue.png";
					break;
				case 3:
				case 5:
				case 6:
				case 7:
					icon = "cancelado.png";
					break;
				case 4:
					// Example: status 4 with type 1 gives enviado.png, type 3 gives mesa.png, and
					// type 2 or null gives pronto.png.
					icon = formaEntrega != null && formaEntrega == 1 ? "enviado.png"
							: formaEntrega != null && formaEntrega == 3 ? "mesa.png" : "pronto.png";
					break;
			}
		}
		// Every branch ends here, so the result always starts with /obnodor/images/.
		return "/obnodor/images/" + icon;
	}

	public String getStatusText() {
		// A null delivery type is passed as 0, so status 4 without a type reads "Pronto".
		return getStatusText(status, formaEntrega != null ? formaEntrega : 0);
	}

	public String getFormaEntregaText() {
		// Null and unknown codes both give an empty label.
		if (formaEntrega == null) {
			return "";
		}
		switch (formaEntrega) {
			case 1:
				return "Delivery";
			case 2:
				return "Retirada no balcão";
			case 3:
				return "Mesa";
			default:
				return "";
		}
	}

	public boolean isCanceled() {
		// Only code 3 counts as cancelled here, unlike the icon lookup, which also draws 5 to 7 as
		// cancelled.
		return status != null && status == 3;
	}

	public boolean isDelivery() {
		return formaEntrega != null && formaEntrega == 1;
	}

	public boolean isToGo() {
		return formaEntrega != null && formaEntrega == 2;
	}

	public boolean isScheduled() {
		// An empty string counts as not scheduled, the same as null.
		return scheduledAt != null && !scheduledAt.isEmpty();
	}

	/**
	 * Parsed from the ISO-8601 text with offset, e.g. "2026-12-12T19:30:00-03:00"; null when the
	 * order is not scheduled.
	 */
	public ZonedDateTime getScheduledAt() {
		// Parsed again on each call; text without a valid offset makes ZonedDateTime.parse throw.
		return isScheduled() ? ZonedDateTime.parse(scheduledAt) : null;
	}

	/**
	 * The scheduled instant, otherwise the order date plus the minimum (or else maximum) delivery or
	 * counter time.
	 */
	public Instant getOrderReadyInstant() {
		if (isScheduled()) {
			return getScheduledAt().toInstant();
		}
		// Example: date 19:00 with min 30 gives 19:30; with min null and max 45 it gives 19:45;
		// with both null it gives the date itself. A date must be present on this path.
		Integer minutes = minDeliveryOrCounterTimeInMinutes != null ? minDeliveryOrCounterTimeInMinutes : maxDeliveryOrCounterTimeInMinutes;
		return date.toInstant().plusSeconds(minutes != null ? minutes * 60L : 0L);
	}

	public String getTextFromAccount() {
		// Any account type other than Account.TYPE_ABRAFOOD gets the second label.
		return accountType == Account.TYPE_ABRAFOOD ? "Globex" : "Delivery App";
	}

	public String getCompleteAddress() {
		// Example: street "Rua A", number "10", neighborhood "Centro", city "Natal" give "Rua A,
		// 10 - Centro - Natal". Null or empty parts are dropped with their separator, a null
		// street starts the text empty, and complement and CEP are never included.
		StringBuilder sb = new StringBuilder(street != null ? street : "");
		if (number != null && !number.isEmpty()) {
			sb.append(", ").append(number);
		}
		if (neighborhood != null && !neighborhood.isEmpty()) {
			sb.append(" - ").append(neighborhood);
		}
		if (city != null && !city.isEmpty()) {
			sb.append(" - ").append(city);
		}
		return sb.toString();
	}

	public boolean isCashPayment() {
		// Exact, case-sensitive match; a null method is not cash.
		return "Dinheiro".equals(paymentMethod);
	}

	public String getCompletePaymentMethod() {
		// The suffix marks online payment; otherwise the raw method text comes back, which may be
		// null.
		return paymentOnline ? paymentMethod + " (pago online)" : paymentMethod;
	}

	public boolean hasTroco() {
		// Zero or negative amounts count as no change.
		return troco != null && troco > 0;
	}

	/**
	 * The change to hand back: the amount the customer pays with (troco) minus the total; null
	 * without troco.
	 */
	public Double getValorTroco() {
		if (troco == null) {
			return null;
		}
		// Example: troco 100.0 and total 72.5 give 27.5 after Util.roundDecimal. A null total
		// counts as 0, so the result is then troco itself, rounded.
		return Util.roundDecimal(troco - (total != null ? total : 0d));
	}

	public boolean hasCentralDeliveryDiscount() {
		// Zero or negative discounts count as none.
		return centralDeliveryDiscount != null && centralDeliveryDiscount > 0;
	}

	public boolean hasVouchers() {
		return vouchers != null && vouchers.length > 0;
	}

	public double getVoucherDiscountTotal() {
		// Vouchers with a null discount add nothing; for example, discounts 5.0 and 10.0 give
		// 15.0, and no vouchers give 0.0.
		double sum = 0;
		if (vouchers != null) {
			for (Voucher voucher : vouchers) {
				if (voucher.getDiscount() != null) {
					sum += voucher.getDiscount();
				}
			}
		}
		return sum;
	}

	public String getVoucherCodes() {
		List<String> codes = new ArrayList<String>();
		if (vouchers != null) {
			for (Voucher voucher : vouchers) {
				// One code per voucher, in array order, joined with ", "; no vouchers give an
				// empty string.
				codes.add(voucher.getNeemoConnectVisibleCode());
			}
		}
		return String.join(", ", codes);
	}

	public boolean hasAtLeastOnePromotion() {
		return promotions != null && !promotions.isEmpty();
	}

	public boolean hasAtLeastOneItem() {
		return itemOrder != null && itemOrder.length > 0;
	}

	public boolean hasAtLeastOnePizza() {
		return pizzaOrders != null && pizzaOrders.length > 0;
	}

	public Set<Map.Entry<String, List<ItemOrder>>> categoryItemOrdersEntrySet() {
		return groupByCategory(itemOrder, ItemOrder::getCategory);
	}

	public Set<Map.Entry<String, List<PizzaOrder>>> categoryPizzaOrdersEntrySet() {
		return groupByCategory(pizzaOrders, PizzaOrder::getCategory);
	}

	public Set<Map.Entry<String, List<ComboOrder>>> categoryComboOrdersEntrySet() {
		return groupByCategory(comboOrders, ComboOrder::getCategory);
	}

	/**
	 * Groups by category title in order of first appearance; a missing title groups under "".
	 */
	private static <T> Set<Map.Entry<String, List<T>>> groupByCategory(T[] orders, Function<T, String> category) {
		// LinkedHashMap keeps categories in first-seen order: categories A, B, A give A with items
		// 1 and 3, then B with item 2.
		Map<String, List<T>> map = new LinkedHashMap<String, List<T>>();
		if (orders != null) {
			for (T o : orders) {
				// A null element is kept and grouped under the empty title, together with items
				// that lack a category.
				String title = o != null ? category.apply(o) : null;
				map.computeIfAbsent(title != null ? title : "", k -> new ArrayList<T>()).add(o);
			}
		}
		// A fresh map is built on each call, so every call returns a new set, not one shared
		// between callers.
		return map.entrySet();
	}

	@Override
	public boolean equals(Object obj) {
		// Only id is compared, so a refreshed copy with a new status matches the old one in lists
		// and sets.
		return obj instanceof Order && ((Order) obj).id == id;
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals, which uses id alone.
		return Integer.hashCode(id);
	}

	public int getId() {
		return id;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getFormaEntrega() {
		return formaEntrega;
	}

	public Integer getOrderNumber() {
		return orderNumber;
	}

	public Date getDate() {
		return date;
	}

	public Integer getMinDeliveryOrCounterTimeInMinutes() {
		return minDeliveryOrCounterTimeInMinutes;
	}

	public Integer getMaxDeliveryOrCounterTimeInMinutes() {
		return maxDeliveryOrCounterTimeInMinutes;
	}

	/**
	 * null when the order has no "lançado" flag.
	 */
	public Boolean isLancado() {
		return lancado;
	}

	public void setLancado(Boolean lancado) {
		this.lancado = lancado;
	}

	public boolean isPrinted() {
		return printed;
	}

	public int getAccountId() {
		return accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public void setAccountType(int accountType) {
		this.accountType = accountType;
	}

	public StoreContactInfo getStoreContactInfo() {
		return storeContactInfo;
	}

	public void setStoreContactInfo(StoreContactInfo storeContactInfo) {
		this.storeContactInfo = storeContactInfo;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getCpf() {
		return cpf;
	}

	public String getCpfInNote() {
		return cpfInNote;
	}

	public Integer getClientId() {
		return clientId;
	}

	public Integer getClientTotalOrders() {
		return clientTotalOrders;
	}

	public String getClientObservacao() {
		return clientObservacao;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getComplement() {
		return complement;
	}

	public void setComplement(String complement) {
		this.complement = complement;
	}

	public String getNeighborhood() {
		return neighborhood;
	}

	public void setNeighborhood(String neighborhood) {
		this.neighborhood = neighborhood;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getReferencePoint() {
		return referencePoint;
	}

	public String getNotes() {
		return notes;
	}

	public String getPaymentMethod() {
		return paymentMethod;
	}

	public boolean isPaymentOnline() {
		return paymentOnline;
	}

	public Double getTroco() {
		return troco;
	}

	public Double getSubTotal() {
		return subTotal;
	}

	public Double getTax() {
		return tax;
	}

	public Double getTaxaExtra() {
		return taxaExtra;
	}

	public String getTaxaExtraTitle() {
		return taxaExtraTitle;
	}

	public Double getTotal() {
		return total;
	}

	public Double getTotalDiscount() {
		return totalDiscount;
	}

	public Double getFidelityProgramDiscount() {
		return fidelityProgramDiscount;
	}

	public String getFidelityProgramAward() {
		return fidelityProgramAward;
	}

	public String getFidelityProgramItem() {
		return fidelityProgramItem;
	}

	public Double getCentralDeliveryDiscount() {
		return centralDeliveryDiscount;
	}

	public Voucher[] getVouchers() {
		return vouchers;
	}

	public void setAdditionalConference(Double additionalConference) {
		this.additionalConference = additionalConference;
	}

	public ItemOrder[] getItemOrder() {
		return itemOrder;
	}

	public PizzaOrder[] getPizzaOrders() {
		return pizzaOrders;
	}

	public ComboOrder[] getComboOrders() {
		return comboOrders;
	}

	public OrderAdditionalCategory[] getOrderAdditionalCategories() {
		return orderAdditionalCategories;
	}

	/**
	 * Links each promotion's products, options and complements back to it, which deserialization
	 * leaves undone.
	 */
	public List<Promotion> getPromotions() {
		if (promotions != null) {
			for (Promotion promotion : promotions) {
				// Promotions without products are left as they are; the linking runs again on
				// every call.
				if (promotion.hasAtLeastOneProduct()) {
					promotion.setProductsPromotion();
				}
			}
		}
		return promotions;
	}

	public Motoboy getMotoboy() {
		return motoboy;
	}
}
