/*
 * Shows the splash layout with its background drawable, then posts a task on a Handler that opens
 * MainActivity after the delay.
 */
package evnelia.com.evnelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;

import com.norlarex.R;

/**
 * Activity that is launched on app start.
 */
public final class SplashActivity extends AppCompatActivity {

    /**
     * Milliseconds the splash stays on screen before MainActivity opens.
     */
    private static final int SPLASH_DELAY_MILLIS = 2000;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if("SALT N PEPPER".equals("UNIEAT")){
            startActivity(new Intent(this, LandingPageActivity.class));
            finish();
        }else{
            setContentView(R.layout.activity_splash);
            LinearLayout lnSplash = findViewById(R.id.ln_splash);
            lnSplash.setBackground(getResources().getDrawable(R.drawable.splash));

            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    // Finishing removes the splash from the back stack, so Back from the main
                    // screen leaves the app instead of returning here.
                    finish();
                }
            }, SPLASH_DELAY_MILLIS);

        }


    }
}
