/*
 * Holds public references to one row's label, target, achieved and actual text views, its status
 * layout and its icon.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public  class RowViewHolder {
    public TextView labelView;
    public TextView targetView;
    public TextView achievedView;
    public TextView actualView;
    public LinearLayout statusLayout;
    public ImageView iconView;
}
