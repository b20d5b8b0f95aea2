package app.data;

import android.content.Context;

/**
 * The gateway the sync holds while a downloaded database is put in place (LogUploader.dbLock). It shares the
 * application's connection, so its transaction covers the rows the download parser writes through
 * XnappPreSalesMain.database.
 */
public class SyncDatabase extends AppDataGateway {
    public SyncDatabase(Context context) {
        super(context);
    }

    /** Loads the session, route, location and salesman settings from the (new) database. */
    public void initialize() {
        new AppStartup(context).initialize();
    }
}
