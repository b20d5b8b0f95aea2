/*
 * Prompts for a masked password in an AlertDialog built by the overridden show(); the Dialog's own
 * window is not shown. On OK, when type is 2 and the entry exactly matches
 * RouteSettings.getRouteKeyValue(), it starts ConfigAdvancedSettingsV1 with the calling activity's
 * name as the "CallingActivity" extra. A wrong entry shows a toast, and any other type does
 * nothing on OK.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.adapter.DebouncedDialogClickListener;
import app.data.RouteSettings;

import com.evdenor.xnapppresales.forms.ConfigAdvancedSettingsV1;
import com.evdenor.xnappsales.ulca.R;

public class PasswordDialog extends Dialog{
	private Activity activity;
	/**
	 * Only the value 2 triggers the password check in the OK handler.
	 */
	private final int type;
	private String message;
	private final String callingActivity;

	public PasswordDialog(
			Activity activity,
			int type, String message, String callingActivity) {
		super(activity);
		this.activity = activity;
		this.type=type;
		this.message=message;
		this.callingActivity = callingActivity;
	}

	@Override
	public void show() {
		try {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
			alertDialog.setTitle(activity.getString(R.string.TitleText_AppName));
			alertDialog.setMessage(message);

			LinearLayout linearLayout = new LinearLayout(activity);
			LinearLayout.LayoutParams llayput = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)activity.getResources().getDimension(R.dimen.form_view_height));
			linearLayout.setLayoutParams(llayput);
		    // Inflated without a parent; its height and margins come from the form dimension
		    // resources.
		    final EditText input = (EditText)LayoutInflater.from(activity).inflate(R.layout.edittext_customized, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)activity.getResources().getDimension(R.dimen.form_view_height));
			lp.setMargins((int)activity.getResources().getDimension(R.dimen.form_edt_view_left_margin), (int)activity.getResources().getDimension(R.dimen.form_edt_view_left_margin),
					(int)activity.getResources().getDimension(R.dimen.form_edt_view_left_margin), (int)activity.getResources().getDimension(R.dimen.form_edt_view_left_margin));
			input.setLayoutParams(lp);
			input.setPadding((int)activity.getResources().getDimension(R.dimen.form_edt_view_left_padding), (int)activity.getResources().getDimension(R.dimen.form_edt_view_left_padding),
					(int)activity.getResources().getDimension(R.dimen.form_edt_view_left_padding), (int)activity.getResources().getDimension(R.dimen.form_edt_view_left_padding));
			input.setSingleLine(true);
			// The password input type plus PasswordTransformationMethod keeps the typed text
			// masked.
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			input.setTransformationMethod(PasswordTransformationMethod.getInstance());
			// Detaches the field from any parent first, since addView fails for a view that
			// already has one.
			if (input.getParent() != null)
				((ViewGroup) input.getParent()).removeView(input);
			linearLayout.addView(input);
			if (linearLayout.getParent() != null)
				((ViewGroup) input.getParent()).removeView(linearLayout);
			alertDialog.setView(linearLayout);

			alertDialog.setNeutralButton(activity.getString(R.string.LblText_Ok),
					new DebouncedDialogClickListener() {
						@Override
						public void onSafeDialogClick(DialogInterface dialog, int id) {
							if(type==2){
								try {
									// Case-sensitive exact comparison; surrounding spaces count.
									if(input.getText().toString().equals(RouteSettings.getRouteKeyValue())){
										Intent intent=new Intent(activity,ConfigAdvancedSettingsV1.class);
										intent.putExtra("CallingActivity", callingActivity);
										activity.startActivity(intent);
									}
									else
										Toast.makeText(activity, activity.getString(R.string.LblText_Incorrect_Password), Toast.LENGTH_LONG).show();
								} catch (Exception e) {
									FileLogger.logException("showPasswordDialog JOURNEY_SETUP", e, getClass().getSimpleName());
								}
							}
						}
					});
			alertDialog.show();
		}
		catch(Exception ex) {
			FileLogger.logException("showPasswordDialog", ex, PasswordDialog.class.getSimpleName());
		}
	}
}
