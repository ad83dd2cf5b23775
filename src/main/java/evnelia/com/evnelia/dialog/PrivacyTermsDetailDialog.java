/*
 * Full-screen dialog that shows one of four legal pages (terms, privacy, cookies, licence) in a
 * WebView, chosen by the type passed to its constructor. setData fills the four address fields
 * from defaults and name-matched overrides. init then sets the title and loads the chosen address.
 * The inner WebViewClient keeps link navigation inside the view and hides the progress bar once a
 * page finishes.
 */
package evnelia.com.evnelia.dialog;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlarex.R;

import evnelia.com.evnelia.activity.MainActivity;

/**
 * Lint is suppressed because type arrives through a constructor; it is held only in a field, so a
 * copy re-created through the empty constructor has type 0 and loads nothing.
 */
@SuppressLint("ValidFragment")
public class PrivacyTermsDetailDialog extends DialogFragment implements View.OnClickListener {
    private MainActivity activity;
    private FrameLayout frTitle;

    private ImageView imgBack;
    private TextView tvTitle;
    private WebView webView;
    private ProgressBar pbar;

    /**
     * Page addresses stay empty until setData runs.
     */
    private String TERMS_CONDITIONS = "", PRIVACY_POLICY = "", COOKIES_POLICY = "", EULA = "";

    /**
     * 1 selects terms, 2 privacy, 3 cookies and 4 licence; any other value leaves the title and
     * web view as inflated, with the progress bar still showing.
     */
    private int type;

    public PrivacyTermsDetailDialog() {
    }

    public PrivacyTermsDetailDialog(int type) {
        this.type = type;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.DialogStyle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();

        final View view = inflater.inflate(R.layout.dialog_terms_conditions, container, false);
        // setData must run before init, which reads the address fields.
        setData();
        init(view);

        return view;
    }

    /**
     * Sets the default addresses first, then each block whose fixed name string matches overwrites
     * them in order; the last two blocks set three pages and leave the licence address at its
     * default.
     */
    private void setData() {
        TERMS_CONDITIONS = "https://orders.vendor-one.example/termsandconditions?companyId=100";
        PRIVACY_POLICY = "https://orders.vendor-one.example/privacypolicy?companyId=100";
        COOKIES_POLICY = "https://orders.vendor-one.example/cookiepolicy?companyId=100";
        EULA = "https://orders.vendor-one.example/eula?companyId=100";

        if ("SALT N PEPPER".equals("TIKKA MASALA WGC") || "SALT N PEPPER".equals("TIGER LILY")) {
            TERMS_CONDITIONS = "https://orders.vendor-two.example/termsandconditions?companyId=100";
            PRIVACY_POLICY = "https://orders.vendor-two.example/privacypolicy?companyId=100";
            COOKIES_POLICY = "https://orders.vendor-two.example/cookiepolicy?companyId=100";
            EULA = "https://orders.vendor-two.example/eula?companyId=100";
        }
        if ("SALT N PEPPER".equals("SHROPSHIRE TAKEAWAYS")) {
            TERMS_CONDITIONS = "https://www.shop-three.example/termsandconditions";
            PRIVACY_POLICY = "https://www.shop-three.example/privacypolicy";
            COOKIES_POLICY = "https://www.shop-three.example/cookiepolicy";
            EULA = "https://www.shop-three.example/eula";
        }
        if ("SALT N PEPPER".equals("DELIVEREE")) {
            TERMS_CONDITIONS = "https://www.shop-four.example/termsandconditions";
            PRIVACY_POLICY = "https://www.shop-four.example/privacypolicy";
            COOKIES_POLICY = "https://www.shop-four.example/cookiepolicy";
            EULA = "https://www.shop-four.example/eula";
        }
        if ("SALT N PEPPER".equals("HIFOOD")) {
            TERMS_CONDITIONS = "https://www.shop-five.example/termsandconditions";
            PRIVACY_POLICY = "https://www.shop-five.example/privacypolicy";
            COOKIES_POLICY = "https://www.shop-five.example/cookiepolicy";
            EULA = "https://www.shop-five.example/eula";
        }
        if ("SALT N PEPPER".equals("KINGOO")) {
            TERMS_CONDITIONS = "https://www.shop-six.example/termsandconditions";
            PRIVACY_POLICY = "https://www.shop-six.example/privacypolicy";
            COOKIES_POLICY = "https://www.shop-six.example/cookiepolicy";
            EULA = "https://www.shop-six.example/eula";
        }

        if ("SALT N PEPPER".equals("UNIEAT")) {
            TERMS_CONDITIONS = "http://www.shop-seven.example/termsandconditions";
            PRIVACY_POLICY = "http://www.shop-seven.example/privacypolicy";
            COOKIES_POLICY = "http://www.shop-seven.example/cookiepolicy";
            EULA = "http://www.shop-seven.example/eula";
        }

        if ("SALT N PEPPER".equals("HALALESSEN")) {
            TERMS_CONDITIONS = "https://www.shop-eight.example/nutzungsbedingungen";
            PRIVACY_POLICY = "https://www.shop-eight.example/datenschutzerklarung";
            COOKIES_POLICY = "https://www.shop-eight.example/cookierichtlinien";
            EULA = "https://www.shop-eight.example/eula";
        }

        if ("SALT N PEPPER".equals("GET STUFFED TODAY")){
            TERMS_CONDITIONS = "https://www.shop-nine.example/termsandconditions";
            PRIVACY_POLICY = "https://www.shop-nine.example/privacypolicy";
            COOKIES_POLICY = "https://www.shop-nine.example/cookiepolicy";
        }

        if ("SALT N PEPPER".equals("ROCK HERO")){
            TERMS_CONDITIONS = "https://www.shop-ten.example/termsandconditions";
            PRIVACY_POLICY = "https://www.shop-ten.example/privacypolicy";
            COOKIES_POLICY = "https://www.shop-ten.example/cookiepolicy";
        }
    }

    private void init(final View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        frTitle.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary2));

        imgBack = (ImageView) view.findViewById(R.id.img_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        webView = (WebView) view.findViewById(R.id.webview);
        pbar = (ProgressBar) view.findViewById(R.id.progressBar1);
        imgBack.setOnClickListener(this);

        // Each branch attaches the inner client before loading, since that client is what hides
        // the progress bar.
        if (type == 1) {
            tvTitle.setText(getResources().getString(R.string.terms_conditions));
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(TERMS_CONDITIONS);
        } else if (type == 2) {
            tvTitle.setText(getResources().getString(R.string.privacy_policy));
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(PRIVACY_POLICY);
        } else if (type == 3) {
            tvTitle.setText(getResources().getString(R.string.cookies_policy));
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(COOKIES_POLICY);
        } else if (type == 4) {
            tvTitle.setText(getResources().getString(R.string.eula));
            webView.setWebViewClient(new WebViewClient());
            webView.loadUrl(EULA);
        }
    }

    @Override
    public void onClick(final View v) {
        if (v == imgBack) {
            dismiss();
        }
    }

    /**
     * Declared as an inner class so it can reach pbar; every type uses a fresh instance of it.
     */
    public class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Loading the link in the same view and returning true keeps navigation inside the
            // dialog instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            // The bar is hidden after the first page finishes and is not shown again for later
            // links.
            pbar.setVisibility(View.GONE);
        }
    }
}
