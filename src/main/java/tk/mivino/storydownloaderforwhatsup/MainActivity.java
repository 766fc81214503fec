/*
 * Builds the launcher screen: a ViewPager whose adapter gives the WhatsApp home at position 0 and
 * the WA Business home at position 1, with matching tab titles. After the pager is set, both
 * storage permissions are requested together whenever Helper.hasPermissions returns false.
 */
package tk.mivino.storydownloaderforwhatsup;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * The launcher: the WhatsApp and WA Business homes as two pages, and the storage permissions
 * asked for when they are missing.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Read and write are held in one array so that a single request covers both; MainActivityTest
     * expects exactly this order.
     */
    private static final String[] PERMISSIONS = {
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // getCount returns 2, so position is only 0 or 1 here, and every position other
                // than 0 gives the WA Business home.
                return position == 0 ? new WaFragment() : new WbFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "WhatsApp" : "WA Business";
            }
        });
        if (!Helper.hasPermissions(this, PERMISSIONS)) {
            // Request code 1 is passed with the same array that was checked, so the request covers
            // exactly the permissions that were tested.
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }
}
