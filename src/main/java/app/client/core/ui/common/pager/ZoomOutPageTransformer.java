package app.client.core.ui.common.pager;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages shrink and fade as they move away from the center.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Off screen on either side.
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        final float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        final float vertMargin = page.getHeight() * (1 - scale) / 2;
        final float horzMargin = page.getWidth() * (1 - scale) / 2;
        // Pulls the shrunk page back toward the center.
        if (position < 0) {
            page.setTranslationX(horzMargin - vertMargin / 2);
        } else {
            page.setTranslationX(-horzMargin + vertMargin / 2);
        }
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
