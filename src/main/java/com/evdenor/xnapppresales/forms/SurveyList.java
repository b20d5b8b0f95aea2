/*
 * Shows a list of surveys of one type, taken from the intent, and opens the chosen survey in
 * Survey. loadSurveys reads title and id rows from SurveyDao into the shared rows list. It then
 * binds that list to SurveyRowAdapter and sets the click handler. Both the adapter and the click
 * handler call isSurveyCompleted, which asks SurveyDao whether the survey at a list position
 * already has responses. The result colours the row, and on click it decides the prefill flag and
 * a toast. onResume rebuilds everything, so the list matches the stored responses whenever the
 * screen comes back.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedItemClickListener;
import app.data.SurveyDao;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SurveyList extends XnappBaseActivity {

    /**
     * Keys into each row map: index 0 is the serial number, 1 the title and 2 the survey id. The
     * adapter reads indexes 0 and 1, isSurveyCompleted and the click handler read index 2, and the
     * array length 3 is passed as the adapter's column count.
     */
    public final String[] columnKeys = {"Sr", "Survey", "surveyId"};
    /**
     * Replaced with a new list on every loadSurveys call. A list position is used directly as an
     * index here, so row order must match the order the adapter shows.
     */
    public ArrayList<HashMap<String, String>> rows;
    /**
     * Intent extra key that SurveyMenu and SurveyMenuV2 set when they open a survey list.
     */
    public static String surveyTypeKey = "surveyType";
    public byte surveyType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When AppUtils.checkActivityLoaded returns true, the activity closes before any layout or
        // data is set up.
        if (AppUtils.checkActivityLoaded(SurveyList.this)) {
            finish();
            return;
        }
        setContentView(R.layout.survey_list_layout);
        setupToolbars(false, false,
                true, false,
                false,new int[0],new int[0],getString(R.string.TitleText_SurveyList));
        // Falls back to type 1 when the extra is missing. The int is narrowed to a byte, so values
        // outside -128..127 wrap, for example 200 becomes -56.
        surveyType = (byte) getIntent().getIntExtra(surveyTypeKey, 1);
        loadSurveys();
    }

    @Override
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(SurveyList.this,"SurveyList - onDestroy");
        super.onDestroy();
    }

    @Override
    public void onSwipeRight() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first press closes the screen; auto-repeat events from a held key are
                // ignored. The method returns false for every key, so no key event is reported as
                // consumed.
                if (event.getRepeatCount() == 0) {
                    finish();
                }
                break;
        }
        return false;
    }

    public final void loadSurveys() {

        // The adapter reads only the first three weights. 9 is the row weight and weightSum, 0.7
        // is the serial column and 8.3 is the title column.
        float[] colWeights = new float[]{9,.7f,8.3f,0};
        rows = new ArrayList<>();
        ListView list = findViewById(R.id.listViewSurvey);
        SurveyDao surveyData = new SurveyDao(SurveyList.this);
        // If the DAO returns null, rows stays empty and an empty adapter is still installed below.
        Cursor cur = surveyData.getSurveyDetails(surveyType);

        if (cur != null) {
            if (cur.moveToFirst()) {
                // The serial counter starts at 1, so the first survey shows "1", the second "2",
                // and so on.
                int n = 1;
                do {
                    HashMap<String, String> row = new HashMap<>();
                    int sno = n;

                    // Title and id are kept as strings in the map. The id is parsed back to an int
                    // only when it is clicked or checked for completion.
                    String surveyTitle = cur.getString(cur.getColumnIndex("SurveyTitle"));
                    String surveyId = cur.getString(cur.getColumnIndex("SurveyID"));
                    row.put(columnKeys[0], "" + sno);
                    row.put(columnKeys[1], surveyTitle);
                    row.put(columnKeys[2], surveyId);
                    rows.add(row);

                    n++;
                } while (cur.moveToNext());

            }
            // Closed after all rows are copied, since the adapter works only from rows and never
            // from the cursor.
            cur.close();
        }

        // No row position is negative, so the -1 expanded position never matches and the highlight
        // colour in getView stays off.
        list.setAdapter(new SurveyRowAdapter(SurveyList.this, R.layout.common_listview, columnKeys, rows, colWeights, columnKeys.length, -1));

        list.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Trace: tapping position 2 reads rows[2]'s id string, parses it and passes the
                // int as the survey id extra.
                Intent svy = new Intent(SurveyList.this, Survey.class);
                String surveyId = rows.get(position).get(columnKeys[2]);
                int sId = AppUtils.parseIntSafe(surveyId);
                svy.putExtra(Survey.surveyIdExtra, sId);
                // Completion is queried again at click time, so the prefill flag reflects
                // responses saved up to this moment, not when the row was drawn.
                boolean isCompleted = isSurveyCompleted(position);
                svy.putExtra(Survey.prefillExtra, isCompleted);

                if (isCompleted)
                    Toast.makeText(SurveyList.this, getString(R.string.Msg_SurveyCompleted), Toast.LENGTH_SHORT).show();
                startActivity(svy);
            }
        });
    }

    /**
     * Binds each row map to a reused row layout. It sets column weights, picks the background from
     * completion status and hides the unused column views.
     */
    public class SurveyRowAdapter extends BaseAdapter {

        public LayoutInflater Inflater;
        public int layoutId;
        public int columnCount, expandedPosition;
        public ArrayList<HashMap<String, String>> rows;
        public String[] columnKeys;
        public Context context;
        public float wt0, wt1, wt2;

        public SurveyRowAdapter(Context ctx, int layoutId, String[] columnKeys, ArrayList<HashMap<String, String>> rows,
                                float[] colWeights, int columnCount, int expandedPosition) {

            try {
                context = ctx;
                Inflater = LayoutInflater.from(ctx);
                this.rows = rows;
                this.columnKeys = columnKeys;
                this.layoutId = layoutId;
                // Each weight is read only if the array is long enough; weights not supplied stay
                // 0.0.
                if (colWeights.length > 0) {
                    wt0 = colWeights[0];
                }
                if (colWeights.length > 1) {
                    wt1 = colWeights[1];
                }
                if (colWeights.length > 2) {
                    wt2 = colWeights[2];
                }
                this.columnCount = columnCount;
                this.expandedPosition = expandedPosition;

            } catch (Exception ex) {
                AppLogger.logException("ListViewAdapter", ex, SurveyList.SurveyRowAdapter.class.getSimpleName());
            }
        }

        public int getCount() {
            return rows.size();
        }

        /**
         * Returns the position, not the row map; callers read rows directly by position.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int rowPos, View view, ViewGroup parent) {

            SurveyRowHolder rh;
            try {
                if (view == null) {

                    rh = new SurveyRowHolder();
                    view = Inflater.inflate(layoutId, null, true);
                    rh.rowLayout = (LinearLayout) view.findViewById(R.id.lstRow1);
                    // The inflated background is kept in the holder, so a recycled view that last
                    // showed a completed row can be restored for an uncompleted one.
                    rh.defaultBackground = rh.rowLayout.getBackground();
                    rh.tv1 = (TextView) view.findViewById(R.id.tv1);
                    rh.tv2 = (TextView) view.findViewById(R.id.tv2);
                    rh.tv3 = (TextView) view.findViewById(R.id.tv3);
                    rh.tv4 = (TextView) view.findViewById(R.id.tv4);
                    rh.tv5 = (TextView) view.findViewById(R.id.tv5);
                    rh.iv1 = (ImageView) view.findViewById(R.id.imageView1);
                    rh.iv2 = (ImageView) view.findViewById(R.id.imageView2);
                    rh.iv3 = (ImageView) view.findViewById(R.id.imageView3);
                    rh.iv4 = (ImageView) view.findViewById(R.id.imageView4);

                    view.setTag(rh);
                } else {
                    rh = (SurveyRowHolder) view.getTag();
                }

                if (rh != null) {
                    // The height of 90 is in pixels. The weight and weightSum are both wt0 (9),
                    // while the two text columns take 0.7 and 8.3, which add up to 9, so the title
                    // gets 8.3/9 of the width.
                    rh.rowLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 90, wt0));
                    rh.rowLayout.setWeightSum(wt0);

                    // One DAO query runs for each row each time it is drawn.
                    boolean isCompleted = isSurveyCompleted(rowPos);
                    // Completed rows and an uncompleted first row get a drawable. Other rows get
                    // back the background the view was inflated with.
                    if (isCompleted){
                        rh.rowLayout.setBackgroundResource(R.drawable.lstrow_qty_row1);
                    } else if (rowPos != 0) {
                        rh.rowLayout.setBackgroundDrawable(rh.defaultBackground);
                    }
                    // Trace: row 0 uncompleted skips both branches above and gets lstrow here. Row
                    // 0 completed keeps lstrow_qty_row1. Row 3 uncompleted gets the saved default
                    // background.
                    if (rowPos == 0 && !isCompleted) {
                        rh.rowLayout.setBackgroundResource(R.drawable.lstrow);
                    }

                    HashMap<String, String> row = rows.get(rowPos);

                    rh.tv1.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, wt1));
                    rh.tv1.setText(row.get(columnKeys[0]));

                    if (columnKeys.length > 1) {
                        rh.tv2.setVisibility(View.VISIBLE);
                        rh.tv2.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, wt2));
                        rh.tv2.setText(row.get(columnKeys[1]));
                    }
                    // With columnCount 3, only the first two checks fire, hiding tv4, tv5, iv3 and
                    // iv4. tv3, iv2 and iv1 keep whatever visibility the view already has.
                    if (columnCount < 5) {
                        rh.iv4.setVisibility(View.GONE);
                        rh.tv5.setVisibility(View.GONE);
                    }
                    if (columnCount < 4) {
                        rh.iv3.setVisibility(View.GONE);
                        rh.tv4.setVisibility(View.GONE);
                    }
                    if (columnCount < 3) {
                        rh.iv2.setVisibility(View.GONE);
                        rh.tv3.setVisibility(View.GONE);
                    }
                    if (columnCount < 2) {
                        rh.iv1.setVisibility(View.GONE);
                        rh.tv2.setVisibility(View.GONE);
                    }

                    // Runs last, so when it applies the colour overrides any background chosen
                    // above.
                    if (rowPos == expandedPosition) {
                        rh.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.expanded_row_color));
                    }
                }
            } catch (Exception ex) {
                AppLogger.logException("getView", ex, SurveyList.SurveyRowAdapter.class.getSimpleName());
            }
            // If binding throws, the exception is logged and the view is still returned as far as
            // it was bound.
            return view;
        }

    }

    public class SurveyRowHolder {

        public LinearLayout rowLayout;
        public Drawable defaultBackground;
        public TextView tv1;
        public TextView tv2;
        public TextView tv3;
        public TextView tv4;
        public TextView tv5;
        public ImageView iv1;
        public ImageView iv2;
        public ImageView iv3;
        public ImageView iv4;
    }

    /**
     * Reads the id at that position, parses it and asks a new SurveyDao whether responses exist.
     * Any exception, such as a position past the end of rows, is logged and the result stays
     * false.
     */
    public boolean isSurveyCompleted(int position) {
        boolean isComplete = false;
        try {
            String id = rows.get(position).get(columnKeys[2]);
            SurveyDao surveyDao = new SurveyDao(SurveyList.this);
            isComplete = surveyDao.hasSurveyResponses(AppUtils.parseIntSafe(id));
        } catch (Exception ex) {
            AppLogger.logException("checkSurveyStatus", ex, SurveyList.class.getSimpleName());
        }
        return isComplete;
    }

    @Override
    public void onResume() {
        // Runs on first display right after onCreate, and again after returning from Survey, so
        // row backgrounds and click flags reflect responses saved there.
        loadSurveys();
        super.onResume();

        try {
            AppUtils.setLanguage(SurveyList.this);
        }catch (Exception ex){
            AppLogger.logException("onResume",ex,SurveyList.class.getSimpleName());
        }
    }

}
