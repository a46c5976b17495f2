/*
 * Activity that closes itself at once in onCreate, so launching it shows nothing.
 */
package com.cx.tools.tel;

import android.app.Activity;
import android.os.Bundle;

/**
 * 写短信的
 */
public class ComposeSmsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
