/*
 * Hosts a card-payment web page in a WebView. The order URL and form body arrive as intent extras,
 * or from saved state, and are POSTed once from init. The WebViewClient then sends each navigation
 * back into the WebView, to an external app, or to the app's own order-information screen. A
 * helloworld callback with success=true clears cart preferences and opens that screen, while a
 * failed payment or a user cancel closes with a failure toast. finishFlag is shared by
 * onBackPressed, the cancel dialog and onPageStarted so that stepping back onto the payment-ready
 * page closes the activity instead of reloading it.
 */
package com.mivolia.chulgabang.main.home.pay;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.mivolia.chulgabang.R;
import com.mivolia.chulgabang.base.BaseAppCompatActivity;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.mycgb.OrderInfomation;
import com.mivolia.chulgabang.main.mycgb.OrderInfomationTakeout;

import java.net.URISyntaxException;

import org.apache.commons.lang3.StringUtils;

public class ShopOrderCard extends BaseAppCompatActivity {
    /**
     * url and param hold the payment endpoint and its POST body; both go into onSaveInstanceState,
     * so a recreated activity posts the same request again.
     */
    private String url = "";
    private String param = "";

    /**
     * Set by onBackPressed and cleared by onPageStarted or the dialog's negative button; while it
     * is true, a page start on the payment-ready address closes the activity.
     */
    private boolean finishFlag = false;
    /**
     * Chooses which order-information screen opens after a successful payment.
     */
    private boolean isTakeout = false;

    private WebView webView;
    private PackageManager packageManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shop_order_webview);

        // A fresh launch reads the extras, and a recreation restores the same three values from
        // the bundle written in onSaveInstanceState; "TYPE" falls back to the field's initial
        // false.
        if (savedInstanceState == null) {
            url = getIntent().getStringExtra("URL");
            param = getIntent().getStringExtra("PARAM");
            isTakeout = getIntent().getBooleanExtra("TYPE", isTakeout);
        } else {
            url = savedInstanceState.getString("url");
            param = savedInstanceState.getString("param");
            isTakeout = savedInstanceState.getBoolean("isTakeout");
        }

        // init posts url and param at once, so both must be assigned before this call.
        init();
    }


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void init() {
        /* 툴바 설정 */
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(getString(R.string.shop_order_card_title));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Kept for shouldOverrideUrlLoading, which asks it whether an intent: link has an
        // installed activity to handle it.
        packageManager = getPackageManager();

        webView = (WebView) findViewById(R.id.webView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Caching is turned off and the cache cleared so each payment session loads its pages
        // fresh from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.clearCache(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        // param is sent as the raw request body, encoded with the platform default charset that
        // getBytes() uses.
        webView.postUrl(url, param.getBytes());
    }

    /* 확인 */
    public void goNButton(View v) {
        // Asks before abandoning the payment: the positive button closes with the failure toast,
        // and the negative button clears finishFlag.
        SimpleAlertDialog.doubleClick(this, getString(R.string.shop_order_finish_message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogDismisser.dismiss(dialog);
                finishActivity();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DialogDismisser.dismiss(dialog);
                finishFlag = false;
            }
        });
    }

    /**
     * Every abandon path (back at the first page, the confirm dialog, a window close, an
     * unsuccessful callback) ends here, so the user always sees the failure message.
     */
    private void finishActivity() {
        finish();
        Toast.makeText(context, getString(R.string.shop_order_failed_message), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("url", url);
        outState.putString("param", param);
        outState.putBoolean("isTakeout", isTakeout);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        // Raised before stepping back so onPageStarted can tell that the next page start comes
        // from a back step.
        finishFlag = true;

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finishActivity();
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!isFinishing()) {
                // Only a back step that lands on the payment-ready page closes the screen; a
                // forward load of that page finds finishFlag false and shows progress as usual.
                if (finishFlag && url.contains("https://api.shop.example/web/payment/uplus/card/ready")) {
                    finishActivity();
                } else {
                    showProgress();
                    // Any other page start clears the back marker, so a later forward load of the
                    // ready page is not treated as a back step.
                    finishFlag = false;
                    Logger.log(Log.DEBUG, "onPageStarted\n" + url);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!isFinishing()) {
                dismissProgress();
                Logger.log(Log.DEBUG, "onPageFinished\n" + url);
            }
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load rather than proceeding, so the page just
            // stops.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Once the activity is finishing, every URL is reported as handled and the WebView
            // navigates nowhere.
            if (!isFinishing()) {
                Logger.log(Log.DEBUG, "shouldOverrideUrlLoading\n" + url);
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();

                // Web links are loaded into this same WebView explicitly, and false is returned.
                if(scheme.equals("http") || scheme.equals("https")){
                    view.loadUrl(url);
                    return false;
                }

                // helloworld is the payment page's callback to the app. For example,
                // success=true&orderNumber=123 removes STORE_SEQ and CART_COUNT, raises the
                // refresh flags and opens the order screen with NUMBER 123. success=false, or a
                // missing value (which parseBoolean reads as false), closes with the failure
                // toast.
                if (scheme.equals("helloworld")) {
                    if (url.contains("success")) {
                        String orderNumber = uri.getQueryParameter("orderNumber");
                        String success = uri.getQueryParameter("success");

                        if (Boolean.parseBoolean(success)) {
                            editor.remove("STORE_SEQ");
                            editor.remove("CART_COUNT");
                            editor.putBoolean("REFRESH_MYCGB", true);
                            editor.putBoolean("REFRESH_FAVORITE_HISTORY_APP", true);
                            editor.putBoolean("REFRESH_HISTORY_APP", true);
                            editor.putBoolean("MOBILE_PAYMENT_SUCCESS", true);
                            editor.apply();

                            Intent intent = new Intent(context, isTakeout ? OrderInfomationTakeout.class : OrderInfomation.class);
                            intent.putExtra("NUMBER", Long.valueOf(orderNumber));
                            // CLEAR_TOP with SINGLE_TOP reuses an order screen already lower in
                            // the back stack instead of stacking a second one.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivity(intent);
                            finish();
                        } else {
                            finishActivity();
                        }
                    }

                    // Apart from the success check, a RETURL query parameter on any helloworld
                    // callback is loaded back into the WebView.
                    if(uri.getQueryParameter("RETURL") != null) {
                        webView.loadUrl(uri.getQueryParameter("RETURL"));
                    }
                } else {
                    try {
                        if (scheme.equals("intent")) {
                            try {
                                Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                                if (packageManager.resolveActivity(intent, 0) == null) {
                                    String packagename = intent.getPackage();

                                    if (StringUtils.isNotBlank(packagename)) {
                                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename));
                                        startActivity(intent);

                                        return true;
                                    }
                                }

                                // Otherwise only the intent's data URI is reopened as a plain
                                // ACTION_VIEW.
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(intent.getDataString()));
                                startActivity(intent);
                            } catch (URISyntaxException e) {
                                Logger.log(Log.ERROR, e.getClass().toString());
                                return false;
                            }
                        } else if (scheme.equals("market") || scheme.equals("lguthepay") || scheme.equals("ispmobile") || scheme.equals("lottesmartpay") || scheme.equals("ahnlabv3mobileplus") || scheme.equals("cloudpay")
                                || scheme.equals("hanaansim") || scheme.equals("vguardcheck") || scheme.equals("vguardstart") || scheme.equals("mpocket.online.ansimclick") || scheme.equals("mpocketansimclick")
                                || scheme.equals("shinhan-sr-ansimclick") || scheme.equals("droidxantivirusweb") || scheme.equals("droidxantivirus") || scheme.equals("hdcardappcardansimclick")) {
                            // Each listed scheme is handed to the system as ACTION_VIEW so an
                            // installed app outside this screen can handle it.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                    } catch (ActivityNotFoundException e) {
                        Logger.log(Log.ERROR, e.getClass().toString());

                        // When no app handles the link, lguthepay, ispmobile and cloudpay still
                        // return true so the WebView stays put; any other scheme returns false and
                        // is left to the WebView.
                        if (!scheme.equals("lguthepay") && !scheme.equals("ispmobile") && !scheme.equals("cloudpay")) {
                            return false;
                        }
                    }
                }
            }
            // Reaching here means the link was handed off, consumed or ignored, so the WebView
            // does not load it; unlisted non-web schemes end up here too.
            return true;
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // A message with a slash anywhere in it loses its last character, so "Paid/" shows as
            // "Paid", but "a/b" shows as "a/".
            if(message.contains("/")) {
                message = message.substring(0, message.length() - 1);
            }

            // The page's alert stays blocked until confirm is called; when the activity is
            // finishing it is confirmed at once so the page is not left waiting.
            if(!ShopOrderCard.this.isFinishing()) {
                SimpleAlertDialog.singleClick(ShopOrderCard.this, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DialogDismisser.dismiss(dialog);
                        result.confirm();
                    }
                });
            } else {
                result.confirm();
            }

            return true;
        }

        @Override
        public void onCloseWindow(WebView w) {
            super.onCloseWindow(w);

            // A page closing its own window counts as abandoning the payment.
            if(!ShopOrderCard.this.isFinishing()) {
                finishActivity();
            }
        }
    }
}
