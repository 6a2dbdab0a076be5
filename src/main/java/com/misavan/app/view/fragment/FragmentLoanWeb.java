/*
 * Displays a loan web page in a com.tencent.smtt WebView inside a fragment. newInstance stores the
 * URL in the arguments, and onCreate reads it back or falls back to the default. onCreateView
 * builds the view, configures the WebView through initWebSettings and loads the URL. Links are
 * never followed in place: LoanWebViewClient hands mail, map, phone and .apk links to the system
 * and opens every other URL in a new WebActivity. A loading dialog tracks page progress, and
 * onDestroy dismisses it and destroys the WebView.
 */
package com.misavan.app.view.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.misavan.app.R;
import com.misavan.app.config.DownloadHandler;
import com.misavan.app.config.UiUtils;
import com.misavan.app.config.WebJsBridge;
import com.misavan.app.view.activity.WebActivity;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class FragmentLoanWeb extends Fragment {

    private WebView webView;
    private Dialog loadingDialog;

    private final String indexUrl = "file:///android_asset/index.html";
    String url;
    private String defaultUrl = "https://url.loanhub.example/loan003/";

    /**
     * The URL is kept in the arguments bundle, which the system restores when it recreates the
     * fragment.
     */
    public static FragmentLoanWeb newInstance(String urlString) {
        FragmentLoanWeb fragmentLoanWeb = new FragmentLoanWeb();
        Bundle bundle = new Bundle();
        bundle.putString("FRAGMENT_KEY", urlString);
        fragmentLoanWeb.setArguments(bundle);
        return fragmentLoanWeb;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null){
            url = getArguments().getString("FRAGMENT_KEY");
        }
        // Missing arguments, a null URL and an empty string all fall back to defaultUrl.
        if (TextUtils.isEmpty(url)){
            url = defaultUrl;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_loan, null);
        initViews(view);
        webView.loadUrl(url);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View rootView){
        webView = (WebView) rootView.findViewById(R.id.fragment_loan_webview);
        loadingDialog = UiUtils.createLoadingDialog(getContext());
        initWebSettings();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both fields are set in onCreateView, so this relies on the view having been created.
        loadingDialog.dismiss();
        webView.destroy();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebSettings(){
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Together with automatic window opening, this lets page scripts open new windows, which
        // onCreateWindow below serves.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSaveFormData(true);
        //是否使用其提供的缩放机制
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB){
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
        }else{
            //整个页面进行缩放的设置
            webView.getSettings().setBuiltInZoomControls(false);
        }

        //调整webview使得网站能够适应手机的宽度
        webView.getSettings().setLoadWithOverviewMode(true);
        //调整布局使得网站能够适应手机的宽度
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setGeolocationEnabled(true);

        // Pages are never served from cache, so every load is fetched fresh.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        webView.requestFocus();
        webView.setWebViewClient(new LoanWebViewClient());
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // The new window is a child WebView placed inside this one and returned through
                // the transport. Sending resultMsg completes the window request.
                WebView newWebView = new WebView(getActivity());
                view.addView(newWebView);
                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any progress below 100 calls show, so show is called repeatedly while a page
                // loads. Reaching 100 dismisses the dialog.
                if(newProgress==100){
                    loadingDialog.dismiss();
                }else {
                    loadingDialog.show();
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        });

        webView.setDownloadListener(new DownloadHandler(getActivity()));
        // Page scripts reach WebJsBridge under the name TtdkAndroid.
        webView.addJavascriptInterface(new WebJsBridge(getActivity()), "TtdkAndroid");
    }

    class LoanWebViewClient extends WebViewClient{

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            try {
                if(!TextUtils.isEmpty(url) && (url.startsWith("mailto:") || url.startsWith("geo:") ||url.startsWith("tel:") ||url.endsWith(".apk"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }else{
                    Intent intent = new Intent(getContext(),WebActivity.class);
                    intent.putExtra("WEB_URL",url);
                    getContext().startActivity(intent);
                }
                return true;
            }catch (Exception e) {
                Log.e("FragmentLoanWeb",e.toString());
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // An SSL error cancels the load rather than proceeding.
            handler.cancel();
        }
    }
}
