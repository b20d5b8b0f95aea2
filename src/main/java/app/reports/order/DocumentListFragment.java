/*
 * Lists the document files in the "Product Docs" folder under AppConstants.baseDir and opens a
 * tapped one in an outside viewer app. onCreateView runs a fixed order: initViews creates the list
 * and finds the views, loadDocumentFiles scans the folder and binds DocumentAdapter,
 * setItemClickListener wires taps, and setFooterData shows the count and date. A file is listed
 * only if three things hold: its extension is one of six document types, its base name has the
 * form <matId>_<mobNo>, and DbCommon reports a matching customer hierarchy and an active media
 * record. The adapter, the click handler and the footer all read the one documents list.
 */
package app.reports.order;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DebouncedItemClickListener;
import app.data.CustomerData;
import app.data.DbCommon;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DocumentListFragment extends Fragment {

    /**
     * Rows to show, each a map holding the file name under "Name" and the absolute path under
     * "FullPath"; created in initViews and filled in loadDocumentFiles.
     */
    private ArrayList<HashMap<String, String>> documents;
    private TextView totalCountView, dateView;
    private ListView listView;
    private View rootView;

    /**
     * Set by the DocumentAdapter constructor to the list it is given, which is documents, so both
     * fields refer to the same list.
     */
    private ArrayList<HashMap<String, String>> adapterItems;

    /**
     * Index 0 is the map key for the display name and index 1 for the absolute path; the adapter
     * and the click handler both read rows through these keys.
     */
    String[] fieldKeys = {"Name", "FullPath"};

    /**
     * Must run before loadDocumentFiles and setFooterData, which use documents, listView and the
     * footer views set here; a failure is logged and leaves those fields unset.
     */
    private void initViews() {
        try {


            documents = new ArrayList<>();


            TextView TVTODAYBEAT = rootView.findViewById(R.id.txtTodayBeat);
            totalCountView = rootView.findViewById(R.id.txtTotalBeats);
            dateView = rootView.findViewById(R.id.txtDate);
            listView = rootView.findViewById(R.id.listView_ImageSelection);

        } catch (Exception ex) {
            FileLogger.logException("loadControls", ex, DocumentListFragment.class.getSimpleName());

        }
    }

    private void loadDocumentFiles() {
        try {


            // The folder is created when absent, so the scan below can list it even on first use;
            // mkdir creates only the last path segment.
            String dir = AppConstants.baseDir + "/Product Docs";

            File folderName = new File(dir);
            if (!folderName.exists())
                folderName.mkdir();

            File f = new File(dir);
            File file[] = f.listFiles();

            // Matching ignores case, so "Report.PDF" is accepted as "pdf".
            String[] extensions = {"pdf", "doc", "docx", "xls", "xlsx", "txt"};

            for (File aFile : file) {
                String path = aFile.getAbsolutePath();

                for (String extension : extensions) {
                    // Takes the text after the last dot of the whole path; for "/x/Product
                    // Docs/M1_5.docx" this gives "docx", and a path with no dot yields the whole
                    // path, which matches no extension.
                    String ext = path.substring(path.lastIndexOf(".") + 1);

                    if (ext.equalsIgnoreCase(extension)) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put(fieldKeys[0], aFile.getName());
                        map.put(fieldKeys[1], aFile.getAbsolutePath());
                        String filePath = aFile.toString();
                        // Strips the extension, then the folder prefix, so "/x/Product
                        // Docs/M1_5.docx" becomes "M1_5".
                        filePath = filePath.substring(0, filePath.lastIndexOf('.'));
                        filePath = filePath.replace(dir + "/", "");


                        // Names without an underscore are never added to documents.
                        if (filePath.contains("_")) {
                            // Splits at the last underscore: "M1_5" gives matId "M1" and mobNo
                            // "5", and "A_B_C" gives matId "A_B" and mobNo "C".
                            String matId = filePath.substring(0, filePath.lastIndexOf('_'));
                            String mobNo = filePath.replace(matId + "_", "");

                            // DbCommon supplies the hierarchy codes recorded for this media item;
                            // if the list is empty, the loop does not run and the file is skipped.
                            ArrayList<String> arrayList = DbCommon.getCustomerHierarchiesForMedia(getActivity(), matId, mobNo);
                            for (int arr = 0; arr < arrayList.size(); arr++) {
                                // A null code counts as a match for any customer; otherwise the
                                // code must be found in CustomerData.getHierarchyCode().
                                if (arrayList.get(arr) == null || CustomerData.getHierarchyCode().contains(arrayList.get(arr))) {
                                    if (DbCommon.isMediaActive(getActivity(), matId, mobNo))
                                        documents.add(map);
                                    // Stops at the first matching code whether or not the media is
                                    // active, so each file is added at most once.
                                    break;
                                }
                            }

                        }
                        // Leaves the extension loop after the first match, so later extensions are
                        // not tested against a file already handled.
                        break;
                    }
                }

            }

            // Reached only if the whole scan finishes; any exception before this is logged and the
            // list is left without an adapter.
            bindAdapter();


        } catch (Exception ex) {
            FileLogger.logException("loadDocFileData", ex, DocumentListFragment.class.getSimpleName());
        }
    }

    private void bindAdapter() {
        // The adapter is given documents itself, so adapter positions equal indexes into
        // documents, which the click handler relies on.
        listView.setAdapter(new DocumentAdapter(getActivity(), R.layout.videolist_listview, documents));
        listView.setSelection(-1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 is handled: it reapplies the app language through AppUtils; other
        // codes and all result codes are ignored.
        switch (requestCode) {
            case 1:
                try {
                    AppUtils.setLanguage(getActivity());
                }catch (Exception ex){
                    FileLogger.logException("onActivityResult", ex, DocumentListFragment.class.getSimpleName());
                }
                break;
        }
    }

    private void setItemClickListener() {
        try {
            listView.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override
                public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The position indexes documents directly, which holds because the adapter
                        // shows that same list.
                        String path = documents.get(position).get(fieldKeys[1]);

                        File file = new File(path);

                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // From API 22 upward the file is shared through a FileProvider content URI
                        // with a read grant, so the viewer app can open it.
                        if (Build.VERSION.SDK_INT > 21) {
                            // setFlags replaces any flags already on the intent, leaving only the
                            // read grant.
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Uri uri = FileProvider.getUriForFile(getActivity(), "com.evdenor.xnappsales.ulca.provider", file);
                            // Types are tested in the order Word, PDF, Excel, text, and each test
                            // is a substring test on the lowercased path; ".docx" contains ".doc",
                            // so the first test covers both Word types.
                            if (file.toString().toLowerCase().contains(".doc") || file.toString().toLowerCase().contains(".docx")) {
                                // Word document
                                intent.setDataAndType(uri, "application/msword");
                            } else if (file.toString().toLowerCase().contains(".pdf")) {
                                // PDF file
                                intent.setDataAndType(uri, "application/pdf");
                            } else if (file.toString().toLowerCase().contains(".xls") || file.toString().toLowerCase().contains(".xlsx")) {
                                // Excel file
                                intent.setDataAndType(uri, "application/vnd.ms-excel");
                            } else if (file.toString().toLowerCase().contains(".txt")) {
                                // Text file
                                intent.setDataAndType(uri, "text/plain");
                            }
                        } else {

                            // API 21 and below pass a plain file URI with no MIME type, so the
                            // system infers the type.
                            intent.setData(Uri.fromFile(file));
                        }

                        // Wrapping in a chooser makes the system ask which app should open the
                        // file.
                        Intent j = Intent.createChooser(intent, "Choose an application to open with:");
                        startActivity(j);


                        listView.setSelection(position);
                    } catch (Exception ex) {
                        FileLogger.logException("setBeatSelectionListener", ex, this.getClass().getSimpleName());
                    }
                }
            });
        } catch (Exception e) {
            FileLogger.logException("setFooterData", e, DocumentListFragment.class.getSimpleName());
        }
    }

    private void setFooterData() {
        try {
            // Appends the number of listed documents to the localized footer label.
            totalCountView.setText(getString(R.string.FooterText_Totaldocs) + documents.size());

            // The first 10 characters of the formatted time are the dd/MM/yyyy part, so only the
            // date is shown.
            dateView.setText(AppUtils.getCurrentDateTime("dd/MM/yyyy HH:mm:ss").substring(0, 10));

        } catch (Exception e) {
            FileLogger.logException("setFooterData", e, DocumentListFragment.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        rootView = inflater.inflate(R.layout.mediadocument_list, container, false);

        // Order matters: initViews creates documents and finds listView, and loadDocumentFiles
        // runs before setFooterData so the count covers the scanned files.
        initViews();

        loadDocumentFiles();

        setItemClickListener();

        setFooterData();

        return rootView;
    }


    /**
     * Shows each document as a single line of text; it reads rows through the outer adapterItems
     * field.
     */
    private class DocumentAdapter extends BaseAdapter {

        int layoutId;
        private Context context;

        DocumentAdapter(Context context, int layoutId, ArrayList<HashMap<String, String>> result) {

            this.context = context;
            adapterItems = result;
            this.layoutId = layoutId;
        }

        @Override
        public int getCount() {
            // The row count follows adapterItems, so rows added to documents after binding count
            // here as soon as the list is redrawn.
            return adapterItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns no item and id 0 for every row; the click handler reads documents by
            // position instead.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DocumentViewHolder holder;

            try {

                // A new row is inflated only when no recycled view is given; its holder is stored
                // as the view tag and reused on later binds.
                if (convertView == null) {

                    holder = new DocumentViewHolder();

                    LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = mInflater.inflate(layoutId, null);

                    holder.nameView = convertView.findViewById(R.id.tv1);
                    holder.subtitleView = convertView.findViewById(R.id.tv2);
                    holder.thumbnailView1 = convertView.findViewById(R.id.imgThumbnail1);
                    holder.thumbnailView2 = convertView.findViewById(R.id.ImageView01);
                    holder.thumbnailView3 = convertView.findViewById(R.id.imageView1);
                    // The layout's subtitle and three image views are hidden, leaving only the
                    // name visible.
                    holder.subtitleView.setVisibility(View.GONE);
                    holder.thumbnailView1.setVisibility(View.GONE);
                    holder.thumbnailView2.setVisibility(View.GONE);
                    holder.thumbnailView3.setVisibility(View.GONE);
                    convertView.setTag(holder);
                } else {
                    holder = (DocumentViewHolder) convertView.getTag();
                }

                if (holder != null) {


                    // Binding only sets the name, so a recycled row shows the correct text for its
                    // new position.
                    holder.nameView.setText(adapterItems.get(position).get(fieldKeys[0]));


                }
            } catch (Exception e) {

                FileLogger.logException("getView", e, DocumentAdapter.class.getSimpleName());
            }

            return convertView;
        }


    }


    private class DocumentViewHolder {
        TextView nameView;
        TextView subtitleView;
        ImageView thumbnailView1;
        ImageView thumbnailView2;
        ImageView thumbnailView3;
    }
}
