package tk.mivino.storydownloaderforwhatsup;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

/**
 * Points every test at one empty storage folder: the app computes some folders once, in static
 * fields, from the storage folder of the first test that loads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StorageTest {
    static final File STORAGE = new File("target/storage").getAbsoluteFile();

    @Before
    public void emptyStorage() throws IOException {
        if (STORAGE.exists()) {
            try (Stream<Path> all = Files.walk(STORAGE.toPath())) {
                all.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        STORAGE.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
    }

    static File write(String path, String content) throws IOException {
        File file = new File(STORAGE, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lays the list out and taps each item, giving the StoryDetails intent that each starts. */
    static List<Intent> tapAll(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
            started.add(nextStarted());
        }
        return started;
    }
}
