/*
 * Shows a web page under a title bar. After the layout is inflated with its views bound, the title
 * and url fields are filled from the starting intent. The title is then set in the regular font
 * and the page is loaded inside the WebView. The back button calls finish(), which closes the
 * screen with a slide that mirrors the opening one.
 */
package com.fentaro.blescaleintegral.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fentaro.blescaleintegral.AppContext;
import com.fentaro.blescaleintegral.R;
import com.fentaro.blescaleintegral.common.Constants;
import com.fentaro.blescaleintegral.lifecycle.CycleControllerActivity;
import com.fentaro.blescaleintegral.transfer.BundleField;
import com.fentaro.blescaleintegral.transfer.BundleMapper;
import com.fentaro.blescaleintegral.viewmapper.DeclareView;

/**
 * A web page under a title bar: the "url" extra is loaded under the "title" extra.
 */
public class TitleWebViewActivity extends CycleControllerActivity
        implements View.OnClickListener {

    @BundleField
    public String title;

    @BundleField
    public String url;

    @DeclareView(id = R.id.tvTitle)
    TextView tvTitle;

    /**
     * click="this" routes taps on this button to onClick below.
     */
    @DeclareView(click = "this", id = R.id.ibBack)
    ImageButton ibBack;

    @DeclareView(id = R.id.webView)
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The slide-in pair is set while the screen starts, and finish() sets the matching exit
        // pair.
        overridePendingTransition(R.anim.appear_from_right, R.anim.disappear_half_to_left);
        setContentView(R.layout.activity_title_web_view, true);
        // Fills the @BundleField fields; title and url stay null until this runs, so it must come
        // before the lines that read them.
        BundleMapper.fromIntent(this, getIntent());

        tvTitle.setTypeface(AppContext.getFont(Constants.FONT_REGULAR));
        tvTitle.setText(title);
        // With a WebViewClient set, links followed in the page load inside this WebView rather
        // than in an outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs right after super.finish() so this exit pair replaces the default animation.
        overridePendingTransition(R.anim.appear_half_from_left, R.anim.disappear_to_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibBack) {
            finish();
        }
    }
}
