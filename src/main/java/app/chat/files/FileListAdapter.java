package app.chat.files;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the chat file picker: each entry's icon and name, in the order of the list given to
 * setItems (ChatAttachment indexes its own list with the clicked position).
 */
public class FileListAdapter extends BaseAdapter {

    private final Context context;
    private List<FileItem> items = new ArrayList<FileItem>();

    public FileListAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<FileItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.chat_filelist_item, parent, false);
        }
        FileItem item = items.get(position);
        ImageView icon = (ImageView) row.findViewById(R.id.ivFileIcon);
        TextView name = (TextView) row.findViewById(R.id.tvFileName);
        icon.setImageDrawable(item.getIcon());
        name.setText(item.getName());
        return row;
    }
}
