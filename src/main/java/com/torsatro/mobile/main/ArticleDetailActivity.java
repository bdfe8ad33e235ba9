/*
 * Shows one article in a WebView, loaded from a URL built from the article id in the intent.
 * In-page links whose fragment is a digit code become native actions: opening the wallet, sharing,
 * opening comments, or toggling the saved state. The toolbar share icon and the comment button
 * lead to the same share dialog and comment screen. isCollect starts from the intent, is flipped
 * only by a successful collection request, and picks both the request type and the progress text.
 * The back key steps through the page's history before leaving the screen.
 */
package com.torsatro.mobile.main;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.dialogs.CustomDialog;
import com.torsatro.mobile.dialogs.UserShareDialog;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.interfaces.CallBackInterface;
import com.torsatro.mobile.min.RewardMoneyActivity;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 文章详情
 */

public class ArticleDetailActivity extends BaseActivity {

    private ImageView iv_share;
    private TextView tv_btn_comment;
    private WebView webView;
    private ProgressBar mProgressBar;

    private String nid;         // 文章ID
    private String articleUrl;  // 文章URL
    private int isCollect;      // 是否已收藏 1 已收藏，0 未收藏
    private String shareTitle;  // 分享标题


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookup the base class triggers
        // during creation finds this layout's views.
        setContentView(R.layout.act_article_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        // The toolbar's search icon view is reused as the share button: its image is swapped, it
        // is made visible, and onClick matches it by R.id.iv_search.
        iv_share = $(R.id.iv_search);
        iv_share.setImageResource(R.drawable.nav_share);
        iv_share.setVisibility(View.VISIBLE);
        webView = $(R.id.webView);
        mProgressBar = $(R.id.web_progress_bar);
        tv_btn_comment = $(R.id.tv_btn_comment);

        registerOnClickListener(this, iv_share, tv_btn_comment);
    }

    @Override
    public void initDataAfterOnCreate() {

        // The same intent title serves both as the toolbar title and as the share title.
        String articleTitle = intent.getStringExtra("articleTitle");
        shareTitle = articleTitle;
        isCollect = intent.getIntExtra("isCollect", 0);
        backWithTitle(articleTitle);

        nid = intent.getStringExtra("articleId");
        // Without an article id no URL is built, and the WebView is left unconfigured and empty.
        if (!TextUtils.isEmpty(nid)) {
            // Utils.appendUrl builds the address from the relative page path; for nid 42 the query
            // ends in ?nid=42&from=app.
            articleUrl = Utils.appendUrl("news/wz/chapter.html?nid=") + nid + "&from=app";
            webView.setWebChromeClient(new MyWebChromeClient());
            WebSettings webSettings = webView.getSettings();
            // JavaScript is needed both for the page's own scripts and for the script injected in
            // onPageFinished.
            webSettings.setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            webView.setWebViewClient(new WebViewClient() {

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Links with a fragment are treated as commands: the text after the first '#'
                    // is the action code, and the link is not followed, since true is returned for
                    // every code, known or not. For example, a link ending in #3 toggles the saved
                    // state and #9 does nothing. Links without '#' go to the default handling,
                    // which lets the WebView load them.
                    boolean isRun = true;
                    if (url.contains("#")) {
                        int pos = url.indexOf("#");
                        String action = url.substring(pos + 1);
                        switch (action) {
                            case "0":
                                //打开钱包
                                AnimUtils.toLeftAnim(jzContext, RewardMoneyActivity.class);
                                break;
                            case "1":
                                // This is the same share dialog as the toolbar button: shareTitle
                                // fills both title and text, the third argument is empty and the
                                // article URL is the link. commitAllowingStateLoss lets the add go
                                // through even after the activity state has been saved.
                                UserShareDialog userShareDialog = UserShareDialog.newInstance(shareTitle, shareTitle, "", articleUrl);
                                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                                transaction.add(userShareDialog, "userShareDialog");
                                transaction.commitAllowingStateLoss();
                                break;
                            case "2":
                                Intent intent = new Intent(jzContext, ArticleCommentActivity.class);
                                intent.putExtra("nid", nid);
                                AnimUtils.toLeftAnim(jzContext, intent);
                                break;
                            case "3":
                                collectArticle();
                                break;
                            default:
                                break;
                        }
                    } else {
                        isRun = super.shouldOverrideUrlLoading(webView, url);
                    }
                    return isRun;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // After each page load, a script passes the markup of the page's head element,
                    // rewrapped in head tags, to htmlStr on the window.android object the page
                    // sees.
                    view.loadUrl("javascript:window.android.htmlStr('<head>'+" +
                            "document.getElementsByTagName('head')[0].innerHTML+'</head>');");
                    super.onPageFinished(view, url);
                }

                // 证书错误时不继续加载
                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    handler.cancel();
                }
            });
            webView.loadUrl(articleUrl);
        }

    }

    /**
     * Each report of an available network reloads the article from the start.
     */
    @Override
    public void netWorkAvailable() {
        //当网络连接时，加载
        webView.loadUrl(articleUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes one step back in the WebView history while there is one; only then does the
        // key reach the activity's default handling.
        boolean isRun;
        //响应返回键的事件
        if (webView != null && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            isRun = true;
        } else {
            isRun = super.onKeyDown(keyCode, event);
        }
        return isRun;
    }

    @Override
    public void onClick(View view) {
        // Each case mirrors an in-page action: the share icon matches code 1 and the comment
        // button code 2. super.onClick runs afterwards for every view.
        switch (view.getId()) {
            case R.id.iv_search: // 分享
                UserShareDialog userShareDialog = UserShareDialog.newInstance(shareTitle, shareTitle, "", articleUrl);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(userShareDialog, "userShareDialog");
                transaction.commitAllowingStateLoss();
                break;
            case R.id.tv_btn_comment: // 评论
                Intent intent = new Intent(jzContext, ArticleCommentActivity.class);
                intent.putExtra("nid", nid);
                AnimUtils.toLeftAnim(jzContext, intent);
                break;
            default:
                break;
        }
        super.onClick(view);
    }

    /**
     * 收藏或取消收藏文章
     */
    private void collectArticle() {
        // In the request body, collectiontType "0" removes the article from the user's collection
        // when it is saved (isCollect 1), and "1" adds it otherwise. The map is sent as JSON under
        // jsonValue.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("nid", nid);
        hashMap.put("uid", global.userId());
        hashMap.put("collectiontType", (isCollect == 1) ? "0" : "1");
        // params is shared with other requests of this screen, so it is cleared before this one is
        // filled.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("comment/opertionCollection", isCollect == 1 ? "取消收藏中..." : "收藏中...", new TRequestRawCallBack() {
            @Override
            public void callback(JSONObject jData, String msg, int code, boolean success) {
                // isCollect flips only on success, so a failed request keeps the current state and
                // the next tap sends the same request type again.
                if (success) {
                    if (isCollect == 1) {
                        isCollect = 0;
                        showToast("取消收藏成功");
                    } else {
                        isCollect = 1;
                        showToast("收藏成功");
                    }
                }
            }
        });
    }


    /**
     * Drives the progress bar from load progress and shows JavaScript alerts in the app's own
     * dialog.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value makes it visible again, so a later navigation
            // shows progress anew.
            if (newProgress == 100) {
                mProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                if (mProgressBar.getVisibility() == View.GONE) {
                    mProgressBar.setVisibility(View.VISIBLE);
                }
                mProgressBar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onJsAlert(WebView webview, String url, final String message, final JsResult jsResult) {
            // Returning true tells the WebView the alert is handled here, so it shows no dialog of
            // its own. The page waits until jsResult is confirmed from the single button or
            // cancelled when the dialog is cancelled.
            ArticleDetailActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Dialog dialog = new CustomDialog.Builder(ArticleDetailActivity.this)
                            .setMessage(message)
                            .setSingleBtn(true)
                            .callBack(new CallBackInterface() {
                                @Override
                                public void callback(boolean result) {
                                    // The button's result value is ignored; any press confirms.
                                    jsResult.confirm();
                                }
                            }).createDialog();
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            jsResult.cancel();
                        }
                    });
                    dialog.show();
                }
            });
            return true;
        }
    }


}
