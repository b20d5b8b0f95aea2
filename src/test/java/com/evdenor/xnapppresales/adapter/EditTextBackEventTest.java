package com.evdenor.xnapppresales.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EditTextBackEventTest {

    @Test
    public void backKeyUpReportsTheTextOnce() {
        EditTextBackEvent field = new EditTextBackEvent(RuntimeEnvironment.getApplication());
        field.setText("12.5");
        final String[] seen = new String[1];
        final int[] calls = new int[1];
        field.setOnEditTextImeBackListener((view, value) -> { seen[0] = value; calls[0]++; });

        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(seen[0]);
        field.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        field.onKeyPreIme(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));

        assertEquals("12.5", seen[0]);
        assertEquals(1, calls[0]);
    }
}
