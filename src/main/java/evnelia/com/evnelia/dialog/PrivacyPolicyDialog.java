/*
 * Full-screen dialog that shows one fixed privacy policy web page under a coloured title bar and
 * closes when the back image is tapped.
 */
package evnelia.com.evnelia.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlarex.R;

import evnelia.com.evnelia.activity.MainActivity;

public class PrivacyPolicyDialog extends DialogFragment implements View.OnClickListener {
    private MainActivity activity;
    private FrameLayout frTitle;

    private ImageView imgBack;
    private TextView tvTitle;
    private WebView webView;

    public PrivacyPolicyDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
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
        // The fade animation is set in onStart because the dialog window exists by then.
        super.onStart();
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be MainActivity, whose resources supply the title bar colour.
        activity = (MainActivity) getActivity();

        View view = inflater.inflate(R.layout.dialog_terms_conditions, container, false);
        init(view);

        return view;
    }

    private void init(View view) {
        frTitle = (FrameLayout) view.findViewById(R.id.fr_title);
        frTitle.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary2));

        imgBack = (ImageView) view.findViewById(R.id.img_back);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        webView = (WebView) view.findViewById(R.id.webview);

        tvTitle.setText("Privacy Policy");
        // No WebViewClient is set, so links the page opens are handed to the system rather than
        // loaded inside this view.
        webView.loadUrl("http://www.shop-five.example/privacypolicy");

        imgBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == imgBack) {
            dismiss();
        }
    }
}
