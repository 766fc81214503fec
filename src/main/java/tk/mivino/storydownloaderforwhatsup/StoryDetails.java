/*
 * Shows one downloaded story, an image or a video chosen by the "media" extra, and offers save,
 * share and delete from the options menu. onCreate reads the four intent extras into static fields
 * that the menu handlers later read, so every other method depends on onCreate having run. Saving
 * copies the file under external storage with a counter-based name kept by Helper, inserts a
 * MediaStore row and asks the media scanner to index the new file. Deleting lowers a count kept by
 * Helper, removes the source file and closes the screen. LoadBannerAds sets up banner and
 * interstitial ads, and the lifecycle methods pause, resume and release them alongside the video.
 */
package tk.mivino.storydownloaderforwhatsup;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class StoryDetails extends AppCompatActivity{
    private static final String TAG = StoryDetails.class.getSimpleName();
    ImageView imageView;
    ImageView play;
    RelativeLayout videoLayout;
    /**
     * Static, so these values are shared by every instance of this activity, and the most recent
     * onCreate overwrites them.
     */
    private static String media, data, story, wa_type;
    VideoView videoView;
    File file;
    Uri fileUri;
    private AdView mAdView;
    /**
     * Owns the delayed banner retries, so onDestroy can cancel any that are still pending.
     */
    private final Handler retryHandler = new Handler();
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_story_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        media = getIntent().getStringExtra("media");
        data = getIntent().getStringExtra("data");
        story = getIntent().getStringExtra("story");
        wa_type = getIntent().getStringExtra("wa_type");
        imageView = findViewById(R.id.imageView);
        play = findViewById(R.id.play);
        videoView = findViewById(R.id.videoView);
        videoLayout = findViewById(R.id.videoLayout);

        // Any media value other than "images" selects the video branch, which includes the "data"
        // value sent by VideoStoryAdapter.
        if(media.equals("images")){
            videoLayout.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            file = new File(data);
            fileUri = Uri.fromFile(file);
            Glide.with(this).load(fileUri).placeholder(R.drawable.picture).into(imageView);
        }else{
            file = new File(data);
            fileUri = Uri.fromFile(file);
            videoLayout.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
            Log.e(TAG, "data:"+data);
            videoView.setVideoPath(data);
            // When playback ends, the icon returns to the play image and is shown again if a touch
            // on the video had hidden it.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    play.setImageDrawable(getResources().getDrawable(R.drawable.play_button));
                    if (play.getVisibility() == View.GONE) play.setVisibility(View.VISIBLE);
                }
            });
        }

        // One button toggles playback, and its image always shows the action the next tap will
        // take.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(videoView.isPlaying()){
                    videoView.pause();
                    play.setImageDrawable(getResources().getDrawable(R.drawable.play_button));
                }else{
                    videoView.start();
                    play.setImageDrawable(getResources().getDrawable(R.drawable.pause));
                }
            }
        });

        // Returning false leaves the touch unconsumed, so each touch only flips the icon's
        // visibility through HideIcon.
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                HideIcon();
                return false;
            }
        });

        LoadBannerAds();
    }

    /**
     * Starts the chooser itself rather than leaving that to the caller; the returned intent is
     * ignored by onOptionsItemSelected.
     */
    private Intent getDefaultShareIntent(){
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        if(media.equals("images")){
            sharingIntent.setType("image/*");
        }else{
            sharingIntent.setType("video/*");
        }
        sharingIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
        startActivity(Intent.createChooser(sharingIntent, "Share using"));
        return sharingIntent;
    }

    /**
     * Copies the story at fileUri into a numbered file under WhatsAppStories and registers it in
     * MediaStore. After a logged exception it says so in a toast and returns false.
     */
    public boolean copyFileFromUri() {
        // Directory is used only to find its parent, the external storage root, for the MediaStore
        // bucket values below.
        File Directory = new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsAppStories" + File.separator );
        OutputStream out = null;
        File filename1 = null;
        try {
            ContentResolver content = getContentResolver();
            // If opening the stream throws, the catch block shows "Story Not Saved" and the method
            // returns false.
            InputStream in = content.openInputStream(fileUri);
            File root = Environment.getExternalStorageDirectory();
            // A null root is only logged; the method carries on and the later path building
            // reaches the catch block if it fails.
            if (root == null) {
                Log.d(TAG, "Failed to get root");
            }
            if(media.equals("images")){
                File dest_file;
                Helper helper = new Helper(this);
                HashMap<String, String> IMGNo = helper.getIMGNumber();
                String imgName;
                // With no stored number, the first name is IMG-STORY-01 and "01" is stored; the
                // next save parses 1, increments to 2 and names the file IMG-STORY-02.
                if(IMGNo.get("image_number") == null){
                    imgName = "IMG-STORY-01";
                    helper.EditIMGNumber("01");
                }else{
                    int imgNo = Integer.parseInt(IMGNo.get("image_number"));
                    imgNo++;
                    imgName = "IMG-STORY-0"+imgNo;
                    helper.EditIMGNumber(String.valueOf(imgNo));
                }
                // "wa" selects the Images folder, and any other wa_type value selects the WA
                // Business Images folder.
                if(wa_type.equals("wa")){
                    dest_file = new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsAppStories" + File.separator + "Images" + File.separator);
                }else{
                    dest_file = new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsAppStories" + File.separator + "WA Business Images" + File.separator);
                }
                // mkdirs creates any missing folders on the path and does nothing if they already
                // exist.
                dest_file.mkdirs();
                filename1 = new File(dest_file.getAbsolutePath() + File.separator + imgName + ".jpg");
                // When the numbered name is already taken, the method calls itself, which advances
                // the counter once more, and returns its result.
                if (filename1.exists()) {
                    in.close();
                    return copyFileFromUri();
                } else {
                    out = new FileOutputStream(filename1);
                }
                // The success toast appears as soon as the output file opens, before any bytes are
                // copied.
                if (out != null) {
                    Toast.makeText(this, "Image Saved Successfully", Toast.LENGTH_SHORT).show();
                    Log.e(TAG, "Output Stream Opened successfully");
                }

                // The MediaStore row is inserted before the copy loop runs, so it is already
                // written when the bytes are copied below.
                ContentValues image = new ContentValues();
                image.put(MediaStore.Images.ImageColumns.TITLE,"WhatsAppStories");
                image.put(MediaStore.Images.ImageColumns.DISPLAY_NAME,imgName);
                image.put(MediaStore.Images.ImageColumns.DESCRIPTION,"App Image");
                image.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis());
                image.put(MediaStore.Images.ImageColumns.MIME_TYPE,"image/jpeg");
                image.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
                File parent = Directory.getParentFile();
                // The bucket id is the hash code of the lowercased storage root path, and the
                // bucket name is that root's lowercased folder name.
                image.put(MediaStore.Images.ImageColumns.BUCKET_ID, parent.toString().toLowerCase().hashCode());
                image.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, parent.getName().toLowerCase());
                // The size is taken from the source file, which the copy reproduces byte for byte.
                image.put("_size", file.length());
                getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,image);
            }else{
                File dest_file;
                Helper helper = new Helper(this);
                HashMap<String, String> VideoNo = helper.getVideoNumber();
                String videoName;
                // The first video is named VIDEO-STORY-001 but "01" is stored, so the next save
                // parses 1, increments to 2 and names the file VIDEO-STORY-02.
                if(VideoNo.get("video_number") == null){
                    videoName = "VIDEO-STORY-001";
                    helper.EditVideoNumber("01");
                }else{
                    int videoNo = Integer.parseInt(VideoNo.get("video_number"));
                    videoNo++;
                    videoName = "VIDEO-STORY-0"+videoNo;
                    helper.EditVideoNumber(String.valueOf(videoNo));
                }
                if(wa_type.equals("wa")){
                    dest_file = new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsAppStories" + File.separator + "Videos" + File.separator);
                }else{
                    dest_file = new File(Environment.getExternalStorageDirectory() + File.separator + "WhatsAppStories" + File.separator + "WA Business Videos" + File.separator);
                }
                dest_file.mkdirs();
                filename1 = new File(dest_file.getAbsolutePath() + File.separator + videoName + ".mp4");
                // A taken name is handled as in the image branch, by recursing with the next
                // counter value.
                if (filename1.exists()) {
                    in.close();
                    return copyFileFromUri();
                } else {
                    out = new FileOutputStream(filename1);
                }
                if (out != null) {
                    Toast.makeText(this, "Video Saved Successfully", Toast.LENGTH_SHORT).show();
                }

                ContentValues video = new ContentValues();
                video.put(MediaStore.Video.VideoColumns.TITLE,"WhatsAppStories");
                video.put(MediaStore.Video.VideoColumns.DISPLAY_NAME,videoName);
                video.put(MediaStore.Video.VideoColumns.DESCRIPTION,"WhatsApp Video");
                video.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis());
                video.put(MediaStore.Video.VideoColumns.MIME_TYPE,"video/mp4");
                File parent = Directory.getParentFile();
                video.put(MediaStore.Video.VideoColumns.BUCKET_ID, parent.toString().toLowerCase().hashCode());
                video.put(MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, parent.getName().toLowerCase());
                video.put("_size", file.length());
                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,video);
            }
            // The stream is read in 1000-byte chunks until read returns -1; a 2500-byte file is
            // written as 1000, 1000 and then 500 bytes.
            byte[] buffer = new byte[1000];
            int length;
            while ((length = in.read(buffer, 0, buffer.length)) >= 0) {
                out.write(buffer, 0, length);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            Log.e(TAG, "Exception occurred " + e.getMessage());
            Toast.makeText(this, "Story Not Saved", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The scan runs only after a successful copy; its callback is empty, so the result is not
        // checked.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[] { filename1.getAbsolutePath() }, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
            }
        });
        return true;
    }

    /**
     * Does nothing, not even a toast, when the story file no longer exists.
     */
    private void deleteStory() {
        File file = new File(data);
        if (file.exists()) {
            Helper helper = new Helper(this);
            HashMap<String, String> IMG_MEDIA = helper.getImageMedia();
            HashMap<String, String> VIDEO_MEDIA = helper.getVideoMedia();
            int i;
            // The stored image_media count must be present and numeric; Integer.parseInt throws on
            // null or non-numeric text, and no catch is in place here.
            if (media.equals("images")) {
                String imageMedia = IMG_MEDIA.get("image_media");
                i = Integer.parseInt(imageMedia);
                Log.e("COUNT BEFORE", ":"+i);
                i--;
                Log.e("COUNT AFTER", ":"+i);
                helper.EditIMGMedia(String.valueOf(i));
                Log.e("IMG MEDIA", ":"+IMG_MEDIA.get("image_media"));
            } else {
                String videoMedia = VIDEO_MEDIA.get("video_media");
                i = Integer.parseInt(videoMedia);
                // For videos the stored video_media count is lowered by one, so a stored 5 is
                // written back as "4".
                helper.EditVideoMedia(String.valueOf(i - 1));
            }
            // The count is lowered before the file is deleted, and the result of delete is not
            // checked.
            file.delete();
            Toast.makeText(this, "Story Deleted", Toast.LENGTH_SHORT).show();
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                }
            });
            // Returning to the previous screen after deleting keeps the user off a file that no
            // longer exists.
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // "recent" stories get the recent menu and every other story value gets the saved menu.
        if (story.equals("recent")) {
            getMenuInflater().inflate(R.menu.recent_story_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.saved_story_menu, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            case R.id.action_sae:
                // The interstitial is shown only if it has finished loading, but the save below
                // runs either way.
                if(mInterstitialAd.isLoaded()){
                    mInterstitialAd.show();
                }
                // The boolean result is ignored because the method already shows its own success
                // or failure toast.
                copyFileFromUri();
                break;
            case R.id.action_share:
                getDefaultShareIntent();
                break;
            case R.id.action_delete:
                deleteStory();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates and loads the interstitial, then loads the banner and attaches listeners that handle
     * both ads' results.
     */
    private void LoadBannerAds() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener(){
            @Override public void onAdLoaded() {
                // Resets the play icon when an ad loads over a paused or stopped video.
                if(!videoView.isPlaying()){
                    play.setImageDrawable(getResources().getDrawable(R.drawable.play_button));
                }
                super.onAdLoaded();
            }
            @Override
            public void onAdClosed() {
                // Requests a fresh interstitial after each one closes, so a later save can show
                // another ad.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
        mAdView = findViewById(R.id.adView);
        // Declared final so the retry Runnable can load this same request again.
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Only logs whether this device is registered for test ads; the banner loads the same way
        // in either case.
        if(adRequest.isTestDevice(this)){
            Log.e("AdTest", "TEST DEVICE");
        }else{
            Log.e("AdTest","NOT A TEST DEVICE");
        }
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The banner becomes visible only after an ad actually loads.
                mAdView.setVisibility(View.VISIBLE);
                Log.i("Ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The banner is hidden and the same request is retried after 5000 ms (5 s). This
                // repeats on every failure, until onDestroy cancels the pending retry.
                mAdView.setVisibility(View.GONE);
                try{
                    retryHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAdView.loadAd(adRequest);
                        }
                    }, 5000);
                }catch (Exception e){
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
        // Coming back to the screen, a video that is not playing shows the play image.
        if(!videoView.isPlaying()){
            play.setImageDrawable(getResources().getDrawable(R.drawable.play_button));
        }
        mAdView.resume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Pausing here keeps the video from playing while the activity is not in the foreground.
        if(videoView.isPlaying()){
            videoView.pause();
        }
        mAdView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending retry before the banner is destroyed, so no retry can
        // run against a destroyed AdView.
        retryHandler.removeCallbacksAndMessages(null);
        mAdView.destroy();
        super.onDestroy();
    }
    /**
     * Toggles the play icon between shown and hidden on each call.
     */
    public void HideIcon(){
        if (play.getVisibility() == View.VISIBLE) {
            play.setVisibility(View.GONE);
        } else {
            play.setVisibility(View.VISIBLE);
        }
    }
}
