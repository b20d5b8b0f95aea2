/*
 * Backs a list of survey answers shown as checkboxes: one row per entry in items, checked when
 * selectedItems holds an answer with the same title, ignoring case. Rows are recycled through a
 * view holder kept as the view's tag, and the radio button area of the shared row layout is
 * hidden. The adapter only reads both lists and attaches no listeners.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.util.FileLogger;

import com.evdenor.xnapppresales.forms.SurveyV2;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * Simple adapter
 */

public class SurveyCheckboxAdapter extends BaseAdapter {

    public Context context; //Activity context
    /**
     * Matched against items by answer title, ignoring case, not by object identity.
     */
    public ArrayList<SurveyV2.AnswerItem> selectedItems; //Selected answers
    /**
     * Its size is the row count, so it must not be null when the list draws.
     */
    public ArrayList<SurveyV2.AnswerItem> items; //Items to select or deselect

    /**
     * Constructor class to initialize the parameters
     */
    public SurveyCheckboxAdapter(Context c,ArrayList<SurveyV2.AnswerItem> selected,ArrayList<SurveyV2.AnswerItem> items) {
        this.context = c; //Activity context
        this.selectedItems = selected; //Selected values
        this.items = items;  //Selectable values
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // No item is exposed here; callers look answers up in items by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    CheckboxViewHolder holder = null; //Viewholder variable

        try {

            if(convertView == null) {

                holder = new CheckboxViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent, so layout parameters on the row's root element in XML
                // are not applied.
                convertView = inflater.inflate(R.layout.survey_cblist_row, null);

                RadioButton tempRadio = (RadioButton)convertView.findViewById(R.id.radioBtn);  //Radio button object
                holder.radioLayout = (LinearLayout)convertView.findViewById(R.id.llRadioBtn); //Radio button layout
                holder.checkBox = (CheckBox)convertView.findViewById(R.id.cbSelection);  //Check box object
                TextView caption = (TextView)convertView.findViewById(R.id.tvSelectTxt); //Caption

                // The holder keeps only the radio layout and checkbox, which are all that binding
                // touches.
                convertView.setTag(holder);
            }
            else {
                holder = (CheckboxViewHolder) convertView.getTag();
            }

            if(holder != null) {

                // Set on every bind because a recycled row can carry visibility from an earlier
                // use.
                holder.radioLayout.setVisibility(View.GONE);
                holder.checkBox.setVisibility(View.VISIBLE);

                holder.checkBox.setText(this.items.get(position).getAnswerTitle());

                // Cleared first so a recycled row never keeps an old tick; the loop then stops at
                // the first title match. Example: an item titled "Yes" with a selected answer
                // "YES" is checked, and an empty selection leaves it unchecked.
                holder.checkBox.setChecked(false);
                for(SurveyV2.AnswerItem item : this.selectedItems) {
                    if(item.getAnswerTitle().equalsIgnoreCase(this.items.get(position).getAnswerTitle())) {
                        holder.checkBox.setChecked(true);
                        break;
                    }
                    else {
                        holder.checkBox.setChecked(false);
                    }
                }
            }

        } catch (Exception ex) {
            // Errors are logged with the class name and the row is returned as far as it was
            // bound.
            FileLogger.logException("getView", ex, SurveyCheckboxAdapter.class.getSimpleName());
        }

        return convertView;
    }

    /**
     * Embedded class
     */
    public class CheckboxViewHolder {
        /**
         * Both fields are filled once at inflation and reused for every later bind of the row.
         */
        public LinearLayout radioLayout;
        public CheckBox checkBox;
    }
}
