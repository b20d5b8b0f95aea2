package com.evdenor.xnapppresales;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host setting, not app code: the app targets SDK 25, and on a device a text toast of an app below SDK 30 carries its
 * text view (Toast.getView(), which CenterToast styles). Robolectric's toast never builds one, at any target SDK, so
 * this shadow (robolectric.properties) gives each text toast the view the platform builds for it.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        try {
            toast.setView((View) Class.forName("android.widget.ToastPresenter")
                    .getMethod("getTextToastView", Context.class, CharSequence.class).invoke(null, context, text));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return toast;
    }
}
