/*
 * Shows a support chat page in a WebView, reports failures back to a support endpoint, and exits.
 * onCreate loads the chat URL from the intent, or one built by getURL, and attaches a client that
 * drives the progress dialog. A main-frame error, an HTTP error from the chat room page, or an SSL
 * error ends the screen; the first two do so after posting the chat URL and the error text.
 * close_N_Exit, reached from the back image or the back key, tears down the main WebView and posts
 * an "off" status through a second, off-screen WebView before finishing.
 */
package com.telnovan.driver.one;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.telnovan.utils.AppConstants;
import com.telnovan.utils.PreferenceUtils;

import java.net.URLEncoder;

import org.apache.http.util.EncodingUtils;

/**
 * - For showing WebView by load URL.
 */
public class TelnovanWebViewActivity extends Activity implements MoveApplicationToBack {

    private WebView webView;
    /**
     * Separate WebView that is never added to the layout. close_N_Exit uses it because the main
     * one is destroyed before the status post, and onDestroy destroys it.
     */
    private WebView errorWebView;
    /**
     * Intent extra key for the driver ID that is appended to generated chat URLs.
     */
    public static String Key_Driver_ID = "Key_Driver_ID";
    private String mDRIVERID = "";
    private String chat_url = "";

    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDRIVERID = getIntent().getStringExtra(Key_Driver_ID);
        chat_url = getIntent().getStringExtra("chat_url");
        setContentView(R.layout.web_view_layout);


        webView = (WebView) findViewById(R.id.web_view_section);
        errorWebView = new WebView(TelnovanWebViewActivity.this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(false);
        webView.setDrawingCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setAppCacheEnabled(true);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Loading");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        // Shown here by hand because the WebViewClient that shows and hides it is attached only
        // after the first loadUrl call.
        mProgressDialog.show();
        webView.getSettings().setDomStorageEnabled(true);
        // The literal text "null" is treated like a missing extra. In the fallback, the generated
        // URL is saved in chat_url, so later error and exit reports reuse the same thread ID
        // instead of generating a new one.
        if (chat_url != null && (!chat_url.equalsIgnoreCase("null") && !chat_url.equalsIgnoreCase(""))) {
            webView.loadUrl(chat_url);
        } else {
            chat_url = getURL();
            webView.loadUrl(chat_url);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                    mProgressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }

            // Every SSL error ends the screen. Ok cancels the handler and finishes; Cancel
            // finishes without calling the handler.
            @Override
            public void onReceivedSslError(WebView view,
                                           final SslErrorHandler handler, SslError error) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                new AlertDialog.Builder(TelnovanWebViewActivity.this)
                        .setMessage(
                                "The chat's secure connection could not be verified, so the chat cannot be loaded.")
                        .setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        handler.cancel();
                                        finish();
                                    }
                                })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                }).show();

            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Subresource failures are ignored; only a failed page load triggers the report.
                if (!request.isForMainFrame()) {
                    return;
                }
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                try {
                    String storeURL = (chat_url != null && (!chat_url.equalsIgnoreCase("null") && !chat_url.equalsIgnoreCase(""))) ? chat_url : getURL();
                    // Both values are URL-encoded into a form body. The chat URL falls back to
                    // getURL only if chat_url is empty or "null".
                    String postData = "url=" + URLEncoder.encode(storeURL, "UTF-8") + "&message=" + URLEncoder.encode(error.getDescription().toString(), "UTF-8");
                    webView.postUrl("https://support.example/chat.aspx", EncodingUtils.getBytes(postData, "base64"));
                    // Replacing the client drops the progress and error handlers above. The only
                    // remaining action is to finish once the report page has loaded.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            super.onPageFinished(view, url);
                            finish();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    finish();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);


                // Only HTTP errors for the driver chat room page are reported. Errors from other
                // addresses get only the super call.
                if (request.getUrl() != null && request.getUrl().toString().startsWith("https://portal.example/Modules/DriverPortal/Reservation/DriverChatRoom.aspx")) {
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                    try {
                        String storeURL = (chat_url != null && (!chat_url.equalsIgnoreCase("null") && !chat_url.equalsIgnoreCase(""))) ? chat_url : getURL();
                        // Same report as onReceivedError, with the HTTP reason phrase as the
                        // message.
                        String postData = "url=" + URLEncoder.encode(storeURL, "UTF-8") + "&message=" + URLEncoder.encode(errorResponse.getReasonPhrase(), "UTF-8");
                        webView.postUrl("https://support.example/chat.aspx", EncodingUtils.getBytes(postData, "base64"));
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(view, url);
                                finish();
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                }
            }

        });
        ImageView close_N_Exit = (ImageView) findViewById(R.id.profile_backBtn);
        close_N_Exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close_N_Exit();
            }
        });
    }

    protected void close_N_Exit() {
        // The main WebView is stopped, cleared and destroyed first. It must not be used
        // afterwards, which is why the status post goes through errorWebView.
        if (webView != null) {
            webView.stopLoading();
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
        }
        // The caller receives result code 201 on this exit path.
        setResult(201);
        try {
            String storeURL = (chat_url != null && (!chat_url.equalsIgnoreCase("null") && !chat_url.equalsIgnoreCase(""))) ? chat_url : getURL();
            // Unlike the error reports, the message here is the raw driver ID, not URL-encoded,
            // followed by status=off. For driver "D12" the body ends with message=D12&status=off.
            String postData = "url=" + URLEncoder.encode(storeURL, "UTF-8") + "&message=" + mDRIVERID + "&status=off";
            errorWebView.postUrl("https://support.example/chat.aspx", EncodingUtils.getBytes(postData, "base64"));
            // Every outcome of the status post, whether the page finishes or any kind of error
            // occurs, finishes the activity, so the screen closes whether or not the post
            // succeeds.
            errorWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    finish();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    finish();
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    finish();
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                    finish();
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    super.onReceivedHttpError(view, request, errorResponse);
                    finish();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // errorWebView is created in onCreate and may still be loading the status post; it is
        // destroyed here along with the activity.
        errorWebView.destroy();
    }

    @Override
    public void onBackPressed() {
        // The back key skips the default finish and goes through the same teardown and status post
        // as the close image.
        close_N_Exit();
    }

    /**
     * With a time of 1700000000000 ms, a stored driver ID of "D12" and an intent ID of "D12", the
     * result is CHAT_SUPPORT_URL followed by threadId=1700000000000_D12&DriverID=D12. The thread
     * ID uses the stored preference ID while DriverID uses the intent extra. Each call reads the
     * current time, so repeated calls give different thread IDs.
     */
    private String getURL() {
        return AppConstants.CHAT_SUPPORT_URL + "threadId=" + (System.currentTimeMillis() + "_" + PreferenceUtils.getDriverID(TelnovanWebViewActivity.this))
                + "&DriverID=" + mDRIVERID;
    }

    private ProgressDialog mProgressDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as current in MyApplication's static fields. onPause clears only
        // the foreground flag, leaving these references pointing here.
        MyApplication.currentContext = this;
        MyApplication.currentActivity = this;
        MyApplication.isAppinForground = true;

    }

    @Override
    protected void onPause() {
        super.onPause();

        MyApplication.isAppinForground = false;
    }

    @Override
    public void setApplicationToBackTray() {
        // moveTaskToBack(true) sends the whole task to the background without finishing this
        // activity.
        moveTaskToBack(true);
    }

}
