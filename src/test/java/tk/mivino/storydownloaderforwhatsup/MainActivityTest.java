/*
 * Robolectric tests of the launcher and its two homes, each run against the empty storage folder
 * that StorageTest prepares before every test. start builds MainActivity through Robolectric's
 * setup, and home finds a home's root view among the fragments the pager has added. The tests then
 * check the permission request, the recent strips and the intents they start, the guide and list
 * buttons with the ad counter they raise, and the banner that stays hidden while no ad is served.
 */
package tk.mivino.storydownloaderforwhatsup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivityTest extends StorageTest {
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static MainActivity start() {
        // setup runs create, start, resume and visible, so the tests get a resumed activity whose
        // pager has its fragments.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static View home(MainActivity main, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of the wanted class. If none is
        // attached, the AssertionError names the class, so a missing home fails with a clear
        // message rather than a null view.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    @Test
    public void startShowsBothHomesAndAsksForMissingStorageAccess() {
        MainActivity main = start();
        home(main, WaFragment.class);
        home(main, WbFragment.class);
        // No permission has been granted yet, so the launch must request both storage permissions,
        // in this order.
        assertArrayEquals(STORAGE_PERMISSIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions);

        // Once both are granted to the application, a fresh launch must request nothing, so the
        // shadow has no request recorded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE_PERMISSIONS);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test
    public void recentStripsListEachHomesStatusesAndOpenThem() throws Exception {
        // One image sits in the WhatsApp statuses folder and one video in the WA Business folder.
        // Each strip should show only the file from its own folder.
        File image = write("WhatsApp/Media/.Statuses/a.jpg", "a");
        File video = write("WhatsApp Business/Media/.Statuses/b.mp4", "b");
        MainActivity main = start();

        RecyclerView waStrip = home(main, WaFragment.class).findViewById(R.id.rec_list);
        List<Intent> opened = tapAll(waStrip);
        // A single tap result shows that the WhatsApp strip left out the WA Business video.
        assertEquals(1, opened.size());
        assertEquals(StoryDetails.class.getName(), opened.get(0).getComponent().getClassName());
        assertEquals(image.getPath(), opened.get(0).getStringExtra("data"));
        assertEquals("images", opened.get(0).getStringExtra("media"));
        assertEquals("recent", opened.get(0).getStringExtra("story"));
        // An image item hides the play overlay; the video item below must show it.
        assertEquals(View.GONE, waStrip.getChildAt(0).findViewById(R.id.play).getVisibility());

        RecyclerView wbStrip = home(main, WbFragment.class).findViewById(R.id.rec_list);
        opened = tapAll(wbStrip);
        assertEquals(1, opened.size());
        assertEquals(video.getPath(), opened.get(0).getStringExtra("data"));
        assertEquals("videos", opened.get(0).getStringExtra("media"));
        assertEquals(View.VISIBLE, wbStrip.getChildAt(0).findViewById(R.id.play).getVisibility());

        // A holder that showed a video hides the play overlay when it is rebound to an image.
        View rebound = wbStrip.getChildAt(0);
        ((CommonStoryAdapter) waStrip.getAdapter()).onBindViewHolder(
                (CommonStoryAdapter.ReclistViewHolder) wbStrip.getChildViewHolder(rebound), 0);
        // Position 0 of the WhatsApp adapter is the jpg. Binding it into the holder that showed
        // the video must reset the overlay to GONE rather than leave it VISIBLE.
        assertEquals(View.GONE, rebound.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void guideButtonOpensHowToUse() {
        // Only the guide button is tapped here, so nextStarted pops exactly the intent that this
        // tap started.
        home(start(), WaFragment.class).findViewById(R.id.guide).performClick();
        Intent guide = nextStarted();
        assertEquals(HowToUse.class.getName(), guide.getComponent().getClassName());

        // The started intent is used to build a real HowToUse. Its content view's first child is
        // the TextView that onCreate fills with the how_to_use string.
        HowToUse howToUse = Robolectric.buildActivity(HowToUse.class, guide).setup().get();
        ViewGroup content = howToUse.findViewById(android.R.id.content);
        TextView text = (TextView) content.getChildAt(0);
        assertTrue(text.getText().toString().contains("Recent Images"));
    }

    @Test
    public void listButtonsKeepTheAdCountAndOpenTheirLists() {
        MainActivity main = start();
        // buttons and extras are parallel arrays: row i of extras holds the status, media and
        // title that button i must send.
        int[] buttons = {R.id.recent_images, R.id.recent_videos, R.id.downloded_images, R.id.downloded_videos};
        String[][] extras = {{"recent", "images", "Recent Images"}, {"recent", "videos", "Recent Videos"},
                {"downloaded", "images", "Downloaded Images"}, {"downloaded", "videos", "Downloaded Videos"}};
        // clicks is not reset between homes because the ad count carries over. For example, the
        // fifth click, the first on the WA Business home, must leave "6" stored.
        int clicks = 0;
        for (String waType : new String[]{"wa", "wb"}) {
            View home = home(main, waType.equals("wa") ? WaFragment.class : WbFragment.class);
            for (int i = 0; i < buttons.length; i++) {
                home.findViewById(buttons[i]).performClick();
                clicks++;
                // None stored counts as 1, so the first click stores "2".
                assertEquals(String.valueOf(clicks + 1), new Helper(main).getAdsLoads().get(Helper.adsloads));
                Intent list = nextStarted();
                assertEquals(StoriestActivity.class.getName(), list.getComponent().getClassName());
                assertEquals(extras[i][0], list.getStringExtra("status"));
                assertEquals(extras[i][1], list.getStringExtra("media"));
                assertEquals(extras[i][2], list.getStringExtra("title"));
                // wa_type names the home that sent the intent: "wa" for WhatsApp, "wb" for WA
                // Business.
                assertEquals(waType, list.getStringExtra("wa_type"));
            }
        }
    }

    @Test
    public void bannerHidesAndRetriesWhileNoAdIsServed() {
        View banner = home(start(), WaFragment.class).findViewById(R.id.adView);
        // No ad is ever served in these tests, so the banner is already hidden right after launch.
        assertEquals(View.GONE, banner.getVisibility());
        banner.setVisibility(View.VISIBLE);
        // The banner is forced visible again, and five seconds of queued main-looper work are then
        // run. It must end GONE, so a later load's failure has to hide it again within that
        // window.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals(View.GONE, banner.getVisibility());
    }
}
