/*
 * Formats an amount with java.text DecimalFormat on devices below API 30. formatCurrency looks up
 * the currency and builds a formatter from the locale's currency pattern; any exception, such as
 * an unknown code, gives an empty string. buildFormatter fills the currency symbol slot by mode:
 * mode 4 uses the currency's display name, mode 1 uses the ISO code set off by a no-break space,
 * and other modes keep the locale symbol. Fraction digits are then capped, not padded, with
 * half-up rounding.
 */
package com.lorradex.currency;

import android.os.Build;

import com.lorradex.meta.ClassMeta;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

@ClassMeta(values = {0, 1, 612, 19})
public class LegacyCurrencyFormatter {

    public static String formatCurrency(
            BigDecimal amount,
            String currencyCode,
            Locale locale,
            int mode,
            int style,
            int fractionDigits
    ) {
        try {
            Currency currency = Currency.getInstance(currencyCode);
            DecimalFormat format = buildFormatter(currency, locale, mode, style, fractionDigits);
            return format.format(amount);
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static DecimalFormat buildFormatter(
            Currency currency,
            Locale locale,
            int mode,
            int style,
            int fractionDigits
    ) {
        // The cast expects the locale's currency instance to be a DecimalFormat; a
        // ClassCastException would be caught in formatCurrency.
        DecimalFormat format = (DecimalFormat) NumberFormat.getCurrencyInstance(locale);
        // setCurrency makes the ¤ placeholder render this currency instead of the locale's default
        // one.
        format.setCurrency(currency);

        switch (mode) {
            case 4:
                // Below API 19 fullName stays null.
                String fullName = null;
                if (Build.VERSION.SDK_INT >= 19) {
                    fullName = currency.getDisplayName(locale);
                }
                if (Build.VERSION.SDK_INT >= 24) {
                    try {
                        android.icu.text.DecimalFormat icuFormat =
                                (android.icu.text.DecimalFormat) android.icu.text.NumberFormat.getInstance(
                                        locale,
                                        android.icu.text.NumberFormat.PLURALCURRENCYSTYLE
                                );
                        String pattern = icuFormat.toPattern();
                        // ICU's plural-currency pattern is reused with its currency signs
                        // collapsed to one ¤, so it prints the symbol slot set below. The triple
                        // is replaced first because doing "¤¤" first would turn "¤¤¤" into "¤¤"
                        // and leave it unmatched.
                        format.applyPattern(pattern.replace("¤¤¤", "¤").replace("¤¤", "¤"));
                    } catch (Throwable ignored) {
                    }
                }
                // If the ICU step throws or is skipped, the locale's currency pattern stays and
                // only its symbol is replaced.
                DecimalFormatSymbols fullNameSymbols = format.getDecimalFormatSymbols();
                fullNameSymbols.setCurrencySymbol(fullName);
                format.setDecimalFormatSymbols(fullNameSymbols);
                break;
            case 1:
                // The ISO code replaces the symbol, so ¤ prints e.g. "USD".
                DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
                symbols.setCurrencySymbol(currency.getCurrencyCode());
                format.setDecimalFormatSymbols(symbols);
                // Separate the ISO code from the number with a no-break space
                String pattern = format.toPattern();
                if (pattern.contains("¤#") || pattern.contains("¤0")) {
                    pattern = pattern.replace("¤#", "¤\u00A0#").replace("¤0", "¤\u00A00");
                }
                if (pattern.contains("#¤") || pattern.contains("0¤")) {
                    pattern = pattern.replace("#¤", "#\u00A0¤").replace("0¤", "0\u00A0¤");
                }
                if (pattern.contains("¤-#") || pattern.contains("¤-0")) {
                    pattern = pattern.replace("¤-#", "¤\u00A0-#").replace("¤-0", "¤\u00A0-0");
                }
                if (pattern.contains("-¤#") || pattern.contains("-¤0")) {
                    pattern = pattern.replace("-¤#", "-\u00A0¤#").replace("-¤0", "-\u00A0¤0");
                }
                format.applyPattern(pattern);
                break;
            default:
                break;
        }

        // This runs after any applyPattern call, since applying a pattern resets the digit counts.
        // A minimum of 0 means 12.50 prints as 12.5.
        format.setMaximumFractionDigits(fractionDigits);
        format.setMinimumFractionDigits(0);
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format;
    }
}
