/*
 * Hosts a Tencent WebView (com.tencent.smtt) that loads the URL from the WEB_URL extra and shows
 * the page title in a header. initViews must run before initWebView because the web callbacks use
 * titleView and loadingDialog. The chrome client shows or hides the loading dialog as progress
 * changes, updates the title, and handles uploads. For an upload it stores the page's callback and
 * shows a bottom picker dialog; the camera or gallery result comes back through onActivityResult
 * to that stored callback. Back navigation walks web history before closing.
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

public class WebActivity extends BaseActivity implements View.OnClickListener {
	public WebView webView;
	/**
	 * The start URL. The inner view client reads it as WebActivity.this.url because its own
	 * parameter shadows this name.
	 */
	private String url;
	private TextView titleView;
	/**
	 * The initial header text from WEB_TITLE, replaced by onReceivedTitle once the page reports
	 * its own title.
	 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		url = getIntent().getStringExtra("WEB_URL");
		title = getIntent().getStringExtra("WEB_TITLE");
		initViews();
		initWebView();
	}

	private void initViews() {
		findViewById(R.id.web_back).setOnClickListener(this);
		findViewById(R.id.web_close).setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.web_title);
		titleView.setText(title);
		// Created here, before loadUrl, so onProgressChanged can show it during the first load.
		loadingDialog = UiUtils.createLoadingDialog(this);
		webView = (WebView) findViewById(R.id.web_webview);
	}

	private void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAppCacheEnabled(false);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setSupportMultipleWindows(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setSaveFormData(true);
		// From Honeycomb on, pinch zoom is kept but the on-screen zoom buttons are hidden. Older
		// versions turn built-in zoom off entirely.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.getSettings().setDisplayZoomControls(false);
		} else {
			webView.getSettings().setBuiltInZoomControls(false);
		}
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setGeolocationEnabled(true);
		// With the app cache also disabled, every page load goes to the network.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setGeolocationEnabled(true);
		webView.requestFocus();
		// 防止webview在点击的时候跳转到外部浏览器
		webView.setWebViewClient(new CustomWebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
				UiUtils.askLocation(WebActivity.this, origin, callback);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Any progress below 100 shows the dialog again, so it reappears on each new
				// navigation. Exceptions from show or dismiss are swallowed.
				try {
					if (newProgress == 100) {
						loadingDialog.dismiss();
					} else {
						loadingDialog.show();
					}
				} catch (Exception e) {
				}
				super.onProgressChanged(view, newProgress);

			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// 更新标题
				titleView.setText(title);
				// Each received title is logged as its own analytics event name.
				AVAnalytics.onEvent(WebActivity.this, title);
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
					FileChooserParams fileChooserParams) {
				// The multi-file path. Returning true commits to calling the callback later, which
				// happens in handleFileResult or through the picker's cancel button.
				fileCallbacks = filePathCallback;
				openChooser("");
				return true;
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				// The single-file path. The picker offers only camera or gallery, whatever
				// acceptType is.
				fileCallback = uploadMsg;
				openChooser(acceptType);
			}

		});
		webView.setDownloadListener(new DownloadHandler(this));
		// Page scripts reach WebJsBridge under the name TtdkAndroid.
		webView.addJavascriptInterface(new WebJsBridge(this), "TtdkAndroid");
		webView.loadUrl(url);
	}

	/**
	 * Only one of these two callbacks is set per upload request. Each is cleared after it delivers
	 * a result, so a non-null value means an upload is pending.
	 */
	private ValueCallback<Uri> fileCallback;

	private ValueCallback<Uri[]> fileCallbacks;

	/**
	 * Built once and then reused; its button listeners keep the request code from the first call.
	 */
	Dialog pickerDialog;

	private Dialog loadingDialog;
	class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Mail, map and phone links and .apk URLs go to whichever app handles ACTION_VIEW.
			// Returning true stops the WebView from loading them itself.
			if ((!TextUtils.isEmpty(url) && url.startsWith("mailto:")) || url.startsWith("geo:")
					|| url.startsWith("tel:") || url.endsWith(".apk")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					showToast("无法打开" + url);
				}
				return true;
			}
			// Every other link is given to keepToSite along with the start URL. Returning false
			// lets the WebView load it normally.
			WebJsBridge.keepToSite(view, WebActivity.this, url, WebActivity.this.url);
			return false;
		}

		@Override
		public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
			// Cancelling aborts the load on any certificate error, so such a page is never shown.
			sslErrorHandler.cancel();
		}
	}

	private void openChooser(String mimetype) {
		showPickerDialog(NoheaderWebActivity.PICK_FILE_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results with other request codes, or with no pending upload, only reach super.
		if (requestCode == NoheaderWebActivity.PICK_FILE_REQUEST_CODE && (fileCallback != null || fileCallbacks != null)) {
			// A cancel gives null. OK without a data URI means the camera wrote to the temp file,
			// so that file's URI is used. Otherwise the picked content URI is used.
			Uri result = resultCode != RESULT_OK ? null : data == null || data.getData() == null
					? Uri.fromFile(new File(getPhotoDir(), "webpictemp.jpg")) : data.getData();
			// The array callback has precedence and builds its own result from the intent.
			if (fileCallbacks != null) {
				handleFileResult(requestCode, resultCode, data);
			} else if (fileCallback != null) {
				fileCallback.onReceiveValue(result);
				fileCallback = null;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void handleFileResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == NoheaderWebActivity.PICK_FILE_REQUEST_CODE && fileCallbacks != null) {
			Uri[] results = null;
			if (resultCode == RESULT_OK) {
				// Multi-select results arrive as ClipData. If a data string is also present, it
				// replaces the clip list with a one-element array.
				if (data != null && (data.getDataString() != null || data.getClipData() != null)) {
					String dataString = data.getDataString();
					ClipData clipData = data.getClipData();
					if (clipData != null) {
						results = new Uri[clipData.getItemCount()];
						for (int i = 0; i < clipData.getItemCount(); i++) {
							ClipData.Item item = clipData.getItemAt(i);
							results[i] = item.getUri();
						}
					}
					if (dataString != null) {
						results = new Uri[] { Uri.parse(dataString) };
					}
				} else {
					// OK with no data is taken as a camera capture into the shared temp file.
					File photoFile = new File(getPhotoDir(), "webpictemp.jpg");
					if (photoFile != null) {
						results = new Uri[] { Uri.fromFile(photoFile) };
					}
				}
			}
			// A null result tells the page the choice was dismissed. Clearing the field lets the
			// next request store a new callback.
			fileCallbacks.onReceiveValue(results);
			fileCallbacks = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.web_back:
			// The header back button steps through web history first; the close button always
			// finishes.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
			break;
		case R.id.web_close:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key follows the same history-first rule, and falls back to the default
		// handling when there is no history.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void pickImage(int code) {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		// The resolveActivity check shows a toast instead of starting an intent that no installed
		// app can handle.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(intent, code);
		} else {
			showToast("无法打开图库");
		}
	}

	private void captureImage(int code) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// EXTRA_OUTPUT makes the camera write the full image to this file, which onActivityResult
		// and handleFileResult read back. All three places use the same file name, so each capture
		// overwrites the last.
		File photoFile = new File(getPhotoDir(), "webpictemp.jpg");
		if (photoFile != null) {
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		}
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			startActivityForResult(takePictureIntent, code);
		} else {
			showToast("无法打开相机应用");
		}
	}

	/**
	 * Returns null when external storage is not mounted. Before Froyo it uses an app folder,
	 * creating it on demand.
	 */
	private File getPhotoDir() {
		String path = Environment.getExternalStorageState();
		File pictures = null;
		if (Environment.MEDIA_MOUNTED.equals(path)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
			} else {
				pictures = new File(Environment.getExternalStorageDirectory() + "/data/com.misavan.temp/");
				if (!pictures.exists()) {
					pictures.mkdirs();
				}
			}
		}
		return pictures;
	}

	private void showPickerDialog(final int requestCode) {
		if (pickerDialog == null) {
			pickerDialog = new Dialog(this, R.style.takepicturedialog);
			// Bottom gravity plus full width and wrap height make the picker look like a sheet at
			// the bottom.
			pickerDialog.getWindow().setGravity(Gravity.BOTTOM);// 显示的坐标
			View root = LayoutInflater.from(this).inflate(R.layout.dialog_pick_picture, null);
			pickerDialog.setContentView(root);
			pickerDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
			TextView takePictureView = (TextView) root.findViewById(R.id.takepicture);
			TextView selectPictureView = (TextView) root.findViewById(R.id.selectpicture);
			TextView cancelView = (TextView) root.findViewById(R.id.cancel);
			takePictureView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pickerDialog.dismiss();
					captureImage(requestCode);
				}
			});
			selectPictureView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pickerDialog.dismiss();
					pickImage(requestCode);
				}
			});
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pickerDialog.dismiss();
					// Cancel goes through onActivityResult with RESULT_CANCELED and null data, so
					// the pending callback gets null and the page is not left waiting.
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
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
		}
		// The loading dialog is dismissed first, so no dialog remains attached to the closing
		// window when the WebView is destroyed.
		webView.destroy();
	}
}
