// Working replacement for ConvenientBanner's banner view: a support ViewPager whose pages come from a
// Holder per item, with a row of indicator images over the bottom (the current page's one selected).
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner extends FrameLayout {
    /** Pages a looping banner offers on each side; it starts in the middle of them. */
    private static final int LOOP_ROUNDS = 1000;

    private final ViewPager viewPager;
    private final LinearLayout indicatorRow;
    private final List<ImageView> indicators = new ArrayList<>();
    private int[] indicatorRes;
    private boolean canLoop = true;
    private int pageCount;

    /**
     * The attribute set goes only to FrameLayout, so XML attributes of the library's banner such
     * as canLoop have no effect; looping starts on and changes only through setCanLoop.
     */
    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorRow = new LinearLayout(context);
        int margin = (int) (10 * getResources().getDisplayMetrics().density);
        LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        rowParams.bottomMargin = margin;
        addView(indicatorRow, rowParams);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectIndicator(position);
            }
        });
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public <T> ConvenientBanner setPages(final CBViewHolderCreator<? extends Holder<T>> creator, final List<T> items) {
        // Unlike the library, setPages does not rebuild the indicator row, so setPageIndicator
        // must follow it; called earlier, it sees a pageCount of 0 and makes no indicators.
        pageCount = items.size();
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return looping() ? pageCount * LOOP_ROUNDS * 2 : pageCount;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Holder<T> holder = creator.createHolder();
                View view = holder.createView(getContext());
                int item = position % pageCount;
                holder.UpdateUI(getContext(), item, items.get(item));
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        showFirstPage();
        return this;
    }

    /** {normal, selected} images for the indicator row, one image per page. */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorRes) {
        indicatorRes = pageIndicatorRes;
        indicatorRow.removeAllViews();
        indicators.clear();
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pageCount; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(gap, 0, gap, 0);
            indicatorRow.addView(dot);
            indicators.add(dot);
        }
        selectIndicator(viewPager.getCurrentItem());
        return this;
    }

    public ConvenientBanner setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
        if (viewPager.getAdapter() != null) {
            // Setting the adapter again drops the pages made for the old count.
            viewPager.setAdapter(viewPager.getAdapter());
            showFirstPage();
        }
        return this;
    }

    private boolean looping() {
        return canLoop && pageCount > 1;
    }

    private void showFirstPage() {
        viewPager.setCurrentItem(looping() ? pageCount * LOOP_ROUNDS : 0, false);
        selectIndicator(viewPager.getCurrentItem());
    }

    private void selectIndicator(int position) {
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setImageResource(indicatorRes[i == position % pageCount ? 1 : 0]);
        }
    }
}
