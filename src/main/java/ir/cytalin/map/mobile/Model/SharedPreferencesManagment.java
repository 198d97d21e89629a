/*
 * Static helpers that read and write the private preference file named MAP. The primitive and
 * string methods use the Context passed in, while getObject and saveObject use the AppController
 * instance and convert values to and from JSON with Gson. Every write calls commit, so the change
 * is written synchronously before the method returns.
 */
package ir.cytalin.map.mobile.Model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import ir.cytalin.map.mobile.app.AppController;

public class SharedPreferencesManagment {

    private static final String preference_file_key = "MAP";

    /**
     * defaultValue is an int widened to float, so getFloat(ctx, key, 0) returns 0.0f for a missing
     * key. A key stored with a different type makes getFloat throw ClassCastException.
     */
    public static float getFloat(Context context, String key, int defaultValue){
        SharedPreferences settings = context.getSharedPreferences(preference_file_key, Context.MODE_PRIVATE);
        return settings.getFloat(key, defaultValue);
    }

    public static int getInteger(Context context, String key, int defaultValue) {
        SharedPreferences settings = context.getSharedPreferences(preference_file_key, Context.MODE_PRIVATE);
        return settings.getInt(key, defaultValue);
    }

    /**
     * Deserializes into Object.class, so Gson returns general types rather than the saved class;
     * for example, a saved Integer 5 comes back as the Double 5.0. A missing key gives null JSON
     * and therefore null.
     */
    public static Object getObject(String key) {
        Gson gson = new Gson();
        SharedPreferences settings = AppController.getInstance().getSharedPreferences(preference_file_key, Context.MODE_PRIVATE);
        return gson.fromJson(settings.getString(key, null), Object.class);
    }

    public static String getString(Context context, String key, String defaultValue){
        SharedPreferences settings = context.getSharedPreferences(preference_file_key, Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    public static void saveInteger(Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(preference_file_key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void saveObject(String key, Object value) {
        SharedPreferences sharedPref = AppController.getInstance().getSharedPreferences(preference_file_key, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPref.edit();
        Gson gson = new Gson();
        String json = gson.toJson(value);
        System.out.println("sysosout SharedPreferencesManagment.saveObject " + json);
        prefsEditor.putString(key, json);
        prefsEditor.commit();
    }

    public static void setFloat(Context context, String key, float value) {
        SharedPreferences settings = context.getSharedPreferences(preference_file_key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public static void setString(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(preference_file_key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The value is trimmed before it is stored, so " abc " is saved as "abc". A null value
        // throws NullPointerException at this call.
        editor.putString(key, value.trim());
        editor.commit();
    }
}
