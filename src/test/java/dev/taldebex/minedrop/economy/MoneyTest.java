/*
 * Checks how Money turns amounts held in hundredths of a coin into text and back. format keeps up
 * to two decimals below 1000 coins and groups thousands with spaces from there; shortFormat uses
 * fewer digits and the K, M and B suffixes; parse reads text into hundredths and returns -1 for
 * negative or unreadable input.
 */
package dev.taldebex.minedrop.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MoneyTest {
    @Test
    void formatShowsHundredthsBelowAThousandCoinsAndGroupsThousandsFromThere() {
        // 500 hundredths are 5 coins; the empty decimals are dropped.
        assertEquals("5", Money.format(500));
        assertEquals("12.05", Money.format(1205));
        assertEquals("-12.05", Money.format(-1205));
        assertEquals("999.99", Money.format(99_999));
        // 100 000 hundredths are 1000 coins, the first amount that gets grouping.
        assertEquals("1 000", Money.format(100_000));
        assertEquals("123 456", Money.format(12_345_600));
    }

    @Test
    void shortFormatScalesWithTheAmount() {
        assertEquals("1.25", Money.shortFormat(125));
        assertEquals("5", Money.shortFormat(500));
        assertEquals("12.5", Money.shortFormat(1250));
        // 1234.50 coins round to 1235, still without a suffix.
        assertEquals("1235", Money.shortFormat(123_450));
        // 1 500 000 hundredths are 15 000 coins, shown as 15K.
        assertEquals("15K", Money.shortFormat(1_500_000));
        assertEquals("-25K", Money.shortFormat(-2_500_000));
        assertEquals("1.5M", Money.shortFormat(150_000_000));
        assertEquals("2B", Money.shortFormat(200_000_000_000L));
    }

    @Test
    void parseTakesSpacesAndCommasAndRefusesNegativeOrUnreadableInput() {
        // Spaces are skipped and the comma acts as the decimal point: 1234.5 coins are 123 450
        // hundredths.
        assertEquals(123_450, Money.parse("1 234,5"));
        // Blank input reads as zero, not as an error.
        assertEquals(0, Money.parse(" "));
        assertEquals(-1, Money.parse("-1"));
        assertEquals(-1, Money.parse("abc"));
        assertEquals(-1, Money.parse("NaN"));
        assertEquals(-1, Money.parse("1e14"));
    }
}
