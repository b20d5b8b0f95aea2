/*
 * Shows the merchandising menu as a list and opens the matching screen when an entry is tapped.
 * buildMenuItems fills menuItems with ten entries, each with an icon, a localized title and an
 * actionCode from 0 to 9 in list order. setupMenuList binds them to the list through MenuAdapter
 * and dispatches clicks on the tapped entry's actionCode. onCreate must call buildMenuItems first,
 * because both the adapter and the click handler read menuItems. A right swipe closes the screen.
 */
package com.evdenor.xnapppresales.forms;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.adapter.MenuAdapter;
import app.model.MenuItem3;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class MerchandizeMenu extends XnappBaseActivity {
    /**
     * Stays null until buildMenuItems runs; the click handler indexes it by the tapped list
     * position.
     */
    public ArrayList<MenuItem3> menuItems;
    @Override
    public void onSwipeRight()
    {
        // Closes without setting a result.
        finish();
    }

    /**
     * METHOD TO INITIALIZE COMPONENTS
     */
    public final void buildMenuItems() {
        try
        {
            // A new list is created on each call, so calling again replaces the entries instead of
            // adding duplicates; if getString throws partway through, the list keeps the entries
            // added so far and the exception is logged.
            menuItems = new ArrayList<>();

            // Stock Check
            MenuItem3 stockCheckItem = new MenuItem3();
            stockCheckItem.iconRes = R.drawable.menu_icon_stocks;
            stockCheckItem.title = getString(R.string.MenuBtnText_StockChk);
            // The click switch keys on actionCode, not list position, so each code must stay
            // unique and must match a case there to open a screen.
            stockCheckItem.actionCode = 0;
            menuItems.add(stockCheckItem);

            // Asset Tracking
            MenuItem3 assetItem = new MenuItem3();
            assetItem.iconRes = R.drawable.menu_icon_assets;
            assetItem.title = getString(R.string.TitleText_AssetTracking);
            assetItem.actionCode = 1;
            menuItems.add(assetItem);

            // Score Card
            MenuItem3 scoreItem = new MenuItem3();
            scoreItem.iconRes = R.drawable.menu_icon_score;
            scoreItem.title = getString(R.string.MenuBtnText_Score);
            scoreItem.actionCode = 2;
            menuItems.add(scoreItem);

            // Stock Review
            MenuItem3 stockReviewItem = new MenuItem3();
            stockReviewItem.iconRes = R.drawable.menu_icon_review;
            stockReviewItem.title = getString(R.string.MenuBtnText_Review);
            stockReviewItem.actionCode = 3;
            menuItems.add(stockReviewItem);

            //Contract Management
            MenuItem3 contractsItem = new MenuItem3();
            contractsItem.iconRes = R.drawable.menu_icon_contracts;
            contractsItem.title = getString(R.string.MenuBtnText_Contracts);
            contractsItem.actionCode = 4;
            menuItems.add(contractsItem);

            //Check List
            MenuItem3 promotionItem = new MenuItem3();
            promotionItem.iconRes = R.drawable.menu_icon_checklist;
            promotionItem.title = getString(R.string.MenuBtnText_CheckList);
            promotionItem.actionCode = 5;
            menuItems.add(promotionItem);

            //Survey
            MenuItem3 surveyItem = new MenuItem3();
            surveyItem.iconRes = R.drawable.menu_icon_survey;
            surveyItem.title = getString(R.string.MenuBtnText_Survey);
            surveyItem.actionCode = 6;
            menuItems.add(surveyItem);

            //Displays
            MenuItem3 displaysItem = new MenuItem3();
            displaysItem.iconRes = R.drawable.menu_icon_displays;
            displaysItem.title = getString(R.string.MenuBtnText_Displays);
            displaysItem.actionCode = 7;
            menuItems.add(displaysItem);

            // Feedback
            MenuItem3 feedbackItem = new MenuItem3();
            feedbackItem.iconRes = R.drawable.menu_icon_feedback;
            feedbackItem.title = getString(R.string.MenuBtnText_Feedback);
            feedbackItem.actionCode = 8;
            menuItems.add(feedbackItem);

            // Task Item
            MenuItem3 taskItem = new MenuItem3();
            taskItem.iconRes = R.drawable.menu_icon_merchandize;
            taskItem.title = getString(R.string.MenuBtnText_TaskItem);
            taskItem.actionCode = 9;
            menuItems.add(taskItem);
        }
        catch (Exception ex)
        {
            FileLogger.logException("initialize", ex, MerchandizeMenu.class.getSimpleName());
        }
    }

    /**
     * METHOD TO LOAD THE LIST
     */
    public final void setupMenuList()
    {
        // Containers
        ListView menuListContainer = (ListView) findViewById(R.id.lv_MainMenu);

        // The adapter gets the same list instance the click handler reads, so positions in the
        // view line up with indexes in menuItems.
        MenuAdapter menuAdapter = new MenuAdapter(this, menuItems);
        menuListContainer.setAdapter(menuAdapter);

        menuListContainer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View childView, int position, long id) {
                try
                {
                    MenuItem3 menuItem = new MenuItem3();
                    // Example: tapping position 3 reads the Stock Review entry, whose actionCode
                    // is 3, so StockReview is started.
                    int actionCode = menuItems.get(position).actionCode;

                    // An actionCode without a matching case starts no activity.
                    switch (actionCode) {
                        case 0: // Stock Check
                            startActivity(new Intent(MerchandizeMenu.this, MerchandiseLocation.class));
                            break;
                        case 3: // Stock Review
                            startActivity(new Intent(MerchandizeMenu.this, StockReview.class));
                            break;
                        case 1: // Asset Tracking
                            Intent assetTracking = new Intent(MerchandizeMenu.this, AssetTracking.class);
                            // This is the only menu target that receives an extra: SCREEN with the
                            // value OPERATIONMENU.
                            assetTracking.putExtra("SCREEN", "OPERATIONMENU");
                            startActivity(assetTracking);
                            break;
                        case 2: // Score Card
                            startActivity(new Intent(MerchandizeMenu.this, ScoreCard.class));
                            break;
                        case 8: // Feedback
                            startActivity(new Intent(MerchandizeMenu.this, Feedback.class));
                            break;
                        case 5: // Check List
                            startActivity(new Intent(MerchandizeMenu.this, CheckListMainV1.class));
                            break;
                        case 4: // Contract Management
                            startActivity(new Intent(MerchandizeMenu.this, Contracts.class));
                            break;
                        case 6: // Survey
                            startActivity(new Intent(MerchandizeMenu.this, SurveyMenu.class));
                            break;
                        case 9: // Task Item
                            startActivity(new Intent(MerchandizeMenu.this, TaskList.class));
                            break;
                    }
                }
                catch (Exception ex)
                {
                    FileLogger.logException("onItemClick", ex, getClass().getSimpleName());
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An already loaded instance finishes before the layout or the menu is built.
        if(AppUtils.checkActivityLoaded(this))
        {
            finish();
            return;
        }

        setContentView(R.layout.main);

        setupToolbars(false, false, true, false, false, null, null, "");

        buildMenuItems();

        setupMenuList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the app language on every resume; titles built in onCreate are not rebuilt
        // here.
        AppUtils.setLanguage(this);
    }

    @Override
    public void onDestroy() {
        // Clears this activity from AppUtils' tracking before super.onDestroy runs.
        AppUtils.clearDestroyedActivity(this, "MerchandizeMenu - onDestroy");
        super.onDestroy();
    }
}
