/*
 * Formats a BigDecimal money amount as a localized string. Inputs are checked and the currency
 * code is normalized. The work goes to the ICU-based formatter on API 30 and above, or to the
 * java.text-based one below that. When the locale's language is Arabic, the result's Arabic-Indic
 * digits and separators are rewritten to Western forms.
 */
package com.lorradex.currency;

import android.os.Build;
import android.text.TextUtils;

import com.lorradex.meta.ClassMeta;

import java.math.BigDecimal;
import java.util.Locale;

@ClassMeta(values = {0, 1, 612, 26})
public class CurrencyFormatter {

    public static String formatCurrency(
            BigDecimal amount,
            String currencyCode,
            Locale locale,
            int mode,
            int style,
            int fractionDigits
    ) {
        // A null amount or locale, or a null or empty code, yields an empty string rather than an
        // exception.
        if (amount == null || TextUtils.isEmpty(currencyCode) || locale == null) {
            return "";
        }

        // Upper-casing with Locale.ROOT avoids locale-specific case rules, so " usd " becomes
        // "USD" before the currency lookup.
        String normalizedCode = currencyCode.trim().toUpperCase(Locale.ROOT);
        String formatted = Build.VERSION.SDK_INT >= 30
                ? IcuCurrencyFormatter.formatCurrency(amount, normalizedCode, locale, mode, style, fractionDigits)
                : LegacyCurrencyFormatter.formatCurrency(amount, normalizedCode, locale, mode, style, fractionDigits);

        // Only the language is compared, so "ar" with any country or variant gets Western digits.
        if (isArabicLocale(locale)) {
            return toWesternDigits(formatted);
        }
        return formatted;
    }

    private static boolean isArabicLocale(Locale locale) {
        if (locale == null) {
            return false;
        }
        return "ar".equalsIgnoreCase(locale.getLanguage());
    }

    private static String toWesternDigits(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        StringBuilder result = new StringBuilder();
        for (char c : value.toCharArray()) {
            // Character.isDigit accepts digits from any script, and getNumericValue maps each to
            // its value. An Arabic-Indic three is appended as '3', while a value outside 0..9
            // keeps the original character.
            if (Character.isDigit(c)) {
                int digit = Character.getNumericValue(c);
                if (digit >= 0 && digit <= 9) {
                    result.append((char) ('0' + digit));
                } else {
                    result.append(c);
                }
            } else if (c == '\u066C') {
                // Arabic thousands separator
                result.append(',');
            } else if (c == '\u066B') {
                // Arabic decimal separator
                result.append('.');
            } else {
                result.append(c);
            }
        }
        return result.toString();
    }

}
