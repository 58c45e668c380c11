/*
 * Shows a cookie notice once, built from string resources, with a tappable link to a privacy
 * policy page. A boolean in the "cookie_google_play_policy" preferences decides whether the dialog
 * is built. The dialog cannot be cancelled, and only its close button clears the flag. Until the
 * user presses that button, the notice appears again on every construction.
 */
package com.priveno.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.priveno.jungleboyadventure.R;
import com.priveno.manager.BinoResourcesManager;

public class CookieInfoDialog {
    private AlertDialog.Builder builder;

    public CookieInfoDialog(final Activity activity) {
        final SharedPreferences settings = activity.getSharedPreferences("cookie_google_play_policy", 0);
        // A missing key counts as a first run, so a fresh install shows the notice.
        boolean isFirstRun = settings.getBoolean("isFirstRun", true);
        if (isFirstRun) {
            Spanned messageInfo = Html.fromHtml(BinoResourcesManager.getInstance().activity.getString(R.string.cookies_message1) + "<a href=\"http://www.google.com/intl/pl/policies/privacy/partners/\"> " + BinoResourcesManager.getInstance().activity.getString(R.string.cookies_message2) + "</a>");

            builder = new AlertDialog.Builder(activity);
            builder.setTitle(BinoResourcesManager.getInstance().activity.getString(R.string.cookies_title));
            builder.setMessage(messageInfo);
            builder.setCancelable(false);
            builder.setNeutralButton(BinoResourcesManager.getInstance().activity.getString(R.string.cookies_close), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // commit writes the flag synchronously, before the click handler returns.
                    settings.edit().putBoolean("isFirstRun", false).commit();
                }
            });

            // The builder is prepared on the calling thread, but the dialog is created and shown
            // on the UI thread, as Android view work requires.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog alert = builder.create();
                    alert.show();
                    // The message view exists only after show(), so colour and link handling are
                    // applied here; LinkMovementMethod makes the anchor in the message respond to
                    // taps.
                    TextView alertMessage = alert.findViewById(android.R.id.message);
                    alertMessage.setTextColor(activity.getResources().getColor(android.R.color.primary_text_dark_nodisable));
                    alertMessage.setMovementMethod(LinkMovementMethod.getInstance());
                }
            });
        }
    }
}
