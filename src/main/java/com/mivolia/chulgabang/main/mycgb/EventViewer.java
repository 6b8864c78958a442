/*
 * Shows an event page in a WebView and links the page to the app's screens. onCreate takes the
 * title and page URL from the launching Intent, or from saved state after recreation. init then
 * configures the WebView, installs MyWebViewClient and exposes a HelloworldWebView object to page
 * scripts as helloworld before loading the URL. The client keeps http and https links in the view
 * and reads helloworld-scheme links as commands that open login, coupon or mail screens, depending
 * on the stored user's join type and certification. The script object lets the page check login
 * state, open screens, show messages and share the event through the KakaoLink SDK.
 */
package com.mivolia.chulgabang.main.mycgb;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.home.CouponPublish;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.kakaolink.v2.model.ButtonObject;
import com.kakao.kakaolink.v2.model.ContentObject;
import com.kakao.kakaolink.v2.model.FeedTemplate;
import com.kakao.kakaolink.v2.model.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

/**
 * @Class EventViewer.
 * @Brief WebView를 이용한 이벤트 상세보기 클래스
 */

public class EventViewer extends BaseAppCompatActivity {

    /**
     * Set in init; loadUrl and getUserInfo post work to the UI thread that uses it.
     */
    private WebView webView;

    private String title;
    /**
     * The event page URL: it is both what init loads and the reference origin for isContentOrigin.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_viewer);

        // A first launch reads the upper-case Intent extras; a recreation reads the lower-case
        // keys written in onSaveInstanceState, so each path must keep its own key names.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            title = intent.getStringExtra("TITLE");
            content = intent.getStringExtra("CONTENT");
        } else {
            title = savedInstanceState.getString("title");
            content = savedInstanceState.getString("content");
        }
        // title and content must be set before init, which uses both.
        init();
    }
    @Override
    public void init() {

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.webView);
        webView.setFocusable(false);
        // The scale is fixed before any page loads; see getScale for how it is derived.
        webView.setInitialScale(getScale(webView));

        // WebSetting
        WebSettings webSettings = webView.getSettings();
        // JavaScript is needed both for page calls into the helloworld object and for the
        // javascript: URLs this class loads to call back into the page.
        webSettings.setJavaScriptEnabled(true);                  // Javascript 사용 유무
        webSettings.setLoadWithOverviewMode(true);                  // LoadWithOverview 모드 사용 유무
        webSettings.setUseWideViewPort(true);                       // 컨텐츠 작은 경우 화면 크기 조정 유무
        webSettings.setBuiltInZoomControls(true);                   // 줌
        webSettings.setDisplayZoomControls(false);                  // Zoom 확대/축소 버튼 유무
        webSettings.setSupportZoom(false);                          // Zoom 지원 유무
        webSettings.setJavaScriptEnabled(true);                     // 자바스크립트 사용
        // With no cache mode and the cache cleared, including disk files, each open fetches the
        // event page fresh from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);               // 캐쉬 사용 모드
        webView.clearCache(true);
        webView.setVerticalScrollbarOverlay(true);

        // WebviewClient
        webView.setWebViewClient(new MyWebViewClient());

        // WebviewJsCall
        webView.addJavascriptInterface(new HelloworldWebView(this), "helloworld");

        // WebView Load
        webView.loadUrl(content);
    }

    /**
     * Methods called from page scripts run on a WebView background thread, while WebView methods
     * must run on the UI thread, so script-triggered loads go through this wrapper.
     */
    private void loadUrl(final String url) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    private boolean isContentOrigin(String url) {
        if (url == null || content == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(content);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(base.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(base.getHost())
                && page.getPort() == base.getPort();
    }

    /**
     * Returns the view's width as a truncated percentage of the display width: a 540-pixel view on
     * a 1080-pixel display gives 50. A view with zero width gives 0.
     */
    private int getScale(WebView webView) {
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int PIC_WIDTH = webView.getRight() - webView.getLeft();
        Double val = new Double(PIC_WIDTH) / new Double(width);
        val = val * 100d;
        return val.intValue();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads when restoring.
        outState.putString("title", title);
        outState.putString("content", content);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // 웹뷰 클라이언트 설정 클래스
    private class MyWebViewClient extends WebViewClient {

        /**
         * The indicator shown at page start is cleared in onPageFinished.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            dismissProgress();
        }

        @Override
        public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            Logger.log(Log.DEBUG, "shouldOverrideUrlLoading url = " + url);

            // The return value tells the WebView whether this method handled the URL (true) or the
            // WebView should load it (false).
            boolean result = true;
            Uri uri = Uri.parse(url);
            String schema = uri.getScheme();
            Logger.log(Log.DEBUG, "shouldOverrideUrlLoading scheme = " + schema);

            // http and https pages are loaded in this same view.
            if (schema.equals("http") || schema.equals("https")) {
                view.loadUrl(url);
                result = false;
            } else if (schema.equals("helloworld")) {
                String param = url;
                if (param.contains("mycoupon")) {
                    // JoinType.NONE is treated as not logged in, as in isLogin; the user is
                    // offered the email login screen.
                    if ( getStoredUser().getJoinType() == JoinType.NONE ) {
                        SimpleAlertDialog.doubleClick(
                                EventViewer.this,
                                getString(R.string.event_viewer_coupon_msg),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        DialogDismisser.dismiss(dialogInterface);
                                        startActivity(new Intent(EventViewer.this, LoginEmail.class));
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        DialogDismisser.dismiss(dialogInterface);
                                    }
                                }
                        );
                    } else {
                        startActivity(new Intent(EventViewer.this, CouponList.class));
                    }
                } else if (param.contains("coupon")) {
                    if ( getStoredUser().getJoinType() == JoinType.NONE ) {
                        SimpleAlertDialog.doubleClick(
                                EventViewer.this,
                                getString(R.string.event_viewer_coupon_msg),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        DialogDismisser.dismiss(dialogInterface);
                                        startActivity(new Intent(EventViewer.this, LoginEmail.class));
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        DialogDismisser.dismiss(dialogInterface);
                                    }
                                }

                        );
                    } else if ( ! getStoredUser().isCertified() ) {
                        SimpleAlertDialog.doubleClick(
                                EventViewer.this,
                                getString(R.string.no_certified),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        DialogDismisser.dismiss(dialogInterface);
                                        startActivity(new Intent(EventViewer.this, PhoneVerification.class));
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        DialogDismisser.dismiss(dialogInterface);
                                    }
                                });
                    } else {
                        startActivity(new Intent(EventViewer.this, CouponPublish.class));
                    }
                } else if (param.contains("join")) {
                    if (getStoredUser().getJoinType() == JoinType.NONE) {
                        startActivity(new Intent(EventViewer.this, LoginEmail.class));
                    } else {
                        SimpleAlertDialog.singleClick(EventViewer.this, getString(R.string.event_viewer_join_msg));
                    }
                } else if (param.contains("mailto")) {
                    // The address query parameter of the helloworld link becomes the mail
                    // recipient.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + uri.getQueryParameter("address")));
                    startActivity(intent);
                }
            } else {
                // Any other scheme is reported as handled, so the WebView does not load it and
                // nothing else happens.
                result = true;
            }
            return result;
        }
    }

    private class HelloworldWebView {
        /**
         * Used by getUserInfo to open the PREFERENCES file.
         */
        private Context context;
        HelloworldWebView(Context ctx) {
            context = ctx;
        }

        /**
         * @Method isLogin
         * @Brief 로그인 여부 호출
         */
        @JavascriptInterface
        public void isLogin() {
            // The answer is passed back by running the page's checkLogin function with true or
            // false.
            boolean isLogin = (getStoredUser().getJoinType() != JoinType.NONE);
            loadUrl("javascript:checkLogin("+ isLogin + ")");
        }

        /**
         * @Method goLogin
         * @Brief 로그인 화면으로 이동
         */
        @JavascriptInterface
        public void goLogin() {
            startActivity(new Intent(EventViewer.this, LoginEmail.class));
        }

        /**
         * @Method goCouponList
         * @Brief 쿠폰함으로 이동
         */
        @JavascriptInterface
        public void goCouponList() {
            startActivity(new Intent(EventViewer.this, CouponList.class));
        }

        /**
         * @Method goOrderHistory
         * @Brief 주문리스트로 이동
         */
        @JavascriptInterface
        public void goOrderHistory() {
            // The analytics event is logged before the order history screen opens.
            app.writeFirebaseLog("orderlist_event", null);
            startActivity(new Intent(EventViewer.this, OrderHistory.class));
        }

        /**
         * @Method goCouponPublish
         * @Brief 쿠폰발급 화면으로 이동
         */
        @JavascriptInterface
        public void goCouponPublish() {
            startActivity(new Intent(EventViewer.this, CouponPublish.class));
        }

        @JavascriptInterface
        public void sendMail(String param) {
            // The argument is placed after mailto: and handed to a mail app.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + param));
            startActivity(intent);
        }

        /**
         * @Method showMsg
         * @Brief 메시지 보여주기
         * @param msg
         */
        @JavascriptInterface
        public void showMsg(String msg) {
            Logger.log(Log.DEBUG, "isLogin() msg = " + msg);
            SimpleAlertDialog.singleClick(EventViewer.this, msg);
        }

        /**
         * @Method getUserInfo
         * @Brief user 정보 호출
         */
        @JavascriptInterface
        public void getUserInfo() {
            // Reads API_KEY from the PREFERENCES file and prefixes it with "Bearer ".
            SharedPreferences sharedPreferences = context.getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
            final String token = "Bearer " + sharedPreferences.getString("API_KEY", "");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // getUrl must be called on the UI thread, so the origin check happens inside
                    // the posted Runnable. The value reaches the page's showMsg only when the
                    // shown page has the same scheme, host and port as the event URL.
                    if (isContentOrigin(webView.getUrl())) {
                        webView.loadUrl("javascript:showMsg('"+ token + "')");
                    }
                }
            });
        }

        // ========================================================
        // kakao 공유
        // ========================================================

        /**
         * @Method shareKakao
         * @Brief Kakao 공유
         * @param title
         * @param imageURL
         * @param desc
         * @param eventSeq
         */
        @JavascriptInterface
        public void shareKakao(String title, String imageURL, String desc, String eventSeq) {
            // The four page-supplied strings are passed on unchanged.
            sendDefaultFeedTemplate(title, imageURL, desc, eventSeq);
        }
    }

    /**
     * @Method sendDefaultFeedTemplate
     * @Brief 카카오톡 공유
     * @param title
     * @param imageURL
     * @param desc
     * @param eventSeq
     * @see FeedTemplate
     *
     * 카카오톡 공유 프로세스
     *  1. FeedTemplate 셋팅
     *     - 콘텐츠 링크, 세부 설명, 앱에서 보기 버튼
     *  2. 카카오톡 전송
     */
    private void sendDefaultFeedTemplate(String title, String imageURL, String desc, final String eventSeq) {
        // Builds a feed message with the page's title, image and description and a single button.
        // The button's Android and iOS execution params carry the event, so an eventSeq of 12
        // sends eventSeq=12 to the app opened from the shared message.
        FeedTemplate params = FeedTemplate
                .newBuilder(ContentObject.newBuilder(title,
                        imageURL,
                        LinkObject.newBuilder()
                                .build()
                )
                        .setDescrption(desc)
                        .build())
                .addButton(new ButtonObject("앱에서 보기", LinkObject.newBuilder()
                        .setAndroidExecutionParams("eventSeq=" + eventSeq)
                        .setIosExecutionParams("eventSeq=" + eventSeq)
                        .build()))
                .build();

        // A failure is only logged, to both the app's and the SDK's loggers, and the user sees no
        // dialog.
        KakaoLinkService.getInstance().sendDefault(this, params, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Logger.log(Log.DEBUG, "onFailure() = " + errorResult.toString());
                com.kakao.util.helper.log.Logger.e(errorResult.toString());
            }

            @Override
            public void onSuccess(KakaoLinkResponse result) {

                // 이벤트 공유 로그
                Bundle bundle = new Bundle();
                // On success the share is recorded in Firebase Analytics with the event sequence
                // as the item id.
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, eventSeq);
                app.writeFirebaseLog("이벤트공유", bundle);

                Logger.log(Log.DEBUG, "onSuccess() = " + result.toString());
            }
        });
    }

}
