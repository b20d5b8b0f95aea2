/*
 * Collects an odometer reading from a dial and records it for one of four cases chosen by the
 * static mode: start of round, end of round, arrival at a customer, or a customerless visit.
 * setMode has to be called before this activity starts, because onCreate calls loadOdometerValue,
 * which uses the mode to pick the label and the base reading the dial starts from. The reading
 * field follows the dial through a change listener and is kept across rotation. saveOdometerData
 * checks the reading against zero and the base, then writes it through the store that fits the
 * mode. It then checks the oil change limit and finishes with RESULT_OK, either at once or when
 * the oil change alert is acknowledged.
 */
package com.evdenor.xnapppresales.forms.startendday;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util.AppUtils;
import app.util.FileLogger;
import app.data.CustomerEditor;
import app.data.VehicleDetails;
import app.data.RouteSettings;
import app.data.CallSummaryDao;
import app.data.DbCstOpControl;
import app.data.CustomerData;
import app.data.StartDayManager;
import app.data.CustomerOperations;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnapppresales.forms.DynamicPassword;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;
import com.evdenor.xnapppresales.odometer.Odometer;
import com.evdenor.xnappsales.ulca.R;

public class OdometerActivity extends XnappBaseActivity implements View.OnClickListener{

	public Button okButton;
	/**
	 * The value that validation and saving use. It is set from the dial after loading, after a
	 * restore, and on every dial change.
	 */
	public int reading;
	/**
	 * Lowest reading validateData accepts; equal passes. Mode 0 sets it to 0, so at the start of a
	 * round any nonzero reading is accepted.
	 */
	public int baseReading = 0;
	public Odometer odometer;
    public XnappPreSalesMain app;
    /**
     * Start coordinates, filled from the intent only in mode 2 and written to the customer
     * operation record there.
     */
    public double geoX = 0, geoY = 0;
    /**
     * Comes from the intent in mode 2, unless the GPS setting replaces it. It is cast to byte when
     * stored.
     */
    public int scannedFlag = 0;

    /**
     * Static, so every instance shares it and it keeps its value between launches. Until it is
     * first set it is 0, the start-of-round case.
     */
    public static byte mode;

	public static void setMode(byte mode)
	{
		OdometerActivity.mode = mode;
	}

	public void setBaseReading(int baseReading)
	{
		this.baseReading = baseReading;
	}

	public int getBaseReading()
	{
		return baseReading;
	}

	public byte getMode()
	{
		return mode;
	}

    @Override
    public void onClick(View v) {
	// Only the OK button saves; clicks from any other view are ignored.
	if(v.getId() == okButton.getId())
	    saveOdometerData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            
            setContentView(R.layout.odometer);

            this.app = (XnappPreSalesMain) getApplicationContext();
            
            this.setupToolbars(false, false, true, false, false, new int[]{},new int[]{},getString(R.string.TitleText_Odometer_Reading));

            odometer = (Odometer)findViewById(R.id.odometer_spinner);
            okButton = (Button)findViewById(R.id.btnOK);
            okButton.setOnClickListener(this);

            //Load Odometer value for round or customer based on mode
            loadOdometerValue();

            // The listener keeps reading in step with the user's changes. Loading and restoring
            // also set reading themselves.
            odometer.setOnValueChangeListener(new Odometer.OnValueChangeListener() {
                @Override
                public void onValueChange(Odometer obj, int value) {
                    reading = odometer.getValue();
                }
            });
            // The restore runs after loadOdometerValue, so a value entered before rotation wins
            // over the base reading. With the order reversed, the base would overwrite the user's
            // entry.
            if(savedInstanceState != null)
            {
                reading = savedInstanceState.getInt("com.evdenor.xnapppresales.odometer.OdometerValue");
                odometer.setValue(reading);
            }
        }
        catch(Exception ex)
        {
            // Failures are only logged, and the activity stays open with whatever was set up
            // before the exception.
            FileLogger.logException("onCreate",ex,OdometerActivity.class.getSimpleName());
        }
    }

    //Saving Odometer value to restore after rotation
    @Override
    public void onSaveInstanceState(Bundle outState) {
        //Save the reading to bundle
        super.onSaveInstanceState(outState);
        // The value is read from the dial itself, so the saved value matches what is shown.
        reading = odometer.getValue();
        // This key must match the one read back in onCreate.
        outState.putInt("com.evdenor.xnapppresales.odometer.OdometerValue",reading);
    }

    //Load Odometer value
    public final void loadOdometerValue()
    {
        try {
            StartDayManager startDayManager = new StartDayManager(this);
            TextView odometerLabel = (TextView) findViewById(R.id.tvOdoLabel);
            // Only modes 0 to 3 are handled. Any other value leaves the label unchanged and the
            // base at its current value, 0 on a fresh instance.
            switch (this.getMode()) {
                case 0://Start Round Odometer
                    odometerLabel.setText(getString(R.string.TitleText_StartRound));
                    this.setBaseReading(0);
                    break;

                case 1://End Round Odometer
                    odometerLabel.setText(getString(R.string.TitleText_EndRound));
                    // The base is the last recorded reading, falling back to the start-of-day
                    // reading when that returns 0. For example, last 0 and start 15000 give a base
                    // of 15000, so 14990 would then be rejected.
                    this.setBaseReading(startDayManager.getLastOdometerReading());

                    if (this.getBaseReading() == 0) {
                        this.setBaseReading(startDayManager.getStartDayReading());
                    }
                    break;

                case 2: //Customer Odometer

                    odometerLabel.setText(getString(R.string.TitleText_Customer));

                    //Get geo code X and Y from previous activity
                    geoX = this.getIntent().getDoubleExtra("INTENT_PARAM_START_GEOCODEX", 0);
                    geoY = this.getIntent().getDoubleExtra("INTENT_PARAM_START_GEOCODEY", 0);
                    scannedFlag = this.getIntent().getIntExtra("INTENT_PARAM_SCANNED_FLAG", 0);
                    // When getForceGpsOff returns 2, the flag from the intent is replaced by the
                    // RouteDeviation setting plus 3. A setting of 1, for example, gives 4.
                    if(RouteSettings.getForceGpsOff()==2){
                        int DynamicDynamicFlag = AppUtils.getConfigInt("RouteDeviation", this);
                        scannedFlag=DynamicDynamicFlag+3;
                    }

                    this.setBaseReading(startDayManager.getLastOdometerReading());
                    if (this.getBaseReading() == 0) {
                        this.setBaseReading(startDayManager.getStartDayReading());
                    }
                    break;

                case 3: //Customerless visits
                    odometerLabel.setText(getString(R.string.TitleText_DepotLocation));

                    this.setBaseReading(startDayManager.getLastOdometerReading());

                    if (this.getBaseReading() == 0) {
                        this.setBaseReading(startDayManager.getStartDayReading());
                    }
                    break;
            }

            // The dial starts at the base, and reading is copied from it. Pressing OK without
            // turning the dial therefore submits the base; in mode 0 that is 0, which validation
            // rejects.
            odometer.setValue(this.getBaseReading());
            reading = odometer.getValue();
        }
        catch(Exception ex)
        {
            FileLogger.logException("loadOdometerValue",ex,OdometerActivity.class.getSimpleName());
        }
    }

    //Save Odometer data to corresponding classes
    public final void saveOdometerData()
    {
        try {

            // On failure validateData has already shown its own alert. Nothing is saved and the
            // activity stays open.
            if (this.validateData()) {
                boolean isOilChangeLimitExceeded = false;
                StartDayManager startDayManager = new StartDayManager(this);
                DbCstOpControl dbCstOpControl = new DbCstOpControl(this);
                VehicleDetails vehicleDetails = null;

                switch (this.getMode()) {
                    case 0://Start Round Odometer
                        startDayManager.setRouteStartOdometer(reading);

                        startDayManager.saveStartDay();

                        CallSummaryDao callSummary = new CallSummaryDao(this);
                        callSummary.setCallSummaryDetails();

                        break;
                    case 1://End Round Odometer
                        startDayManager.setRouteEndOdometer(reading);
                        startDayManager.saveEndDayDetails();

                        break;
                    case 2://Customer Odometer

                        CustomerOperations customerOperations = new CustomerOperations(this);

                        // The latest visit key for the current customer decides the path. When
                        // convertIntToBoolean gives false for it, a new record is inserted.
                        // Otherwise the record for that visit key is updated with the same
                        // reading, coordinates and flag.
                        int visitKey = customerOperations.getMaxVisitKeyByCustomer(CustomerData.getCustomerId());

                        if (!AppUtils.convertIntToBoolean(visitKey)) {
                            dbCstOpControl.setCustomerId(CustomerData.getCustomerId());
                            dbCstOpControl.setOdometerReading(reading);
                            dbCstOpControl.setStartGeoCodeX(geoX);
                            dbCstOpControl.setStartGeoCodeY(geoY);
                            dbCstOpControl.setScannedFlag((byte) scannedFlag);
                            dbCstOpControl.insertRecord();
                        } else {
                            dbCstOpControl.setCustomerId(CustomerData.getCustomerId());
                            dbCstOpControl.setOdometerReading(reading);
                            dbCstOpControl.setStartGeoCodeX(geoX);
                            dbCstOpControl.setStartGeoCodeY(geoY);
                            dbCstOpControl.setScannedFlag((byte) scannedFlag);

                            dbCstOpControl.updateRecord(reading, geoX, geoY, (byte) scannedFlag, CustomerData.getCustomerId(), visitKey);
                        }

                        /*RESETTING PASSWORD RESULT HERE*/
                        DynamicPassword.passwordResult = 0;

                        // In debug mode the customer's visit key is also updated, from the static
                        // key DbCstOpControl holds.
                        if (app.debugMode) {
                            CustomerEditor customerEditor = new CustomerEditor(this);
                            customerEditor.updateVisitKey(DbCstOpControl.getVisitKey());
                        }

                        app.pendingCount = reading;

                        break;

                    case 3: //Customerless visits
                        // Customerless visits use customer id 0. The update path only changes the
                        // odometer state and does not write coordinates.
                        visitKey = new CustomerOperations(this).getMaxVisitKeyByCustomer(0);

                        if (!AppUtils.convertIntToBoolean(visitKey)) {
                            dbCstOpControl.setCustomerId(0);
                            dbCstOpControl.setOdometerReading(reading);

                            dbCstOpControl.insertRecord();
                        } else {
                            dbCstOpControl.updateOdometerState(0, reading, visitKey);
                        }
                        break;
                }

                //Check if oil change limit is exceeded
                vehicleDetails = new VehicleDetails(this);

                // Runs after the save in every mode. With a last prompt of 20000 and a limit of
                // 5000, a reading of 25000 gives 25000 <= 25000 and shows the alert. The next
                // alert then comes at 30000.
                if ((vehicleDetails.getLastOilChangePrompt() + vehicleDetails.getOilChangeLimit()) <= reading) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getString(R.string.TitleText_Odometer_Reading));
                    builder.setMessage(getString(R.string.Msg_Oil_Change_Limit_Exceeded))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    FileLogger.writeTaggedLog("Oil" +
                                            " Change Limit Has Been Exceeded clicked", getClass().getSimpleName(), Log.DEBUG, "NAV");

                                    ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                    if (dialog != null)
                                        dialog.dismiss();

                                    // The result is set and the activity closed only when the user
                                    // confirms, so the screen stays up until then.
                                    Intent oilChangeIntent = new Intent();
                                    OdometerActivity.this.setResult(RESULT_OK, oilChangeIntent);
                                    OdometerActivity.this.finish();
                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();
                    // Stops the immediate finish below, so the alert stays visible.
                    isOilChangeLimitExceeded = true;

                    // The prompt point is stored when the alert is shown, not when it is
                    // acknowledged.
                    vehicleDetails.setLastOilChangePrompt(reading);
                    vehicleDetails.saveLastOilChangePrompt();
                }

                if (!isOilChangeLimitExceeded) {
                    Intent intent = new Intent();
                    this.setResult(RESULT_OK, intent);
                    this.finish();
                }
            }
        }
        catch (Exception ex)
        {
            FileLogger.logException("saveOdometerData",ex,OdometerActivity.class.getSimpleName());
        }
    }

    //Validate if the entered Odometer value is valid
    public final boolean validateData()
    {
        AlertDialog alert;
        AlertDialog.Builder builder;
        try {

            // Zero is checked first, so a zero reading gets this message even when the base is
            // also 0.
            if (reading == 0)
            {
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.TitleText_Odometer_Reading));
                builder.setMessage(getString(R.string.Msg_Odometer_Reading_not_zero))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                FileLogger.writeTaggedLog
                                        (" Validate Odometer data - Ok clicked", getClass().getSimpleName()
                                                , Log.DEBUG, "NAV");
                                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                                if (dialog != null)
                                    dialog.dismiss();
                            }
                        });

                alert = builder.create();
                alert.show();

                return false;
            }
            else if (reading < this.getBaseReading())
            {
                // The reading is below the base. A reading equal to the base falls through and
                // passes.
                builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.TitleText_Odometer_Reading));
                builder.setMessage(getString(R.string.Msg_Odometer_not_less_than_previous_reading))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.LblText_Ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            FileLogger.writeTaggedLog
                                    ("Odometer should not be less than previous reading - Ok clicked",
                                            getClass().getSimpleName(), Log.DEBUG, "NAV");
                            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                            if (dialog != null)
                                dialog.dismiss();
                        }
                    });

                alert = builder.create();
                alert.show();

                return false;
            }
            else return true;
        }
        catch(Exception ex)
        {
            FileLogger.logException("validateData",ex,OdometerActivity.class.getSimpleName());
            // Any exception counts as invalid, so nothing is saved.
            return false;
        }
    }

    /**
     * No result is set, so the caller receives RESULT_CANCELED.
     */
    public void btnCancel(View v) {
	this.finish();
    }

    @Override
    public void onSwipeLeft() {
	// A left swipe acts like OK, with the same validation and saving.
	this.saveOdometerData();
    }

    @Override
    public void onSwipeRight() {
	this.finish();
    }
}
