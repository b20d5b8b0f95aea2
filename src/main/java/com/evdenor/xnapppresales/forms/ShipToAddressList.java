package com.evdenor.xnapppresales.forms;

import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.data.ShipToAddress;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The ship-to (delivery) addresses of a customer just added or edited, opened by the customer
 * add/edit screens with the customer id and the outlet type and subtype captions. Lists the
 * customer's RtShipToAddress rows; a tapped row is loaded into the form for editing, New clears the
 * form, Save inserts or updates the row, Done (or back) returns RESULT_OK.
 */
public class ShipToAddressList extends XnappBaseActivity {

    public int customerId;
    /** ShipAddressID of the row being edited; -1 while the form holds a new address. */
    public int selectedAddressId = -1;

    public ListView addressListView;
    public EditText nameText, address1Text, address2Text, address3Text, cityText, phoneText, contactText;
    public ArrayList<HashMap<String, String>> addresses = new ArrayList<>();

    public String[] columns = {"ShipAddressID", "CustomerName", "Address1", "Address2", "Address3",
            "City", "Phone", "ContactPerson"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ship_to_address_list);
        try {
            setupToolbars(false, false, true, false, false, null, null,
                    getString(R.string.TitleText_ShipToAddress));

            customerId = getIntent().getIntExtra("CustomerId", 0);
            String outletType = getIntent().getStringExtra("OLTYPE");
            String outletSubType = getIntent().getStringExtra("SUBTYPE");
            TextView outletTypeView = findViewById(R.id.tvShipToOutletType);
            outletTypeView.setText((outletType == null ? "" : outletType)
                    + (outletSubType == null || outletSubType.length() == 0 ? "" : " / " + outletSubType));

            addressListView = findViewById(R.id.lvShipToAddress);
            nameText = findViewById(R.id.etShipToName);
            address1Text = findViewById(R.id.etShipToAddress1);
            address2Text = findViewById(R.id.etShipToAddress2);
            address3Text = findViewById(R.id.etShipToAddress3);
            cityText = findViewById(R.id.etShipToCity);
            phoneText = findViewById(R.id.etShipToPhone);
            contactText = findViewById(R.id.etShipToContact);

            addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    editAddress(addresses.get(position));
                }
            });
            findViewById(R.id.btnShipToNew).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearForm();
                }
            });
            findViewById(R.id.btnShipToSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveAddress();
                }
            });
            findViewById(R.id.btnShipToDone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWithResult();
                }
            });

            loadAddresses();
        } catch (Exception ex) {
            FileLogger.logException("onCreate", ex, ShipToAddressList.class.getSimpleName());
        }
    }

    public final void loadAddresses() {
        addresses.clear();
        Cursor cursor = ShipToAddress.getShipToAddressData(this, customerId);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        HashMap<String, String> row = new HashMap<>();
                        for (String column : columns) {
                            String value = cursor.getString(cursor.getColumnIndex(column));
                            row.put(column, value == null ? "" : value);
                        }
                        row.put("Line2", (row.get("Address1") + " " + row.get("City")).trim());
                        addresses.add(row);
                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }
        addressListView.setAdapter(new SimpleAdapter(this, addresses, android.R.layout.simple_list_item_2,
                new String[]{"CustomerName", "Line2"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }

    public final void editAddress(HashMap<String, String> row) {
        selectedAddressId = Integer.parseInt(row.get("ShipAddressID"));
        nameText.setText(row.get("CustomerName"));
        address1Text.setText(row.get("Address1"));
        address2Text.setText(row.get("Address2"));
        address3Text.setText(row.get("Address3"));
        cityText.setText(row.get("City"));
        phoneText.setText(row.get("Phone"));
        contactText.setText(row.get("ContactPerson"));
    }

    public final void clearForm() {
        selectedAddressId = -1;
        for (EditText text : new EditText[]{nameText, address1Text, address2Text, address3Text, cityText, phoneText, contactText}) {
            text.setText("");
        }
    }

    /** Writes the form as a new address of the customer, or over the row being edited. */
    public final void saveAddress() {
        try {
            if (nameText.getText().toString().trim().length() == 0
                    && address1Text.getText().toString().trim().length() == 0) {
                Toast.makeText(this, getString(R.string.LblText_Address1), Toast.LENGTH_SHORT).show();
                return;
            }
            ShipToAddress address = new ShipToAddress(this);
            address.setRequestId(customerId);
            address.setCustomerName(nameText.getText().toString().trim());
            address.setAddress1(address1Text.getText().toString().trim());
            address.setAddress2(address2Text.getText().toString().trim());
            address.setAddress3(address3Text.getText().toString().trim());
            address.setCity(cityText.getText().toString().trim());
            address.setPhone(phoneText.getText().toString().trim());
            address.setContactPerson(contactText.getText().toString().trim());
            if (selectedAddressId == -1) {
                address.insertShipToAddress();
            } else {
                address.updateShipToAddress(selectedAddressId);
            }
            Toast.makeText(this, getString(R.string.Msg_SavedSuccessfully), Toast.LENGTH_SHORT).show();
            clearForm();
            loadAddresses();
        } catch (Exception ex) {
            FileLogger.logException("saveAddress", ex, ShipToAddressList.class.getSimpleName());
        }
    }

    public final void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
