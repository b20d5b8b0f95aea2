/*
 * Renders a numbered list of survey questions from SurveyData objects: each row shows a one-based
 * number, the question text, a map icon for question type 8, and an indicator once the question
 * has a first answer. setQuestions swaps the list and asks the list view to redraw, and rows are
 * recycled through a view holder kept as the view's tag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.FileLogger;

import com.evdenor.xnapppresales.common.SurveyData;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * Survey question view
 */

public class SurveyQuestionAdapter extends BaseAdapter {

    public Context context;
    /**
     * Its size is the row count, so it must not be null while the list is shown.
     */
    public ArrayList<SurveyData> questions;

    public SurveyQuestionAdapter(Context c, ArrayList<SurveyData> array) {
        questions = array;
        context = c;
    }

    /**
     * The field takes the caller's list reference, so later changes to that list appear on the
     * next redraw.
     */
    public void setQuestions(ArrayList<SurveyData> array) {
        questions = array;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        // No item is exposed; callers read questions directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        QuestionViewHolder holder;

        try {

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so layout parameters on the row's root element in XML
                // are not applied.
                convertView = inflater.inflate(R.layout.survey_question_row, null);

                holder = new QuestionViewHolder();

                holder.numberText = (TextView) convertView.findViewById(R.id.tvQnumber); //Holds the sequence number
                holder.questionText = (TextView) convertView.findViewById(R.id.tvQuestions);  //Question text
                holder.iconImage = (ImageView) convertView.findViewById(R.id.imageViewIcon); //Map icon
                holder.indicator = (ImageView)convertView.findViewById(R.id.ivIndicator); //Indicator icon

                convertView.setTag(holder);
            } else {

                holder = (QuestionViewHolder) convertView.getTag();
            }

            // Numbers are one-based: position 0 is shown as "1".
            holder.numberText.setText(String.valueOf(position + 1));
            // The icon and indicator below are set both ways on every bind so a recycled row does
            // not keep another question's state; the indicator needs a non-null, non-empty answer
            // list whose first entry is non-null, so a list holding only null counts as
            // unanswered.
            holder.questionText.setText(questions.get(position).getQuestionText());

            //Update the map icon
            if(questions.get(position).getQuestionType() == 8)
                holder.iconImage.setVisibility(View.VISIBLE);
            else
                holder.iconImage.setVisibility(View.GONE);

            //display indicator icon if the answer is already provided
            if(questions.get(position).getAnswers() != null && !questions.get(position).getAnswers().isEmpty() && questions.get(position).getAnswers().get(0) != null)
                holder.indicator.setVisibility(View.VISIBLE);
            else
                holder.indicator.setVisibility(View.GONE);

        }
        catch (Exception ex) {
            // Errors are logged and the row is returned as far as it was bound.
            FileLogger.logException("getView", ex, this.getClass().getSimpleName());
        }

        return convertView;
    }

    /**
     * Embedded class for the viewholder
     */
    public class QuestionViewHolder {
        /**
         * Filled once at inflation and reused for every later bind of the row.
         */
        public ImageView iconImage;  //Holds the map icon
        public ImageView indicator; //to show whether the question is answered or not
        public TextView numberText; //Number
        public TextView questionText; //Question text
    }
}
