/*
 * Shows a web page whose address and title come from the starting intent, inside an embedded
 * WebView with JavaScript turned on. The chrome client drives a progress bar and turns page alerts
 * into the app's own dialog. The view client keeps link navigation inside the view, hands the
 * page's head markup to script after each load, and stops loading on certificate errors. The back
 * key walks the page history before leaving, and a restored network reloads the same address.
 */
package com.torsatro.mobile.main;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.dialogs.CustomDialog;
import com.torsatro.mobile.interfaces.CallBackInterface;

/**
 * @ClassName WebViewActivity
 * @Description 通用webview
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar mProgressBar;
    /**
     * Address taken from the intent; it is loaded during setup and loaded again whenever the
     * network comes back.
     */
    private String url;
    private String title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_normal_webview);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        webView = $(R.id.jz_common_wv_content);
        mProgressBar = $(R.id.web_progress_bar);// 加载进度条
    }

    @Override
    public void initDataAfterOnCreate() {
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        backWithTitle(title);
        // 处理加载进度和js弹出框
        webView.setWebChromeClient(new MyWebChromeClient());

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 可用JS
        // An HTTPS page loads no plain-HTTP resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The setting exists only from API 21, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // 设置webview不使用系统自带浏览器
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the default result, false, lets the WebView load the link itself
                // instead of handing it to another app.
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page finishes, runs a script that passes the markup inside the first
                // head element, wrapped again in head tags, to window.android.htmlStr.
                view.loadUrl("javascript:window.android.htmlStr('<head>'+" +
                        "document.getElementsByTagName('head')[0].innerHTML+'</head>');");
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();// 证书无效时不继续加载
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void netWorkAvailable() {
        // Reloads from the stored address, not the current page, so pages reached by following
        // links are left behind on reconnect.
        webView.loadUrl(url);
    }


    /**
     * @ClassName MyWebchromeClient
     * @Description 处理js弹出框，加载web进度
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100. At 100 the bar hides; below that it reappears if hidden
            // and shows the value, so a new load reporting 40 after a finished one makes the bar
            // visible again at 40.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * 拦截h5弹出框  并根据内容显示
         */
        @Override
        public boolean onJsAlert(WebView webview, String url, final String message, final JsResult jsResult) {
            // The page's script stays blocked until jsResult is confirmed or cancelled, so each
            // way of closing the dialog must call one of them.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = new CustomDialog.Builder(WebViewActivity.this)
                            .setMessage(message)
                            .setSingleBtn(true)
                            .callBack(new CallBackInterface() {
                                @Override
                                public void callback(boolean isCancel) {
                                    // Confirms whatever isCancel says, so the single button always
                                    // lets the script continue.
                                    jsResult.confirm();
                                }
                            }).createDialog();
                    // Dismissing the dialog without the button, for example with the back key,
                    // goes through cancel instead.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            jsResult.cancel();
                        }
                    });
                    dialog.show();
                }
            });
            // True tells the WebView the alert is handled here, so it shows no dialog of its own.
            return true;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webView != null) {
            // Back steps through the page history first; only when there is no history is the key
            // passed to the superclass.
            if (keyCode == KeyEvent.KEYCODE_BACK && this.webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
