/*
 * Converts between coin amounts and the integer hundredths used elsewhere, and renders or parses
 * them as text. Doubles appear only at the edges: ofCoins rounds to the nearest hundredth, format
 * and shortFormat build display strings from stored values, and parse turns user input into
 * hundredths or -1.
 */
package dev.taldebex.minedrop.economy;

import java.util.Locale;

//Все внутренние суммы — в сотых монеты (1 копейка), всё целочисленно.
public final class Money {
    public static final long ONE = 100L;

    private Money() {
    }

    public static long ofCoins(double coins) {
        // Rounds to the nearest hundredth, e.g. 2.5 coins gives 250.
        return Math.round(coins * ONE);
    }

    public static double toCoins(long cents) {
        return cents / (double) ONE;
    }

    //123 456 или 12.34 — с разделением тысяч
    public static String format(long cents) {
        boolean neg = cents < 0;
        long abs = Math.abs(cents);
        String s;
        // From 1000 coins up the fraction is dropped and thousands are space-grouped, e.g.
        // 12345678 gives 123 456; smaller whole amounts print bare, others with two decimals, e.g.
        // 1234 gives 12.34.
        if (abs >= 100_000L) {
            s = group(abs / ONE);
        } else if (abs % ONE == 0) {
            s = Long.toString(abs / ONE);
        } else {
            s = (abs / ONE) + "." + String.format("%02d", abs % ONE);
        }
        return neg ? "-" + s : s;
    }

    //компактно: 1.5K / 12.3M
    public static String shortFormat(long cents) {
        // Thresholds use the absolute coin amount so negatives get the same precision; e.g.
        // 1234567 hundredths is 12345.67 coins and prints 12.3K.
        double c = cents / (double) ONE;
        double a = Math.abs(c);
        if (a < 10) return trim(String.format(Locale.ROOT, "%.2f", c));
        if (a < 100) return trim(String.format(Locale.ROOT, "%.1f", c));
        if (a < 10_000) return Long.toString(Math.round(c));
        if (a < 1_000_000) return trim(String.format(Locale.ROOT, "%.1f", c / 1_000)) + "K";
        if (a < 1_000_000_000) return trim(String.format(Locale.ROOT, "%.2f", c / 1_000_000)) + "M";
        return trim(String.format(Locale.ROOT, "%.2f", c / 1_000_000_000)) + "B";
    }

    private static String trim(String s) {
        // Trailing zeros are stripped only when a point exists, so 10 stays 10 while 1.50 becomes
        // 1.5 and 2.00 becomes 2.
        if (s.indexOf('.') < 0) return s;
        s = s.replaceAll("0+$", "");
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }

    private static String group(long v) {
        String raw = Long.toString(v);
        StringBuilder sb = new StringBuilder();
        // The first group takes the leftover digits, e.g. 1234567 becomes 1 234 567; the isEmpty
        // check prevents a leading space when the length is a multiple of three.
        int first = raw.length() % 3;
        if (first > 0) sb.append(raw, 0, first);
        for (int i = first; i < raw.length(); i += 3) {
            if (!sb.isEmpty()) sb.append(' ');
            sb.append(raw, i, i + 3);
        }
        return sb.toString();
    }

    //парсинг ввода вида "1234.56" / "1 234,5" / "5000"; -1 = некорректно
    public static long parse(String text) {
        // Spaces go and a comma becomes the decimal point, so 1 234,5 yields 123450; empty input
        // yields 0, while negatives, NaN, amounts above 10^13 coins and unparsable text yield -1.
        String t = text.replace(" ", "").replace(',', '.').trim();
        if (t.isEmpty())
            return 0;
        try {
            double d = Double.parseDouble(t);
            if (d < 0 || Double.isNaN(d) || d > 10_000_000_000_000d)
                return -1;
            return ofCoins(d);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }
}
