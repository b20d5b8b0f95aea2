package app.data;

import android.content.Context;

/** The current route under the name the report screens import (see RouteControlDao). */
public class RouteControl extends RouteControlDao {
    public RouteControl(Context context) {
        super(context);
    }
}
