package evnelia.com.evnelia.activity;

import android.os.Bundle;

import com.norlarex.R;

/**
 * The main screen; it hosts the app's dialogs.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
