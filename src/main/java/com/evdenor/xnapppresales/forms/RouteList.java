/*
 * Lists the routes of one location, lets the user narrow them with a search query, and returns the
 * chosen route to the caller. onCreate loads the routes whose location code matches the
 * LocationCode extra and shows them, and each query change refilters that list and rebuilds the
 * adapter. A tap stores the route's serial number as the device id, also saved as the DEVICEID
 * preference, and keeps its supervisor id and name in the static fields. The activity then
 * finishes with RESULT_OK. isSearchActive tells the click handler whether positions refer to
 * filteredRoutes or allRoutes.
 */
package com.evdenor.xnapppresales.forms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.core.model.MultiLocationReader;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class RouteList extends XnappBaseActivity
{
    /**
     * Routes for the intent's location code, loaded once in onCreate.
     */
    private ArrayList<MultiLocationReader.LocationRoute> allRoutes;
    /**
     * Matches of the last non-empty search, rebuilt on each filter.
     */
    private ArrayList<MultiLocationReader.LocationRoute> filteredRoutes;

    ListView routeListView;
    private CharSequence searchText = "";

    private boolean multiLocation = false;
    /**
     * Set true when a non-empty search finds a match, and reset to false only when the query is
     * cleared. The click handler uses it to choose which list the positions index.
     */
    private boolean isSearchActive = false;

    /**
     * Static, so the selection outlives this activity. selectedRouteId holds the route's
     * supervisor id.
     */
    public static int selectedRouteId;
    public static String selectedRouteName;

    /**
     * Matches the query against each route's code and name as a case-insensitive substring, so the
     * query "nor" keeps a route named "North 1". A non-empty query shows only the matches, which
     * may be an empty list, and an empty query shows every route. A null input list is ignored.
     */
    private void filterRoutes(ArrayList<MultiLocationReader.LocationRoute> locations)
    {
        try
        {
            if(locations == null) return;

            filteredRoutes = new ArrayList<MultiLocationReader.LocationRoute>();

            //check if a search keyword is entered
            if (!searchText.equals(""))
            {
                for (int i=0; i < locations.size(); i++)
                {
                    MultiLocationReader.LocationRoute route = locations.get(i);
                    //check if keyword exists in route code or route name
                    if ((route.getRouteCode().toUpperCase().contains(searchText.toString().toUpperCase()))
                            || (route.getRouteName().toUpperCase().contains(searchText.toString().toUpperCase())) )
                    {
                        filteredRoutes.add(route);
                        isSearchActive = true;
                    }
                }
                if(!searchText.equals(""))
                {
                    showRoutes(filteredRoutes);
                    return;
                }
                showRoutes(locations);

            }else {
                //load all routes if search keyword has been cleared
                showRoutes(locations);
            }
            isSearchActive = false;
        }
        catch (Exception e)
        {
            FileLogger.logException("searchRoute", e, RouteList.class.getSimpleName());
        }
    }

    /**
     * Called with each new query. It refilters the full route list rather than the previous
     * result, then passes the query to AppUtils.saveHistory.
     */
    @Override
    public void onSearchQueryChanged(String newQuery)
    {
        searchText = newQuery;

        filterRoutes(allRoutes);

        AppUtils.saveHistory(this, newQuery);
    }

    /**
     * Builds a new adapter on every call, so the list view always shows the list object passed in.
     */
    private void showRoutes(ArrayList<MultiLocationReader.LocationRoute> routes)
    {
        RouteListAdapter routeListAdapter = new RouteListAdapter(routes);
        routeListView.setAdapter(routeListAdapter);
    }

    /**
     * Reads every route from MultiLocationReader and keeps those whose location code equals the
     * given one, in reader order.
     */
    private ArrayList<MultiLocationReader.LocationRoute> findRoutesByLocation(String locationCode)
    {
        ArrayList<MultiLocationReader.LocationRoute> routes = new ArrayList<MultiLocationReader.LocationRoute>();

        MultiLocationReader reader = new MultiLocationReader();

        ArrayList<MultiLocationReader.LocationRoute> locRoutes =  reader.readLocationRoutes();

        for (int i = 0; i < locRoutes.size(); i++)
        {
            MultiLocationReader.LocationRoute route = locRoutes.get(i);
            if (route.getLocationCode().equals(locationCode))
            {
                routes.add(route);
            }
        }

        return routes;
    }

    /**
     * Asks for confirmation before leaving. Yes finishes with RESULT_CANCELED, and No just closes
     * the dialog.
     */
    private void showExitDialog()
    {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.Msg_Prompt))
                .setMessage(getString(R.string.Msg_ExitQues))
                .setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(
                            DialogInterface dialogInterface, int which)
                    {
                        FileLogger.writeTaggedLog("Quit - Yes clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");
                        AlertDialog dialog = (AlertDialog) dialogInterface;
                        // Disabling the Yes button stops further taps on it while the activity
                        // finishes.
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                .setEnabled(false);
                        setResult(RESULT_CANCELED);
                        finish();
                    }
                }).setNegativeButton(getString(R.string.Msg_No), null).show();
    }

    static class LocationRouteViewHolder
    {
        TextView nameText;
        TextView codeText;
    }

    /**
     * Shows the name and code of each route in the given list. Selection does not use getItem or
     * getItemId and reads the activity's lists by position instead.
     */
    protected class RouteListAdapter extends BaseAdapter
    {
        ArrayList<MultiLocationReader.LocationRoute> routes;

        public RouteListAdapter(ArrayList<MultiLocationReader.LocationRoute> routes)
        {
            this.routes = routes;
        }

        @Override
        public int getCount()
        {
            return routes.size();
        }

        @Override
        public Object getItem(int arg0)
        {
            return null;
        }

        @Override
        public long getItemId(int arg0)
        {
            return 0;
        }

        @Override
        public View getView(int position, View cView, ViewGroup parent)
        {
            View convertView = cView;
            try
            {
                LocationRouteViewHolder holder;
                // Inflates multi_location_routes only when there is no view to reuse, and caches
                // its text views in the tag.
                if (convertView == null)
                {
                    holder = new LocationRouteViewHolder();

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.multi_location_routes, null);

                    holder.nameText = (TextView) convertView.findViewById(R.id.tvName);
                    holder.codeText = (TextView) convertView.findViewById(R.id.tvCode);

                    convertView.setTag(holder);

                }
                else
                    holder = (LocationRouteViewHolder) convertView.getTag();

                if (holder != null)
                {
                    holder.nameText.setText(this.routes.get(position).getRouteName());
                    holder.codeText.setText(this.routes.get(position).getRouteCode());
                }
            }
            catch (Exception e)
            {
                FileLogger.logException("getView", e, RouteListAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.location_list);

        routeListView = (ListView) findViewById(R.id.listView);

        //display searchbox
        setupToolbars(false, false, true, true, true, null, new int[]{ 102 }, getString(R.string.TitleText_RouteList));


        String locationCode = getIntent().getStringExtra("LocationCode");


        allRoutes = findRoutesByLocation(locationCode);
        // Read after the routes are loaded, and it affects only the back key.
        multiLocation = getIntent().getBooleanExtra("isMutlyLocation", false);

        showRoutes(allRoutes);

        routeListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postition, long id)
            {
                try
                {
                    // Positions are looked up in filteredRoutes while isSearchActive is set, and
                    // in allRoutes otherwise.
                    if(isSearchActive) {
                        AppConfig.deviceId = filteredRoutes.get(postition).getSerialNumber();
                        selectedRouteId = filteredRoutes.get(postition).getSupervisorId();
                        selectedRouteName = filteredRoutes.get(postition).getRouteName();
                    } else {
                        AppConfig.deviceId = allRoutes.get(postition).getSerialNumber();
                        selectedRouteId = allRoutes.get(postition).getSupervisorId();
                        selectedRouteName = allRoutes.get(postition).getRouteName();
                    }

                    AppUtils.saveStringPref("DEVICEID", AppConfig.deviceId, RouteList.this);

                    setResult(Activity.RESULT_OK);
                    finish();
                }
                catch (Exception e)
                {
                    FileLogger.logException("onItemClick - RouteList", e, getClass().getSimpleName());
                }
            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Only the first event of a back press acts, so holding the key does not repeat it. In
            // multi-location mode the list just closes, and otherwise the exit prompt appears.
            if(event.getRepeatCount() == 0)
            {
                if(multiLocation)
                {
                    RouteList.this.finish();
                }
                else
                {
                    showExitDialog();
                }
                return true;
            }
        }
        return false;
    }
}
