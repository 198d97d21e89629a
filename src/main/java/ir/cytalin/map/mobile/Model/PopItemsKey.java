/*
 * Persian display labels for detail rows: title, location, email, website, phone, postal code,
 * address, description, name and three messaging or social accounts.
 */
package ir.cytalin.map.mobile.Model;

public class PopItemsKey {

    public static String title = "عنوان";
    public static String city = "موقعیت";
    public static String email = "ایمیل";
    public static String website = "وبسایت";
    public static String telephone = "تلفن";
    public static String postal_code = "کدپستی";
    public static String address = "آدرس";
    public static String desc = "توضیحات";
    public static String name = "نام";
    public static String telegram = "تلگرام";
    public static String instagram = "اینستاگرام";
    public static String soroush = "سروش";
    /**
     * page is the only label kept as an English word.
     */
    public static String page = "page";
}
