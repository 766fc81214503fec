/*
 * Robolectric tests of the story viewer, opened with the data, media, story and wa_type extras
 * that the list adapters send. pick runs an item from the options menu the shadow captured, so
 * save, share and delete run as if a user had chosen them; iconOf reads a drawable's source
 * resource id, and touch sends a bare touch-down event. The tests cover image versus video
 * display, play and pause, the numbered names given to saved copies, the share chooser, and
 * deleting a saved story together with its stored count.
 */
package tk.mivino.storydownloaderforwhatsup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class StoryDetailsTest extends StorageTest {

    /** Opened with the extras that the list adapters send. */
    private static StoryDetails open(File file, String media, String story, String waType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryDetails.class)
                .putExtra("data", file.getPath()).putExtra("media", media)
                .putExtra("story", story).putExtra("wa_type", waType);
        return Robolectric.buildActivity(StoryDetails.class, intent).setup().get();
    }

    /** Picks an item of the options menu as a user would. */
    private static void pick(StoryDetails details, int item) {
        Menu menu = shadowOf(details).getOptionsMenu();
        // onOptionsItemSelected is called directly with the item found in the menu that setup
        // created, without going through any menu UI.
        details.onOptionsItemSelected(menu.findItem(item));
    }

    private static int iconOf(ImageView view) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
        // compared with R.drawable values.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN at (1, 1) is sent, with equal down and event times, and no up event
        // follows.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    @Test
    public void imageShowsInTheImageView() throws Exception {
        StoryDetails details = open(write("WhatsApp/Media/.Statuses/a.jpg", "a"), "images", "recent", "wa");
        assertEquals(View.VISIBLE, details.findViewById(R.id.imageView).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.videoLayout).getVisibility());
    }

    @Test
    public void videoPlaysAndPausesWithOneButtonThatATouchHides() throws Exception {
        File video = write("WhatsApp/Media/.Statuses/b.mp4", "b");
        // The media value "data" is enough to pick the video layout. StoriestActivityTest shows
        // that downloaded videos are sent with this value.
        StoryDetails details = open(video, "data", "recent", "wa");
        VideoView videoView = details.findViewById(R.id.videoView);
        ImageView play = details.findViewById(R.id.play);
        assertEquals(View.VISIBLE, details.findViewById(R.id.videoLayout).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.imageView).getVisibility());
        // The VideoView receives the file path itself, not a Uri.
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());

        // A single button toggles playback: the first click starts it and shows the pause icon,
        // and the second pauses it and brings back the play icon.
        play.performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.pause, iconOf(play));
        play.performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.play_button, iconOf(play));

        // Each touch on the video flips the play button between GONE and VISIBLE.
        touch(videoView);
        assertEquals(View.GONE, play.getVisibility());
        touch(videoView);
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void saveCopiesRecentStoriesUnderNumberedNames() throws Exception {
        StoryDetails image = open(write("WhatsApp/Media/.Statuses/a.jpg", "picture"), "images", "recent", "wa");
        pick(image, R.id.action_sae);
        // The copy keeps the bytes unchanged. The first saved image is named IMG-STORY-01, and
        // saving the same story again gives IMG-STORY-02 instead of overwriting it.
        assertEquals("picture", Files.readString(new File(STORAGE, "WhatsAppStories/Images/IMG-STORY-01.jpg").toPath()));
        assertEquals("Image Saved Successfully", ShadowToast.getTextOfLatestToast());
        pick(image, R.id.action_sae);
        assertTrue(new File(STORAGE, "WhatsAppStories/Images/IMG-STORY-02.jpg").exists());

        StoryDetails video = open(write("WhatsApp Business/Media/.Statuses/b.mp4", "movie"), "videos", "recent", "wb");
        pick(video, R.id.action_sae);
        // A WA Business video goes to its own folder and gets a three-digit number,
        // VIDEO-STORY-001, unlike the two-digit image names.
        assertEquals("movie", Files.readString(
                new File(STORAGE, "WhatsAppStories/WA Business Videos/VIDEO-STORY-001.mp4").toPath()));
        assertEquals("Video Saved Successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storyOpenedFromAHomeStripIsSavedInThatHomesFolder() throws Exception {
        write("WhatsApp Business/Media/.Statuses/a.jpg", "picture");
        View home = MainActivityTest.home(MainActivityTest.start(), WbFragment.class);
        // The intent comes from tapping the WA Business home's strip, not from one built by hand,
        // so the wa_type that the strip sends must route the copy into WA Business Images.
        Intent opened = tapAll(home.findViewById(R.id.rec_list)).get(0);
        StoryDetails details = Robolectric.buildActivity(StoryDetails.class, opened).setup().get();
        pick(details, R.id.action_sae);
        assertTrue(new File(STORAGE, "WhatsAppStories/WA Business Images/IMG-STORY-01.jpg").exists());
    }

    @Test
    public void shareSendsTheFileThroughAChooser() throws Exception {
        File image = write("WhatsApp/Media/.Statuses/a.jpg", "a");
        pick(open(image, "images", "recent", "wa"), R.id.action_share);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));

        pick(open(write("WhatsAppStories/Videos/VIDEO-STORY-001.mp4", "b"), "data", "downloaded", "wa"), R.id.action_share);
        assertEquals("video/*", ((Intent) nextStarted().getParcelableExtra(Intent.EXTRA_INTENT)).getType());
    }

    @Test
    public void deleteRemovesASavedStoryAndLowersTheCount() throws Exception {
        File saved = write("WhatsAppStories/Images/IMG-STORY-01.jpg", "a");
        write("WhatsAppStories/Images/IMG-STORY-02.jpg", "b");
        // The list screen stores the count that a delete lowers.
        StoriestActivityTest.open("downloaded", "images", "wa");

        StoryDetails details = open(saved, "images", "downloaded", "wa");
        pick(details, R.id.action_delete);
        assertFalse(saved.exists());
        // The list screen counted two saved images, and the delete lowers that stored count to
        // "1".
        assertEquals("1", new Helper(details).getImageMedia().get(Helper.IMG_MEDIA));
        assertEquals("Story Deleted", ShadowToast.getTextOfLatestToast());
        // A successful delete closes the viewer.
        assertTrue(details.isFinishing());

        StoryDetails again = open(saved, "images", "downloaded", "wa");
        // The file is already gone, so this delete must leave the viewer open.
        pick(again, R.id.action_delete);
        assertFalse(again.isFinishing());
    }
}
