package com.elmerex.watch.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elmerex.watch.MyApp;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.ui.activity.BabyAdminActivity;
import com.elmerex.watch.ui.activity.LoginActivity;

/**
 * Self-service network activation page for the watch's SIM card. Every caller finishes its own
 * activity after starting this one, so back opens the screen chosen by MyApp's return date:
 * 3 the watch admin screen, 1 (register) and 2 (login) the login screen, which logs in again with
 * the saved session.
 */
public class WebViewActivity extends Activity {
    private static final String ActivatePath = "/activate";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // Links open inside this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(HttpConfig.getHttpPath() + ActivatePath);
    }

    @Override
    public void onBackPressed() {
        if (MyApp.getInstance().getReturnTo() == 3) {
            startActivity(new Intent(this, BabyAdminActivity.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
