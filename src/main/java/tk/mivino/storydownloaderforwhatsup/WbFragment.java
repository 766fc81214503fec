/*
 * Builds the screen for WhatsApp Business statuses, reusing the fragment_wa layout. onCreateView
 * fills a horizontal RecyclerView from the files in the Business .Statuses folder, wires five
 * buttons and then sets up the ads. Each media button reads a persisted click count through
 * Helper, shows the interstitial when the count is a multiple of 5, saves the incremented count
 * and opens StoriestActivity with wa_type "wb". The guide button shows the interstitial whenever
 * one is loaded and opens HowToUse. onResume, onPause and onDestroy forward to the banner created
 * in LoadBannerAds.
 */
package tk.mivino.storydownloaderforwhatsup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class WbFragment extends Fragment {

    /**
     * Inflated root, kept so that getRecentStories and LoadBannerAds can look up the list and the
     * banner after onCreateView assigns it.
     */
    View view;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Replaced by the list that getStories builds each time getRecentStories runs.
     */
    private ArrayList<Values> arrayList = new ArrayList<>();
    /**
     * Static, so shared by every instance of this class; it holds the map last read from Helper,
     * whose "adsloads" entry is the click count stored as a string.
     */
    private static HashMap<String, String> adCountLoads;
    /**
     * Working copy of the click count, overwritten from the stored value at the start of every
     * media click before it is tested.
     */
    private static int adCount = 1;
    Helper helper;
    /**
     * Created in LoadBannerAds and reloaded after each close, so a later show has a fresh ad.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Resolved once, when the class loads, from the external storage directory path.
     */
    private static final String root = Environment.getExternalStorageDirectory().toString();
    /**
     * Same folder layout that WaFragment scans, but under "WhatsApp Business".
     */
    private static final String recent_stories = root + "/WhatsApp Business/Media/.Statuses";
    private AdView mAdView;
    /**
     * Holds the delayed banner retries; onDestroy clears everything posted to it.
     */
    private final Handler retryHandler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Must come first, because every findViewById below and in the helper methods reads from
        // this view.
        view = inflater.inflate(R.layout.fragment_wa, container, false);
        Button recent_images = view.findViewById(R.id.recent_images);
        Button recent_videos = view.findViewById(R.id.recent_videos);
        Button downloaded_images = view.findViewById(R.id.downloded_images);
        Button downloaded_videos = view.findViewById(R.id.downloded_videos);
        // Read at creation too, but each listener rereads the map before using it.
        helper = new Helper(getActivity());
        adCountLoads = helper.getAdsLoads();

        //recent stories fetch
        getRecentStories();

        // Ad gating shared by the four media buttons, traced: a stored "9" gives 9 % 5 != 0, so no
        // ad shows and "10" is saved; the next click reads 10, shows the interstitial if it is
        // loaded, and saves "11".
        recent_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            /*FOR ADS */
                helper = new Helper(getActivity());
                adCountLoads = helper.getAdsLoads();
                // With no saved entry, counting starts at 1, so the first ad falls on the fifth
                // click.
                if (adCountLoads.get("adsloads")==null) {
                    adCount = 1;
                } else {
                    // parseInt throws on a non-numeric stored value; this code writes the count
                    // back only through String.valueOf of an int.
                    adCount = Integer.parseInt(adCountLoads.get("adsloads"));
                }
                if (adCount%5==0) {
                    // A not-yet-loaded interstitial skips this turn: the count still advances, so
                    // the next ad waits for the next multiple of 5.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }
                adCount++;
                // The incremented value is the one the next click on any media button reads back.
                helper.EditAdsLoads(String.valueOf(adCount));
            /* END OF ADS*/
                Intent recentImages = new Intent(getActivity(),StoriestActivity.class);
                recentImages.putExtra("status", "recent");
                recentImages.putExtra("media", "images");
                recentImages.putExtra("title", "Recent Images");
                // Only status, media and title differ among the four buttons; wa_type is "wb" on
                // each of them here.
                recentImages.putExtra("wa_type", "wb");
                startActivity(recentImages);
            }
        });
        recent_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            /*FOR ADS */
                helper = new Helper(getActivity());
                adCountLoads = helper.getAdsLoads();
                if (adCountLoads.get("adsloads")==null) {
                    adCount = 1;
                } else {
                    adCount = Integer.parseInt(adCountLoads.get("adsloads"));
                }
                if (adCount%5==0) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }
                adCount++;
                helper.EditAdsLoads(String.valueOf(adCount));
            /* END OF ADS*/
                Intent recentVideos = new Intent(getActivity(),StoriestActivity.class);
                recentVideos.putExtra("status", "recent");
                recentVideos.putExtra("media", "videos");
                recentVideos.putExtra("title", "Recent Videos");
                recentVideos.putExtra("wa_type", "wb");
                startActivity(recentVideos);
            }
        });

        downloaded_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            /*FOR ADS */
                helper = new Helper(getActivity());
                adCountLoads = helper.getAdsLoads();
                if (adCountLoads.get("adsloads")==null) {
                    adCount = 1;
                } else {
                    adCount = Integer.parseInt(adCountLoads.get("adsloads"));
                }
                if (adCount%5==0) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }
                adCount++;
                helper.EditAdsLoads(String.valueOf(adCount));
            /* END OF ADS*/
                Intent downlodedImages = new Intent(getActivity(),StoriestActivity.class);
                downlodedImages.putExtra("status", "downloaded");
                downlodedImages.putExtra("media", "images");
                downlodedImages.putExtra("title", "Downloaded Images");
                downlodedImages.putExtra("wa_type", "wb");
                startActivity(downlodedImages);
            }
        });

        downloaded_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            /*FOR ADS */
                helper = new Helper(getActivity());
                adCountLoads = helper.getAdsLoads();
                if (adCountLoads.get("adsloads")==null) {
                    adCount = 1;
                } else {
                    adCount = Integer.parseInt(adCountLoads.get("adsloads"));
                }
                Log.e("AD COUNT",":"+adCount);
                if (adCount%5==0) {
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                    }
                }
                adCount++;
                helper.EditAdsLoads(String.valueOf(adCount));
            /* END OF ADS*/
                Intent downlodedVideos = new Intent(getActivity(),StoriestActivity.class);
                downlodedVideos.putExtra("status", "downloaded");
                downlodedVideos.putExtra("media", "videos");
                downlodedVideos.putExtra("title", "Downloaded Videos");
                downlodedVideos.putExtra("wa_type", "wb");
                startActivity(downlodedVideos);
            }
        }) ;


        Button guide = view.findViewById(R.id.guide);
        guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the interstitial on every guide click when one is loaded, without reading
                // or updating the stored count.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }
                Intent guideActivity = new Intent(getActivity(), HowToUse.class);
                startActivity(guideActivity);
            }
        });



        // Runs before the view is returned, so mInterstitialAd exists before any listener can
        // fire.
        LoadBannerAds();
        return view;
    }



    /**
     * Fills the horizontal strip of recent Business statuses once per onCreateView; nothing here
     * rescans the folder on resume.
     */
    void getRecentStories(){

        mRecyclerView = view.findViewById(R.id.rec_list);
        arrayList=getStories();

        // Horizontal and not reversed, so items keep the order that listFiles returned them in.
        mLayoutManager = new LinearLayoutManager(getActivity(),RecyclerView.HORIZONTAL,false);
        mLayoutManager.canScrollHorizontally();
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.isHorizontalScrollBarEnabled();
        mRecyclerView.setHorizontalScrollBarEnabled(true);
        // A fixed size lets the RecyclerView skip re-measuring itself when the adapter's contents
        // change.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator( new DefaultItemAnimator());

        // Built with the application context, tagged "recent" and "wb".
        mAdapter = new CommonStoryAdapter( getActivity().getApplicationContext(),arrayList,"recent","wb");
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Scans the Business status folder and wraps each entry in a Values object holding its
     * absolute path and a media kind.
     */
    private ArrayList<Values> getStories(){
        ArrayList<Values> arrayList = new ArrayList<>();

        try {
            File f = new File(recent_stories);
            // Creates only the last path level if it is absent; parent folders that do not exist
            // are not created.
            f.mkdir();
            File[] files = f.listFiles();
            // listFiles returns null when the path is not a readable directory.
            if(files==null) return null;
            for (File inFile : files) {
                // One bad entry is logged and skipped while the scan goes on.
                try {
                    if (inFile.isDirectory()) {
                        inFile.listFiles();
                    }
                    String data = inFile.getAbsolutePath();
                    String media= null;
                    // Substring match in all-lower or all-upper case only: "b.JPG" becomes images,
                    // while "b.Jpg" keeps media null; a name that passes both tests ends as
                    // images, because that test runs last.
                    if(inFile.getName().contains(".mp4") || inFile.getName().contains(".MP4")) media ="videos";
                    if(inFile.getName().contains(".jpg") || inFile.getName().contains(".JPG")) media ="images";

                    Values values= new Values();
                    values.setPath(data);
                    values.setMedia(media);
                    // Entries of neither kind, including subfolders, are still added, with media
                    // left null.
                    arrayList.add(values);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        if(arrayList==null) arrayList=new ArrayList<>();
        return arrayList;
    }
    /**
     * Sets up the interstitial used by the click listeners and the banner at R.id.adView, which is
     * hidden while its loads fail.
     */
    private void LoadBannerAds() {
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));
        mInterstitialAd.loadAd((new AdRequest.Builder()).build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reloading on close keeps an ad ready for the next multiple-of-5 click or guide
                // tap.
                mInterstitialAd.loadAd((new AdRequest.Builder()).build());
            }
        });

        mAdView = view.findViewById(R.id.adView);
        // Final, so the retry Runnable can reuse this request.
        final AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                // Makes the banner visible again after a retry succeeds.
                mAdView.setVisibility(View.VISIBLE);
                Log.i("Ads", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // GONE removes the banner's space while no ad is available.
                mAdView.setVisibility(View.GONE);
                try
                {
                    // Retries after 5000 ms with the same request. Each further failure schedules
                    // another retry, so this repeats until a load succeeds or onDestroy cancels it.
                    retryHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mAdView.loadAd(adRequest);
                        }
                    }, 5000);
                }
                catch(Exception e)
                {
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
    public void onResume() {
        // mAdView is assigned in onCreateView, which runs before onResume in the fragment
        // lifecycle.
        mAdView.resume();
        super.onResume();
    }
    @Override
    public void onPause() {
        mAdView.pause();
        super.onPause();
    }
    @Override
    public void onDestroy() {
        // Retries are removed before the AdView is destroyed, so none of them calls loadAd on it
        // afterwards.
        retryHandler.removeCallbacksAndMessages(null);
        mAdView.destroy();
        super.onDestroy();
    }
}
