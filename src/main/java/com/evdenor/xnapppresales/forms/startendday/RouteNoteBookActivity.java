/*
 * Shows one editable notebook page whose text is stored as a string preference keyed by the page
 * id in the intent. The text is loaded in onCreate and written back in onPause, so leaving the
 * page stores the current text.
 */
package com.evdenor.xnapppresales.forms.startendday;

import android.os.Bundle;
import android.widget.EditText;

import app.util.AppUtils;

import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnappsales.ulca.R;

public class RouteNoteBookActivity extends XnappBaseActivity{
	
	/**
	 * Name of the intent extra the tab host uses to pass the page id.
	 */
	public static String paramIdKey = "Param_Id";
	public EditText noteText;
	public String prefKey;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_notebook_layout);
        
        this.setupToolbars(false, false, true, false, false, new int[]{},new int[]{},getString(R.string.TitleText_RouteNoteBook));

        noteText = (EditText)findViewById(R.id.etMessage);
        
        // Id 2, for example, gives "Pref_Note_Book2". A missing extra uses page 0.
        prefKey = "Pref_Note_Book" +
        		getIntent().getIntExtra(RouteNoteBookActivity.paramIdKey, 0);
        String storedNotes = AppUtils.getConfigValue(prefKey, this);
                
        noteText.setText(storedNotes);
    }

	@Override
	public void onPause() {
		
		AppUtils.saveStringPref(prefKey, noteText.getText().toString(), this);
		
		super.onPause();
	}
    
}
