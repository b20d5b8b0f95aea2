package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.data.SurveyDao;
import app.model.MenuItem3;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.SurveyLoader;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * Menu adapter class to inflate the survey list and support the progress bar with count changes
 */

public class SurveyMenuAdapter extends BaseAdapter {

    /**
     * Overwritten on every completion mode bind, so it holds the surveys of the row bound last.
     */
    public ArrayList<MenuItem3> questionList; //Surveys of the current type
    public ArrayList<MenuItem3> surveyList; //List variable
    public Context context;  //Activity context

    public SurveyDao database;
    public boolean completionMode = false; //Completion mode, false by default
    public SurveyLoader answerStore;


    /**
     * Constructor to initialize list, context and mode
     */
    public SurveyMenuAdapter(Context c,ArrayList<MenuItem3> surveyList, boolean completeMode) {
        // The list is kept by reference, so changes the caller makes appear after the next
        // notifyDataSetChanged.
        this.surveyList = surveyList; // Assign the list
        this.context = c; // Assign the context
        this.database = new SurveyDao(this.context); //Initialize the data layer
        this.completionMode = completeMode; //if true completion mode set to true
        answerStore = new SurveyLoader(this.context); //initialize store class
    }

    /**
     * Update the progress bar
     */
    public final void updateProgressBar(int completedCount, int totalCount, MenuViewHolder viewObject) {

        // Integer division truncates: 2 of 3 gives 66%. A totalCount of zero shows 0%.
        try {

            int currentPercentage = totalCount == 0 ? 0 : (completedCount * 100) / totalCount;
            viewObject.percentage.setText(currentPercentage + "%"); //Display the percentage value
            viewObject.progressBar.setSecondaryProgress(currentPercentage); //Update the progress bar

            // Only exactly 100% turns green; 199 of 200 gives 99% and stays yellow.
            if(currentPercentage == 100)
                viewObject.progressBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.green), PorterDuff.Mode.SRC_IN);
            else
                viewObject.progressBar.getProgressDrawable().setColorFilter(context.getResources().getColor(R.color.yellow), PorterDuff.Mode.SRC_IN);

        } catch (Exception ex) {
            FileLogger.logException("setPercentageBar",ex, SurveyMenuAdapter.class.getSimpleName());
        }

    }

    /**
     * Replaces the list reference and redraws the visible rows.
     */
    public void setSurveys(ArrayList<MenuItem3> surveys) {
        try
        {
            this.surveyList = surveys;
            notifyDataSetChanged();

        }
        catch (Exception ex)
        {
            FileLogger.logException("UpdateMenuAdapterV2",ex,SurveyMenuAdapter.class.getSimpleName());
        }
    }

    @Override
    public int getCount() {
        return surveyList.size();
    }

    /**
     * No item or id is exposed, so callers must read surveyList by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Get the required view
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MenuViewHolder holder;
        Cursor cursor = null;
        int endLoop = 0; //List total
        int completedCount = 0; //Completed count
        int totalAnwsered = 0; //Total answered by customer

        try {

            // Rows are recycled; views are looked up once at inflation and kept in the tag holder.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.survey_menulist_v2, null);

                holder = new MenuViewHolder();

                holder.name = (TextView)convertView.findViewById(R.id.tv_MenuText);
                holder.surveyCount = (TextView)convertView.findViewById(R.id.tvSurveyCount);
                holder.completedCount = (TextView)convertView.findViewById(R.id.tvCompletedCount);
                holder.percentage = (TextView)convertView.findViewById(R.id.tvPercentage);
                holder.expiresText = (TextView)convertView.findViewById(R.id.tvSurveyExpires);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.circularProgressbar);

                convertView.setTag(holder);
            }
            else {
                holder = (MenuViewHolder) convertView.getTag();
            }

            holder.name.setText(surveyList.get(position).name);

            //Check the completion mode
            if(this.completionMode) {

                //Get surveys of this type
                cursor = database.getSurveyDetails((byte)surveyList.get(position).surveyType);
                // The total is the number of survey detail rows for this type. The completed count
                // comes from loadSurveyMenuItems, so the two lists must agree for a meaningful
                // percentage: 3 of 4 gives 75%.
                endLoop = cursor == null ? 0 : cursor.getCount();

                //Get menu items
                questionList = answerStore.loadSurveyMenuItems((byte)surveyList.get(position).surveyType);

                //Get completed count
                for(int i=0;i<questionList.size();i++) {
                    // One database query per survey, so binding a row costs grow with the number
                    // of surveys of its type.
                    if(database.hasSurveyResponses(questionList.get(i).surveyId))
                        completedCount+=1;
                }

                holder.completedCount.setText(completedCount+ " " + context.getResources().getString(R.string.LblText_completed));
                holder.surveyCount.setText(endLoop + " " +context.getResources().getString(R.string.MenuBtnText_Surves));

                //Update the progress bar
                updateProgressBar(completedCount, endLoop, holder);
            }

            //Display the below content only if not in completion mode
          if(!this.completionMode) {
              // Completion mode never sets this view's visibility, so those rows show it as the
              // layout inflates it.
              holder.expiresText.setVisibility(View.VISIBLE); //Show the expire text
              // The source string must match "yyyy-MM-dd HH:mm:ss"; only day, month and year are
              // shown.
              holder.expiresText.setText(context.getResources().getString(R.string.Msg_ExpirySurvey)+" "+ AppUtils.convertDateString(surveyList.get(position).surveyFrom,"yyyy-MM-dd HH:mm:ss","dd/MM/yyyy")); //Display the expire text

              //Get Survey questions
              database.setSurveyId(surveyList.get(position).surveyId);
              // getSurveyQuestions takes no id argument and relies on the setSurveyId call just
              // before it.
              cursor = database.getSurveyQuestions();
              endLoop = cursor == null ? 0 : cursor.getCount();
              if(cursor != null && !cursor.isClosed())
                  cursor.close();

              //Get the total answered
              cursor = database.getSurveyResponses(surveyList.get(position).surveyId);
              // Progress here is answered responses over question count: 5 of 10 gives 50%.
              totalAnwsered = cursor == null ? 0 : cursor.getCount();

              holder.surveyCount.setText(endLoop + " "+ context.getResources().getString(R.string.LblText_Questions));
              holder.completedCount.setText(totalAnwsered+" "+context.getResources().getString(R.string.LblText_answered));

              //Update the progress bar
              updateProgressBar(totalAnwsered, endLoop, holder);
          }


            }
         catch (Exception ex) {
            // On failure the view is still returned, possibly only partly bound.
            FileLogger.logException("getView", ex, this.getClass().getSimpleName());
        }
        finally {
            // Only the cursor held last is closed here.
            if(cursor != null && !cursor.isClosed())
                cursor.close();
        }

        return convertView;
    }

    /**
     * Embedded class to hold the views
     */
    public class MenuViewHolder {
        public TextView name; //View name
        public TextView surveyCount; //Question count
        public TextView percentage; //Percentage value
        public TextView expiresText;  //Expiry text
        public TextView completedCount; //Count completed
        public ProgressBar progressBar; //Progress bar
    }
}
