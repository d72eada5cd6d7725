/*
 * Hosts the layout containing a WaterWave view and keeps a reference to it; the view handles
 * touches and drawing itself.
 */
package com.dalberix.client.launcher.controller.activity;

import android.app.Activity;
import android.os.Bundle;

import com.dalberix.client.launcher.controller.R;

public class WaterWaveActivity extends Activity{
    private WaterWave waterWave;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water);
        waterWave = (WaterWave)findViewById(R.id.water_wave);
    }
}
