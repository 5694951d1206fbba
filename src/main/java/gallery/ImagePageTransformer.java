/*
 * ViewPager calls transformPage for each visible page during a swipe with its offset from the
 * centre, and this maps that offset to opacity and size.
 */
package gallery;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Fades and shrinks a page as it is swiped away: fully shown at position 0, gone at -1 and 1.
 */
public class ImagePageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        // Clamped so far-off pages stay at alpha 0 and scale 0.85; at 0.5 the scale is 1 - 0.15 ×
        // 0.5 = 0.925 and alpha 0.5.
        float offset = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setAlpha(1f - offset);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
