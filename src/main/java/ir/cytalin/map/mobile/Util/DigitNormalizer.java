/*
 * Turns Persian and Arabic-Indic digits into ASCII digits, so that typed numbers match
 * patterns such as "09[0-9]{9}".
 */
package ir.cytalin.map.mobile.Util;

public class DigitNormalizer {

    public static String normalize(String text) {
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= '\u06f0' && c <= '\u06f9') {
                c = (char) ('0' + (c - '\u06f0'));
            } else if (c >= '\u0660' && c <= '\u0669') {
                c = (char) ('0' + (c - '\u0660'));
            }
            result.append(c);
        }
        return result.toString();
    }
}
