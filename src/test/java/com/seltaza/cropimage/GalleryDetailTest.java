/*
 * Tests the gallery grid, the detail pager and the detail's delete and share actions on two real
 * PNG files in the crop folder. setUp places the public Pictures folder under external storage,
 * grants image access and writes crop_1_a.png and crop_2_b.png, so every test starts with two
 * items. The detail helper builds DetailActivity directly from a "data" list and a "pos" index in
 * the same form GalleryAdapter sends them.
 */
package com.seltaza.cropimage;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.seltaza.cropimage.Activities.DetailActivity;
import com.seltaza.cropimage.Activities.GalleryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import gallery.ImageItem;

import static com.seltaza.cropimage.Fixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryDetailTest {

    private File first;
    private File second;

    @Before
    public void setUp() throws Exception {
        // As on a device, the public folders lie under the external storage root that the
        // provider's paths name; Robolectric keeps the two apart.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Without the grant the gallery would not list the folder.
        grantStorage();
        first = picture(cropFolder(), "crop_1_a.png");
        second = picture(cropFolder(), "crop_2_b.png");
    }

    @Test
    public void galleryListsTheFolderAndShowsEmptyTextWhenNone() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.galleryRecycler);
        // Two files give two cells, and with items present the empty text stays GONE.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, gallery.findViewById(R.id.no_image_tv).getVisibility());
        // One child in the AdView shows the banner was placed for a user without PRO.
        assertEquals(1, ((AdView) gallery.findViewById(R.id.ad_layout)).getChildCount());

        // With both files gone, a new gallery must show the empty text.
        first.delete();
        second.delete();
        gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.no_image_tv).getVisibility());
    }

    @Test
    public void tapOnACellOpensDetailAtItsPosition() {
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.galleryRecycler);
        // Idling lets the RecyclerView lay out its cells; before that
        // findViewHolderForAdapterPosition returns null.
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks the second cell, index 1.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent detail = shadowOf(gallery).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The clicked index and the whole list of two, as GalleryAdapter.openDetail puts them.
        assertEquals(1, detail.getIntExtra("pos", -1));
        assertEquals(2, detail.getParcelableArrayListExtra("data").size());
    }

    @Test
    public void pathExtraOpensDetailAtThatFile() {
        // With a "path" extra the gallery opens the detail by itself at start, with no tap.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class,
                new Intent().putExtra("path", second.getPath())).setup().get();
        Intent detail = shadowOf(gallery).getNextStartedActivity();
        ArrayList<ImageItem> items = detail.getParcelableArrayListExtra("data");
        // Looks the file up by the index sent instead of assuming an order, so the test holds
        // however the gallery sorts the folder.
        assertEquals(second.getPath(), items.get(detail.getIntExtra("pos", -1)).getPath());
    }

    /**
     * The list order is fixed here, first then second, so pos 0 is crop_1_a.png and pos 1 is
     * crop_2_b.png.
     */
    private DetailActivity detail(int pos) {
        ArrayList<ImageItem> items = new ArrayList<>();
        items.add(new ImageItem(first.getName(), first.getPath()));
        items.add(new ImageItem(second.getName(), second.getPath()));
        Intent intent = new Intent().putParcelableArrayListExtra("data", items).putExtra("pos", pos);
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    @Test
    public void detailTitleFollowsThePage() {
        DetailActivity detail = detail(1);
        // The title is the file name of the page in view and follows the pager when it moves.
        assertEquals("crop_2_b.png", detail.getTitle().toString());
        ((ViewPager) detail.findViewById(R.id.container11)).setCurrentItem(0);
        assertEquals("crop_1_a.png", detail.getTitle().toString());
        // The detail screen also carries a banner ad for a user without PRO.
        assertEquals(1, ((AdView) detail.findViewById(R.id.ad_layout_detail)).getChildCount());
    }

    @Test
    public void deleteRemovesTheFileAndCloses() {
        DetailActivity detail = detail(1);
        // Deletes only the file at pos 1; the other must stay.
        detail.onDelete(null);
        assertFalse(second.exists());
        assertTrue(first.exists());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void shareSendsAContentUriOfTheProvider() {
        DetailActivity detail = detail(0);
        // A file: Uri sent to another app throws FileUriExposedException from API 24, so the share
        // must carry a content Uri from the app's FileProvider inside the chooser's EXTRA_INTENT.
        detail.onShare(null);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("com.seltaza.cropimage.provider", stream.getAuthority());
        // Only the end of the path is checked, since the provider maps the folder to a path name
        // of its own.
        assertTrue(stream.getPath().endsWith("/crop_1_a.png"));
    }

    @Test
    public void posOutOfRangeClosesTheDetail() {
        // pos 2 is one past the two items, so the detail must finish instead of showing a page.
        assertTrue(detail(2).isFinishing());
    }
}
