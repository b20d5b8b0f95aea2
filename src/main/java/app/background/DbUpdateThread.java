/*
 * Runs a loop that, when hasDbTableUpdates reports pending work, runs executeDBStatements in the
 * background and then waits on the SignalLock held in app.prefs before the next pass. Each run
 * holds the application's session lock and sets the printing flag, releasing both in a finally
 * block, and reports completion with a toast posted through a Handler.
 */
package app.background;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import app.data.DbCommon;
import app.util.AppUtils;
import app.util.FileLogger;
import app.util.SignalLock;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

public final class DbUpdateThread extends Thread {

    public Context context;
    public XnappPreSalesMain app;
    /**
     * Created along with the object, so it is bound to the looper of the thread that constructs
     * it; the completion toast runs there rather than on this worker.
     */
    public Handler handler = new Handler();
    public static DbUpdateThread instance;

    public DbUpdateThread(Context context) {
        try{
            this.context = context;
            app = (XnappPreSalesMain) context.getApplicationContext();
            // Each construction installs and signals a new SignalLock, replacing whatever
            // app.prefs held; getInstance constructs only while instance is null.
            app.prefs = new SignalLock();
            app.prefs.signal();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static DbUpdateThread getInstance(Context context) {

        if (instance == null) {
            instance = new DbUpdateThread(context);
        }

        return instance;
    }

    @Override
    public void run() {
        while (true) {

            try
            {
                FileLogger.logWithTag("DB Update Thread Started", this.getClass().getName());
                if (DbCommon.hasDbTableUpdates(context)) {
                    try {
                        app.sessionLock.lock();
                        app.printing = true;
                        DbCommon.executeDBStatements(context);
                        // Reached only if executeDBStatements returns normally; a failure skips
                        // this marking and the toast, though the finally block still runs.
                        app.database.markTableUpdated("RtDBTableUpdates");

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.Msg_Warehouse_Stock_Updation_Completed, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    finally {
                        if (app.sessionLock.isLocked())
                            app.sessionLock.unlock();
                        app.printing = false;
                        if(AppUtils.dialog != null)
                            AppUtils.dialog.dismiss();
                    }
                }
                app.printing = false;
                app.prefs.await();
            }
            catch (Exception ex) {
                // An exception skips the await above, so wait here before the next pass.
                FileLogger.logException("DBUpdateThread:", ex, DbUpdateThread.class.getSimpleName());
                try {
                    app.prefs.await();
                }
                catch (Exception waitEx) {
                    FileLogger.logException("DBUpdateThread:", waitEx, DbUpdateThread.class.getSimpleName());
                }
            }
        }
    }
}
