package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.core.model.OrderLines;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

/**
 * The customer's cap quotas as loaded by the order screen (OrderTakingV2.capQuotaList), one row
 * each with its total, used and balance quantity. A row opens CapQuotaDetailsMainV1 for that
 * quota; when the starter names a quota ("CapQuotaID") its details open at once. "CallingClass"
 * is handed on as the details' calling screen.
 */
public class CapQuotaInfo extends XnappBaseActivity {

    public ArrayList<OrderLines.CapQuota> quotas = new ArrayList<>();
    public String callingClass = "";
    public ListView quotaListView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cap_quota_info);
        try {
            FileLogger.writeTaggedLog("onCreate", this.getClass().getSimpleName(), 4, "NAV");
            String caller = getIntent().getStringExtra("CallingClass");
            callingClass = caller != null ? caller : "";
            String quotaId = getIntent().getStringExtra("CapQuotaID");

            if (OrderTakingV2.capQuotaList != null)
                quotas.addAll(OrderTakingV2.capQuotaList);

            ArrayList<String> rows = new ArrayList<>();
            for (OrderLines.CapQuota quota : quotas) {
                rows.add(quota.getCapQuotaId() + "  " + AppUtils.formatDecimal(quota.getCapQuota())
                        + " / " + AppUtils.formatDecimal(quota.getQuotaUsed())
                        + " / " + AppUtils.formatDecimal(quota.getCapQuota() - quota.getQuotaUsed()));
            }
            quotaListView = (ListView) findViewById(R.id.listCapQuotaInfo);
            quotaListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            quotaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openDetails(quotas.get(position));
                }
            });

            if (quotaId != null && quotaId.length() > 0) {
                for (OrderLines.CapQuota quota : quotas) {
                    if (quotaId.equals(quota.getCapQuotaId())) {
                        openDetails(quota);
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, CapQuotaInfo.class.getSimpleName());
        }
    }

    public void openDetails(OrderLines.CapQuota quota) {
        CapQuotaDetailsMainV1.callingScreen = callingClass;
        CapQuotaDetailsMainV1.selectedCapQuota = new CapQuotaDetailsMainV1.SelectedCapQuota(
                quota.getCapQuotaId(), quota.getCapQuota(), quota.getQuotaUsed());
        startActivity(new Intent(this, CapQuotaDetailsMainV1.class));
    }
}
