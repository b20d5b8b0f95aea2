/*
 * Lists the current customer's merchandise locations and opens a stock-check screen for the one
 * tapped. onCreate sets the layout and calls initViews, which finds the list view and creates the
 * static locations list. Every onResume then refills that list from LocationRepository in
 * loadStockData and binds a new LocationAdapter in setupListView, so the data is reloaded each
 * time the screen returns to the front. LocationAdapter reads the same list object and shows each
 * location's name and image. StockDetails is the Parcelable record that carries one location's
 * fields to the next screen.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.adapter.DebouncedItemClickListener;
import app.data.CustomerSession;
import app.data.LocationRepository;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class MerchandiseLocation extends XnappBaseActivity {
	/**
	 * Static, so it is shared with any code that reads MerchandiseLocation.locations and outlives
	 * a single activity instance; initViews replaces it with a new empty list, and loadStockData
	 * clears and refills it.
	 */
	public static ArrayList<StockDetails> locations;

	public ListView listView;

	@Override
	public void onSwipeRight() {
		finish();
	}

	/**
	 * Runs once from onCreate and must come before onResume, because loadStockData and
	 * setupListView use locations and listView; while these are null, each method fails with an
	 * exception that its own catch only logs.
	 */
	public final void initViews() {
		try {
			listView = (ListView) findViewById(R.id.lv_MainMenu);
			locations = new ArrayList<>();
		} catch (Exception e) {
			AppLogger.logException("initialize", e, MerchandiseLocation.class.getSimpleName());
		}
	}

	/**
	 * Rebuilds locations from the cursor for CustomerSession.getCustomerId(), adding one
	 * StockDetails per row in cursor order, so list positions follow that order. Clearing first
	 * stops repeated onResume calls from adding duplicates. A null cursor, or one with no rows,
	 * leaves the list empty.
	 */
	public final void loadStockData() {
		try {
			locations.clear();
			LocationRepository locationRepo = new LocationRepository(this);
			Cursor cur = locationRepo.getLocationsByCustID(CustomerSession.getCustomerId());

			if (cur != null) {
				if (cur.moveToFirst()) {
					do {
						StockDetails loc = new StockDetails();
						// If a named column is absent, getColumnIndex gives -1 and the read
						// throws; the catch below logs it, and rows added before that point stay
						// in the list.
						loc.setLocationId(AppUtils.parseIntSafe(cur.getString(cur.getColumnIndex("MerchLocationID"))));
						loc.setLocationName(cur.getString(cur.getColumnIndex("MerchLocationName")));
						loc.setNotes(cur.getString(cur.getColumnIndex("Notes")));
						loc.setWidth(cur.getString(cur.getColumnIndex("Width")));
						loc.setHeight(cur.getString(cur.getColumnIndex("Height")));
						loc.setDepth(cur.getString(cur.getColumnIndex("Depth")));
						loc.setTotalShelf(cur.getString(cur.getColumnIndex("TotalShelf")));
						loc.setPlanogramName(cur.getString(cur.getColumnIndex("PlanogramName")));
						loc.setLocationType(cur.getString(cur.getColumnIndex("LocationType")));
						loc.setStoreLocation(cur.getString(cur.getColumnIndex("StoreLocation")));
						locations.add(loc);
					} while (cur.moveToNext());
				}
				cur.close();
			}
		} catch (Exception e) {
			AppLogger.logException("loadStockData", e, MerchandiseLocation.class.getSimpleName());
		}
	}

	/**
	 * Called on every onResume after loadStockData. It sets a new adapter bound to the same
	 * locations object and replaces the click listener, so the view shows the rows just loaded
	 * without any data-change notice.
	 */
	public final void setupListView() {
		try {
			listView.setAdapter(new LocationAdapter(locations));

			listView.setOnItemClickListener(new DebouncedItemClickListener() {
				@Override
				public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						Bundle b = new Bundle();
						// The StockDetails goes into the bundle by way of its writeToParcel and is
						// read back through CREATOR by the receiving screen.
						Intent intent = new Intent(MerchandiseLocation.this, MerchandiseStockCheck.class);
						// position indexes locations in display order. The same index is also sent
						// separately under selectedLocationPositionKey.
						b.putParcelable(MerchandiseStockCheck.locationDetailKey, locations.get(position));
						intent.putExtras(b);
						intent.putExtra(MerchandiseStockCheck.selectedLocationPositionKey, position);
						startActivity(intent);
					} catch (Exception e) {
						AppLogger.logException("onItemClick", e, getClass().getSimpleName());
					}
				}
			});
		} catch (Exception e) {
			AppLogger.logException("setListViewData", e, MerchandiseLocation.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// When AppUtils.checkActivityLoaded reports true, the activity finishes before any
			// layout or view setup.
			if (AppUtils.checkActivityLoaded(this)) {
				finish();
				return;
			}

			setContentView(R.layout.main);
			setupToolbars(false, false, true, false, false,
					new int[]{},
					new int[]{},
					getString(R.string.LblText_MerchandiseLocation));

			ImageView image1 = (ImageView) findViewById(R.id.imageView1);
			image1.setVisibility(View.GONE);

			initViews();
		} catch (Exception e) {
			AppLogger.logException("MerchandiseLocation", e, MerchandiseLocation.class.getSimpleName());
		}
	}

	@Override
	public void onDestroy() {
		AppUtils.clearDestroyedActivity(this, "MerchandiseLocation - onDestroy");
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		AppUtils.setLanguage(this);
		loadStockData();
		setupListView();
	}

	/**
	 * Keeps the list reference it is given, so it shows whatever locations holds at draw time.
	 * getItem and getItemId return fixed values, so the click handler indexes locations by
	 * position instead.
	 */
	public class LocationAdapter extends BaseAdapter {
		public ArrayList<StockDetails> items = new ArrayList<StockDetails>();
		public LayoutInflater inflater;

		public LocationAdapter(ArrayList<StockDetails> items) {
			this.items = items;
			inflater = LayoutInflater.from(MerchandiseLocation.this);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				LocationViewHolder holder = null;
				// Inflates a row only when no recycled view is offered and stores a
				// LocationViewHolder in the view's tag; a recycled row reuses the tagged holder,
				// so findViewById runs once per row view.
				if (convertView == null) {
					holder = new LocationViewHolder();
					convertView = inflater.inflate(R.layout.menulist_full, null, true);
					holder.textView = (TextView) convertView
							.findViewById(R.id.tv_MenuText);
					holder.iconView = (ImageView) convertView
							.findViewById(R.id.iv_menuIcon);
					convertView.setTag(holder);
				} else {
					holder = (LocationViewHolder) convertView.getTag();
				}
				if (holder != null) {
					holder.textView.setText(items.get(position).getLocationName());
					holder.iconView.setImageBitmap(items.get(position).getImage());
				}
			} catch (Exception e) {
				AppLogger.logException("getView", e, LocationAdapter.class.getSimpleName());
			}
			return convertView;
		}
	}

	/**
	 * Caches one row's text and icon views in that row's tag.
	 */
	public class LocationViewHolder {
		public TextView textView;
		public ImageView iconView;
	}

	/**
	 * Record for one merchandise location; width, height, depth and shelf count are kept as the
	 * strings read from the database. The four Bitmap fields are written to the parcel as well,
	 * including any that are null.
	 */
	public static class StockDetails implements Parcelable {
		public StockDetails() {
		}

		public int locationId;
		public String locationName;
		public String notes;
		public String width;
		public String height;
		public String depth;
		public String totalShelf;
		public Bitmap image;
		public String planogramName;
		public Bitmap image2;
		public String locationType;
		public String storeLocation;
		public Bitmap image3;
		public Bitmap image4;

		public String getDepth() {
			return depth;
		}

		public void setDepth(String depth) {
			this.depth = depth;
		}

		public void setLocationId(int locationId) {
			this.locationId = locationId;
		}

		public String getHeight() {
			return height;
		}

		public void setHeight(String height) {
			this.height = height;
		}

		public Bitmap getImage() {
			return image;
		}

		public void setLocationType(String locationType) {
			this.locationType = locationType;
		}

		public String getLocationType() {
			return locationType;
		}

		public void setLocationName(String locationName) {
			this.locationName = locationName;
		}

		/**
		 * No file descriptors are written, so no content flags are reported.
		 */
		@Override
		public int describeContents() {
			return 0;
		}

		public int getLocationId() {
			return locationId;
		}

		public void setNotes(String notes) {
			this.notes = notes;
		}

		public String getLocationName() {
			return locationName;
		}

		public void setPlanogramName(String planogramName) {
			this.planogramName = planogramName;
		}

		public String getNotes() {
			return notes;
		}

		public void setStoreLocation(String storeLocation) {
			this.storeLocation = storeLocation;
		}

		public String getStoreLocation() {
			return storeLocation;
		}

		public void setTotalShelf(String totalShelf) {
			this.totalShelf = totalShelf;
		}

		public String getWidth() {
			return width;
		}

		public void setWidth(String width) {
			this.width = width;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(locationId);
			dest.writeString(locationName);
			dest.writeString(notes);
			dest.writeString(width);
			dest.writeString(height);
			dest.writeString(depth);
			dest.writeString(totalShelf);
			dest.writeParcelable(image, flags);
			dest.writeString(planogramName);
			dest.writeParcelable(image2, flags);
			dest.writeString(locationType);
			dest.writeString(storeLocation);
			dest.writeParcelable(image3, flags);
			dest.writeParcelable(image4, flags);
		}

		/**
		 * Called by CREATOR.createFromParcel; each Bitmap is read with Bitmap's class loader and
		 * comes back null wherever null was written.
		 */
		public StockDetails(Parcel in) {
			locationId = in.readInt();
			locationName = in.readString();
			notes = in.readString();
			width = in.readString();
			height = in.readString();
			depth = in.readString();
			totalShelf = in.readString();
			image = in.readParcelable(Bitmap.class.getClassLoader());
			planogramName = in.readString();
			image2 = in.readParcelable(Bitmap.class.getClassLoader());
			locationType = in.readString();
			storeLocation = in.readString();
			image3 = in.readParcelable(Bitmap.class.getClassLoader());
			image4 = in.readParcelable(Bitmap.class.getClassLoader());
		}

		public static final Parcelable.Creator<StockDetails> CREATOR = new Parcelable.Creator<StockDetails>() {

			@Override
			public StockDetails createFromParcel(Parcel source) {
				return new StockDetails(source);
			}

			@Override
			public StockDetails[] newArray(int size) {
				return new StockDetails[size];
			}
		};
	}
}
