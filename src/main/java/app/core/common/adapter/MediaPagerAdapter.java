package app.core.common.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import app.reports.order.DocumentListFragment;
import app.reports.order.ImageListFragment;
import app.reports.order.VideoListFragment;
import com.evdenor.xnapppresales.forms.MediaMain;
import com.evdenor.xnappsales.ulca.R;

/**
 * Product media tabs of MediaMain: images, documents and videos. The page count comes from the
 * caller, and positions are mapped through MediaMain's tab indexes; an unmatched position shows the
 * images.
 */
public class MediaPagerAdapter extends FragmentPagerAdapter {
    public Context context;
    public int pageCount;

    public MediaPagerAdapter(FragmentManager fm, Context context, int pageCount) {
        super(fm);
        this.context = context;
        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == MediaMain.secondTabIndex) {
            return new DocumentListFragment();
        } else if (position == MediaMain.thirdTabIndex) {
            return new VideoListFragment();
        }
        return new ImageListFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == MediaMain.secondTabIndex) {
            return "Documents";
        } else if (position == MediaMain.thirdTabIndex) {
            return context.getResources().getString(R.string.LblText_VideoList);
        }
        return context.getResources().getString(R.string.LblText_Image);
    }
}
