package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.core.model.MultiLocationReader;
import app.util.AppLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * First step of the multi-location route choice that the sync screen opens when
 * MultiLocation/MultiLocation.json exists: one row per location code of that file. Picking a
 * location opens RouteList for its routes; the route chosen there (RouteList.selectedRouteName,
 * AppConfig.deviceId) is handed back to the sync screen with RESULT_OK. Back asks to quit and
 * answers RESULT_CANCELED.
 */
public class LocationList extends XnappBaseActivity {

    public static final int ROUTE_LIST_REQUEST = 1;

    public ArrayList<MultiLocationReader.Location2> locations = new ArrayList<>();
    public ListView locationListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.location_list);
            setupToolbars(false, false, true, false, false, null, null, getString(R.string.TitleText_LocationList));

            locationListView = (ListView) findViewById(R.id.listView);
            locations = new MultiLocationReader().readLocationsByCode();

            locationListView.setAdapter(new ArrayAdapter<MultiLocationReader.Location2>(this,
                    R.layout.multi_location_routes, R.id.tvName, locations) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View row = super.getView(position, convertView, parent);
                    MultiLocationReader.Location2 location = getItem(position);
                    String description = location.getTenantDescription();
                    ((TextView) row.findViewById(R.id.tvName)).setText(
                            description == null || description.isEmpty() ? location.getLocationCode() : description);
                    ((TextView) row.findViewById(R.id.tvCode)).setText(location.getLocationCode());
                    return row;
                }
            });

            locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    openRoutes(locations.get(position).getLocationCode());
                }
            });
            AppLogger.writeTaggedLog("LocationList - onCreate, locations: " + locations.size(), LocationList.class.getSimpleName(), 2, "NAV");
        } catch (Exception ex) {
            AppLogger.logException("onCreate", ex, LocationList.class.getSimpleName());
        }
    }

    /** Opens the routes of one location; RouteList reads the code under "LocationCode". */
    public final void openRoutes(String locationCode) {
        try {
            Intent intent = new Intent(this, RouteList.class);
            intent.putExtra("LocationCode", locationCode);
            intent.putExtra("isMutlyLocation", true);
            startActivityForResult(intent, ROUTE_LIST_REQUEST);
        } catch (Exception ex) {
            AppLogger.logException("openRoutes", ex, LocationList.class.getSimpleName());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A route chosen: the sync screen goes on with it. Back from RouteList returns here.
        if (requestCode == ROUTE_LIST_REQUEST && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.Msg_Prompt))
                    .setMessage(getString(R.string.Msg_ExitQues))
                    .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    }).setNegativeButton(getString(R.string.Msg_No), null).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
