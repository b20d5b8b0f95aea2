/*
 * Shows one tab of van stock, picking a list held in VanStock_Main by the TabType extra (0
 * available, 1 damaged, 2 spoilt, 3 gift), and lets the user narrow it with a search box. onCreate
 * sets the layout, reads the tab type, wires the search box and binds the full list. Each text
 * change stores the text in searchText and calls refreshFilteredList, which shows the full tab
 * list for empty text or filters it through matchesSearch and binds the result. Showing and hiding
 * the search bar also switches the parent between normal and full screen, which is why the code
 * casts getParent() to VanStock_Main.
 */
package com.evdenor.xnapppresales.forms.inventory;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.StockBatchAdapter;
import app.model.StockItem;
import app.util.AppConstants;
import app.util.AppLogger;
import app.util.AppUtils;

import com.evdenor.xnapppresales.adapter.EditTextBackEventAutoText;
import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;
import java.util.Locale;

/**
 * VanStock activity displays the van stock (available/damaged/spoilt/gift) items in a list.
 * The TabType intent extra identifies the tab type.
 */
public class VanStock extends Activity {

    //0 = available, 1 = damaged, 2 = spoilt, 3 = gift
    public int tabType;
    public ListView resultList;
    /**
     * Current search text; an empty value means the unfiltered tab list is shown.
     */
    public CharSequence searchText;

    /**
     * Starts true and is set true again when the keyboard back key closes the search; toggleSearch
     * reads it to decide whether to clear the text.
     */
    public boolean searchCollapsed;
    /**
     * Closed and cleared on a configuration change when it is not null.
     */
    public Menu optionsMenu;

    public VanStock() {
        tabType = 0;
        searchText = "";

        searchCollapsed = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Reapplies the app language after the change, then closes and empties the options menu if
        // one is held.
        AppUtils.setLanguage(this);
        if(optionsMenu!=null){
            optionsMenu.close();
            optionsMenu.clear();
        }
    }

    /**************************************************************************************
     * Function to toggle search bar.
     **************************************************************************************/
    public void toggleSearch() {
        try {
            AppLogger.writeTaggedLog("btnCollapseExpandSearch", this.getClass().getSimpleName(), 4, "NAV");
            final AutoCompleteTextView textField = (EditTextBackEventAutoText) findViewById(R.id.etSearchTextAuto);
            final LinearLayout searchView = findViewById(R.id.linSearch);

            // When the search is not marked collapsed, any typed text is cleared first.
            if (!searchCollapsed) {
                textField.setText("");
                searchText = "";
            }

            // Opening the bar takes the parent out of full screen, shows the bar in front, focuses
            // it, offers the saved search history as suggestions and asks for the keyboard.
            if (searchView.getVisibility() == View.GONE) {
                ((VanStock_Main) getParent()).setNormalScreen();

                searchView.setVisibility(View.VISIBLE);
                searchView.bringToFront();
                textField.requestFocus();

                // Adding History Data to Search Box on expand click
                final ArrayAdapter<String> adapter = AppUtils.createHistoryAdapter(this);
                textField.setAdapter(adapter);

                final InputMethodManager inputMgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(textField, InputMethodManager.SHOW_IMPLICIT);
                // Clearing the text fires the text watcher, which rebinds the unfiltered list and
                // records the empty text in the history.
                textField.setText("");
            } else {
                // With the bar already open and the search marked collapsed, nothing more happens.
                if (searchCollapsed) {
                    return;
                }
                textField.setText("");
            }
            searchText = "";
        } catch (Exception ex) {
            AppLogger.logException("btnCollapseExpandSearch", ex, VanStock.class.getSimpleName());
        }
    }

    /**************************************************************************************
     * Function to bind data to the list view using adapter after filtering text if any.
     **************************************************************************************/
    public final void filterAndShow(ArrayList<StockItem> items) {
        // A null list leaves the current adapter in place.
        if (items != null) {
            try {
                //Apply filter
                ArrayList<StockItem> filteredResults = new ArrayList<>();
                for (StockItem item : items) {
                    if (matchesSearch(item)) {
                        filteredResults.add(item);
                    }
                }

                // Filtered items get a fresh StockBatchAdapter with the same flags that
                // bindTabAdapter uses.
                resultList.setAdapter(new StockBatchAdapter(this, filteredResults, true, false));
            } catch (Exception ex) {
                AppLogger.logException("filteredData2", ex, VanStock.class.getSimpleName());
            }
        }
    }

    /**
     * Splits the search text on spaces and requires every word to appear, ignoring case, in the
     * item code, description or alternate description; "red 500" matches an item whose description
     * contains RED and whose code contains 500, but not one missing either word. Any exception is
     * logged and the result reached so far is returned.
     */
    public final boolean matchesSearch(StockItem item) {
        //Becomes true once at least one search word has matched
        boolean matched = false;
        try {
            String[] sValues;

            // Consecutive spaces produce empty words, which every item contains, so they do not
            // narrow the result.
            if (String.valueOf(searchText).contains(" ")) {
                sValues = String.valueOf(searchText).split(" ");
            } else {
                sValues = new String[]{String.valueOf(searchText)};
            }

            for (int i = 0; i < sValues.length; i++) {
                String text = sValues[i];
                String searchItem;
                String alternateDescription = item.getDescriptionAlt();
                searchItem = item.getItemCode();

                if (!(searchItem.toUpperCase(Locale.getDefault()).contains(text.toUpperCase(Locale.getDefault()))
                        || item.getDescription().toUpperCase(Locale.getDefault()).contains(text.toUpperCase(Locale.getDefault()))
                        || (alternateDescription != null && alternateDescription.toUpperCase(Locale.getDefault()).contains(text.toUpperCase(Locale.getDefault()))))) {
                    // A single word with no match rejects the item at once.
                    return false;
                }
                matched = true;
            }
            return matched;
        } catch (Exception ex) {
            AppLogger.logException("wildCardFilter", ex, VanStock.class.getSimpleName());
        }
        return matched;
    }

    public final void refreshFilteredList() {
        try {
            ArrayList<StockItem> items = null;
            // Empty text skips filtering and binds the full tab list; a tab type outside 0 to 3
            // leaves the list as it is.
            if (searchText.equals("")) {
                bindTabAdapter();
                //binds result based on tab selected
                return;
            }

            //Based on Tab Adapter is selected
            if (tabType == 0)
                items = VanStock_Main.vanStockItems;
            else if (tabType == 1)
                items = VanStock_Main.damageItems;
            else if (tabType == 2)
                items = VanStock_Main.spoilItems;
            else if (tabType == 3)
                items = VanStock_Main.giftItems;
            else
                return;

            //Call filterAndShow for binding list based on SearchText
            filterAndShow(items);
        } catch (Exception err) {
            AppLogger.logException("filteredData", err, VanStock.class.getSimpleName());
        }
    }

    /**
     * Reads the tab type, defaulting to 0 (available) when the extra is missing, finds the list
     * and switches the window to full screen.
     */
    public final void initViews() {
        try {
            //Get Current Tab Type From Viewpager
            tabType = this.getIntent().getIntExtra("TabType", 0);

            resultList = findViewById(R.id.listVanstock);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } catch (Exception ex) {
            AppLogger.logException("initialize", ex, VanStock.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // requestWindowFeature has to run before setContentView, otherwise Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE);

            setContentView(R.layout.vanstock_tab_layout);

            // initViews must run first, since bindTabAdapter needs resultList and tabType.
            initViews();
            setupSearchListeners();
            bindTabAdapter();
        } catch (Exception err) {
            AppLogger.logException("onCreate", err, VanStock.class.getSimpleName());
        }
    }

    public void handleBack() {
        try {
            LinearLayout searchView = findViewById(R.id.linSearch);
            // Back closes an open search bar and returns the parent to full screen; only when the
            // bar is hidden does it finish the activity. Errors, including a parent that is not a
            // VanStock_Main, are swallowed.
            if (searchView.getVisibility() == View.VISIBLE) {
                searchView.setVisibility(View.GONE);
                ((VanStock_Main) getParent()).setFullScreen();
            } else {
                finish();
            }
        } catch (Exception ignored) {
        }
    }

    /**************************************************************************************
     * Function to set adapter to list view based on selected tab.
     **************************************************************************************/
    public final void bindTabAdapter() {
        try {
            ListView listItems = resultList;
            // Each tab binds its own list from VanStock_Main; any other tab value binds nothing.
            if (tabType == 0) {
                listItems.setAdapter(new StockBatchAdapter(this, VanStock_Main.vanStockItems, true, false));
            } else if (tabType == 1) {
                listItems.setAdapter(new StockBatchAdapter(this, VanStock_Main.damageItems, true, false));
            } else if (tabType == 2) {
                listItems.setAdapter(new StockBatchAdapter(this, VanStock_Main.spoilItems, true, false));
            } else if (tabType == 3) {
                listItems.setAdapter(new StockBatchAdapter(this, VanStock_Main.giftItems, true, false));
            }
        } catch (Exception err) {
            AppLogger.logException("setAdapter", err, VanStock.class.getSimpleName());
        }
    }

    public final void setupSearchListeners() {
        try {
            EditTextBackEventAutoText searchBox = findViewById(R.id.etSearchTextAuto);
            // The keyboard back key hides the bar, restores the parent's full screen, clears the
            // text and marks the search collapsed.
            searchBox.setOnEditTextImeBackListener(new EditTextBackEventAutoText.OnImeBackListener() {
                @Override
                public void onKeyBack(AutoCompleteTextView view, String mText) {
                    LinearLayout searchView = findViewById(R.id.linSearch);
                    searchView.setVisibility(View.GONE);
                    ((VanStock_Main) getParent()).setFullScreen();
                    EditTextBackEventAutoText textField = findViewById(R.id.etSearchTextAuto);
                    textField.setText("");

                    searchText = "";
                    searchCollapsed = true;
                }
            });

            searchBox.setHint(getString(R.string.LblText_Item_Description));
            searchBox.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit refilters at once and saves the current text, empty or not, to the
                    // search history.
                    searchText = s.toString();

                    refreshFilteredList();
                    AppUtils.saveHistory(VanStock.this, s.toString());
                }
            });
        } catch (Exception err) {
            AppLogger.logException("setSearchTextListener", err, VanStock.class.getSimpleName());
        }
    }

    /**
     * Shows the status bar briefly, then restores full screen after AppConstants.STATUS_BAR_DELAY
     * milliseconds.
     */
    public void onToggleStatusbar(View view) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }, AppConstants.STATUS_BAR_DELAY);
    }
}
