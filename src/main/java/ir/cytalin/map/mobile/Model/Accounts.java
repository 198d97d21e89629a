/*
 * Holds one user account's identity, contact details and token as strings. The fields are
 * package-private and have getters but no setters, so they are filled from within the package or
 * by reflection-based deserialization. toString lists every field, including the token.
 */
package ir.cytalin.map.mobile.Model;

public class Accounts {
    String id;
    String name;
    String family;
    String email;
    String mobile;
    String token;

    public String getEmail() {
        return email;
    }

    public String getFamily() {
        return family;
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getName() {
        return name;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "Accounts{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", family='" + family + '\'' +
                ", email='" + email + '\'' +
                ", mobile='" + mobile + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
