/*
 * Wraps one private SharedPreferences file that stores string values under five keys: image and
 * video numbers, image and video media counts, and an ads value. Each Edit method writes one key
 * and commits at once. Each get method returns a new one-entry map under the same key constant,
 * whose value is null if that key was never written. A static method also checks runtime
 * permissions.
 */
package tk.mivino.storydownloaderforwhatsup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

import java.util.HashMap;

public class Helper {
    // Shared preferences file name
    private static final String PREF_NAME = "WhatsAppStoryShare";
    SharedPreferences.Editor editor;
    Context _context;
    SharedPreferences pref;

    // Shared pref mode
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // All Shared Preferences Keys
    public static final String VIDEO_NO = "video_number";
    public static final String IMG_NO = "image_number";

    public static final String IMG_MEDIA = "image_media";
    public static final String VIDEO_MEDIA = "video_media";

    public static final String adsloads = "adsloads";

    // Constructor
    public Helper(Context context) {
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor serves every write of this instance, and each put is followed by its own
        // commit.
        editor = pref.edit();
    }

    public void EditVideoNumber(String s) {
        editor.putString(VIDEO_NO, s);
        // commit writes synchronously before returning; its boolean success result is not checked.
        editor.commit();
    }

    public void EditIMGNumber(String s) {
        editor.putString(IMG_NO, s);
        editor.commit();
    }

    public void EditIMGMedia(String s) {
        editor.putString(IMG_MEDIA, s);
        editor.commit();
    }

    public void EditVideoMedia(String s) {
        editor.putString(VIDEO_MEDIA, s);
        editor.commit();
    }

    /**
     * StoriestActivity.onResume parses this value, so an unset key gives a null that
     * Integer.parseInt rejects.
     */
    public HashMap<String, String> getVideoMedia() {
        HashMap<String, String> video_loads = new HashMap<>();
        video_loads.put(VIDEO_MEDIA, pref.getString(VIDEO_MEDIA, null));
        return video_loads;
    }

    public HashMap<String, String> getImageMedia() {
        HashMap<String, String> img_loads = new HashMap<>();
        img_loads.put(IMG_MEDIA, pref.getString(IMG_MEDIA, null));
        return img_loads;
    }

    public HashMap<String, String> getVideoNumber() {
        HashMap<String, String> video_loads = new HashMap<>();
        video_loads.put(VIDEO_NO, pref.getString(VIDEO_NO, null));
        return video_loads;
    }

    public HashMap<String, String> getIMGNumber() {
        HashMap<String, String> img_loads = new HashMap<>();
        img_loads.put(IMG_NO, pref.getString(IMG_NO, null));
        return img_loads;
    }

    public void EditAdsLoads(String s) {
        editor.putString(adsloads, s);
        editor.commit();
    }

    public HashMap<String, String> getAdsLoads() {
        HashMap<String, String> ads_loads = new HashMap<>();
        ads_loads.put(adsloads, pref.getString(adsloads, null));
        return ads_loads;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // Below API 23 (M) permissions are granted at install, so the loop is skipped and true is
        // returned; a null context, a null permissions array or an empty array also yields true.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                // Stops at the first permission not granted; for two permissions where only the
                // second is denied, the first check passes and the second returns false.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
