/*
 * Runs the end-of-day cash balancing screen. The collected total from SettlementRepository must be
 * fully accounted for by cash entries (detail type 1, reasons from list 24) and expenses (detail
 * type 2, list 20) before the day can be saved. onCreate binds the views, reads the total and the
 * stored entries, and fills allSettlements with every entry and visibleSettlements with the
 * entries of the current mode. Every list change goes through refreshList, which rebinds the
 * adapter and recomputes the balance. Adds, edits and deletions change the in-memory lists and are
 * also queued by EndDayID into insertedData, updatedData and deletedIds, and ids up to a nonzero
 * stored maximum count as stored rows. Nothing reaches the repository until btnDone, which writes
 * the three change sets, saves through StartDayManager and closes only when the balance is exactly
 * zero and the total is nonzero.
 */
package com.evdenor.xnapppresales.forms;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.adapter.DebouncedItemClickListener;
import app.data.DbCommon;
import app.data.PricingSettings;
import app.data.SettlementRepository;
import app.data.StartDayManager;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Screen state lives in fields that the form, the list and the menu handlers write. The totals and
 * allSettlements are static, so every instance of the screen shares them, and initialize and
 * loadSettlementData reset them.
 */
public class EndDaySettlement extends XnappBaseActivity {
    /**
     * Last EndDayID handed out. addSettlement increments it before assigning it, so new entries
     * get ids above the stored maximum.
     */
    public int nextId;
    /**
     * Index into visibleSettlements of the row being edited or deleted. -1 means the form is for a
     * new entry, and btnUpdate uses this to choose between adding and updating.
     */
    public int selectedPosition;
    public SettlementRepository settlementStore;
    /**
     * Collected amount the entries must add up to. Within this class it is set only in initialize,
     * and a zero value blocks adding and saving.
     */
    public static double totalAmount;
    /**
     * incomeTotal sums the detail type 1 entries and expenseTotal sums the detail type 2 entries.
     * recalculateBalance rebuilds both from zero on every call.
     */
    public static double incomeTotal;
    public static double expenseTotal;
    /**
     * Amount still to account for. btnAdd and btnUpdate refuse new input once it is exactly 0, and
     * btnDone saves only then.
     */
    public static double balanceAmount;
    /**
     * Every entry of both modes, which is what the balance is computed from. visibleSettlements
     * holds the current mode's entries as the same objects.
     */
    public static ArrayList<Settlement> allSettlements;
    /**
     * Pending inserts keyed by EndDayID, each a map from column name to string value built by
     * recordInsert.
     */
    public HashMap<Integer, HashMap<String, String>> insertedData;
    /**
     * Pending updates of stored rows keyed by EndDayID, holding Amount and ListTypeCode only.
     */
    public HashMap<Integer, HashMap<String, String>> updatedData;
    /**
     * EndDayIDs of stored rows that btnDone hands to setSettlementData for deletion.
     */
    public ArrayList<Integer> deletedIds;
    /**
     * Reasons for the current mode, in the same order as the spinner's adapter, so a spinner
     * position indexes this list.
     */
    public ArrayList<SpinnerItem> spinnerItems;
    /**
     * Query result opened in initialize, then read and closed once by loadSettlementData.
     */
    public Cursor cursor;
    public Button spinnerButton;
    /**
     * Reason list that fills the spinner: 24 in cash mode and 20 in expense mode.
     */
    public int listTypeCode;
    /**
     * Detail type given to new entries and used to filter the visible list: 1 for cash and 2 for
     * expenses.
     */
    public int detailTypeCode;
    public boolean isCashMode;
    /**
     * Id of the reason chosen in the spinner. 0 means none, and btnUpdate rejects input until it
     * is nonzero.
     */
    public Integer selectedListId = 0;
    public String selectedDescription = "";
    /**
     * The current mode's entries. refreshList hands this same list to the adapter, so positions
     * reported by clicks index it directly.
     */
    public ArrayList<Settlement> visibleSettlements;
    public TextView totalText;
    public TextView balanceText;
    public Spinner descriptionSpinner;
    public EditText amountInput;
    public ListView settlementListView;
    public TextView titleText;

    /**
     * Row adapter over the list it is given, which refreshList always supplies as
     * visibleSettlements. Click handling goes by position into visibleSettlements rather than
     * through getItem or getItemId.
     */
    public class SettlementListAdapter extends BaseAdapter {
        public int layoutResId;
        public ArrayList<Settlement> settlements;

        public SettlementListAdapter(Context context, int layoutResource, ArrayList<Settlement> settlements) {
            try {
                this.settlements = settlements;
                this.layoutResId = layoutResource;
            } catch (Exception ex) {
                AppLogger.logException("EndDaySettlementDataListViewAdapter", ex, SettlementListAdapter.class.getSimpleName());
            }
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return this.settlements.size();
        }

        @Override // android.widget.Adapter
        public Object getItem(int i) {
            return null;
        }

        @Override // android.widget.Adapter
        public long getItemId(int i) {
            return 0L;
        }

        @Override // android.widget.Adapter
        public View getView(final int position, View convertView, ViewGroup parent) {
            try {
                RowViewHolder row;
                if (convertView == null) {
                    row = EndDaySettlement.this.new RowViewHolder();
                    convertView = ((LayoutInflater) EndDaySettlement.this.getSystemService("layout_inflater")).inflate(this.layoutResId, (ViewGroup) null, true);
                    row.descriptionView = (TextView) convertView.findViewById(R.id.tvDescription);
                    row.amountView = (TextView) convertView.findViewById(R.id.tvAmount);
                    row.rowLayout = (LinearLayout) convertView.findViewById(R.id.lstRow1);
                    convertView.setTag(row);
                } else {
                    row = (RowViewHolder) convertView.getTag();
                }
                if (row != null) {
                    Settlement settlementData = this.settlements.get(position);
                    // A tap loads the entry into the form for editing, the same as the list-level
                    // item click set in setSettlementListeners.
                    row.rowLayout.setOnClickListener(new View.OnClickListener() {
                        @Override // android.view.View.OnClickListener
                        public void onClick(View v) {
                            EndDaySettlement.this.selectedPosition = position;
                            EndDaySettlement.this.populateForm(EndDaySettlement.this.visibleSettlements.get(position));
                        }
                    });
                    // A long press marks the row and asks to confirm deletion. Returning false
                    // leaves the event unconsumed.
                    row.rowLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override // android.view.View.OnLongClickListener
                        public boolean onLongClick(View v) {
                            EndDaySettlement.this.selectedPosition = position;
                            EndDaySettlement.this.showDeleteDialog();
                            return false;
                        }
                    });
                    // String.valueOf shows a missing description as the text "null" and shows the
                    // amount as a whole number.
                    row.descriptionView.setText(String.valueOf(settlementData.getDescription()));
                    row.amountView.setText(String.valueOf(settlementData.getAmount()));
                }
            } catch (Exception ex) {
                AppLogger.logException("getView", ex, SettlementListAdapter.class.getSimpleName());
            }
            return convertView;
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        // Order matters. The layout is set before initialize looks up views, and initialize opens
        // the cursor and sets cash mode before loadSettlementData reads and filters the rows. When
        // AppUtils.checkActivityLoaded returns true, this instance finishes without building the
        // screen.
        super.onCreate(savedInstanceState);
        if (AppUtils.checkActivityLoaded(this)) {
            finish();
            return;
        }
        setContentView(R.layout.end_day_settlement);
        // The id array lists exactly the five footer actions that handleCustomMenuItem dispatches.
        setupToolbars(true, false, true, false, false, new int[]{R.id.item_done, 101, R.id.item_next, 123, 124}, null, getString(R.string.TitleText_CashBalance));
        initialize();
        loadSettlementData();
        setSettlementListeners();
    }

    @Override // android.app.Activity
    public void onDestroy() {
        AppUtils.clearDestroyedActivity(this, "EndDaySettlement - onDestroy");
        super.onDestroy();
    }

    @Override // com.evdenor.xnapppresales.forms.XnappBaseActivity
    public boolean handleCustomMenuItem(MenuItem item) {
        // Dispatch works as follows. 101 clears the form for a new entry, item_done saves the form
        // entry through btnUpdate, item_next runs btnDone to save the day, and both 123 and 124
        // toggle the mode. Any other id returns false as not handled here. An exception is logged
        // and the item is still reported as handled.
        try {
            int id = item.getItemId();
            if (id != 101) {
                if (id != R.id.item_done) {
                    if (id != R.id.item_next) {
                        if (id != 123) {
                            if (id != 124) {
                                return false;
                            }
                        }
                        func_toggle();
                    } else {
                        btnDone();
                    }
                } else {
                    btnUpdate();
                }
            } else {
                btnAdd();
            }
            return true;
        } catch (Exception ex) {
            AppLogger.logException("onOptionsItemSelected2", ex, EndDaySettlement.class.getSimpleName());
            return true;
        }
    }

    @Override // com.evdenor.xnapppresales.forms.XnappBaseActivity
    public void onSwipeLeft() {
        // A left swipe acts like the item_next action and tries to save the day.
        btnDone();
    }

    public void spinnerDescClick(View v) {
        // The visible button shows the chosen reason, and tapping it opens the hidden spinner's
        // dropdown.
        this.descriptionSpinner.performClick();
    }

    @Override // com.evdenor.xnapppresales.forms.XnappBaseActivity
    public void onSwipeRight() {
        // A right swipe closes the screen without writing any queued change.
        finish();
    }

    public void initialize() {
        // Views are looked up before loadSpinnerItems runs, because that method sets the spinner's
        // adapter and listener. The screen always starts in cash mode with an empty form.
        try {
            this.settlementStore = new SettlementRepository(this);
            this.totalText = (TextView) findViewById(R.id.txt_Total);
            this.balanceText = (TextView) findViewById(R.id.txt_Balance);
            this.descriptionSpinner = (Spinner) findViewById(R.id.spinnerDesc);
            this.amountInput = (EditText) findViewById(R.id.etAmountData);
            this.settlementListView = (ListView) findViewById(R.id.listView_SettlementData);
            this.spinnerButton = (Button) findViewById(R.id.btnSpinnerDesc);
            this.titleText = (TextView) findViewById(R.id.textView1);
            // The total is not reassigned anywhere else in this class, so it stays fixed while the
            // screen is open.
            totalAmount = this.settlementStore.getCashSettlementAmount();
            this.isCashMode = true;
            this.listTypeCode = 24;
            this.detailTypeCode = 1;
            loadSpinnerItems(24);
            this.insertedData = new HashMap<>();
            this.updatedData = new HashMap<>();
            this.deletedIds = new ArrayList<>();
            // nextId starts at the stored maximum. The add path compares against it.
            this.nextId = this.settlementStore.getMaxNewEndDayID();
            this.selectedPosition = -1;
            this.cursor = this.settlementStore.getSettlementData();
            this.visibleSettlements = new ArrayList<>();
            allSettlements = new ArrayList<>();
            // In pricing mode 0 both toggle items are hidden, so the footer offers no way to leave
            // cash mode.
            if (PricingSettings.getPricingMode() == 0) {
                ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(123).setVisible(false);
                ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(124).setVisible(false);
            }
        } catch (Exception e) {
            AppLogger.logException("initialize", e, EndDaySettlement.class.getSimpleName());
        }
    }

    public void loadSettlementData() {
        // Rebuilds both lists from the cursor. Every row goes to allSettlements, and only rows
        // whose DetailTypeCode equals the current mode's code also go to visibleSettlements.
        // Numeric columns are read as strings and parsed with Integer.valueOf.
        try {
            this.visibleSettlements = new ArrayList<>();
            allSettlements = new ArrayList<>();
            // A null cursor leaves both lists empty, and the screen still refreshes to show the
            // total against no entries.
            if (this.cursor != null) {
                if (this.cursor.moveToFirst()) {
                    do {
                        Settlement item = new Settlement();
                        String Description = this.cursor.getString(this.cursor.getColumnIndex("Description"));
                        int Amount = this.cursor.getInt(this.cursor.getColumnIndex("Amount"));
                        item.setDescription(this.cursor.getString(this.cursor.getColumnIndex("Description")));
                        item.setAmount(Integer.valueOf(this.cursor.getString(this.cursor.getColumnIndex("Amount"))).intValue());
                        item.setDetailTypeCode(Integer.valueOf(this.cursor.getString(this.cursor.getColumnIndex("DetailTypeCode"))).intValue());
                        item.setListTypeCode(Integer.valueOf(this.cursor.getString(this.cursor.getColumnIndex("ListTypeCode"))).intValue());
                        item.setEndDayId(Integer.valueOf(this.cursor.getString(this.cursor.getColumnIndex("EndDayID"))).intValue());
                        if (Integer.valueOf(this.cursor.getString(this.cursor.getColumnIndex("DetailTypeCode"))).intValue() == this.detailTypeCode) {
                            this.visibleSettlements.add(item);
                        }
                        allSettlements.add(item);
                    } while (this.cursor.moveToNext());
                }
                // The cursor is closed after one pass, so a reload needs a new cursor from
                // getSettlementData.
                this.cursor.close();
            }
            refreshList();
        } catch (Exception ex) {
            AppLogger.logException("loadSettlementData", ex, EndDaySettlement.class.getSimpleName());
        }
    }

    public final void refreshList() {
        // A new adapter is built over visibleSettlements on each change, and the balance is
        // recomputed together with it, so the list and the totals stay in step.
        try {
            this.settlementListView.setAdapter(new SettlementListAdapter(this, R.layout.end_day_settlement_listview, this.visibleSettlements));
            recalculateBalance();
        } catch (Exception ex) {
            AppLogger.logException("setAdapter", ex, EndDaySettlement.class.getSimpleName());
        }
    }

    public void setSettlementListeners() {
        try {
            // Item clicks pass through DebouncedItemClickListener and load the entry into the
            // form. The row listeners in getView do the same.
            this.settlementListView.setOnItemClickListener(new DebouncedItemClickListener() {
                @Override // app.adapter.DebouncedItemClickListener
                public void onSafeItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        EndDaySettlement.this.selectedPosition = position;
                        EndDaySettlement.this.populateForm(EndDaySettlement.this.visibleSettlements.get(position));
                    } catch (Exception ex) {
                        AppLogger.logException("setSettlementDataListener", ex, getClass().getSimpleName());
                    }
                }
            });
            this.settlementListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                // Returning false here means a long press is handled by the row's own long-click
                // listener in getView, which starts the delete dialog.
                @Override // android.widget.AdapterView.OnItemLongClickListener
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    return false;
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("setSettlementDataListener", ex, EndDaySettlement.class.getSimpleName());
        }
    }

    public final void loadSpinnerItems(int listTypeCode) {
        // spinnerItems and the spinner adapter are filled from the same cursor rows in the same
        // order, which lets the selection listener index spinnerItems by spinner position. Each
        // ListIDCode is parsed to an Integer, and the cursor is closed after reading. The adapter
        // and the listener are replaced on every call, including each toggle.
        try {
            this.spinnerItems = new ArrayList<>();
            Cursor cursor = DbCommon.getReasonList(this, listTypeCode);
            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, 17367048);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, 17367048);
            dataAdapter.setDropDownViewResource(17367049);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        SpinnerItem item = new SpinnerItem();
                        item.setId(Integer.valueOf(cursor.getString(cursor.getColumnIndex("ListIDCode"))));
                        item.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
                        dataAdapter.add(cursor.getString(cursor.getColumnIndex("Description")));
                        this.spinnerItems.add(item);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            this.descriptionSpinner.setAdapter(dataAdapter);
            this.descriptionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override // android.widget.AdapterView.OnItemSelectedListener
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Each selection copies the reason's id and description into selectedListId
                    // and selectedDescription, which addSettlement and updateSettlement read. The
                    // button is also updated to show the description.
                    EndDaySettlement.this.selectedListId = EndDaySettlement.this.spinnerItems.get(EndDaySettlement.this.descriptionSpinner.getSelectedItemPosition()).getId();
                    EndDaySettlement.this.selectedDescription = EndDaySettlement.this.spinnerItems.get(EndDaySettlement.this.descriptionSpinner.getSelectedItemPosition()).getDescription();
                    if (EndDaySettlement.this.spinnerItems.get(EndDaySettlement.this.descriptionSpinner.getSelectedItemPosition()) != null) {
                        EndDaySettlement.this.spinnerButton.setText(EndDaySettlement.this.spinnerItems.get(EndDaySettlement.this.descriptionSpinner.getSelectedItemPosition()).getDescription());
                    }
                }

                @Override // android.widget.AdapterView.OnItemSelectedListener
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } catch (Exception ex) {
            AppLogger.logException("loadAdvanceSpinner2", ex, EndDaySettlement.class.getSimpleName());
        }
    }

    public final void recalculateBalance() {
        try {
            // Amounts are ints summed into doubles, so a sum of 150 displays as 150.0. Entries
            // with detail types other than 1 and 2 count toward neither sum.
            incomeTotal = 0.0d;
            expenseTotal = 0.0d;
            for (int i = 0; i < allSettlements.size(); i++) {
                Settlement item = allSettlements.get(i);
                if (item.getDetailTypeCode() == 1) {
                    incomeTotal += item.getAmount();
                } else if (item.getDetailTypeCode() == 2) {
                    expenseTotal += item.getAmount();
                }
            }
            // Cash entries and expenses both account for the collected total and are taken off it.
            // Example: total 1000, cash entries 700 and 200 and one expense of 100 give 1000 -
            // (900 + 100) = 0. Saving needs this to reach exactly 0.
            balanceAmount = totalAmount - (incomeTotal + expenseTotal);
            this.totalText.setText(String.valueOf(totalAmount));
            this.balanceText.setText(String.valueOf(balanceAmount));
        } catch (Exception ex) {
            AppLogger.logException("getBalanceAmount", ex, EndDaySettlement.class.getSimpleName());
        }
    }

    public void btnAdd() {
        // This only clears the form. The entry is created later by btnUpdate, which sees
        // selectedPosition at -1 and calls addSettlement. Once the balance is exactly 0, no
        // further entries are accepted and a failure message is shown instead.
        try {
            if (balanceAmount != 0.0d) {
                this.selectedPosition = -1;
                this.amountInput.setText("");
                this.descriptionSpinner.setSelection(0);
            } else {
                Toast.makeText(this, getString(R.string.Msg_Failed), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            AppLogger.logException("btnAdd", ex, EndDaySettlement.class.getSimpleName());
        }
    }

    public void btnDone() {
        // There are three outcomes. With total 500 and balance 0, the changes are written and the
        // screen closes. With balance 40, a failure message is shown and the screen stays open.
        // With both total and balance at 0, the screen closes without writing anything.
        try {
            if (balanceAmount == 0.0d && totalAmount != 0.0d) {
                // The change sets are written before saveEndDaySettlement, and sessionClosed is
                // set only after both. An exception in either call is logged, and the screen stays
                // open with the flag unchanged.
                this.settlementStore.setSettlementData(this.insertedData, this.updatedData, this.deletedIds);
                new StartDayManager(this).saveEndDaySettlement();
                Toast.makeText(this, getString(R.string.Msg_SavedSuccessfully), Toast.LENGTH_SHORT).show();
                EndDayMenu.sessionClosed = true;
                finish();
            } else if (balanceAmount != 0.0d) {
                Toast.makeText(this, getString(R.string.Msg_Failed), Toast.LENGTH_SHORT).show();
            } else {
                finish();
            }
        } catch (Exception ex) {
            AppLogger.logException("btnDone", ex, EndDaySettlement.class.getSimpleName());
        }
    }

    public void btnUpdate() {
        // The checks run in order: the balance first, then the total, then a chosen reason and a
        // non-empty amount. For example, total 0 with no entries has balance 0, so the first
        // branch's failure message appears. Msg_NoCollection appears only when the total is 0 but
        // the entries leave a nonzero balance.
        try {
            if (balanceAmount == 0.0d) {
                Toast.makeText(this, getString(R.string.Msg_Failed), Toast.LENGTH_SHORT).show();
            } else if (totalAmount != 0.0d) {
                // An empty amount is caught here. A non-numeric amount gets through to the parse
                // in addSettlement or updateSettlement.
                if (this.selectedListId.intValue() != 0 && !this.amountInput.getText().toString().equals("")) {
                    if (this.selectedPosition != -1) {
                        updateSettlement();
                    } else {
                        addSettlement();
                    }
                } else {
                    Toast.makeText(this, getString(R.string.Msg_Enter_data), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, getString(R.string.Msg_NoCollection), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            AppLogger.logException("btnUpdate", ex, EndDaySettlement.class.getSimpleName());
        }
    }

    public void func_toggle() {
        // Switches between cash mode (list 24, detail 1) and expense mode (list 20, detail 2). The
        // chosen reason is cleared because its ID belongs to the other list. Entering cash mode
        // hides item 124 and shows 123; entering expense mode hides item 123 and shows 124.
        if (!this.isCashMode) {
            this.selectedListId = 0;
            this.selectedDescription = "";
            this.spinnerButton.setText("");
            this.listTypeCode = 24;
            this.detailTypeCode = 1;
            this.isCashMode = true;
            ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(124).setVisible(false);
            ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(123).setVisible(true);
            this.titleText.setText(R.string.TitleText_CashBalance);
        } else {
            this.selectedListId = 0;
            this.selectedDescription = "";
            this.spinnerButton.setText("");
            this.listTypeCode = 20;
            this.detailTypeCode = 2;
            this.isCashMode = false;
            ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(123).setVisible(false);
            ((Toolbar) findViewById(R.id.toolbar_footer)).getMenu().findItem(124).setVisible(true);
            this.titleText.setText(R.string.LblText_Expenses);
        }
        // Both modes end the same way: the form is cleared, the spinner reloads the new reason
        // list, and the visible list is refiltered, which also refreshes the totals.
        this.amountInput.setText("");
        this.selectedPosition = -1;
        loadSpinnerItems(this.listTypeCode);
        filterByDetailType();
    }

    public final void populateForm(Settlement settlementData) {
        // The spinner position is found by matching the description text in the current adapter,
        // so only reasons of the current mode can be matched. selectedListId and
        // selectedDescription are not set here; they come from the spinner's selection listener.
        // Callers set selectedPosition before calling this.
        try {
            this.amountInput.setText(String.valueOf(settlementData.getAmount()));
            int index = ((ArrayAdapter) this.descriptionSpinner.getAdapter()).getPosition(settlementData.getDescription());
            this.descriptionSpinner.setSelection(index);
        } catch (Exception ex) {
            AppLogger.logException("setSelectedSetlementData", ex, EndDaySettlement.class.getSimpleName());
        }
    }

    public final void addSettlement() {
        // The amount is parsed first, so input that is not a whole number throws before nextId
        // changes, and the catch logs it with nothing added. The entry takes the current mode's
        // detail type, uses the chosen reason's id as its list code, gets the next id and goes
        // into both lists.
        try {
            Settlement item = new Settlement();
            item.setDescription(this.selectedDescription);
            item.setAmount(Integer.valueOf(this.amountInput.getText().toString()).intValue());
            item.setDetailTypeCode(this.detailTypeCode);
            item.setListTypeCode(this.selectedListId.intValue());
            this.nextId++;
            item.setEndDayId(this.nextId);
            this.visibleSettlements.add(item);
            allSettlements.add(item);
            // For example, a stored maximum of 7 gives nextId 7 after initialize. The first add
            // makes it 8, and since 7 < 8 the entry is queued as an insert under key 8.
            if (this.settlementStore.getMaxNewEndDayID() < this.nextId) {
                recordInsert(item);
            }
            refreshList();
        } catch (Exception ex) {
            AppLogger.logException("addSettlementData", ex, EndDaySettlement.class.getSimpleName());
        }
    }

    public final void updateSettlement() {
        // Edits the selected entry in place. Its detail type is kept, so an entry stays in its
        // mode. The amount is parsed before any field changes, so a bad amount leaves the entry as
        // it was.
        try {
            this.visibleSettlements.get(this.selectedPosition).setAmount(Integer.valueOf(this.amountInput.getText().toString()).intValue());
            this.visibleSettlements.get(this.selectedPosition).setDescription(this.selectedDescription);
            this.visibleSettlements.get(this.selectedPosition).setListTypeCode(this.selectedListId.intValue());
            for (int i = 0; i < allSettlements.size(); i++) {
                Settlement item = allSettlements.get(i);
                // The visible row and its entry in allSettlements are the same object, so the
                // edits above already show in both lists. This match only decides which change set
                // records them. Ids up to a nonzero stored maximum are stored rows and are recorded
                // as updates; higher ids are pending inserts and are re-recorded.
                if (item.getEndDayId() == this.visibleSettlements.get(this.selectedPosition).getEndDayId()) {
                    // a row loaded from the database: record as an update of a stored row
                    if (item.getEndDayId() <= this.settlementStore.getMaxNewEndDayID() && this.settlementStore.getMaxNewEndDayID() != 0) {
                        // For example, with a stored maximum of 7, editing id 5 queues an update
                        // under 5. Editing id 9, added this session, replaces the queued insert
                        // for 9 with the new values. If no queued insert has the id, nothing is
                        // recorded.
                        recordUpdate(item);
                    } else {
                        Iterator<Integer> it = this.insertedData.keySet().iterator();
                        while (it.hasNext()) {
                            int id = it.next().intValue();
                            if (id == item.getEndDayId()) {
                                this.insertedData.remove(Integer.valueOf(id));
                                recordInsert(item);
                                break;
                            }
                        }
                    }
                    break;
                }
            }
            refreshList();
        } catch (Exception ex) {
            AppLogger.logException("updateSettlementData", ex, EndDaySettlement.class.getSimpleName());
        }
    }

    public final void filterByDetailType() {
        // visibleSettlements is cleared and refilled rather than replaced, so it stays the same
        // object the click handlers read. Both list and totals are then refreshed.
        try {
            this.visibleSettlements.clear();
            Settlement item = new Settlement();
            for (int i = 0; i < allSettlements.size(); i++) {
                Settlement nextSettlement = allSettlements.get(i);
                if (nextSettlement.getDetailTypeCode() == this.detailTypeCode) {
                    this.visibleSettlements.add(nextSettlement);
                }
            }
            refreshList();
        } catch (Exception ex) {
            AppLogger.logException("filterSettlementData", ex, EndDaySettlement.class.getSimpleName());
        }
    }

    public final void showDeleteDialog() {
        // On Yes, the selected visible entry is matched by EndDayID in allSettlements and removed
        // there, then removed from visibleSettlements by position. Stored rows are queued as
        // deletions. Entries added this session are instead dropped from the pending inserts and
        // updates, so nothing about them reaches the repository.
        new AlertDialog.Builder(this).setIcon(17301543).setTitle(getString(R.string.LblText_Delete)).setMessage(getString(R.string.Msg_DeleteConfirm)).setPositiveButton(getString(R.string.Msg_Yes), new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int which) {
                try {
                    AppLogger.writeTaggedLog("Delete settlement data - Yes clicked", getClass().getSimpleName(), 3, "NAV");
                    ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    if (EndDaySettlement.this.selectedPosition != -1) {
                        int i = 0;
                        while (true) {
                            if (i >= EndDaySettlement.allSettlements.size()) {
                                break;
                            }
                            Settlement settlement = EndDaySettlement.allSettlements.get(i);
                            // Entries are matched by id, not by position, because the two lists
                            // hold different subsets in different orders.
                            if (settlement.getEndDayId() != EndDaySettlement.this.visibleSettlements.get(EndDaySettlement.this.selectedPosition).getEndDayId()) {
                                i++;
                            } else {
                                EndDaySettlement.allSettlements.remove(i);
                                // a row loaded from the database: record as a deletion of a stored row
                                if (settlement.getEndDayId() <= EndDaySettlement.this.settlementStore.getMaxNewEndDayID() && EndDaySettlement.this.settlementStore.getMaxNewEndDayID() != 0) {
                                    EndDaySettlement.this.recordDeletion(settlement);
                                } else {
                                    // For example, with a stored maximum of 7, deleting id 9
                                    // removes key 9 from insertedData, and from updatedData if it
                                    // is present there, and adds nothing to deletedIds.
                                    Iterator<Integer> it = EndDaySettlement.this.insertedData.keySet().iterator();
                                    while (it.hasNext()) {
                                        int id = it.next().intValue();
                                        if (id == settlement.getEndDayId()) {
                                            EndDaySettlement.this.insertedData.remove(Integer.valueOf(id));
                                            break;
                                        }
                                    }
                                    Iterator<Integer> updatedIterator = EndDaySettlement.this.updatedData.keySet().iterator();
                                    while (updatedIterator.hasNext()) {
                                        int updatedId = updatedIterator.next().intValue();
                                        if (updatedId == settlement.getEndDayId()) {
                                            EndDaySettlement.this.updatedData.remove(Integer.valueOf(updatedId));
                                            break;
                                        }
                                    }
                                }
                                break;
                            }
                        }
                        // The visible list is trimmed last, because the loop above reads the entry
                        // at selectedPosition to get its id.
                        EndDaySettlement.this.visibleSettlements.remove(EndDaySettlement.this.selectedPosition);
                        EndDaySettlement.this.refreshList();
                    }
                } catch (Exception ex) {
                    AppLogger.logException("deleteSettlementData", ex, getClass().getSimpleName());
                }
            }
        }).setNegativeButton(getString(R.string.Msg_No), (DialogInterface.OnClickListener) null).show();
    }

    /**
     * Queues an insert keyed by the entry's id, which equals the current nextId when called right
     * after addSettlement assigns it. Only the amount and the two codes are stored, not the
     * description. A later call with the same key replaces the earlier values.
     */
    public final void recordInsert(Settlement settlementData) {
        try {
            HashMap<String, String> data = new HashMap<>();
            data.put("Amount", String.valueOf(settlementData.getAmount()));
            data.put("ListTypeCode", String.valueOf(settlementData.getListTypeCode()));
            data.put("DetailTypeCode", String.valueOf(settlementData.getDetailTypeCode()));
            this.insertedData.put(Integer.valueOf(settlementData.getEndDayId()), data);
        } catch (Exception ex) {
            AppLogger.logException("mapInsertData", ex, EndDaySettlement.class.getSimpleName());
        }
    }

    public final void recordUpdate(Settlement settlementData) {
        // Queues the edited Amount and ListTypeCode under the entry's id. The description and
        // detail type are not part of this map. A second edit of the same row replaces the earlier
        // values, because the map is keyed by id.
        try {
            HashMap<String, String> data = new HashMap<>();
            data.put("Amount", String.valueOf(settlementData.getAmount()));
            data.put("ListTypeCode", String.valueOf(settlementData.getListTypeCode()));
            int endDayId = settlementData.getEndDayId();
            this.updatedData.put(Integer.valueOf(endDayId), data);
        } catch (Exception ex) {
            AppLogger.logException("mapUpdateData", ex, EndDaySettlement.class.getSimpleName());
        }
    }

    public final void recordDeletion(Settlement settlement) {
        // Appends the stored row's id to the list that btnDone passes to setSettlementData.
        try {
            int endDayId = settlement.getEndDayId();
            this.deletedIds.add(Integer.valueOf(endDayId));
        } catch (Exception ex) {
            AppLogger.logException("mapDeleteData", ex, EndDaySettlement.class.getSimpleName());
        }
    }

    /**
     * One cash or expense entry. endDayId identifies it across both lists and the change sets.
     * listTypeCode holds the ListTypeCode column for loaded entries and the chosen reason's id for
     * entries added or edited here.
     */
    public class Settlement {
        public int amount;
        public String description;
        public int detailTypeCode;
        public int endDayId;
        public int listTypeCode;

        public int getAmount() {
            return this.amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return this.description;
        }

        public void setDetailTypeCode(int detailTypeCode) {
            this.detailTypeCode = detailTypeCode;
        }

        public int getDetailTypeCode() {
            return this.detailTypeCode;
        }

        public void setEndDayId(int endDayID) {
            this.endDayId = endDayID;
        }

        public int getEndDayId() {
            return this.endDayId;
        }

        public void setListTypeCode(int listTypeCode) {
            this.listTypeCode = listTypeCode;
        }

        public int getListTypeCode() {
            return this.listTypeCode;
        }
    }

    /**
     * A reason row, with the id taken from ListIDCode and its description text. It is kept at the
     * same index as its text in the spinner adapter.
     */
    public class SpinnerItem {
        public String description;
        public Integer id;

        public String getDescription() {
            return this.description;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public Integer getId() {
            return this.id;
        }
    }

    /**
     * Views of one list row, stored as the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    public class RowViewHolder {
        public TextView amountView;
        public TextView descriptionView;
        public LinearLayout rowLayout;
    }
}
