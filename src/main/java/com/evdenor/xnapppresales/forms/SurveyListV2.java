/*
 * Shows the surveys of one type as MenuItem3 entries built by SurveyLoader and opens the chosen
 * one in SurveyV2. The surveys list holds the data that SurveyMenuAdapter shows. The click handler
 * and isSurveyCompleted index into it by list position, so its order must match the adapter's.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import app.adapter.DebouncedItemClickListener;
import app.adapter.SurveyMenuAdapter;
import app.data.SurveyDao;
import app.model.MenuItem3;
import app.util.AppLogger;
import app.util.AppUtils;
import app.util.SurveyLoader;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class SurveyListV2 extends XnappBaseActivity {

    public ListView listView;
    public SurveyMenuAdapter adapter;
    public ArrayList<MenuItem3> surveys;
    public static String surveyTypeKey = "surveyType";
    public byte surveyType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppUtils.checkActivityLoaded(SurveyListV2.this)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_survey_list_v2);
        setupToolbars(false, false,
                true,false,
                false,new int[]{},new int[]{},
                getString(R.string.TitleText_SurveyList));
        // Defaults to type 1 when the extra is missing and narrows the int to a byte, as in
        // SurveyList.
        surveyType = (byte) getIntent().getIntExtra(surveyTypeKey, 1);
        loadSurveys();
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(SurveyListV2.this, "SurveyListV2 - onDestroy");
        super.onDestroy();
    }

    public final void loadSurveys() {
        try {
            listView = findViewById(R.id.listViewSurvey);
            SurveyLoader surveyLoader = new SurveyLoader(SurveyListV2.this);
            surveys = surveyLoader.loadSurveyMenuItems(surveyType);
            adapter = new SurveyMenuAdapter(SurveyListV2.this, surveys, false);
            listView.setAdapter(adapter);


            listView.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override
                public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent svy = new Intent(SurveyListV2.this, SurveyV2.class);
                    // The id comes straight from the model as an int, so no parsing is needed.
                    // Completion is queried at click time and sent as the preset flag, with a
                    // toast when it is true.
                    int surveyId = surveys.get(position).surveyId;
                    svy.putExtra(SurveyV2.SURVEY_ID_KEY, surveyId);
                    boolean isCompleted = isSurveyCompleted(position);
                    svy.putExtra(SurveyV2.PRESET_FLAG_KEY, isCompleted);

                    if (isCompleted)
                        Toast.makeText(SurveyListV2.this, getString(R.string.Msg_SurveyCompleted), Toast.LENGTH_SHORT).show();
                    startActivity(svy);
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("loadSurveyListData", ex,
                    SurveyListV2.class.getSimpleName());
        }
    }

    /**
     * Asks a new SurveyDao whether the survey at that position has responses. Any exception is
     * logged and reported as not completed.
     */
    public boolean isSurveyCompleted(int position) {
        boolean isComplete = false;
        try {
            int id = surveys.get(position).surveyId;
            SurveyDao surveyDao = new SurveyDao(SurveyListV2.this);
            isComplete = surveyDao.hasSurveyResponses(id);
        } catch (Exception ex) {
            AppLogger.logException("checkSurveyStatus", ex, SurveyListV2.class.getSimpleName());
        }
        return isComplete;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The list is not reloaded from SurveyLoader; the same surveys list is handed back to
            // the adapter. Any exception here is logged.
            adapter.setSurveys(surveys);
        } catch (Exception ex) {
            AppLogger.logException("onResume", ex, SurveyListV2.class.getSimpleName());
        }
    }

}
