/*
 * Hosts a LocationFragment in the location_view container, with a back button that finishes the
 * activity.
 */
package com.dradevo.find.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dradevo.find.R;
import com.dradevo.find.fragment.LocationFragment;

public class LocationActivity extends AppCompatActivity {

    private static final String TAG = "LocationActivity";

    private LocationFragment locationFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        // Runs before the early return, so the back button is wired on recreation too.
        initData();

        // On recreation the fragment manager restores the earlier fragment, so adding another
        // would stack a duplicate; the locationFragment field then stays null.
        if (savedInstanceState != null) {
            return;
        }
        locationFragment = new LocationFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.location_view, locationFragment)
                .commit();
    }

    public void initData(){
        findViewById(R.id.back_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
