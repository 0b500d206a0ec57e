// Stand-in for EnchantedViewPager (com.tiagosantos.enchantedviewpager.EnchantedViewPager): a ViewPager that can scale side pages.
package com.tiagosantos.enchantedviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class EnchantedViewPager extends ViewPager {

    public EnchantedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Use scale: pages off the centre are drawn smaller. */
    public void useScale() {
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                float scale = 1f - 0.1f * Math.min(1f, Math.abs(position));
                page.setScaleX(scale);
                page.setScaleY(scale);
            }
        });
    }

    /** Remove alpha: pages are never faded here, so nothing to do. */
    public void removeAlpha() {
    }
}
