/*
 * The answer of the accounts login: a message ("success" or "can not find user") and the
 * signed-in account.
 */
package ir.cytalin.map.mobile.Model;

public class AccountsResponse {
    String message;
    Accounts entity;

    public String getMessage() {
        return message;
    }

    public Accounts getEntity() {
        return entity;
    }
}
