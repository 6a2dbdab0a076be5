/*
 * Shows the page from the WEB_URL extra in the SDK WebView with its header hidden, wiring up a
 * JavaScript bridge, a download handler and a loading dialog that tracks page progress. A file
 * input on the page opens a bottom dialog offering camera, gallery or cancel. Each choice comes
 * back through onActivityResult with PICK_FILE_REQUEST_CODE, which hands the result to whichever
 * upload callback the WebView registered and then clears it. Links with mailto, geo or tel
 * schemes, or ending in .apk, go to external apps, while others pass through the bridge's
 * keepToSite and load in place. Back walks the web history first and then needs a double press
 * within two seconds to finish all activities.
 */
package com.misavan.app.view.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.misavan.app.R;
import com.misavan.app.config.WebJsBridge;
import com.misavan.app.config.UiUtils;
import com.misavan.app.config.DownloadHandler;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

public class NoheaderWebActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    public WebView webView;
    private String webUrl;
    private String webTitle;
    private Dialog loadingDialog;
    private long lastBackPressTime = 0;
    /**
     * Single-URI callback from the older openFileChooser path; the array callback below comes from
     * onShowFileChooser. Each is set to null after its value is delivered.
     */
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathsCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        webUrl = getIntent().getStringExtra("WEB_URL");
        // The optional title shown at first is replaced by the page title once the page reports
        // one.
        webTitle = getIntent().getStringExtra("WEB_TITLE");
        initViews();
        configureWebView();
    }

    private void initViews() {
        findViewById(R.id.web_back).setOnClickListener(this);
        findViewById(R.id.web_close).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.web_title);
        titleView.setText(webTitle);
        loadingDialog = UiUtils.createLoadingDialog(this);
        webView = (WebView) findViewById(R.id.web_webview);
        // The header is hidden, so its back and close buttons and title view stay wired but are
        // not visible.
        findViewById(R.id.web_header).setVisibility(View.GONE);
    }

    private void configureWebView() {

        //支持js
        webView.getSettings().setJavaScriptEnabled(true);
        // 关闭 Application Caches 功能
        webView.getSettings().setAppCacheEnabled(false);
        // 支持缩放
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setSupportMultipleWindows(true);

        // 开启 Database storage API 功能
        webView.getSettings().setDatabaseEnabled(true);
        // 开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        // 表单的数据
        webView.getSettings().setSaveFormData(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // api 3.0（11） 以上使用内置缩放机制
            webView.getSettings().setBuiltInZoomControls(true);
            // 隐藏webview缩放按钮
            webView.getSettings().setDisplayZoomControls(false);
        } else {
            webView.getSettings().setBuiltInZoomControls(false);
        }
        // 缩放至屏幕的大小
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // 开启定位
        webView.getSettings().setGeolocationEnabled(true);
        // 设置缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setGeolocationEnabled(true);

        webView.requestFocus();

        webView.setWebViewClient(new LinkWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissionsCallback callback) {
                UiUtils.askLocation(NoheaderWebActivity.this, origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog is shown for any progress below 100 and dismissed at 100, so it
                // appears on the first progress report and closes when loading completes.
                if (newProgress == 100) {
                    loadingDialog.dismiss();
                } else {
                    loadingDialog.show();
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                titleView.setText(title);
                // The page title itself is the name of the analytics event.
                AVAnalytics.onEvent(NoheaderWebActivity.this, title);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The parameter shadows the field of the same name; returning true means the value
                // will be delivered later from onActivityResult.
                filePathsCallback = filePathCallback;
                openPicker("");
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                filePathCallback = uploadMsg;
                // The accept type is passed on, but openPicker ignores it and shows the same
                // dialog either way.
                openPicker(acceptType);
            }
        });

        //下载配置
        webView.setDownloadListener(new DownloadHandler(NoheaderWebActivity.this));

        // Pages call the bridge under the name TtdkAndroid.
        webView.addJavascriptInterface(new WebJsBridge(this), "TtdkAndroid");
        webView.loadUrl(webUrl);
    }


    private void openPicker(String acceptType) {
        showPickerDialog(PICK_FILE_REQUEST_CODE);
    }

    /**
     * Built once on first use, so its listeners keep the request code from that first call.
     */
    Dialog pickerDialog;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_FILE_REQUEST_CODE) {
            if (filePathCallback != null || filePathsCallback != null) {
                // Result for the single-URI callback: null when cancelled, the temporary photo
                // file when OK with no data URI (the camera wrote to EXTRA_OUTPUT), and otherwise
                // the picked URI.
                Uri result = resultCode != RESULT_OK ? null
                        : (data == null || data.getData() == null) ? Uri.fromFile(new File(getPhotoDirectory(), "webpictemp.jpg"))
                        : data.getData();
                // The array callback takes precedence and is handled separately, so only one
                // callback receives a value.
                if (filePathsCallback != null) {
                    handleFileChooserResult(requestCode, resultCode, data);
                } else if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(result);
                    filePathCallback = null;
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PICK_FILE_REQUEST_CODE && filePathsCallback != null) {
            Uri[] results = null;
            // Check that the response is a good one
            if (resultCode == RESULT_OK) {
                // No data string and no clip data is the camera case, where the image was written
                // to the temporary file.
                if (data == null || (data.getDataString() == null && data.getClipData() == null)) {
                    File file = new File(getPhotoDirectory(),"webpictemp.jpg");
                    if (file != null) {
                        results = new Uri[]{Uri.fromFile(file)};
                    }
                } else {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    // Clip data yields one URI per item, but a non-null data string then
                    // overwrites the results with a single entry.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    }
                }
            }
            // Null goes through on cancel or failure as well, which completes the pending chooser
            // request.
            filePathsCallback.onReceiveValue(results);
            filePathsCallback = null;
        }

    }

    /**
     * One request code shared by the camera, gallery and cancel routes so that onActivityResult
     * can recognise all three.
     */
    public static final int PICK_FILE_REQUEST_CODE = 0x1001;

    class LinkWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            boolean result;
            if (!TextUtils.isEmpty(url) && url.startsWith("mailto:") || url.startsWith("geo:")
                    || url.startsWith("tel:") || url.endsWith(".apk")) {
                // ACTION_VIEW hands the URL to whichever app handles its scheme; when none exists,
                // a toast is shown instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    showToast("无法打开" + url);
                }
                result= true;
            } else {
                // Returning false lets the WebView load the URL itself after keepToSite sees both
                // the new URL and the starting URL.
                WebJsBridge.keepToSite(webView, NoheaderWebActivity.this, url, webUrl);
                result=false;
            }
            return result;
        }


        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 拒绝证书无效的网站
            handler.cancel();

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.web_back:
                // The on-screen back button steps back through page history before closing.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.web_close:
                // Close finishes only this activity, unlike the back key's double press, which
                // uses finishAll.
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back is handled in onKeyDown here, so the web history goes back on key press
                // rather than on release.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                        lastBackPressTime = System.currentTimeMillis();
                        Toast.makeText(this, "再按一次退出" + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
                    } else {
                        finishAll();
                    }
                }
                result=true;
                break;
            }
            default: {
                result=super.onKeyDown(keyCode,event);
                break;
            }
        }
        return result;
    }

    private void pickFromGallery(int requestCode) {
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        // The resolveActivity check shows a toast instead of starting an intent that no installed
        // app can handle.
        if (pickIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(pickIntent, requestCode);
        } else {
            showToast("无法打开图库");
        }
    }

    private void takePhoto(int requestCode) {
        Intent photoIntent =new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes to this fixed name, and onActivityResult later reads the same path
        // back when no data URI arrives.
        File file = new File(getPhotoDirectory(), "webpictemp.jpg");
        if (file != null) {
            photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }
        if (photoIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(photoIntent, requestCode);
        } else {
            showToast("无法打开相机应用");
        }
    }

    private File getPhotoDirectory() {
        File outputDir = null;
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            // Uses the public DCIM folder on API 8 and above, otherwise a folder created on
            // demand; returns null when storage is not mounted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                outputDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DCIM);
            } else {
                outputDir = new File(Environment.getExternalStorageDirectory() + "/data/com.misavan.temp/");
                if (!outputDir.exists()) {
                    outputDir.mkdirs();
                }
            }
        }
        return outputDir;
    }

    private void showPickerDialog(final int requestCode) {
        if (pickerDialog == null) {
            pickerDialog = new Dialog(this, R.style.takepicturedialog);
            pickerDialog.getWindow().setGravity(Gravity.BOTTOM);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_pick_picture, null);
            pickerDialog.setContentView(view);
            pickerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            TextView takeTV = (TextView) view.findViewById(R.id.takepicture);
            TextView pickTV = (TextView) view.findViewById(R.id.selectpicture);
            TextView cancelTV = (TextView) view.findViewById(R.id.cancel);
            takeTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickerDialog.dismiss();
                    takePhoto(requestCode);
                }
            });
            pickTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickerDialog.dismiss();
                    pickFromGallery(requestCode);
                }
            });
            cancelTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickerDialog.dismiss();
                    // Cancel goes through onActivityResult with RESULT_CANCELED and no data, so
                    // the waiting callback receives null and is cleared.
                    onActivityResult(requestCode, RESULT_CANCELED, null);
                }
            });
        }
        pickerDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Exceptions from dismissing are ignored so that webView.destroy still runs.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        } catch (Exception e) {
        }
        webView.destroy();
    }
}
