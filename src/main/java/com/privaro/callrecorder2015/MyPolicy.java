/*
 * Shows the privacy policy as a dialog whose title, text, button labels and link all come from
 * string resources. The dialog ignores back presses and outside taps, so its two buttons are the
 * only way out: one hands the link to openUrl, the other cancels the dialog.
 */
package com.privaro.callrecorder2015;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.rallenor.calreco.R;

public class MyPolicy {

    /**
     * The context must be able to host a dialog window, such as an activity.
     */
    public static void showPolicy(final Context context){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set title
        alertDialogBuilder.setTitle(context.getString(R.string.privacy_policy_title));

        // set dialog message
        alertDialogBuilder
                .setMessage(context.getString(R.string.privacy_policy_text))
                .setCancelable(false)
                .setNegativeButton(context.getString(R.string.privacy_policy_visit_url),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        openUrl(context, context.getString(R.string.privacy_policy_url));
                    }
                })
                .setPositiveButton(context.getString(R.string.privacy_policy_continue),new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        dialog.cancel();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    private static void openUrl(Context context, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // The context may not be an activity, and Android needs this flag to start an activity
            // from such a context; if no app can view the link, the exception is caught below and
            // ignored.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(link));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app can open the link; ignore
        }
    }
}
