/*
 * Maps feature field keys to icons, either as loaded Drawables or as drawable resource IDs. Both
 * methods use the same seven keys, which match literals in AddFeatureMapping, and any other key
 * falls back to ic_feature_all_icon_svg. A new key must be added to both maps to keep them in
 * step.
 */
package ir.cytalin.map.mobile.Model;

import android.graphics.drawable.Drawable;

import ir.cytalin.map.mobile.R;
import ir.cytalin.map.mobile.app.AppController;

import java.util.HashMap;
import java.util.Map;

public class IconFieldMapping {

    public static Drawable getIcon(String key){
        // The map is rebuilt and all seven drawables are loaded from resources on every call, even
        // though only one is returned.
        Map<String, Drawable> mapping = new HashMap<>();
        mapping.put("6RwURnBXWTI=", AppController.getContext().getResources().getDrawable(R.drawable.ic_feature_name_icon_svg));
        mapping.put("Y4851EzMWv4=", AppController.getContext().getResources().getDrawable(R.drawable.ic_feature_desc_icon_svg));
        mapping.put("LW0w7j89M5E=", AppController.getContext().getResources().getDrawable(R.drawable.ic_feature_address_icon_svg));
        mapping.put("dknMv3ptHcI=", AppController.getContext().getResources().getDrawable(R.drawable.ic_feature_postal_code_icon_svg));
        mapping.put("mMv1ocLpoMU=", AppController.getContext().getResources().getDrawable(R.drawable.ic_feature_telephone_icon_svg));
        mapping.put("VsuJ4lsY8Sk=", AppController.getContext().getResources().getDrawable(R.drawable.ic_feature_website_icon_svg));
        mapping.put("0YZ57zE0ef4=", AppController.getContext().getResources().getDrawable(R.drawable.ic_feature_email_icon_svg));

        Drawable result;

        // An unknown or null key finds no entry, because HashMap accepts a null lookup; the fax
        // key from AddFeatureMapping, for example, gets the generic icon.
        if (mapping.get(key) != null)
            result = mapping.get(key);
        else
            result = AppController.getContext().getResources().getDrawable(R.drawable.ic_feature_all_icon_svg);

        return result;

    }

    public static int getIconId(String key){
        Map<String, Integer> mapping = new HashMap<>();
        mapping.put("6RwURnBXWTI=", R.drawable.ic_feature_name_icon_svg);
        mapping.put("Y4851EzMWv4=", R.drawable.ic_feature_desc_icon_svg);
        mapping.put("LW0w7j89M5E=", R.drawable.ic_feature_address_icon_svg);
        mapping.put("dknMv3ptHcI=", R.drawable.ic_feature_postal_code_icon_svg);
        mapping.put("mMv1ocLpoMU=", R.drawable.ic_feature_telephone_icon_svg);
        mapping.put("VsuJ4lsY8Sk=", R.drawable.ic_feature_website_icon_svg);
        mapping.put("0YZ57zE0ef4=", R.drawable.ic_feature_email_icon_svg);

        int result;

        // The null check comes before the Integer is unboxed, so a missing key cannot cause a
        // NullPointerException here.
        if (mapping.get(key) != null)
            result = mapping.get(key);
        else
            result = R.drawable.ic_feature_all_icon_svg;

        return result;

    }

}
