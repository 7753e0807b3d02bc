/*
 * Tests CurrencyFormatter and LegacyCurrencyFormatter, which both take an amount, a currency code,
 * a locale, a display mode, a style and a maximum number of fraction digits. From these cases,
 * mode 1 shows the code, 2 a symbol, 3 a narrow symbol and 4 the plural name; style 1 is standard
 * and style 2 is compact. Trailing zero fractions are dropped. A missing input or an unknown code
 * gives an empty string.
 */
package com.lorradex.currency;

import static org.junit.Assert.assertEquals;

import com.lorradex.callback2.SdkContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigDecimal;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CurrencyFormatterTest {

    /**
     * 1234.565 sits on a rounding tie: with two digits the result is 1,234.57, which means
     * rounding goes up at the half, since half-even would give 1,234.56.
     */
    private static final BigDecimal AMOUNT = new BigDecimal("1234.565");

    @Test
    public void formatsAmountForTheLocale() {
        SdkContext.init(RuntimeEnvironment.getApplication());

        // The code " usd" has a leading space and is lower case, yet it formats as USD, so the
        // code is normalised before lookup.
        assertEquals("$1,234.57", CurrencyFormatter.formatCurrency(AMOUNT, " usd", Locale.US, 2, 1, 2));
        // The German locale puts the symbol after the amount with a no-break space and swaps the
        // grouping and decimal separators.
        assertEquals("1.234,57\u00A0€", CurrencyFormatter.formatCurrency(AMOUNT, "EUR", Locale.GERMANY, 2, 1, 2));
        // A last argument of 0 allows no fraction digits, so 1234.565 rounds to 1,235 in yen.
        assertEquals("￥1,235", CurrencyFormatter.formatCurrency(AMOUNT, "JPY", Locale.JAPAN, 2, 1, 0));
    }

    @Test
    public void modesStylesAndDigits() {
        assertEquals("USD\u00A01,234.57", CurrencyFormatter.formatCurrency(AMOUNT, "USD", Locale.US, 1, 1, 2));
        // Mode 2 in a US locale shows CAD as "CA$", while mode 3 below narrows it to "$".
        assertEquals("CA$1,234.57", CurrencyFormatter.formatCurrency(AMOUNT, "CAD", Locale.US, 2, 1, 2));
        assertEquals("$1,234.57", CurrencyFormatter.formatCurrency(AMOUNT, "CAD", Locale.US, 3, 1, 2));
        assertEquals("1,234.57 US dollars", CurrencyFormatter.formatCurrency(AMOUNT, "USD", Locale.US, 4, 1, 2));
        // Style 2 is compact: 1234.565 becomes 1.23K with two fraction digits.
        assertEquals("$1.23K", CurrencyFormatter.formatCurrency(AMOUNT, "USD", Locale.US, 2, 2, 2));
        assertEquals("$5.1", CurrencyFormatter.formatCurrency(new BigDecimal("5.10"), "USD", Locale.US, 2, 1, 2));
    }

    @Test
    public void arabicLocaleGetsWesternDigitsAndSeparators() {
        // In an Egyptian Arabic locale the digits and separators stay Western, and the
        // right-to-left mark U+200F leads the string.
        assertEquals("\u200F1,234.57\u00A0US$",
                CurrencyFormatter.formatCurrency(AMOUNT, "USD", new Locale("ar", "EG"), 2, 1, 2));
    }

    @Test
    public void missingInputOrUnknownCodeGivesEmpty() {
        assertEquals("", CurrencyFormatter.formatCurrency(null, "USD", Locale.US, 2, 1, 2));
        assertEquals("", CurrencyFormatter.formatCurrency(AMOUNT, "", Locale.US, 2, 1, 2));
        assertEquals("", CurrencyFormatter.formatCurrency(AMOUNT, "USD", null, 2, 1, 2));
        // XYZQ is not a known currency code, so the result is empty.
        assertEquals("", CurrencyFormatter.formatCurrency(AMOUNT, "XYZQ", Locale.US, 2, 1, 2));
    }

    @Test
    public void legacyFormatterBeforeApi30() {
        // The legacy formatter uses the same mode numbers, but its plural name reads "US Dollar"
        // and 5.00 loses all its zeros.
        assertEquals("USD\u00A01,234.57", LegacyCurrencyFormatter.formatCurrency(AMOUNT, "USD", Locale.US, 1, 1, 2));
        assertEquals("1.234,57\u00A0USD", LegacyCurrencyFormatter.formatCurrency(AMOUNT, "USD", Locale.GERMANY, 1, 1, 2));
        assertEquals("1,234.57 US Dollar", LegacyCurrencyFormatter.formatCurrency(AMOUNT, "USD", Locale.US, 4, 1, 2));
        assertEquals("$5", LegacyCurrencyFormatter.formatCurrency(new BigDecimal("5.00"), "USD", Locale.US, 2, 1, 2));
        assertEquals("", LegacyCurrencyFormatter.formatCurrency(AMOUNT, "XYZQ", Locale.US, 2, 1, 2));
    }
}
