/*
 * Pairs a display title with an emissivity value, and gives a single ordering that works both as
 * Comparable and as Comparator: by title first, then by numeric value. toString returns the title,
 * so a list of these entities shows titles.
 */
package com.welnemex.framework.web.therma;

import com.google.gson.annotations.SerializedName;

import java.util.Comparator;

public class EmissivityEntity implements Comparable, Comparator {

    @SerializedName("emissivity")
    private final Number emissivity;

    @SerializedName("title")
    private final String title;


    public EmissivityEntity(String title, Number emissivity) {
        this.title = title;
        this.emissivity = emissivity;
    }

    public String getTitle() {
        return this.title;
    }

    public Number getValue() {
        return this.emissivity;
    }

    @Override
    public String toString() {
        return this.getTitle();
    }

    /**
     * Uses raw types, so any objects can be passed in, and a pair that is not two EmissivityEntity
     * instances compares as 0.
     */
    @Override
    public int compare(Object lhs, Object rhs) {
        if (lhs instanceof EmissivityEntity && rhs instanceof EmissivityEntity) {
            EmissivityEntity left = (EmissivityEntity) lhs;
            EmissivityEntity right = (EmissivityEntity) rhs;

            // compare based on title first
            int result = left.getTitle().compareTo(right.getTitle());
            // For equal titles the values decide: "Steel" 0.8 against "Steel" 0.95 gives -1.
            if (result == 0) {
                // next compare based on emissivities
                Number emissivity1 = left.getValue();
                Number emissivity2 = right.getValue();

                // Values are compared as floats, so a double 0.1 and a float 0.1f give 0, and the
                // reference check returns early when both hold the same object.
                return emissivity1 == emissivity2 || emissivity1.floatValue() == emissivity2.floatValue() ? 0 : (emissivity1.floatValue() < emissivity2.floatValue() ? -1 : 1);
            }

            return result;
        }

        return 0;
    }

    @Override
    public int compareTo(Object other) {
        // Delegates with this as the left operand, so both orderings stay the same.
        return this.compare(this, other);
    }
}
