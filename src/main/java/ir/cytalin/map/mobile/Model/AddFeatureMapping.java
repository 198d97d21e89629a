/*
 * Public static string keys that identify feature fields. Seven of these same literals key the
 * icon lookups in IconFieldMapping, while the fax key has no icon entry there.
 */
package ir.cytalin.map.mobile.Model;

public class AddFeatureMapping {

    public static String name = "6RwURnBXWTI=";
    public static String desc = "Y4851EzMWv4=";
    public static String address = "LW0w7j89M5E=";
    public static String postal_code = "dknMv3ptHcI=";
    public static String telephone = "mMv1ocLpoMU=";
    public static String fax = "Ve7iOmzLeus=";
    public static String website = "VsuJ4lsY8Sk=";
    public static String email = "0YZ57zE0ef4=";

}
