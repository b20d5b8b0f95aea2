package com.evdenor.xnapppresales.forms.inventory;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import app.adapter.LiDamagesPagerAdapter;
import app.util.AppConfig;
import app.util.FileLogger;

import com.evdenor.xnapppresales.adapter.SlidingTabLayout;
import com.evdenor.xnapppresales.forms.XnappBaseFragmentActivity;
import com.evdenor.xnappsales.ulca.R;

/**
 * Load-in damages and spoils: a pager with the damage stock tab (DamagesTabFragment) and, when
 * showVanSpoils is 1, the van spoil tab (VanSpoilTabFragment). The static indexes give each tab's
 * page position, or -1 when that tab is absent.
 */
public class LiDamagesV1 extends XnappBaseFragmentActivity {
	public static int damageTabIndex;
	public static int spoilTabIndex;
	public SlidingTabLayout tabs;
	public ViewPager pager;
	public int tabCount = 0;

	public final void initTabIndexes() {
		tabCount = 0;
		damageTabIndex = tabCount++;
		spoilTabIndex = -1;
		if (AppConfig.showVanSpoils == 1)
			spoilTabIndex = tabCount++;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.vanstock_main_layout_v1);
			configureToolbars(false, false, true, true, false, null, null, getString(R.string.Text_LoadInDamagesTitle));

			// Must run before the adapter is built, because tabCount sets the number of pages.
			initTabIndexes();
			pager = (ViewPager) findViewById(R.id.pager_vanstock);
			tabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs_vanstock);
			pager.setAdapter(new LiDamagesPagerAdapter(getSupportFragmentManager(), this, tabCount));
			tabs.setViewPager(pager);
			pager.setCurrentItem(damageTabIndex);
		} catch (Exception ex) {
			FileLogger.logException("onCreate", ex, LiDamagesV1.class.getSimpleName());
		}
	}
}
