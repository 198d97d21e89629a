/*
 * Formats a screen title for display: its digits are shown as Persian digits.
 */
package ir.cytalin.map.mobile.View;

public class TitleFormatter {

    public static CharSequence format(String title) {
        StringBuilder builder = new StringBuilder(title.length());
        for (int i = 0; i < title.length(); i++) {
            char c = title.charAt(i);
            if (c >= '0' && c <= '9')
                builder.append((char) ('\u06F0' + (c - '0')));
            else
                builder.append(c);
        }
        return builder.toString();
    }
}
