package evnelia.com.evnelia.activity;

/**
 * Landing page that SplashActivity opens for brands that have one; this brand goes straight to
 * MainActivity.
 */
public class LandingPageActivity extends BaseActivity {
}
