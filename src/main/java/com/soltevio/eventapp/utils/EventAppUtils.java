/*
 * Small helpers for the device language, email validation and turning amounts held as whole cents
 * into text and back. Decimal separators follow the default locale, so output differs between, for
 * example, "12.50" and "12,50".
 */
package com.soltevio.eventapp.utils;

import android.text.TextUtils;
import android.util.Patterns;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class EventAppUtils {
    /***
     * Fetches two letter representation of iso language
     * e.g. en or nl
     */
    public static String getLocaleIso(){
        return Locale.getDefault().getLanguage();
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Converts a numeric number into a price with comma
     */
    public static String addComma(String number){
        // Treats the digits as cents: "12345" becomes "123,45", "12" becomes "0,12" and "5"
        // becomes "0,05", with the locale's separator. An empty string is returned as is; number
        // must not be null.
        if (number.length() != 0) {
            char comma = DecimalFormatSymbols.getInstance().getDecimalSeparator();

            StringBuilder stringBuilder = new StringBuilder(number);
            if (stringBuilder.length() > 2){
                stringBuilder.insert(stringBuilder.length()-2,comma);
            }
            else if (stringBuilder.length() > 1) {
                stringBuilder.insert(0,"0"+comma);
            }
            else if (stringBuilder.length() == 1) {
                stringBuilder.insert(0,"0"+comma+"0");
            }
            number = stringBuilder.toString();
        }
        return number;
    }

    /**
     * Example: 12.5 rounds to 12.5, formats as "12.50", and with the separator removed becomes
     * "1250".
     */
    public static String convertDoubleToStringWithoutComma(double amount) {
        char comma = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        // to a string with 2 decimals
        String response =  String.format("%.2f", roundTwoDecimals(amount));
        //respond without comma
        return response.replace("" + comma, "");
    }

    /**
     * Rounds through DecimalFormat text, e.g. 3.14159 gives "3.14" (or "3,14"), and the separator
     * is swapped back to a dot so it parses as 3.14.
     */
    public static double roundTwoDecimals(double d) {
        char comma = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        DecimalFormat twoDForm = new DecimalFormat("#.##");
        String format = twoDForm.format(d);
        return Double.valueOf(format.replace( "" + comma, "."));
    }
}
