/*
 * Ranks an item's value against a reference price by their ratio and gives each tier a display
 * color.
 */
package dev.taldebex.minedrop.cases;

public enum Rarity {
    CONSUMER(0xFFB0C3D9),     // серо-голубой
    MILSPEC(0xFF4B69FF),      // синий
    RESTRICTED(0xFF8847FF),   // фиолетовый
    CLASSIFIED(0xFFD32CE6),   // розовый
    COVERT(0xFFEB4B4B),       // красный
    GOLD(0xFFFFD21F);         // золотой

    public final int color;

    Rarity(int color) {
        this.color = color;
    }

    /** Грубая разметка по отношению стоимости к опорной цене. */
    public static Rarity of(long value, long reference) {
        // A non-positive reference returns `MILSPEC` before any division happens.
        if (reference <= 0) return MILSPEC;
        double r = value / (double) reference;
        // Thresholds are checked in ascending order. For example, value 300 with reference 100
        // gives a ratio of 3.0, which lands in `CLASSIFIED`.
        if (r < 0.3) return CONSUMER;
        if (r < 0.8) return MILSPEC;
        if (r < 2.0) return RESTRICTED;
        if (r < 5.0) return CLASSIFIED;
        if (r < 15.0) return COVERT;
        return GOLD;
    }

    /**
     * `COVERT` and `GOLD` count as high. This relies on declaration order, so new constants must
     * keep that order.
     */
    public boolean isHigh() {
        return this.ordinal() >= COVERT.ordinal();
    }
}
