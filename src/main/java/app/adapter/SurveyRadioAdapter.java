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

import com.evdenor.xnappsales.ulca.R;

/**
 * Single-choice list of answer titles: the row whose title matches the selected answer shows its
 * radio button checked. It uses the same row layout as SurveyCheckboxAdapter, with the checkbox
 * hidden.
 */
public class SurveyRadioAdapter extends BaseAdapter {
    public Context context;
    public String[] titles;
    public String selectedTitle;
    public int selectedIndex = -1;

    public SurveyRadioAdapter(Context context, String[] titles, String selectedTitle) {
        this.context = context;
        this.titles = titles;
        this.selectedTitle = selectedTitle;
    }

    // The choice made at index, with its title.
    public void setSelectedItem(int index, String title) {
        this.selectedIndex = index;
        this.selectedTitle = title;
    }

    @Override
    public int getCount() {
        return titles == null ? 0 : titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RadioViewHolder holder = null;
        try {
            if (convertView == null) {
                holder = new RadioViewHolder();
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.survey_cblist_row, null);
                holder.radioLayout = (LinearLayout) convertView.findViewById(R.id.llRadioBtn);
                holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioBtn);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cbSelection);
                holder.caption = (TextView) convertView.findViewById(R.id.tvSelectTxt);
                convertView.setTag(holder);
            } else {
                holder = (RadioViewHolder) convertView.getTag();
            }
            holder.checkBox.setVisibility(View.GONE);
            holder.radioLayout.setVisibility(View.VISIBLE);
            holder.caption.setText(titles[position]);
            boolean selected = selectedIndex >= 0 ? selectedIndex == position
                    : selectedTitle != null && selectedTitle.equalsIgnoreCase(titles[position]);
            holder.radioButton.setChecked(selected);
        } catch (Exception ex) {
            FileLogger.logException("getView", ex, SurveyRadioAdapter.class.getSimpleName());
        }
        return convertView;
    }

    public class RadioViewHolder {
        public LinearLayout radioLayout;
        public RadioButton radioButton;
        public CheckBox checkBox;
        public TextView caption;
    }
}
