/*
 * Shows the license layout with a localized title. The back view finishes the activity, and the
 * page tag identifies the screen as activity_license.
 */
package com.cx.module.photo.safebox.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cx.base.CXActivity;
import com.cx.module.photo.R;

public class LicenseActivity extends CXActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);

        initView();
    }

    private void initView() {
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText(getString(R.string.license_title));
        // An anonymous listener is used because the activity itself does not implement the click
        // interface.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LicenseActivity.this.finish();
            }
        });
    }

    @Override
    public String getPageTag() {
        return "activity_license";
    }
}
