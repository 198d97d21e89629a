/*
 * Holds a notification list reply: a status string, the notification items and a delay, which
 * stays 0 when it is not filled in.
 */
package ir.cytalin.map.mobile.Model;

public class ItemsListNotifications {

    String status;
    ItemListNotifications[] items;
    int delay = 0;

    public int getDelay() {
        return delay;
    }

    public ItemListNotifications[] getItems() {
        return items;
    }

    public String getStatus() {
        return status;
    }
}
