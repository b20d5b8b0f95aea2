package com.evdenor.xnapppresales.forms;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.RouteSettings;
import app.model.CustomerDetails;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * The customer list of the second selection mode: the same list, search and filters as
 * CustomerSelection, with the richer row (visit status, achievements, average sales), opening
 * the V1 profile.
 */
public class CustomerSelectionV2 extends CustomerSelection {

    @Override
    public Class<?> profileClass() {
        return CustomerProfileV1.class;
    }

    @Override
    public void onListFiltered(ArrayList<CustomerDetails> filteredList) {
        shownCustomers = filteredList;
        adapter = new CustomerRowAdapter();
        listView.setAdapter(adapter);
    }

    /** Visit icon by service status, in the second row style. */
    public final int visitStatusIconV2(int serviceStatus) {
        switch (serviceStatus) {
            case 1:
            case 5:
                return R.drawable.lv_visit_status_sales;
            case 2:
            case 4:
                return R.drawable.lv_visit_status_no_sales;
            default:
                return R.drawable.lv_visit_status_unserviced;
        }
    }

    public class CustomerRowAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shownCustomers.size();
        }

        @Override
        public Object getItem(int position) {
            return shownCustomers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            if (convertView == null) {
                convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.customer_selection_v2, null);
                holder = new RowHolder();
                holder.codeView = convertView.findViewById(R.id.tvCustomerCode);
                holder.addressView = convertView.findViewById(R.id.tvAddress);
                holder.nameView = convertView.findViewById(R.id.tvCustomerName);
                holder.visitStatusImage = convertView.findViewById(R.id.imgVisitStatus);
                holder.iqData1View = convertView.findViewById(R.id.tvIqData1);
                holder.iqData2View = convertView.findViewById(R.id.tvIqData2);
                holder.achPercentage1View = convertView.findViewById(R.id.tvAchPercentage1);
                holder.achPercentage2View = convertView.findViewById(R.id.tvAchPercentage2);
                holder.avgSalesView = convertView.findViewById(R.id.tvAvgSales);
                holder.mainLayout = convertView.findViewById(R.id.linMainLayout);
                holder.row2Layout = convertView.findViewById(R.id.relRow2);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            try {
                CustomerDetails customer = shownCustomers.get(position);
                holder.row2Layout.setVisibility(RouteSettings.getRow2DisplayFlag() != 1 ? View.GONE : View.VISIBLE);
                holder.nameView.setText(customer.getCustomerName());
                holder.codeView.setText(customer.getCustomerCode());
                String address = customer.getAddress1();
                if (customer.getAddress2() != null && customer.getAddress2().trim().length() > 0) {
                    address = (address == null || address.trim().length() == 0)
                            ? customer.getAddress2() : address + "," + customer.getAddress2();
                }
                holder.addressView.setText(address);
                holder.visitStatusImage.setImageResource(visitStatusIconV2(customer.getServiceStatus()));
                holder.avgSalesView.setText(String.valueOf(customer.getAverageSales()));

                // The first two achievement rows, each as its description and its percentage.
                holder.iqData1View.setText("");
                holder.iqData2View.setText("");
                holder.achPercentage1View.setText("");
                holder.achPercentage2View.setText("");
                for (int i = 0; i < customer.getAchievements().size() && i < 2; i++) {
                    AchievementInfo info = customer.getAchievements().get(i);
                    TextView descriptionView = i == 0 ? holder.iqData1View : holder.iqData2View;
                    TextView percentView = i == 0 ? holder.achPercentage1View : holder.achPercentage2View;
                    descriptionView.setText(info.getDescriptionValue());
                    percentView.setText(info.getPercentageAchieved() + "%");
                    percentView.setTextColor(Color.parseColor(info.getPercentageAchieved() > 70 ? "#3CB371" : "#FF7F50"));
                }
                holder.mainLayout.setBackgroundResource(R.drawable.lv_bg_v2);
            } catch (Exception ex) {
                FileLogger.logException("getView", ex, getClass().getSimpleName());
            }
            return convertView;
        }
    }

    public class RowHolder {
        public TextView codeView, addressView, nameView, iqData1View, iqData2View;
        public TextView achPercentage1View, achPercentage2View, avgSalesView;
        public ImageView visitStatusImage;
        public LinearLayout mainLayout;
        public RelativeLayout row2Layout;
    }
}
