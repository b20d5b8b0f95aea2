/*
 * Wraps a platform toast: callers build it with create and then call show. Each show builds a new
 * toast from the stored context, message and duration, places it at the screen center and resizes
 * its text.
 */
package app.util;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evdenor.xnappsales.ulca.R;

public class CenterToast {
	public Context context;
	public String message = "";
    public int duration = 0;
 	public static int sharedDefault = Toast.LENGTH_LONG;
	public static final int LENGTH_LONG = Toast.LENGTH_LONG;
 	public static int  sharedCounter = 0;

	public static CenterToast create(Context ctx, String msg, int dur) {
		CenterToast toast = new CenterToast();
		toast.context = ctx;
		toast.duration = dur;
		toast.message = msg;
		return toast;
	}

	// Shows the message centered, with the text size taken from the toast dimension
	public void show() {
		Toast toast = Toast.makeText(context, message, duration);
		toast.setGravity(Gravity.CENTER | Gravity.CENTER_HORIZONTAL, 0, 70);
		TextView tv = (TextView) ((ViewGroup) toast.getView()).getChildAt(0);
		// getDimension returns pixels, and setTextSize(float) reads its argument as scaled pixels,
		// so dividing by density turns the dimension back into density-independent units.
		tv.setTextSize(context.getResources().getDimension(R.dimen.ft_toast_text) / context.getResources().getDisplayMetrics().density );
		toast.show();
	}
}
