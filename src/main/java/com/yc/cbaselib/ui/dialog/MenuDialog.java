/*
 * Lists every item of an Android Menu in a SelectDialog, in menu order, labels each row with the
 * item's title and reports the chosen MenuItem.
 */
package com.yc.cbaselib.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.yc.cbaselib.R;

public class MenuDialog extends SelectDialog<MenuItem> {
    public MenuDialog(Context context, Menu menu, OnSelectListener<MenuItem> onSelectListener) {
        super(context, onSelectListener);
        for (int i = 0; i < menu.size(); i++) {
            addItem(menu.getItem(i));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate because the title view exists only once that call has set the
        // layout.
        setTitle(R.string.title_select_operation);
    }

    @Override
    public String getDataName(MenuItem item) {
        return item.getTitle().toString();
    }
}
