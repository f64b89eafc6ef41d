/*
 * Immutable minimum and maximum times in minutes, one pair for delivery and one for counter. Any
 * value may be null, and nothing checks that a minimum is no larger than its maximum. The pairs
 * are only stored and read back, with toString giving a compact text form.
 */
package obnodor.models;

import java.io.Serializable;

public class DeliveryAndCounterTimes implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Integer minDeliveryTimeInMinutes;
    private final Integer maxDeliveryTimeInMinutes;
    private final Integer minCounterTimeInMinutes;
    private final Integer maxCounterTimeInMinutes;

    public DeliveryAndCounterTimes(final Integer minDeliveryTimeInMinutes, final Integer maxDeliveryTimeInMinutes,
                                   final Integer minCounterTimeInMinutes, final Integer maxCounterTimeInMinutes) {
        this.minDeliveryTimeInMinutes = minDeliveryTimeInMinutes;
        this.maxDeliveryTimeInMinutes = maxDeliveryTimeInMinutes;
        this.minCounterTimeInMinutes = minCounterTimeInMinutes;
        this.maxCounterTimeInMinutes = maxCounterTimeInMinutes;
    }

    public Integer getMinDeliveryTimeInMinutes() {
        return minDeliveryTimeInMinutes;
    }

    public Integer getMaxDeliveryTimeInMinutes() {
        return maxDeliveryTimeInMinutes;
    }

    public Integer getMinCounterTimeInMinutes() {
        return minCounterTimeInMinutes;
    }

    public Integer getMaxCounterTimeInMinutes() {
        return maxCounterTimeInMinutes;
    }

    @Override
    public String toString() {
        // StringBuilder.append writes null as "null". For example, 30, 45, 10 and 20 give
        // "delivery [30 45], counter [10 20]".
        return new StringBuilder("delivery [").append(minDeliveryTimeInMinutes).append(" ").
                append(maxDeliveryTimeInMinutes).append("]").append(", counter [").append(minCounterTimeInMinutes).
                append(" ").append(maxCounterTimeInMinutes).append("]").toString();
    }
}
