package tk.mivino.storydownloaderforwhatsup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The guide that each home's "How to use" button opens.
 */
public class HowToUse extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView guide = new TextView(this);
        guide.setPadding(32, 32, 32, 32);
        guide.setText(R.string.how_to_use);
        setContentView(guide);
    }
}
