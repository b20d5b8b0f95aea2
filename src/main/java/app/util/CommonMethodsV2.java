/*
 * Static helpers shared by the screens: bitmap rotation, a FileProvider URI for captured images,
 * rounding to 5 cents with formatting, filter chips laid out in rows, swipe handling for a
 * top/bottom layer pair, runtime permission requests and email checks. Each helper catches its own
 * exceptions and logs them through AppLogger. On failure it returns null or false, or the swipe
 * state as it stood when the exception occurred. Filter chips are rebuilt from scratch on every
 * call, and a tapped chip does not remove itself. Instead it broadcasts the filter to remove, and
 * whichever component handles that broadcast decides what changes. handleSwipe, showFilterChips
 * and updateFilterLayout only forward to verticalSwipe and buildFilterButtons.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.data.LocationConfig;

import com.evdenor.xnapppresales.common.MultiFilter;
import com.evdenor.xnapppresales.structures.FilterResponse;
import com.evdenor.xnappsales.ulca.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//Common helper methods
public class CommonMethodsV2 {
    //Rotates the bitmap image.
    public static Bitmap rotateBitmap(Bitmap bitmapImage, float rotate){
        // The angle is in degrees. createBitmap returns a new bitmap sized to the rotated bounds
        // with filtering on, so rotating a 400x300 image by 90 gives 300x400.
        Matrix matrix=new Matrix();
        matrix.postRotate(rotate);
        return Bitmap.createBitmap(bitmapImage, 0, 0,bitmapImage.getWidth(),bitmapImage.getHeight(),matrix,true);
    }

    /**
     * Builds a content URI for fileName in the app's external "ASSET" folder, creating the folder
     * if needed. Only the URI is produced, not the file. Any failure is logged and null is
     * returned.
     */
    public static Uri getCaptureImageOutputUri(Context context, String extension, String fileName) {
        Uri outputFileUri = null;
        try {
            AppLogger.writeLog("captureImage filename" + fileName, context.getClass().getSimpleName(), 3, "TRACE");
            File getImage = context.getExternalFilesDir("/ASSET/");
            if (!getImage.exists())
                getImage.mkdirs();
            if (getImage != null) {
                // The authority string has to match a FileProvider the app declares. Otherwise
                // getUriForFile throws, and the method returns null.
                outputFileUri = FileProvider.getUriForFile(context, "com.evdenor.xnappsales.ulca.provider", new File(getImage.getPath(), fileName));
                AppLogger.writeLog("captureImage File Uri" + outputFileUri, context.getClass().getSimpleName(), 3, "TRACE");
            }
        } catch (Exception ex) {
            AppLogger.logException("getCaptureImageOutputUri",ex,context.getClass().getSimpleName());
        }
        return outputFileUri;
    }

    /*
    Rounds the value to the nearest 5 cents and formats it
     */

    public static String formatCentsValue(double double_value)
    {
        // The value is multiplied by 20, then 0.5 is added, the result is truncated to a long and
        // divided by 20. For example, 12.37 gives 247.4 + 0.5 = 247.9, then 247, then 12.35. And
        // 12.38 gives 248.1, then 248, then 12.40.
        double nearest5Cent = ((double)(long)(((double_value*20)+0.5)))/20;
        String roundedText = null;
        try
        {
            // The locale is built from the string that LocationConfig.getMapDataUrl returns. If
            // formatting throws, null is returned.
            roundedText = AppUtils.formatNumber(nearest5Cent, new Locale(LocationConfig.getMapDataUrl()));

        }
        catch (Exception ex)
        {
            AppLogger.logException("getCentsRoundValue",ex,"CommonMethodsV2");
        }
        return roundedText;
    }
    //Builds the selected filter response objects into buttons
    public static void buildFilterButtons(final Context context, LinearLayout layoutGroup, ArrayList<FilterResponse> selectedFilters){
        // An empty list hides layoutGroup. Otherwise every existing chip is removed and the chips
        // are rebuilt. Each chip adds its measured width plus 8 to a running total, and a total
        // above the screen width starts a new row. For example, on a 1080 px screen, chips of 500,
        // 400 and 300 give totals of 508 and 908, and then 1216, so the third chip starts a second
        // row at 308.
        try {
            if (selectedFilters.size() > 0) {
                Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                int width = size.x;
                int currentWidth = 0;
                layoutGroup.setVisibility(View.VISIBLE);
                layoutGroup.removeAllViews();
                LinearLayout row = null;
                // Sorts the caller's list in place, so the caller sees the new order after the
                // call.
                Collections.sort(selectedFilters);
                // strFilter collects the values of single-value filters already shown. A later
                // multi-filter entry with the same name is removed from its filter and not shown.
                // This check catches only duplicates that come after the matching single filter in
                // sorted order.
                ArrayList<String> strFilter= new ArrayList<>();
                for (final FilterResponse filter : selectedFilters) {
                    if(filter.getMultiFilters() != null && filter.getMultiFilters().size() > 0){
                        ArrayList<MultiFilter> multiFilters = filter.getMultiFilters();
                        for(final MultiFilter multiFilter: new ArrayList<>(multiFilters)){
                            String filterValue= "";
                            switch (multiFilter.getKey()){
                                // Stock-take, pre-order and order keys always produce a chip, with
                                // a selected or a not-selected label. The unfulfilled keys always
                                // show their name. Promo and other keys show a chip only when
                                // selected, because continue skips to the next entry.
                                case "StkTakeOrder": //handle short names
                                case "StkTake":
                                    if(multiFilter.isSelected())
                                        filterValue = context.getResources().getString(R.string.LblText_StockTakenShort);
                                    else{
                                        filterValue = context.getResources().getString(R.string.LblText_StockNotTakenShort);
                                    }
                                    break;
                                case "PreOrderTaken":
                                    if(multiFilter.isSelected())
                                        filterValue = context.getResources().getString(R.string.LblText_PreOrderTaken);
                                    else{
                                        filterValue = context.getResources().getString(R.string.LblText_PreOrderNotTaken);
                                    }
                                    break;
                                case "OrderTaken":
                                    if(multiFilter.isSelected())
                                        filterValue = context.getResources().getString(R.string.LblText_OrderTaken);
                                    else{
                                        filterValue = context.getResources().getString(R.string.LblText_OrderNotTaken);
                                    }
                                    break;
                                case "Unfulfilled_SKU":
                                case "Unfulfilled_QTY":
                                    filterValue = multiFilter.getName();
                                    break;
                                case "PromoProducts":
                                    if(multiFilter.isSelected())
                                        filterValue = multiFilter.getName();
                                    else
                                        continue;
                                    break;
                                default:
                                    if(multiFilter.isSelected())
                                        filterValue = multiFilter.getName();
                                    else
                                        continue;
                                    break;
                            }
                            if(strFilter.contains(multiFilter.getName()))
                            {
                                // Removing the entry changes the FilterResponse itself, so the
                                // duplicate is gone for later callers as well.
                                filter.getMultiFilters().remove(multiFilter);
                                continue;
                            }
                            // The first chip shown creates the first row. Filters that produce no
                            // chip never create one.
                            if (row == null) {
                                row = (LinearLayout) LinearLayout.inflate(context, R.layout.filter_row_layout_v2, null);
                                layoutGroup.addView(row);
                                currentWidth = 0;
                            }
                            final LinearLayout filterLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.filter_grid_main_v2, null);
                            Button lblFilter = (Button) filterLayout.findViewById(R.id.tvSelectedFilter);
                            lblFilter.setText(filterValue);
                            lblFilter.setTag(filter);
                            // Limiting each chip to half the screen means one chip can use at most
                            // half a row. measure(0, 0) then yields its natural width within that
                            // limit, and the row wrapping below relies on that width.
                            lblFilter.setMaxWidth(width / 2);
                            lblFilter.measure(0, 0);
                            lblFilter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    FilterResponse filter = (FilterResponse) v.getTag();
                                    // The chip carries both the filter and the entry that was
                                    // tapped, so a receiver can remove just that one value. The
                                    // broadcast reaches only receivers that hold the named
                                    // permission.
                                    Intent actIntent = new Intent("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED");
                                    actIntent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_REMOVE_FILTER",filter);
                                    actIntent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_REMOVE_MULTI_FILTER",multiFilter);
                                    context.sendBroadcast(actIntent, "com.evdenor.xnappsales.BROADCAST_PERMISSION");
                                }
                            });
                            int layoutWidth = lblFilter.getMeasuredWidth() + 8;
                            currentWidth += layoutWidth;
                            // The chip that overflows the row opens a new one, and the running
                            // width restarts at that chip's own width.
                            if (currentWidth > width) {
                                row = (LinearLayout) LinearLayout.inflate(context, R.layout.filter_row_layout_v2, null);
                                layoutGroup.addView(row);
                                row.addView(filterLayout);
                                currentWidth = layoutWidth;
                            } else {
                                row.addView(filterLayout);
                            }
                        }
                    }
                    else{
                        // Filters with empty values, or with the "all" or "multiple selected"
                        // labels, produce no chip.
                        if(TextUtils.isEmpty(filter.getValue()) || filter.getValue().equals(context.getString(R.string.Msg_All)) || filter.getValue().equals(context.getString(R.string.Msg_IQAll)) || filter.getValue().equals(context.getString(R.string.Msg_MultiSelected)))
                            continue;
                        else{
                            if (row == null) {
                                row = (LinearLayout) LinearLayout.inflate(context, R.layout.filter_row_layout_v2, null);
                                layoutGroup.addView(row);
                                currentWidth = 0;
                            }
                            final LinearLayout filterLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.filter_grid_main_v2, null);
                            Button lblFilter = (Button) filterLayout.findViewById(R.id.tvSelectedFilter);
                            lblFilter.setText(filter.getValue());
                            lblFilter.setTag(filter);
                            lblFilter.setMaxWidth(width / 2);
                            lblFilter.measure(0, 0);
                            // Records the shown value so that later multi-filter entries with the
                            // same name can be detected as duplicates.
                            strFilter.add(filter.getValue());
                            lblFilter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // This extra holds only the filter, since a single-value
                                    // filter has no entry to name.
                                    FilterResponse filter = (FilterResponse) v.getTag();
                                    Intent actIntent = new Intent("com.evdenor.xnapppresales.INTENT_ACTION_ORDER_FILTER_CHANGED");
                                    actIntent.putExtra("com.evdenor.xnapppresales.INTENT_DATA_REMOVE_FILTER",filter);
                                    context.sendBroadcast(actIntent, "com.evdenor.xnappsales.BROADCAST_PERMISSION");
                                }
                            });
                            int layoutWidth = lblFilter.getMeasuredWidth() + 8;
                            currentWidth += layoutWidth;
                            if (currentWidth > width) {
                                row = (LinearLayout) LinearLayout.inflate(context, R.layout.filter_row_layout_v2, null);
                                layoutGroup.addView(row);
                                row.addView(filterLayout);
                                currentWidth = layoutWidth;
                            } else {
                                row.addView(filterLayout);
                            }
                        }
                    }
                }
            } else {
                // Hides the chip area when no filters are selected, which also leaves any old
                // chips out of view.
                layoutGroup.setVisibility(View.GONE);
            }
        }
        catch (Exception ex){
            AppLogger.logException("buildFilterButtons",ex,"CommonMethodsV2");
        }
    }
    /*Resets the position of the top layer and the bottom layer.*/
    public static void resetVerticalSwipe(LinearLayout layoutTop, LinearLayout layoutBottom, boolean isTopLayoutVisible, LinearLayout layoutOverlay, boolean isOverlayVisible, LinearLayout layoutCol1, LinearLayout layoutHeader, LinearLayout layoutCol2, boolean isPinOn, boolean isHideHeaders, int loadSheetMode){
                // Clears the margins a swipe left behind. When isTopLayoutVisible is true, the
                // bottom layer and the columns are shown and the top layer and header are hidden.
                // Otherwise the top layer is shown and the bottom layer is hidden. Both layers
                // must use RelativeLayout parameters, or the cast throws and the error is only
                // logged.
                try {
                        RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) layoutTop.getLayoutParams();
                        RelativeLayout.LayoutParams botParams = (RelativeLayout.LayoutParams) layoutBottom.getLayoutParams();
                        if (isTopLayoutVisible) {
                                topParams.setMargins(0, 0, 0, 0);
                                layoutTop.setLayoutParams(topParams);
                                layoutTop.setVisibility(View.GONE);
                                layoutBottom.setVisibility(View.VISIBLE);
                                botParams.setMargins(0, 0, 0, 0);
                                layoutBottom.setLayoutParams(botParams);
                                if(layoutHeader != null)
                                        layoutHeader.setVisibility(View.GONE);
                                // Column headers are shown only when the pin is off, loadSheetMode
                                // is not 1 and headers are not hidden. In every other case both
                                // columns are hidden.
                                if(!isPinOn && loadSheetMode != 1){
                                        if(layoutCol1 != null && !isHideHeaders)
                                                layoutCol1.setVisibility(View.VISIBLE);
                                        if(layoutCol2 != null && !isHideHeaders)
                                                layoutCol2.setVisibility(View.VISIBLE);
                                }
                                else{
                                        if(layoutCol1 != null)
                                                layoutCol1.setVisibility(View.GONE);
                                        if(layoutCol2 != null)
                                                layoutCol2.setVisibility(View.GONE);
                                }
                        }
                        else{
                                topParams.setMargins(0, 0, 0, 0);
                                layoutTop.setLayoutParams(topParams);
                                layoutTop.setVisibility(View.VISIBLE);
                                botParams.setMargins(0, 0, 0, 0);
                                layoutBottom.setLayoutParams(botParams);
                                layoutBottom.setVisibility(View.GONE);
                        }
                        if (layoutOverlay != null) {
                                if(isOverlayVisible){
                                        layoutOverlay.setVisibility(View.VISIBLE);
                                        layoutOverlay.bringToFront();
                                }else{
                                        // INVISIBLE keeps the overlay's space in the layout, while
                                        // GONE would release it.
                                        layoutOverlay.setVisibility(View.INVISIBLE);
                                }
                        }
                } catch (Exception ex) {
                        AppLogger.logException("resetVerticalSwipe",ex,"CommonMethodsV2");
                }
        }
    /*Checks whether the permissions are already granted and requests the missing ones */
    public static boolean isPermissionGranted(Activity activity, String[] permissions, int permissionCode) {
        // Below API 23 the method returns true without checking anything. Otherwise it requests
        // only the missing permissions and returns false at once. The user's answer arrives later
        // in the activity's onRequestPermissionsResult with permissionCode. An empty array returns
        // true, and any exception returns false.
        try{
            if (Build.VERSION.SDK_INT >= 23) {
                List<String> listPermissionsNeeded = new ArrayList<>();
                for (int i = 0; i < permissions.length; i++) {
                    if (activity.checkCallingOrSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                        listPermissionsNeeded.add(permissions[i]);
                    }
                }
                if (listPermissionsNeeded.size() > 0) {
                    ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), permissionCode);
                    return false;
                }
            }
        }
        catch (Exception ex){
            AppLogger.logException("isPermissionGranted",ex,activity.getClass().getName());
            return false;
        }
        return true;
    }
    public static boolean verticalSwipe(Context mContext, LinearLayout layoutTop, LinearLayout layoutBottom, boolean istopLayoutVisible, float deltaX, boolean canExpand){
        // Drags within ±50 px change nothing. Past the threshold the top layer is shown over the
        // bottom one and its width is set to the screen width minus 24. The visibility flag flips
        // only past one fifth of the screen width. For example, at 1080 px wide the threshold is
        // 216 and the top layer is 1056 px wide. A deltaX of 300 with the top layer visible sets
        // the flag to false and the left margin to -(1056 - 300) = -756. A deltaX of -300 with
        // canExpand sets the flag to true and the margin to -300.
        try {
            RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) layoutTop.getLayoutParams();
            RelativeLayout.LayoutParams botParams = (RelativeLayout.LayoutParams) layoutBottom.getLayoutParams();
            /* width for physically available screen */
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int screenCriteria = displayMetrics.widthPixels / 5;
            int topLayoutMarginMax = displayMetrics.widthPixels - 24;
            if(deltaX > 50) {
                // Dragging in the positive direction only applies while the top layer is visible,
                // and dragging in the negative direction only while canExpand is true.
                if (!istopLayoutVisible)
                    return istopLayoutVisible;
                if (deltaX > screenCriteria)
                    istopLayoutVisible = false;
                layoutTop.setVisibility(View.VISIBLE);
                layoutBottom.setVisibility(View.VISIBLE);
                layoutTop.bringToFront();
                int newDelta = -(topLayoutMarginMax - (int) deltaX);
                topParams.setMargins(newDelta, 0, 0, 0);
                topParams.width = topLayoutMarginMax;
            }
            else if(deltaX < -50){
                if (!canExpand)
                    return istopLayoutVisible;
                if (deltaX < -screenCriteria)
                    istopLayoutVisible = true;
                layoutTop.setVisibility(View.VISIBLE);
                layoutBottom.setVisibility(View.VISIBLE);
                layoutTop.bringToFront();
                topParams.setMargins((int)deltaX, 0, 0, 0);
                topParams.width = topLayoutMarginMax;
            }
            else
                return istopLayoutVisible;
            // The new parameters are applied only in the two drag branches. Every early return
            // leaves the layout unchanged.
            layoutTop.setLayoutParams(topParams);
        } catch (Exception ex) {
            AppLogger.logException("verticalSwipe",ex,"CommonMethodsV2");
        }
        return  istopLayoutVisible;
    }
    public static boolean isValidEmail(String email){
        try{
            Pattern pattern;
            Matcher matcher;
            String emailPattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";
            pattern = Pattern.compile(emailPattern);
            matcher = pattern.matcher(email);
            return matcher.matches();
        }
        catch (Exception ex){
            AppLogger.logException("emailValidator",ex,"CommonMethodsV2");
            return false;
        }
    }

    // The names under which the screens reach the helpers above.
    public static boolean handleSwipe(Context mContext, LinearLayout layoutTop, LinearLayout layoutBottom, boolean istopLayoutVisible, float deltaX, boolean canExpand) {
        return verticalSwipe(mContext, layoutTop, layoutBottom, istopLayoutVisible, deltaX, canExpand);
    }

    public static void showFilterChips(Context context, LinearLayout layoutGroup, ArrayList<FilterResponse> selectedFilters) {
        // showFilterChips and updateFilterLayout both rebuild every chip, so calling either one
        // after a change gives the same layout.
        buildFilterButtons(context, layoutGroup, selectedFilters);
    }

    public static void updateFilterLayout(Context context, LinearLayout layoutGroup, ArrayList<FilterResponse> selectedFilters) {
        buildFilterButtons(context, layoutGroup, selectedFilters);
    }
}
