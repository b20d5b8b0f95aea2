package com.evdenor.xnapppresales.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager: one tab per page, titled with the adapter's page title. Tapping
 * a tab shows its page, swiping the pager moves the marker under the selected tab, and the strip
 * scrolls to keep the selected tab in view. Page changes are also passed to the listener set with
 * setOnPageChangeListener.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final InternalPageListener internalPageListener = new InternalPageListener();
    private int tabViewLayoutId;
    private int tabViewTextViewId;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    // Colours of the marker under the selected tab, used in turn by tab position.
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.indicatorColors = colors;
        tabStrip.invalidate();
    }

    // Colours of the lines between the tabs, used in turn by tab position.
    public void setDividerColors(int... colors) {
        tabStrip.dividerColors = colors;
        tabStrip.invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    // Tabs are inflated from layoutResId and titled in its TextView textViewId.
    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(internalPageListener);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(internalPageListener);
            populateTabStrip();
        }
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setAllCaps(true);
        return textView;
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = null;
            TextView tabTitleView = null;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(tabViewTextViewId);
            }
            if (tabView == null) {
                tabView = createDefaultTabView(getContext());
            }
            if (tabTitleView == null && tabView instanceof TextView) {
                tabTitleView = (TextView) tabView;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            tabView.setLayoutParams(params);
            if (tabTitleView != null) {
                CharSequence title = adapter.getPageTitle(i);
                tabTitleView.setText(title == null ? "" : title);
            }
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabView.setSelected(i == viewPager.getCurrentItem());
            tabStrip.addView(tabView);
        }
        tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
    }

    private void scrollToTab(int tabIndex, int positionOffset) {
        if (tabIndex < 0 || tabIndex >= tabStrip.getChildCount()) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            scrollTo(selectedChild.getLeft() + positionOffset, 0);
        }
    }

    private class InternalPageListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (position < tabStrip.getChildCount()) {
                tabStrip.onViewPagerPageChanged(position, positionOffset);
                View selectedTitle = tabStrip.getChildAt(position);
                int extraOffset = selectedTitle != null ? (int) (positionOffset * selectedTitle.getWidth()) : 0;
                scrollToTab(position, extraOffset);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setSelected(position == i);
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    // The row of tab views; draws the marker under the selected tab and the dividers.
    private static class TabStrip extends LinearLayout {
        int[] indicatorColors = {0xFF33B5E5};
        int[] dividerColors = {Color.argb(0x20, 0, 0, 0)};
        private final Paint paint = new Paint();
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int height = getHeight();
            int childCount = getChildCount();
            float density = getResources().getDisplayMetrics().density;
            int indicatorHeight = (int) (3 * density);
            if (childCount > 0 && selectedPosition < childCount) {
                View selectedTitle = getChildAt(selectedPosition);
                int left = selectedTitle.getLeft();
                int right = selectedTitle.getRight();
                if (selectionOffset > 0f && selectedPosition < childCount - 1) {
                    View nextTitle = getChildAt(selectedPosition + 1);
                    left = (int) (selectionOffset * nextTitle.getLeft() + (1.0f - selectionOffset) * left);
                    right = (int) (selectionOffset * nextTitle.getRight() + (1.0f - selectionOffset) * right);
                }
                paint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
                canvas.drawRect(left, height - indicatorHeight, right, height, paint);
            }
            int dividerPadding = height / 4;
            for (int i = 0; i < childCount - 1; i++) {
                View child = getChildAt(i);
                paint.setColor(dividerColors[i % dividerColors.length]);
                canvas.drawRect(child.getRight(), dividerPadding, child.getRight() + Math.max(1, density), height - dividerPadding, paint);
            }
        }
    }
}
