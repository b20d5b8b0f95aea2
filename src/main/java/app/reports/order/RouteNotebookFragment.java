package app.reports.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

/**
 * Editable note whose text is kept in a preference selected by the index argument.
 */
public class RouteNotebookFragment extends Fragment {

	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	public Integer noteIndex;
	public String prefKey;
	public EditText messageEdit;

	public RouteNotebookFragment() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param index Parameter 1.
	 * @param title Parameter 2.
	 * @return A new instance of fragment RouteNotebookFragment.
	 */
	public static RouteNotebookFragment newInstance(Integer index, String title) {
		RouteNotebookFragment fragment = new RouteNotebookFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, index);
		args.putString(ARG_PARAM2, title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			noteIndex = getArguments().getInt(ARG_PARAM1);
			String title = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_route_notebook_layout, container, false);
		messageEdit = (EditText) rootView.findViewById(R.id.etMessage);
		// Index 3 gives the key "Pref_Note_Book3". Without arguments noteIndex is null and the key
		// ends in "null".
		prefKey = "Pref_Note_Book"+noteIndex;
		String notebookMsg = AppUtils.getConfigValue(prefKey, getActivity());
		messageEdit.setText(notebookMsg);
		return rootView;
	}

	@Override
	public void onPause() {
		// Saved on every pause, before the superclass call, so the text survives leaving the
		// screen.
		String noteMsg = messageEdit.getText().toString();
		AppUtils.saveStringPref(prefKey, noteMsg, getActivity());

		super.onPause();
	}
}
