/*
 * Immutable pair of marker strings, the opening "<B>" and the closing "<b>", created only through
 * newInstance.
 */
package obnodor.models;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class BoldLimiters {
    private final String start;
    private final String end;
    
    private BoldLimiters(String start, String end) {
        this.start = Objects.requireNonNull(start);
        this.end = Objects.requireNonNull(end);
    }

    public static BoldLimiters newInstance() {
        return new BoldLimiters("<B>", "<b>");
    }
    
    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }
    
    /**
     * Builds a new mutable list on each call, with start first and end second.
     */
    public List<String> asList() {
        var list = new ArrayList<String>();
        list.add(start);
        list.add(end);
        return list;
    }
}
