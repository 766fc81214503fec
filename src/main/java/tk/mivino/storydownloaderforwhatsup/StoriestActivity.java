/*
 * Shows a three-column grid of story files from one folder picked by intent extras. "status"
 * chooses the recent statuses folder or a downloads folder, "media" chooses images or videos and
 * their file filter, and "wa_type" chooses the WhatsApp or Business folder set. onCreate scans the
 * folder, builds an ImageStoryAdapter or VideoStoryAdapter over the found paths, and saves the
 * count both in the static loadedCount and in Helper preferences. onResume, which also runs right
 * after onCreate, rescans and installs a fresh adapter. A banner ad loads at start and is retried
 * after each failure until the activity is destroyed.
 */
package tk.mivino.storydownloaderforwhatsup;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class StoriestActivity extends AppCompatActivity {

    /**
     * These static defaults are overwritten from the intent in every onCreate; because they are
     * static, they hold the values of the most recently created instance.
     */
    private static String media = "images";
    private static String status = "downloded";
    private static String title = "title";
    private static String wa_type = "wa_type";
    /**
     * Read once, when the class is initialised, from the external storage directory.
     */
    private static final String root = Environment.getExternalStorageDirectory().toString();
    /**
     * The WhatsApp folders. Not static, so each screen starts from these and a WA Business list
     * opened earlier leaves them alone.
     */
    private String recent_stories = root + "/WhatsApp/Media/.Statuses";
    private String downloded_image_stories = root + "/WhatsAppStories/Images";
    private String downloded_video_stories = root + "/WhatsAppStories/Videos";
    /**
     * Static, so the count from one load outlives this instance and is seen by the next screen of
     * this class.
     */
    private static int loadedCount = 0;

    private ArrayList<String> arrayList = new ArrayList<>();
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ProgressBar mProgressView;
    private RelativeLayout layout_error;
    private TextView text_error;
    private AdView mAdView;
    /**
     * Created on the thread that builds the activity, normally the main thread, so retries run
     * there.
     */
    private final Handler retryHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storiest);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // status, media and wa_type are later dereferenced with equals, partly outside any try, so
        // a missing extra (null) throws NullPointerException.
        status = getIntent().getStringExtra("status");
        media = getIntent().getStringExtra("media");
        title = getIntent().getStringExtra("title");
        wa_type = getIntent().getStringExtra("wa_type");
        // Any wa_type other than "wa" switches this screen's three folders to the Business layout.
        if (!getIntent().getStringExtra("wa_type").equals("wa")) {
            recent_stories = root + "/WhatsApp Business/Media/.Statuses";
            downloded_image_stories = root + "/WhatsAppStories/WA Business Images";
            downloded_video_stories = root + "/WhatsAppStories/WA Business Videos";
        }

        getSupportActionBar().setTitle(title);

        clear();

        mProgressView = findViewById(R.id.progress);
        mRecyclerView = findViewById(R.id.rec_list);
        layout_error = findViewById(R.id.layout_error);
        text_error = findViewById(R.id.text_error);

        // getStories returns null only when the folder cannot be listed, and an empty list when it
        // holds no matching files; the branches below show the error layout for both.
        arrayList = getStories();

        try {
            if (arrayList == null) {
                layout_error.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                // For recent statuses the layout's own error text is kept; only the downloaded
                // screens get this message.
                if (!status.equals("recent")) {
                    text_error.setText("Ohh! \n No Media Available, \n Please download some from Recent WhatsApp Stories");
                }
            } else if (arrayList.size() == 0) {
                layout_error.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
                if (!status.equals("recent")) {
                    text_error.setText("Ohh! \n No Media Available, \n Please download some from\n Recent WhatsApp Stories");
                }
            } else {
                layout_error.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }

        mLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        if (media.equals("images")) {
            // The application context is passed, which is why the adapters start StoryDetails with
            // a new task flag; an ImageStoryAdapter over a null list reports zero items.
            mAdapter = new ImageStoryAdapter(getApplicationContext(), arrayList, status, wa_type);
        } else {
            mAdapter = new VideoStoryAdapter(getApplicationContext(), arrayList, status, wa_type);
        }

        // A null list leaves loadedCount at whatever an earlier load stored, because the field is
        // static.
        if (arrayList != null) loadedCount = arrayList.size();

        // The count is stored as a decimal string under IMG_MEDIA or VIDEO_MEDIA, so 12 images
        // found gives "12"; onResume reads it back and compares it with loadedCount.
        Helper helper = new Helper(this);
        if (media.equals("images")) {
            helper.EditIMGMedia(String.valueOf(loadedCount));
        } else {
            helper.EditVideoMedia(String.valueOf(loadedCount));
        }

        mRecyclerView.setAdapter(mAdapter);
        LoadBannerAds();
    }

    /**
     * Status "recent" takes the .Statuses folder for both media types; otherwise the downloaded
     * images or videos folder is used. Only the folder's direct entries are checked. A name
     * matches if it contains ".jpg" or ".JPG" (".mp4" or ".MP4" for videos) anywhere, so
     * "a.jpg.tmp" is kept while "b.Jpg" is not.
     */
    private ArrayList<String> getStories() {
        ArrayList<String> list = new ArrayList<>();
        String directory;
        if (status.equals("recent")) {
            directory = recent_stories;
        } else if (media.equals("images")) {
            directory = downloded_image_stories;
        } else {
            directory = downloded_video_stories;
        }

        try {
            File storyDir = new File(directory);
            //noinspection ResultOfMethodCallIgnored
            storyDir.mkdir();
            File[] imageList = storyDir.listFiles();
            if (imageList == null)
                return null;

            for (File imagePath : imageList) {
                try {
                    String path;
                    if (imagePath.isDirectory()) {
                        imagePath.listFiles();
                    }
                    if (media.equals("images")) {
                        if (imagePath.getName().contains(".jpg") || imagePath.getName().contains(".JPG")) {
                            path = imagePath.getAbsolutePath();
                            list.add(path);
                        }
                    } else {
                        if (imagePath.getName().contains(".mp4") || imagePath.getName().contains(".MP4")) {
                            path = imagePath.getAbsolutePath();
                            list.add(path);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    /**
     * Empties arrayList: on the first pass remove(0) runs and clear() drops the rest, so size
     * becomes 0 and the loop ends. The adapter holds this same list object, so it sees the list as
     * empty too.
     */
    private void clear() {
        try {
            if (arrayList != null) {
                for (int i = 0; i < arrayList.size(); i++) {
                    arrayList.remove(i);
                    arrayList.clear();
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The action bar's up arrow behaves like the back key.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void LoadBannerAds() {
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        if (adRequest.isTestDevice(this)) {
            Log.e("AdTest", "TEST DEVICE");
        } else {
            Log.e("AdTest", "NOT A TEST DEVICE");
        }
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                mAdView.setVisibility(View.VISIBLE);
                Log.i("Ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Hidden so a failed banner takes no space; onAdLoaded shows it again when a later
                // retry succeeds.
                mAdView.setVisibility(View.GONE);
                // After every failure the same request is retried 5000 ms (5 s) later, with no cap
                // on attempts until onDestroy cancels the pending retry.
                try {
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdView.loadAd(adRequest);
                        }
                    }, 5000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Log.i("Ads", "onAdFailedToLoad");
            }

            @Override
            public void onAdOpened() {
                Log.i("Ads", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.i("Ads", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.i("Ads", "onAdClosed");
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mAdView is set in LoadBannerAds during onCreate, which runs before onResume.
        mAdView.resume();
        Helper helper = new Helper(this);
        HashMap<String, String> imageMedia = helper.getImageMedia();
        HashMap<String, String> videoMedia = helper.getVideoMedia();

        try {
            if (media.equals("images")) {
                int image = Integer.parseInt(imageMedia.get(Helper.IMG_MEDIA));
                // A saved count below the last load clears the list before rescanning, for example
                // saved "3" against loadedCount 5. A missing or non-numeric value makes parseInt
                // throw, and that is only logged.
                if (image < loadedCount) {
                    clear();
                }
            } else {
                int video = Integer.parseInt(videoMedia.get(Helper.VIDEO_MEDIA));
                if (video < loadedCount) {
                    clear();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Rescans on every resume, including the one right after onCreate, so the grid reflects
        // files added or removed while the screen was away; loadedCount and the stored count are
        // not updated here.
        arrayList = getStories();

        try {
            // When the scan returns null, the adapter from the last successful build is set again.
            if (arrayList != null) {
                if (media.equals("images")) {
                    mAdapter = new ImageStoryAdapter(getApplicationContext(), arrayList, status, wa_type);
                } else {
                    mAdapter = new VideoStoryAdapter(getApplicationContext(), arrayList, status, wa_type);
                }
            }
            mRecyclerView.setAdapter(mAdapter);

            if (arrayList == null) {
                layout_error.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else if (arrayList.size() == 0) {
                layout_error.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            } else {
                layout_error.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onPause() {
        // The ad view is paused here and resumed in onResume, in step with the activity.
        mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending ad retries are dropped first, so none calls loadAd on the destroyed ad view.
        retryHandler.removeCallbacksAndMessages(null);
        mAdView.destroy();
        super.onDestroy();
    }
}
