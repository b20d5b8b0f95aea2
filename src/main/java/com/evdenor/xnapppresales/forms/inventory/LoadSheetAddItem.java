/*
 * A screen that loads the add-item layout with a single done toolbar item; swiping right or
 * pressing back closes it, and back also saves history.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.os.Bundle;
import android.view.KeyEvent;

import app.util.AppUtils;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

public class LoadSheetAddItem extends XnappBaseActivity {

    @Override
    public void onSwipeRight() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.load_sheet_additem);
        setupToolbars(true,true,true,false,false,new int[]{R.id.item_done},new int[]{},getString(R.string.TitleText_Load_Sheet_AddItem));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {


            // `finish` only marks the activity to close, so the history save on the next line
            // still runs with this activity as its context.
            finish();
            AppUtils.saveHistoryToFile(LoadSheetAddItem.this);

            return true;
        } else
            return false;
    }

}
