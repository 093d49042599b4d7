package de.fensavia.daisyapp.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The choices of the toolbar filter. The spinner position is the ordinal, so the order is fixed.
 */
public enum FilterType {
    ALL("Alle"),
    GKV("GKV"),
    PKV("PKV");

    private final String label;

    FilterType(String label) {
        this.label = label;
    }

    /**
     * ALL shows everything, even items without a fee schedule; GKV and PKV show the items of a
     * schedule of that type.
     */
    public boolean shows(@Nullable FeeSchedule feeSchedule) {
        return this == ALL || (feeSchedule != null && feeSchedule.getType().name().equals(name()));
    }

    @Override
    public @NonNull String toString() {
        return label;
    }
}
