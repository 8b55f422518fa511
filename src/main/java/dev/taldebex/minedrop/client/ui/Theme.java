/*
 * Holds the client UI's fixed colour palette as packed ARGB ints and maps a value in cents to a
 * rarity tier; the private constructor keeps the class from being instantiated.
 */
package dev.taldebex.minedrop.client.ui;

import dev.taldebex.minedrop.cases.Rarity;
import dev.taldebex.minedrop.economy.Money;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** The shared visual language: palette + value→rarity tier. */
@Environment(EnvType.CLIENT)
public final class Theme {
    private Theme() {}

    // Surfaces.
    public static final int DIM = 0xB0000000;
    /**
     * Alpha sits in the top byte, so PANEL lets a little of what is beneath show through, while
     * the other surfaces below are fully opaque.
     */
    public static final int PANEL = 0xF20D0E11;
    public static final int PANEL_EDGE = 0xFF24262D;
    public static final int CARD = 0xFF16171C;
    public static final int CARD_HI = 0xFF1D1F25;
    public static final int CARD_HOVER = 0xFF23252D;
    public static final int SLOT = 0xFF101116;
    public static final int STROKE = 0xFF2B2E36;

    // Text.
    public static final int TEXT = 0xFFF2F3F5;
    public static final int TEXT_DIM = 0xFF9097A3;
    public static final int TEXT_MUTED = 0xFF5E6470;

    // Accents.
    public static final int ACCENT = 0xFFFFD21F;
    public static final int ACCENT_2 = 0xFFF5A000;
    public static final int ACCENT_DEEP = 0xFFE8540F;
    public static final int ACCENT_TEXT = 0xFF1A1405;
    public static final int GREEN = 0xFF3BD671;
    public static final int RED = 0xFFFF4D4D;
    public static final int BLUE = 0xFF4B9BFF;

    /**
     * Converts the value to coins with Money.toCoins, then checks ascending thresholds where the
     * first match wins, so each bound is exclusive: exactly 25 coins fails c < 25 and returns
     * RESTRICTED, and anything from 2500 coins up is GOLD.
     */
    public static Rarity tier(long cents) {
        double c = Money.toCoins(cents);
        if (c < 5) return Rarity.CONSUMER;
        if (c < 25) return Rarity.MILSPEC;
        if (c < 100) return Rarity.RESTRICTED;
        if (c < 500) return Rarity.CLASSIFIED;
        if (c < 2500) return Rarity.COVERT;
        return Rarity.GOLD;
    }
}
