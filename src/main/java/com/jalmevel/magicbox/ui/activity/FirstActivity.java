/*
 * Hosts a MaskProgressView from the activity_first layout and starts its sweep each time a button
 * wired to onButtonClicked is pressed.
 */
package com.jalmevel.magicbox.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.ui.view.MaskProgressView;

public class FirstActivity extends AppCompatActivity {
    private static final String TAG = "FirstActivity";

    MaskProgressView maskProgressView;

    int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first);
        maskProgressView = findViewById(R.id.maskProgress);

    }

    /**
     * Must stay public with a single View parameter to work as a layout onClick target; it relies
     * on onCreate having already found maskProgressView.
     */
    public void onButtonClicked(View view) {
        maskProgressView.startSweep();


    }
}
