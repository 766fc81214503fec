/*
 * Robolectric tests of the story list screen, opened directly with the status, media, title and
 * wa_type extras that a home's buttons send. listed lays the list out, taps every item and
 * collects the sorted data paths of the StoryDetails intents those taps start. Each test compares
 * that result with the files it wrote under the shared storage folder. The tests cover which
 * folder each combination of extras reads, the error panel for empty or missing folders, and a
 * rescan on resume.
 */
package tk.mivino.storydownloaderforwhatsup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoriestActivityTest extends StorageTest {

    /** Opened with the extras that a home's button sends. */
    static ActivityController<StoriestActivity> open(String status, String media, String waType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoriestActivity.class)
                .putExtra("status", status).putExtra("media", media)
                .putExtra("title", "Stories").putExtra("wa_type", waType);
        // The controller is returned, not just the activity, so resumeRescansTheFolder can pause
        // and resume the same instance.
        return Robolectric.buildActivity(StoriestActivity.class, intent).setup();
    }

    private static List<String> listed(ActivityController<StoriestActivity> list) {
        List<String> data = new ArrayList<>();
        for (Intent opened : tapAll(list.get().findViewById(R.id.rec_list))) {
            data.add(opened.getStringExtra("data"));
        }
        // Sorting makes the comparison independent of the order the screen lists files in.
        Collections.sort(data);
        return data;
    }

    @Test
    public void listsTheFilesOfTheChosenFolderAndOpensThem() throws Exception {
        File image = write("WhatsApp/Media/.Statuses/a.jpg", "a");
        File video = write("WhatsApp/Media/.Statuses/b.mp4", "b");
        // The .nomedia file sits among the statuses. Each recent list below holds only one path,
        // so it must never be listed.
        write("WhatsApp/Media/.Statuses/.nomedia", "");
        File saved = write("WhatsAppStories/Images/IMG-STORY-01.jpg", "c");
        File wbImage = write("WhatsApp Business/Media/.Statuses/d.jpg", "d");
        File wbSaved = write("WhatsAppStories/WA Business Videos/VIDEO-STORY-001.mp4", "e");

        // Each status, media and wa_type combination reads one folder and one kind of file: the
        // jpg appears only under images, and the mp4 only under videos.
        assertEquals(List.of(image.getPath()), listed(open("recent", "images", "wa")));
        assertEquals(List.of(video.getPath()), listed(open("recent", "videos", "wa")));
        assertEquals(List.of(saved.getPath()), listed(open("downloaded", "images", "wa")));
        assertEquals(List.of(wbImage.getPath()), listed(open("recent", "images", "wb")));
        // A WhatsApp list opened after a WA Business one lists the WhatsApp folder again.
        assertEquals(List.of(image.getPath()), listed(open("recent", "images", "wa")));

        Intent opened = tapAll(open("downloaded", "videos", "wb").get().findViewById(R.id.rec_list)).get(0);
        assertEquals(StoryDetails.class.getName(), opened.getComponent().getClassName());
        assertEquals(wbSaved.getPath(), opened.getStringExtra("data"));
        // A downloaded video is passed on with media "data" rather than "videos"; StoryDetailsTest
        // opens videos with the same value.
        assertEquals("data", opened.getStringExtra("media"));
        assertEquals("downloaded", opened.getStringExtra("story"));
        assertEquals("wb", opened.getStringExtra("wa_type"));
    }

    @Test
    public void emptyFoldersShowTheErrorPanel() {
        StoriestActivity downloaded = open("downloaded", "images", "wa").get();
        // There is no WhatsAppStories folder at all here, so the downloaded list hides the list
        // and shows the error panel with a download hint.
        assertEquals(View.VISIBLE, downloaded.findViewById(R.id.layout_error).getVisibility());
        assertEquals(View.GONE, downloaded.findViewById(R.id.rec_list).getVisibility());
        String hint = ((TextView) downloaded.findViewById(R.id.text_error)).getText().toString();
        assertTrue(hint, hint.contains("Please download some from"));

        // The statuses folder now exists but holds no video, so the recent list shows its own
        // empty message instead of the download hint.
        new File(STORAGE, "WhatsApp/Media/.Statuses").mkdirs();
        StoriestActivity recent = open("recent", "videos", "wa").get();
        assertEquals(View.VISIBLE, recent.findViewById(R.id.layout_error).getVisibility());
        String own = ((TextView) recent.findViewById(R.id.text_error)).getText().toString();
        assertTrue(own, own.contains("No Recent Stories"));
    }

    @Test
    public void resumeRescansTheFolder() throws Exception {
        File first = write("WhatsAppStories/Videos/VIDEO-STORY-001.mp4", "a");
        ActivityController<StoriestActivity> list = open("downloaded", "videos", "wa");
        // While the screen is paused, a second file is added and the first is deleted. Getting
        // only the second path back proves that resuming scans the folder again instead of keeping
        // the list built at open.
        list.pause();
        File second = write("WhatsAppStories/Videos/VIDEO-STORY-02.mp4", "b");
        first.delete();
        list.resume();
        assertEquals(List.of(second.getPath()), listed(list));
    }
}
