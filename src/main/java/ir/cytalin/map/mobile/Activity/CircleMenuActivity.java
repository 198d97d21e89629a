/*
 * Sets the activity_circle_menu layout, passes its toolbar to setSupportActionBar(), and prints the size_device
 * resource string and the screen density to standard output.
 */
package ir.cytalin.map.mobile.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;

import ir.cytalin.map.mobile.R;

public class CircleMenuActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle_menu);

         /*Toolbar*/
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        System.out.println("sysosout "+getResources().getString(R.string.size_device));

        // densityDpi is the integer dots-per-inch value from DisplayMetrics, for example 480 on an
        // xxhdpi screen.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        System.out.println("sysosout "+metrics.densityDpi);

    }

}
