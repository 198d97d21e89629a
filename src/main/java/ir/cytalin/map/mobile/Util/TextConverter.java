/*
 * Cleans a server response before it is parsed: Arabic yeh and kaf become the Persian ones,
 * as the DAOs do for the names they store.
 */
package ir.cytalin.map.mobile.Util;

public class TextConverter {

    public String convert(String text) {
        return text.replace("\u064a", "\u06cc").replace("\u0643", "\u06a9");
    }
}
