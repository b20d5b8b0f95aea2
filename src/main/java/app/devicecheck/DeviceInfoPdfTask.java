/*
 * Builds a one-page PDF report of device details and check results on a background thread, and
 * returns the file's path. If storage-write permission is missing, it only requests it and returns
 * null. Otherwise the read methods fill shared fields: RAM, Android version, camera megapixels,
 * screen size and free storage. createPdfBody then draws those fields and every item onto one
 * page, using yPosition as a running cursor that each print step moves down. Typefaces,
 * pdfDocument and pageInfo must exist before createPdfBody runs. setAndroidVersion also updates
 * items.get(8), which printValidatedParameters draws afterwards.
 */
package app.devicecheck;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.xnappdevicecheck.DeviceCompatibilityActivity;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The String result is the path of the written file, or null when permission was missing or an
 * IOException was caught.
 */
public class DeviceInfoPdfTask extends AsyncTask<Void, Void, String> {

    // region Fields and Objects

    public static int permissionRequestCode = 10;
    /**
     * Supplies the context for permission checks, assets, string resources, system services and
     * the window manager.
     */
    public DeviceCompatibilityActivity activity;
    public PdfDocument.Page page;
    public PdfDocument.PageInfo pageInfo;
    public PdfDocument pdfDocument;
    public Typeface regularTypeface, boldTypeface;
    public File pdfFile;
    public Canvas canvas;
    public Paint labelPaint, valuePaint;
    /**
     * yPosition is the current text baseline in PDF points and is shared by every print method.
     * lineSpacing 15 is the height of one line, and labelX and valueX are the left edges of the
     * label and value columns.
     */
    public float yPosition = 0, lineSpacing = 15, labelX = 50, valueX = 190;
    /**
     * The validation rows. setAndroidVersion writes into index 8, and printValidatedParameters
     * draws every row.
     */
    public ArrayList<ConnectionSettings> items;

    /**
     * The RAM strings stay blank until readRamDetails succeeds. androidVersionName and osVersion
     * stay null until setAndroidVersion runs.
     */
    public String availableRam = "", totalRam = "", androidVersionName, osVersion;
    public int screenHeight, screenWidth;
    /**
     * Each value stays 0 until its read step succeeds, so a failed camera or storage read shows
     * 0.0 in the report.
     */
    public double backCameraMp, frontCameraMp, freeStorageMb;

    // endregion

    public DeviceInfoPdfTask(DeviceCompatibilityActivity activity, ArrayList<ConnectionSettings> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Divides by powers of 1024 and picks the largest unit whose quotient is strictly above 1,
     * with up to two decimals. readRamDetails passes kilobytes, so the input itself is labelled
     * KB, /1024 MB, /1048576 GB and /1073741824 TB. Example: 3,145,728 gives d1 = 3.0, which
     * prints "3 GB". Exactly 1,048,576 gives d1 = 1.0, which is not above 1, so it falls through
     * to "1024 MB". Returns "" if formatting throws.
     */
    public final String formatBytes(double bytes) {
        String result = "";
        try {
            double d = bytes / 1024.0;
            double d1 = bytes / 1048576;
            double d2 = bytes / 1073741824;
            String s = new DecimalFormat("#.##").format(bytes);
            boolean foundTB = false;
            // The TB test runs first, and the flag keeps the GB/MB/KB branch from overwriting its
            // text.
            if (d2 > 1) {
                s = new DecimalFormat("#.##").format(d2) + " TB";
                foundTB = true;
            }
            if (!foundTB) {
                if (d1 > 1) {
                    s = new DecimalFormat("#.##").format(d1) + " GB";
                } else {
                    if (d > 1) {
                        s = new DecimalFormat("#.##").format(d) + " MB";
                    } else {
                        s = new DecimalFormat("#.##").format(bytes) + " KB";
                    }
                }
            }
            result = s;
        } catch (Exception e) {
            FileLogger.logException("mGetRamRealValues", e, "Device Check PDF");
        }
        return result;
    }

    /**
     * Convert Given String Into Upper-Case
     *
     * @param str String passed to be converted
     * @return Original String with first character of every word converted to uppercase.
     */
    public final String capitalizeWords(String str) {
        // Null or empty input is returned unchanged.
        if (TextUtils.isEmpty(str))
            return str;

        char[] arr = str.toCharArray();
        // Starts true so the first letter of the whole string is also capitalized.
        boolean capitalizeNext = true;

        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            // Only the first letter after whitespace is changed. Leading non-letters are copied
            // while the flag stays set, so "(abc" becomes "(Abc" and "9x" becomes "9X". Later
            // letters in a word keep their case.
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }
        return phrase.toString();
    }

    @Override
    public String doInBackground(Void... voids) {
        try {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                //  Request External Storage permission. Write operation would be performed next attempt.
                ActivityCompat.requestPermissions(
                        activity,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            } else {
                //  Destination file
                String path = Environment.getExternalStorageDirectory().getPath() + "/DeviceInfo.pdf";
                // The name is fixed, so each run replaces the previous report.
                pdfFile = new File(path);

                //  Check if file exists, then delete it
                if (pdfFile.exists())
                    pdfFile.delete();
                else
                    pdfFile.createNewFile();

                //  Open file in output stream
                try (FileOutputStream outputStream = new FileOutputStream(pdfFile)) {

                //  Create PDF Document
                pdfDocument = new PdfDocument();
                // Defines one page of 595 by 842 points as page 1. printAllItems reuses this
                // pageInfo.
                pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();

                //  Read Typefaces
                regularTypeface = Typeface.createFromAsset(activity.getAssets(), "Garuda.ttf");
                // Both typefaces must be loaded before createPdfBody, because initPaints and the
                // print methods apply them.
                boldTypeface = Typeface.createFromAsset(activity.getAssets(), "Garuda-Bold.ttf");

                //  Read System-Level Details
                freeStorageMb = AppUtils.getAvailableInternalMemoryMb();
                // Every read step runs before createPdfBody, because the print methods only draw
                // the fields these steps fill.
                readRamDetails();
                // Needs at least nine items, with index 8 as the OS entry. It is updated before
                // drawing, so the PDF shows the new support message.
                setAndroidVersion(Build.VERSION.SDK_INT, items.get(8));
                readCameraSpec();
                readScreenResolution();

                createPdfBody();

                // printAllItems must already have called finishPage. close frees the document, and
                // try-with-resources closes the stream afterwards.
                pdfDocument.writeTo(outputStream);
                pdfDocument.close();
                }
            }
        } catch (IOException e) {
            FileLogger.logException("doInBackground", e, "Device Check PDF");
            return null;
        }
        // Null when the permission branch was taken.
        return pdfFile != null ? pdfFile.getPath() : null;
    }

    /**
     * Write Device Specifications to PDF Object
     */
    public final void printDeviceSpec() {
        // Each row first moves down one line, then draws the label at labelX and ":\t" plus the
        // value at valueX. Both paints switch to bold here and are never switched back, so the
        // validated rows are also bold. Values are drawn with labelPaint, so they run left-aligned
        // from valueX.
        try {
            advanceLine(1);
            labelPaint.setTypeface(boldTypeface);
            valuePaint.setTypeface(boldTypeface);
            canvas.drawText(activity.getResources().getString(R.string.LblText_The_device_Make), labelX, yPosition, labelPaint);
            canvas.drawText(":\t" + getManufacturer(), valueX, yPosition, labelPaint);

            advanceLine(1);
            canvas.drawText(activity.getResources().getString(R.string.LblText_The_device_Model), labelX, yPosition, labelPaint);
            canvas.drawText(":\t" + getDeviceModel(), valueX, yPosition, labelPaint);

            advanceLine(1);
            canvas.drawText(activity.getResources().getString(R.string.LblText_Ram), labelX, yPosition, labelPaint);
            // Both RAM figures are formatBytes strings such as "3 GB".
            canvas.drawText(":\t" + activity.getResources().getString(R.string.LblText_Total_RAM_Size) + " :" + totalRam + ",\t"
                    + activity.getResources().getString(R.string.LblText_Available_RAM_Size) + " :" + availableRam, valueX, yPosition, labelPaint);

            advanceLine(1);
            canvas.drawText(activity.getResources().getString(R.string.LblText_Android_version), labelX, yPosition, labelPaint);
            canvas.drawText(":\t" + androidVersionName, valueX, yPosition, labelPaint);

            advanceLine(1);
            canvas.drawText(activity.getResources().getString(R.string.LblText_OS_version), labelX, yPosition, labelPaint);
            canvas.drawText(":\t" + osVersion, valueX, yPosition, labelPaint);

            advanceLine(1);
            canvas.drawText(activity.getResources().getString(R.string.LblText_Camera_specification), labelX, yPosition, labelPaint);
            // Megapixel values print as raw doubles, for example 12.0.
            canvas.drawText(":\t" + activity.getResources().getString(R.string.LblText_Back_Camera) + " :" + backCameraMp + ",\t"
                    + activity.getResources().getString(R.string.LblText_Camera_specification) + " :" + frontCameraMp, valueX, yPosition, labelPaint);

            advanceLine(1);
            canvas.drawText(activity.getResources().getString(R.string.LblText_Screen_resolution), labelX, yPosition, labelPaint);
            // Width comes first, for example "1080X2280".
            canvas.drawText(":\t" + screenWidth + "X" + screenHeight, valueX, yPosition, labelPaint);
            // Leaves three lines (45 points) of space before the next header.
            advanceLine(3);

        } catch (Exception e) {
            FileLogger.logException("PrintDeviceSpec", e, "Device Check PDF");
        }
    }

    /**
     * Moves the cursor down by lines × 15 points; for example, advanceLine(5) from 0 gives 75.
     */
    public final void advanceLine(int lines) {
        yPosition = yPosition + (lines * lineSpacing);
    }

    /**
     * Read version of operating system
     *
     * @param versionNumber Android OS Version Number
     * @param item          Settings' item containing Android OS Info
     */
    public void setAndroidVersion(int versionNumber, ConnectionSettings item) {

        // Maps the API level to a release name and version. Any level not listed, such as 30,
        // leaves both strings "".
        switch (versionNumber) {
            case 1:
                androidVersionName = "";
                osVersion = "(Android 1.0)";
                break;
            case 2:
                androidVersionName = "Petit Four";
                osVersion = "Android 1.1";
                break;
            case 3:
                androidVersionName = "Cupcake";
                osVersion = "Android 1.5";
                break;
            case 4:
                androidVersionName = "Donut";
                osVersion = "Android 1.6";
                break;
            case 5:
                androidVersionName = "Eclair";
                osVersion = "Android 2.0";
                break;
            case 6:
                androidVersionName = "Eclair";
                osVersion = "Android 2.0.1";
                break;
            case 7:
                androidVersionName = "Eclair";
                osVersion = "Android 2.1";
                break;
            case 8:
                androidVersionName = "Froyo";
                osVersion = "Android 2.2";
                break;
            case 9:
                androidVersionName = "Gingerbread";
                osVersion = "Android 2.3";
                break;
            case 10:
                androidVersionName = "Gingerbread";
                osVersion = "Android 2.3.3";
                break;
            case 11:
                androidVersionName = "Honeycomb";
                osVersion = "Android 3.0";
                break;
            case 12:
                androidVersionName = "Honeycomb";
                osVersion = "Android 3.1";
                break;
            case 13:
                androidVersionName = "Honeycomb";
                osVersion = "Android 3.2";
                break;
            case 14:
                androidVersionName = "Ice Cream Sandwich";
                osVersion = "Android 4.0";
                break;
            case 15:
                androidVersionName = "Ice Cream Sandwich";
                osVersion = "Android 4.0.3";
                break;
            case 16:
                androidVersionName = "Jelly Bean";
                osVersion = "Android 4.1";
                break;
            case 17:
                androidVersionName = "Jelly Bean";
                osVersion = "Android 4.2";
                break;
            case 18:
                androidVersionName = "Jelly Bean";
                osVersion = "Android 4.3";
                break;
            case 19:
                androidVersionName = "KitKat";
                osVersion = "Android 4.4";
                break;
            case 20:
                androidVersionName = "KitKat Watch";
                osVersion = "Android 4.4";
                break;
            case 21:
                androidVersionName = "Lollipop";
                osVersion = "Android 5";
                break;
            case 22:
                androidVersionName = "Lollipop";
                osVersion = "Android 5.1";
                break;
            case 23:
                androidVersionName = "Marshmallow";
                osVersion = "Android 6.0";
                break;
            case 24:
                androidVersionName = "Nougat";
                osVersion = "Android 7.0";
                break;
            case 25:
                androidVersionName = "Nougat";
                osVersion = "Android 7.1.1";
                break;
            case 26:
                androidVersionName = "Oreo";
                osVersion = "Android 8.0";
                break;
            case 27:
                androidVersionName = "Oreo";
                osVersion = "Android 8.1";
                break;
            case 28:
                androidVersionName = "Pie";
                osVersion = "Android 9.0";
                break;
            case 29:
                androidVersionName = "Android 10";
                osVersion = "Android 10.0";
                break;
            default:
                androidVersionName = "";
                osVersion = "";
                break;
        }
        // Levels 16 and up count as supported, with retries 1, which DeviceListAdapter shows as
        // lv_circle_1. Level 23 gives the detail "Android 6.0 : Marshmallow", and a level above 29
        // is also supported but its detail is " : ". Level 15 or below sets retries 0, which shows
        // as failure, and leaves the detail unchanged.
        if (versionNumber > 15) {
            item.setRetries(1);
            item.setEnabled(true);
            item.setAddress(activity.getResources().getString(R.string.Msg_AndroidOsSupport));
            item.setDetail(osVersion + " : " + androidVersionName);
        } else {
            item.setRetries(0);
            item.setEnabled(false);
            item.setAddress(activity.getResources().getString(R.string.Msg_AndroidOsNotSupport));
        }
        return;
    }

    /**
     * Acquire (and set in Fields) Camera back/front MegaPixel Information
     */
    public final void readCameraSpec() {
        try {
            // Opens camera 0, then camera 1. Each picture size's pixel count is divided by one
            // million, so 4000×3000 gives 12.0; swapping the width and height names does not
            // change the product. If camera 1 throws, the back value stays and the front stays
            // 0.0. If camera 0 throws, both stay 0.0.
            android.hardware.Camera cam = android.hardware.Camera.open(0);
            android.hardware.Camera.Parameters campas = cam.getParameters();
            android.hardware.Camera.Size picsize = campas.getPictureSize();
            double width = picsize.height;
            double heigth = picsize.width;
            backCameraMp = (Math.round(width * heigth)) / 1000000.0;
            cam.release();

            android.hardware.Camera camera = android.hardware.Camera.open(1);
            android.hardware.Camera.Parameters camParas = camera.getParameters();
            android.hardware.Camera.Size mpics = camParas.getPictureSize();
            width = mpics.height;
            heigth = mpics.width;
            frontCameraMp = (Math.round(width * heigth)) / 1000000.0;
            camera.release();
        } catch (Exception e) {
            FileLogger.logException("getCameraSpec", e, "Device Check PDF");
        }
    }

    /**
     * Write Given Text (as Header) to PDF Object
     *
     * @param headerMessage Text to be written in PDF as Header
     */
    public final void printHeader(String headerMessage) {
        try {
            // A separate Paint, so headers do not inherit labelPaint's size or colour; only bold
            // and centre alignment are set.
            Paint headerPaint = new Paint();
            headerPaint.setTypeface(boldTypeface);
            headerPaint.setTextAlign(Paint.Align.CENTER);
            // With centre alignment, x = 297 is about half the 595-point width, so the header is
            // centred on the page.
            canvas.drawText(headerMessage, 297, yPosition, headerPaint);
            // Leaves two lines (30 points) between the header and the rows under it.
            advanceLine(1);
            advanceLine(1);
        } catch (Exception e) {
            FileLogger.logException("printHeader", e, "Device Check PDF");
        }
    }

    public final String getDeviceModel() {

        return capitalizeWords(Build.MODEL);
    }

    /**
     * Returns the device manufacturer with every word capitalized
     */
    public String getManufacturer() {
        return capitalizeWords(Build.MANUFACTURER);
    }

    /**
     * Acquire (and set in RAM Fields) available and total RAM information
     */
    public final void readRamDetails() {
        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // availMem and totalMem are longs, so /1024 truncates to whole kilobytes before the
            // value becomes a double; formatBytes then treats the input as KB.
            double v = mi.availMem / 1024; //  in KB
            double v1 = mi.totalMem / 1024; // in KB
            availableRam = formatBytes(v);
            totalRam = formatBytes(v1);
        } catch (Exception e) {
            FileLogger.logException("getRamDetails", e, "Device Check PDF");
        }
    }

    /**
     * Read Device Screen resolution
     */
    public final void readScreenResolution() {
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            // Fills metrics from the activity's default display. On failure both sizes stay 0.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int heightPixels = metrics.heightPixels;
            int widthPixels = metrics.widthPixels;
            screenHeight = heightPixels;
            screenWidth = widthPixels;

        } catch (Exception e) {
            FileLogger.logException("getScreenResolution", e, "Device Check PDF");
        }
    }

    /**
     * Initialize Page
     */
    public final void initPage() {

        try {
            // Five lines make a 75-point top margin above the date stamp.
            advanceLine(5);
        } catch (Exception e) {
            FileLogger.logException("intiPage", e, "Device Check PDF");
        }
    }

    /**
     * Create Body of PDF Object
     */
    public final void createPdfBody() {
        try {
            // Paints must exist before any drawing, because every print method uses labelPaint.
            initPaints();
            printAllItems();
        } catch (Exception e) {
            FileLogger.logException("mCreatePdfBody", e, "Device Check PDF");
        }

    }

    /**
     * Initialize Global Paint Objects being used to draw text to PDF Object
     */
    public final void initPaints() {
        try {
            // Global variable for text to be written
            labelPaint = new Paint();
            labelPaint.setColor(Color.BLACK);
            labelPaint.setTextSize(11);
            labelPaint.setTypeface(regularTypeface);

            // Global variable for values to be written
            valuePaint = new Paint();
            valuePaint.setColor(Color.BLACK);
            valuePaint.setTextSize(11);
            // Right-aligned, but printDeviceSpec only changes its typeface and draws nothing with
            // it.
            valuePaint.setTextAlign(Paint.Align.RIGHT);
            valuePaint.setTypeface(regularTypeface);
        } catch (Exception e) {
            FileLogger.logException("mInitPaint", e, "Device Check PDF");
        }
    }

    /**
     * Draw Items (Specs and Validations) in PDF Object
     */
    public final void printAllItems() {
        try {
            //  Reset Y Position to Zero
            yPosition = 0;

            //  Start New PDF Page and Get its Canvas
            page = pdfDocument.startPage(pageInfo);
            // This canvas is shared by every print method until finishPage is called.
            canvas = page.getCanvas();
            // Margin, stamp, spec header, specs, validation header and rows each move yPosition
            // down, so the sections stack in this order.
            initPage();

            //  Write Date-Time Stamp, Device Information, and Validation Results to PDF Object
            printDateTimeStamp();
            printHeader(activity.getResources().getString(R.string.LblText_Device_Specifications));
            printDeviceSpec();
            printHeader(activity.getResources().getString(R.string.LblText_Validated_Parameters));
            printValidatedParameters();

            //  Write and Close Page
            pdfDocument.finishPage(page);
        } catch (Exception e) {
            FileLogger.logException("mPrintAllPdfItems", e, "Device Check PDF");
        }
    }

    /**
     * Write Current Date and Time to PDF Object
     */
    public final void printDateTimeStamp() {

        try {
            // One Date object feeds both lines, so the date and the time describe the same moment.
            Date date = new Date();
            canvas.drawText(activity.getResources().getString(R.string.LblText_Date) + " : \t"
                    + DateFormat.getDateInstance(DateFormat.MEDIUM).format(date), labelX, yPosition, labelPaint);
            advanceLine(1);

            // The time uses 24-hour HH:mm:ss, and the two-line gap below separates the stamp from
            // the first header.
            canvas.drawText(activity.getResources().getString(R.string.LblText_TimeStamp) + " : \t"
                    + new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(date), labelX, yPosition, labelPaint);
            advanceLine(2);
        } catch (Exception e) {
            FileLogger.logException("printDateAndTimeStamp", e, "Device Check PDF");
        }
    }

    /**
     * Write Validated Items to PDF Object with Result
     */
    public final void printValidatedParameters() {

        try {
            // Draws one line per item in list order.
            for (int i = 0; i < items.size(); i++) {
                canvas.drawText(items.get(i).getLabel(), labelX, yPosition, labelPaint);

                // The timeout value selects the row format. Timeout 7 appends total RAM against
                // 1.5 GB, and timeout 8 appends free storage against 500 MB, with isEnabled
                // choosing ">" or "<". Example: address "OK", totalRam "3 GB" and enabled gives
                // "OK[3 GB > 1.5 GB]", with tabs around the sign.
                if (items.get(i).getTimeout() == 7) {
                    canvas.drawText(":\t" + items.get(i).getAddress() + "[" + totalRam + "\t" + (items.get(i).isEnabled() ? ">" : "<") + "\t1.5 GB]", valueX, yPosition, labelPaint);

                } else if (items.get(i).getTimeout() == 8) {
                    // freeStorageMb prints as a plain double, for example "2048.0 MB".
                    canvas.drawText(":\t" + items.get(i).getAddress() + "[" + freeStorageMb + " MB\t" + (items.get(i).isEnabled() ? ">" : "<") + "\t500 MB]", valueX, yPosition, labelPaint);

                } else {
                    canvas.drawText(":\t" + items.get(i).getAddress(), valueX, yPosition, labelPaint);
                }
                advanceLine(1);
            }
        } catch (Exception e) {
            FileLogger.logException("printValidateParameters", e, "Device Check PDF");
        }
    }
}
