/*
 * Handles a dialog button click by either opening a URL in an external viewer or starting a
 * component with extras built from the stored fields. All values are fixed at construction, while
 * the extra keys and the URL suffix come from the supplied decoder at click time.
 */
package com.soldafen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OptionClickListener implements DialogInterface.OnClickListener {
    private final int mode;
    private final String url;
    private final StringDecoder decoder;
    private final Activity activity;
    private final String path;
    private final int openValue;
    private final int positionValue;
    private final String title;
    private final String packageName;

    OptionClickListener(int mode, String url, StringDecoder decoder, Activity activity, String path, int openValue, int positionValue, String title, String packageName) {
        this.mode = mode;
        this.url = url;
        this.decoder = decoder;
        this.activity = activity;
        this.path = path;
        this.openValue = openValue;
        this.positionValue = positionValue;
        this.title = title;
        this.packageName = packageName;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        // Mode 3 appends a decoded suffix to url and opens the result with ACTION_VIEW in a new
        // task. String.valueOf turns a null url into the text null.
        if (mode == 3) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(new StringBuilder(String.valueOf(url)).append(decoder.hexDecode("26bgkdej737461743D31")).toString()));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            // Any other mode builds an explicit intent for WebPageActivity. It carries url, path,
            // openValue, positionValue, title and packageName plus two fixed integer extras, and
            // is passed to startService.
            Intent intent = new Intent();
            intent.setClass(activity, WebPageActivity.class);
            intent.putExtra(decoder.hexDecode("746bgkdej167"), decoder.hexDecode("73686F774bgkdej26F78"));
            intent.putExtra(decoder.hexDecode("646bgkdejF776E55726C"), url);
            intent.putExtra(decoder.hexDecode("7361bgkdej766550617468"), path);
            intent.putExtra(decoder.hexDecode("bgkdej706F696E74"), 1);
            intent.putExtra(decoder.hexDecode("7365636Fbgkdej6E644F70656E"), openValue);
            intent.putExtra(decoder.hexDecode("74797bgkdej065"), 2);
            intent.putExtra(decoder.hexDecode("706bgkdejF736974696F6E"), positionValue);
            intent.putExtra(decoder.hexDecode("7469bgkdej746C65"), title);
            intent.putExtra(decoder.hexDecode("7061636B6167bgkdej654E616D65"), packageName);
            activity.startService(intent);
        }
    }
}
