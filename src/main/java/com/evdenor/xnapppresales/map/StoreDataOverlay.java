/*
 * Builds Google Map markers for customers or prospects and opens a detail dialog when one is
 * tapped. One constructor fills parallel lists from one of three static customer or prospect
 * sources, chosen by mode. The other fills them with the single customer held in CustomerSession.
 * Entry i of the latitude, longitude, title, snippet and type lists always describes the same
 * point. addAllMarkers draws every entry and tags each Marker with its index. onMarkerClick uses
 * that index to read the same lists back, so the lists must not be reloaded between drawing and
 * clicking.
 */
package com.evdenor.xnapppresales.map;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import app.util.AppLogger;
import app.data.LocationConfig;
import app.data.DbCommon;
import app.data.DbCstOpControl;
import app.data.CustomerSession;
import app.model.CustomerDetails;
import app.mapdialog.MapDialogBox;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evdenor.xnapppresales.ProspectScreen;
import com.evdenor.xnapppresales.ProspectScreen.Prospect;
import com.evdenor.xnapppresales.forms.CustomerProfileMapActivity;
import com.evdenor.xnapppresales.forms.CustomerSelectionBase;
import com.evdenor.xnapppresales.forms.XnappBaseActivity;

import java.util.ArrayList;

public class StoreDataOverlay extends XnappBaseActivity {
	/**
	 * Source selector: 1 reads XnappMapActivity.customers, 2 reads
	 * CustomerSelectionBase.customerCache and 3 reads ProspectScreen.displayedProspects; it stays
	 * 0 in GPS mode.
	 */
	public int mode=0;
	/**
	 * Drawable resource ids, one for each supported marker type; getMarkerDrawable picks among
	 * them.
	 */
	public int defaultIconRes,type0IconRes,type4IconRes,type5IconRes,type2IconRes;
	/**
	 * Parallel lists indexed by marker position; outletCodes is filled only in mode 3.
	 */
	public ArrayList<String> latitudes = new ArrayList<String>(),
			longitudes = new ArrayList<String>(),
			titles = new ArrayList<String>(),
			snippets = new ArrayList<String>(),
			outletCodes = new ArrayList<String>();
	/**
	 * Marker type for each entry: 6 for prospects, otherwise the customer's own type or
	 * gpsMarkerType.
	 */
	public ArrayList<Integer> markerTypes =new ArrayList<Integer>();
	/**
	 * Filled in modes 1 and 2 and in GPS mode; mode 2 click handling reads it by marker index.
	 */
	public ArrayList<String> customerKeys = new ArrayList<String>();


	/**
	 * When true, lifting a finger in onTouchEvent opens CustomerProfileMapActivity.
	 */
	public boolean navEnabled=false;
	/**
	 * Set only by the GPS constructor; while true, onMarkerClick does nothing.
	 */
	public boolean gpsMode=false;
	/**
	 * Filled only in mode 2, at the same index as customerKeys.
	 */
	public ArrayList<Integer>customerIds=new ArrayList<Integer>();
	/**
	 * In GPS mode this holds the markerMode argument and is both the single marker's type and the
	 * type passed on for navigation.
	 */
	public int gpsMarkerType=0;
	public Context context;

	
	/**
	 * List mode: loadMarkers fills the lists from the source chosen by markerMode, and navigation
	 * stays off.
	 */
	public StoreDataOverlay(Drawable defaultMarker, int iconRes,
			int type0IconRes, int type4IconRes, int markerMode,
			Context context, int type5IconRes, int type2IconRes) {
		this.context=context;
		mode = markerMode;
		gpsMarkerType = 0;
		this.defaultIconRes=iconRes;
		this.type0IconRes=type0IconRes;
		this.type4IconRes=type4IconRes;
		this.type5IconRes=type5IconRes;
		this.type2IconRes=type2IconRes;
		loadMarkers(markerMode);
		navEnabled=false;
		gpsMode=false;
	}
	
	/**
	 * GPS mode: markerMode becomes the single point's marker type rather than a source selector,
	 * so mode stays 0.
	 */
	public StoreDataOverlay(Drawable defaultMarker, int iconRes,
			int type0IconRes, int type4IconRes, int markerMode,
			Boolean enableNav, Context context, int type5IconRes, int type2IconRes) {
		this.context=context;
		this.defaultIconRes=iconRes;
		this.type4IconRes=type4IconRes;
		this.type5IconRes=type5IconRes;
		this.type2IconRes=type2IconRes;
		this.type0IconRes=type0IconRes;
		gpsMarkerType=0;
		navEnabled=enableNav;
		gpsMarkerType=markerMode;
		gpsMode=true;
		setGpsValues();
	}

	/**
	 * Places the drawable's bottom-centre at the origin so the pin tip marks the point; a 40x60
	 * icon gets bounds (-20,-60,20,0).
	 */
	public final Drawable centerBottomBounds(Drawable marker) {
		marker.setBounds(-marker.getIntrinsicWidth() / 2,
				-marker.getIntrinsicHeight(), marker.getIntrinsicWidth() / 2,
				0);
		return marker;
	}


	/**
	 * Clears every list before refilling so that indexes stay aligned; an unknown mode leaves all
	 * lists empty.
	 */
	public final void loadMarkers(int mode) {

		try {

			latitudes.clear();
			longitudes.clear();
			titles.clear();
			snippets.clear();
			markerTypes.clear();
			customerIds.clear();
			customerKeys.clear();
			outletCodes.clear();

			// Prospects whose latitude string is exactly "0.0" are skipped; any other value, even
			// "0", is kept.
			if (mode == 3) {

				for (Prospect customer : ProspectScreen.displayedProspects) {
					if (customer.getGeoCodeY().compareTo("0.0") == 0)
						continue;

					titles.add(customer.getCustomerName());
					latitudes.add(customer.getGeoCodeY());
					longitudes.add(customer.getGeoCodeX());
					outletCodes.add(customer.getProspectId());
					snippets.add(" " + customer.getCustomerName() + " " + customer.getAddress1() + " " + customer.getAddressLine3Alt() + " "
							+ customer.getProspectId());

					// 6 marks a prospect; in mode 3 getMarkerDrawable gives it the default icon.
					markerTypes.add(6);

				}
			} else if (mode == 2) {
				String visitLabel="";
				long visitTime=0;

				for (CustomerDetails customer : CustomerSelectionBase.customerCache) {

					// Mode 1 and mode 2 customers are skipped when their latitude string is
					// exactly "0.0".
					if (customer.getLatitude().compareTo("0.0") == 0)
						continue;

					titles.add(customer.getCustomerName());

					customerIds.add(customer.getCustomerId());
					customerKeys.add(customer.getCustomerKey());

					latitudes.add(customer.getLatitude());
					longitudes.add(customer.getLongitude());


                    // The visit total is looked up for each customer, so loading costs one
                    // database query per plotted customer.
                    visitTime=DbCstOpControl.getTotalVisitTime(context, customer.getCustomerId());

                    visitLabel="Min";

                    // Plural only above one: 1 gives "1 Min", 3 gives "3 Mins", 0 gives "0 Min".
                    if(visitTime>1)
                        visitLabel=visitLabel+"s";

					snippets.add("Time Taken :" + visitTime + " "+visitLabel+"\n" + customer.getAddress1() + " " +
							customer.getAddress2() + " " + customer.getAddress3() + " "
								+ customer.getCity() + " " + customer.getState() + " " +
								customer.getZip());

					markerTypes.add(customer.getMarkerType());
				}
			} else
				if(mode==1)
			{
				for (CustomerDetails customer : XnappMapActivity.customers) {

					if (customer.getLatitude().compareTo("0.0") == 0)
						continue;
					titles.add(customer.getCustomerName());
					latitudes.add(customer.getLatitude());
					longitudes.add(customer.getLongitude());
					customerKeys.add(customer.getCustomerKey());

					String address1 = customer.getAddress1();
					String address2 = customer.getAddress2();
					String address3 = customer.getAddress3();
					String city = customer.getCity();
					String state = customer.getState();
					String zip = customer.getZip();
					// Null address parts become empty strings so the snippet never contains the
					// text "null".
					if (address1 == null)
						address1 = "";
					if (address2 == null)
						address2 = "";
					if (address3 == null)
						address3 = "";
					if (city == null)
						city = "";
					if (state == null)
						state = "";
					if (zip == null)
						zip = "";

					snippets.add(address1 + " "
							+address2 + " "
							+address3 + " "
							+city + " "
							+state + " "
							+zip);

					markerTypes.add(customer.getMarkerType());
				}

			}


		} catch (Exception Ex) {
			// Any failure is logged and the load stops, so the lists may hold only part of the
			// source.
			AppLogger.logException("getGpsValues", Ex, StoreDataOverlay.class
					.getSimpleName());
		}
	}

	public void addAllMarkers(GoogleMap map)
	{
		try
		{
			// Draws each entry, then moves the camera to the last one at zoom 12; with no entries
			// the camera does not move.
			for (int i = 0; i < longitudes.size(); i++)
			{
				addMarkerAt(map, i);
				if (i == longitudes.size() - 1)
				{
							map.animateCamera(CameraUpdateFactory
									.newLatLngZoom(new LatLng(Double
											.valueOf(latitudes.get(i)), Double
											.valueOf(longitudes.get(i))),12.0f));
				}
			}
		}
		catch (Exception exp)
		{
			AppLogger.logException("addAllMarkers", exp, StoreDataOverlay.class
					.getSimpleName());
		}

	}



    public void addMarkerAt(GoogleMap map, int markerIndex)
	{
		try
		{
			// The cast needs a BitmapDrawable; any other drawable throws, and the exception is
			// logged and this marker is left out.
			Drawable drawn_icon = getMarkerDrawable(markerIndex);
			Bitmap iconBmp = ((BitmapDrawable) drawn_icon).getBitmap();

			Marker marker=map.addMarker(new MarkerOptions()
												.position(
														new LatLng(
																Double.valueOf(latitudes
																		.get(markerIndex)), Double
																		.valueOf(longitudes
																				.get(markerIndex))))
														.icon(BitmapDescriptorFactory
																.fromBitmap(iconBmp))
																.title(titles.get(markerIndex))
																.snippet(snippets.get(markerIndex)));
			// Tagging the marker with its index lets a click be mapped back to the parallel lists.
			marker.setTag(markerIndex);

		}
		catch (Exception exp)
		{
			AppLogger.logException("addMarkerAtIndex", exp,
					StoreDataOverlay.class.getSimpleName());
		}

	}
	
	// Picks the marker icon by marker type; unknown types keep the default icon
	public final Drawable getMarkerDrawable(int index) {
		
		// The default icon is loaded first, so types other than 0, 1, 2, 4 and 5, and any failure,
		// fall back to it.
		Drawable marker = context.getResources().getDrawable(defaultIconRes);
		marker = centerBottomBounds(marker);
		try {
			// In mode 3 both branches end with the default icon.
			if (mode == 3) {
				
				if (markerTypes.get(index) != 6)
					return marker;
				marker = context.getResources().getDrawable(defaultIconRes);
				marker = centerBottomBounds(marker);
				
			} else {
				if (markerTypes.get(index) == 1) {
					marker = context.getResources().getDrawable(defaultIconRes);
				} else if (markerTypes.get(index) == 0) {
					marker = context.getResources().getDrawable(type0IconRes);
				} else if (markerTypes.get(index) == 4) {
					marker = context.getResources().getDrawable(type4IconRes);
				} else if (markerTypes.get(index) == 5) {
					marker = context.getResources().getDrawable(type5IconRes);
				} else if (markerTypes.get(index) == 2) {
					marker = context.getResources().getDrawable(type2IconRes);
				} else {
					return marker;
				}
				marker = centerBottomBounds(marker);
			}
		}
		catch (Exception exp)
		{
			AppLogger.logException("getMarkerDrawable", exp,
					StoreDataOverlay.class.getSimpleName());
		}
		return marker;
	}



  /**
   * Holder for the two description strings passed to MapDialogBox; both default to empty.
   */
  public class OutletType {
    public String type = "";
    public String label = "";
  }

  /**
   * Takes the first prospect whose id matches case-insensitively and sets only the label, from its
   * hierarchy code; with no match both fields stay empty.
   */
  public final OutletType getOutletType(String id) {
    OutletType oType = new OutletType();

    try {
      for (Prospect customer : ProspectScreen.displayedProspects) {
        if (customer.getProspectId().equalsIgnoreCase(
            id) == true) {
          oType.label = DbCommon.getSubTypeDescription(
              context, customer.getHierarchyCode());
          break;
        }
      }
    } catch (Exception e) {
      AppLogger
          .logException(
              "getOutletType",
              e,
              StoreDataOverlay.class
                  .getSimpleName());
    }

    return oType;
  }

  /**
   * Index is the marker tag from addMarkerAt; an index past the list end throws, and the exception
   * is caught and logged.
   */
  public void onMarkerClick(int indexSelected) {

    try {

      if (gpsMode != true) {
        OutletType oType = new OutletType();

        if (mode == 2) {
          // The type lookup is skipped when no keys were loaded, and the dialog then gets empty
          // descriptions.
          if (customerKeys != null && customerKeys.size() > 0) {
            oType = getOutletTypeByName(customerKeys
                .get(indexSelected));
          }
          if (customerIds != null && customerIds.size() > 0) {

            new MapDialogBox(context, titles
                .get(indexSelected), snippets
                .get(indexSelected),
                customerKeys.get(indexSelected),
                customerIds.get(indexSelected), oType)
                .show();
          }
        } else if (mode == 3) {
          if (snippets != null && snippets.size() > 0) {
            oType = getOutletType(outletCodes
                .get(indexSelected));
            new MapDialogBox(context, snippets
                .get(indexSelected), mode, oType,
                indexSelected).show();
          }
        }
        else if(mode==1)
        {
          // Mode 1 uses a plain alert with the title and snippet and no type lookup.
          AlertDialog.Builder msgBox = new
              AlertDialog.Builder(context);
          msgBox.setTitle(titles.get(indexSelected));
          msgBox.setMessage(snippets.get(indexSelected));
          msgBox.show();
        }
      }
    } catch (Exception e) {
      AppLogger
          .logException(
              "onMarkerClick",
              e,
              StoreDataOverlay.class
                  .getSimpleName());
    }
  }

	
	/**
	 * Searches CustomerSelectionBase.customerList, not the customerCache that mode 2 plotted,
	 * matching the key case-insensitively.
	 */
	public final OutletType getOutletTypeByName(String id) {
		OutletType oType = new OutletType();
		
		String label2="";
		
		try {
			for (CustomerDetails customer : CustomerSelectionBase.customerList) {
				if (customer.getCustomerKey().equalsIgnoreCase(id) == true) {
					// Receipt mode 0 describes the customer from its two category codes; any other
					// mode uses its single hierarchy code at two levels.
					if (LocationConfig.getReceiptMode() == 0) {
						oType.type = DbCommon.getCategoryDescription(context,
								customer.getCategoryCode1(),
								LocationConfig.getIndentLevel());
						label2 = DbCommon.getCategoryDescription(context,
								customer.getCategoryCode2(),
								LocationConfig.getAlignMode());
					} else {
						oType.type = DbCommon
								.getHierarchyDescription(
										context,
										customer.getHierarchyCode(),
										String.valueOf(LocationConfig
												.getIndentLevel()));
						label2 = DbCommon
								.getHierarchyDescription(
										context,
										customer.getHierarchyCode(),
										String.valueOf(LocationConfig
												.getAlignMode()));
					}
					oType.label = label2;
					
					break;
				}
			}
		} catch (Exception e) {
			AppLogger
					.logException(
							"getOutletType",
							e,
							StoreDataOverlay.class
									.getSimpleName());
		}
		
		return oType;
	}

	/**
	 * Holds only the session customer, so the list index is always 0; customerIds is not cleared
	 * here.
	 */
	public final void setGpsValues()
	{
		try
		{
			
			latitudes.clear();
			longitudes.clear();
			titles.clear();
			snippets.clear();
			markerTypes.clear();
			customerKeys.clear();
			outletCodes.clear();
            titles.add(CustomerSession.getCustomerName());
            customerKeys.add(CustomerSession.getCustomerCode());
            latitudes.add(String.valueOf(CustomerSession.getGeoCodeY()));
            longitudes.add(String.valueOf(CustomerSession.getGeoCodeX()));
            snippets.add(CustomerSession.getAddress1() + " " + CustomerSession.getAddress2() + " " + CustomerSession.getAddress3() + " "
							+ CustomerSession.getCity() + " " + CustomerSession.getState() + " " + CustomerSession.getZip());
					markerTypes.add(gpsMarkerType);

		}
		catch(Exception exp)
		{
			AppLogger.logException("setGpsValues", exp, StoreDataOverlay.class
					.getSimpleName());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		try
		{
			// Acts only on finger lift, so a drag or press alone never starts navigation.
			if (e.getAction() == MotionEvent.ACTION_UP)
			{
				if (navEnabled)
				{
					AppLogger
							.writeTaggedLog("onTouchEvent -calling CustomerProfileMapActivity",
									this.getClass().getSimpleName(),
									2,
									"NAV");
					// Sends the session customer's coordinates and marker type to the profile map
					// screen.
					Intent intent = new Intent(context, CustomerProfileMapActivity.class);
					intent.putExtra(CustomerProfileMapActivity.EXTRA_LATITUDE,CustomerSession.getGeoCodeY());
					intent.putExtra(CustomerProfileMapActivity.EXTRA_LONGITUDE,CustomerSession.getGeoCodeX());
					intent.putExtra(CustomerProfileMapActivity.EXTRA_MARKER_TYPE,gpsMarkerType);
					AppLogger.writeTaggedLog(
							"onTouchEvent - intent extra set", this.getClass()
									.getSimpleName(), 2,
							"NAV");
					context.startActivity(intent);
				}
			}
		}
		catch (Exception exp)
		{
			AppLogger.logException("onTouchEvent", exp, StoreDataOverlay.class
					.getSimpleName());
		}

		// The base handler always runs as well, whether navigation was started or not.
		return super.onTouchEvent(e);
	}

}
