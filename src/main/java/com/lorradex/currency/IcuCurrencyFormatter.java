/*
 * Formats an amount with the ICU NumberFormatter API, which the code uses only on API 30 and
 * above. The public method wraps formatIcuNumber and turns a null result or any thrown error into
 * an empty string. formatIcuNumber builds a locale-bound formatter with the currency as its unit
 * and a notation chosen by style. It caps fraction digits at fractionDigits with half-up rounding
 * and picks the unit width by mode.
 */
package com.lorradex.currency;

import android.os.Build;

import com.lorradex.meta.ClassMeta;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

@ClassMeta(values = {0, 1, 612, 8})
public class IcuCurrencyFormatter {

    public static String formatCurrency(
            BigDecimal amount,
            String currencyCode,
            Locale locale,
            int mode,
            int style,
            int fractionDigits
    ) {
        try {
            android.icu.number.FormattedNumber formatted =
                    formatIcuNumber(amount, currencyCode, locale, mode, style, fractionDigits);
            return formatted == null ? "" : formatted.toString();
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static android.icu.number.FormattedNumber formatIcuNumber(
            BigDecimal amount,
            String currencyCode,
            Locale locale,
            int mode,
            int style,
            int fractionDigits
    ) {
        // Below API 30 this returns null, which formatCurrency turns into an empty string.
        if (Build.VERSION.SDK_INT < 30) {
            return null;
        }

        android.icu.util.Currency currency = android.icu.util.Currency.getInstance(currencyCode);
        android.icu.number.Notation notation = android.icu.number.Notation.simple();
        // Style 1 and any unlisted style keep simple notation. Style 2 asks for compact short
        // notation, except on exactly API 30, where simple notation is kept.
        if (style == 1) {
            notation = android.icu.number.Notation.simple();
        } else if (style == 2) {
            notation = Build.VERSION.SDK_INT == 30
                    ? android.icu.number.Notation.simple()
                    : android.icu.number.Notation.compactShort();
        }

        // maxFraction caps without padding: with 2 digits, 12.5 stays 12.5 and 12.345 rounds
        // half-up to 12.35.
        android.icu.number.Precision precision = android.icu.number.Precision.maxFraction(fractionDigits);
        android.icu.number.LocalizedNumberFormatter formatter = android.icu.number.NumberFormatter
                .withLocale(locale)
                .unit(currency)
                .notation(notation)
                .precision(precision)
                .roundingMode(RoundingMode.HALF_UP);

        // Mode 1 shows the ISO code, 3 a narrow symbol and 4 the full currency name. Mode 2 and
        // any other value fall back to the short symbol.
        switch (mode) {
            case 1:
                formatter = formatter.unitWidth(android.icu.number.NumberFormatter.UnitWidth.ISO_CODE);
                break;
            case 3:
                formatter = formatter.unitWidth(android.icu.number.NumberFormatter.UnitWidth.NARROW);
                break;
            case 4:
                formatter = formatter.unitWidth(android.icu.number.NumberFormatter.UnitWidth.FULL_NAME);
                break;
            case 2:
            default:
                formatter = formatter.unitWidth(android.icu.number.NumberFormatter.UnitWidth.SHORT);
                break;
        }

        return formatter.format(amount);
    }
}
