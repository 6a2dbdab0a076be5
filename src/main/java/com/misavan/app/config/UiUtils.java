/*
 * Small helpers for the screens: dp to pixels, manifest meta-data, and the loading and location
 * dialogs. The loading dialog sizes its loader with dp2px.
 */
package com.misavan.app.config;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import com.misavan.app.ui.LoadingProgress;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

public class UiUtils {

    /**
     * Rounds to the nearest pixel. At density 1.5, 5 dp gives 7.5 + 0.5 = 8 px; at density 3.0, 80
     * dp gives 240 px.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The application's meta-data string of that name, or null when there is none.
     */
    public static String getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the manifest declares no meta-data at all.
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * A dialog showing the SALE loader; the web screens show it while a page loads.
     */
    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        // Must come before setContentView, because Android refuses window features once content
        // has been set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The loader is 80 dp square.
        int size = dp2px(context, 80);
        dialog.setContentView(new LoadingProgress(context), new ViewGroup.LayoutParams(size, size));
        // A transparent window background, so only the loader shows and not the dialog's frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Asks the user whether a page's origin may have the device's location, and answers the page
     * with that choice; it is not remembered.
     */
    public static void askLocation(Context context, final String origin, final GeolocationPermissionsCallback callback) {
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons share this listener, and only the positive one grants. Passing
                // false as the last argument keeps the answer for this request only.
                callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
            }
        };
        // Not cancelable, so back or an outside tap cannot close the dialog without an answer
        // reaching the page.
        new AlertDialog.Builder(context).setMessage(origin + " 请求获取您的位置")
                .setPositiveButton("允许", answer).setNegativeButton("拒绝", answer).setCancelable(false).show();
    }
}
