/*
 * Shows a rating prompt that cannot be cancelled, with an image and three buttons, each of which
 * dismisses the dialog and finishes the activity. Rate and Never both store the rated flag, so
 * from then on MainActivity's back handler exits directly. Later leaves the flag unset, so the
 * prompt appears again on a later back press. Rate first tries the store app's link and falls back
 * to the Google Play web page.
 */
package com.belritor.vibrator.ui;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritor.vibrator.R;
import com.belritor.vibrator.app.Prefs;

public class RateDialog {

    public static void showRateDialog(final MainActivity activity) {
        // build alert dialog
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder.setTitle(activity.getResources().getString(R.string.rate_dlg_title));

        // create message label
        RelativeLayout layout = new RelativeLayout(activity);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));

        // draw message image
        int imgWidth = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.80);
        // The image box is 80 percent of the screen width at an 8:3 ratio, e.g. 864 by 324 px on a
        // 1080 px wide screen; the drawable is set as the background, so it fills that box.
        int imgHeight = (int) (imgWidth * 0.375);

        RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
        imgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

        ImageView image = new ImageView(activity);
        image.setBackgroundResource(R.mipmap.dlg_rate);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        layout.addView(image, imgLayoutParams);

        alertDialogBuilder.setView(layout);

        // rate button
        alertDialogBuilder.setPositiveButton(
                activity.getResources().getString(R.string.btn_rate),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // rated
                            Prefs.setRated(activity, true);

                            // open rate app link
                            String appPackageName = activity.getPackageName();
                            try {
                                // A market: URI needs an app that handles it. If none does, the
                                // ActivityNotFoundException switches to the https page, and any
                                // failure there is caught by the outer catch so the dialog still
                                // closes.
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        } catch (Exception e) {
                            // ignored
                        }

                        dialog.dismiss();

                        // Finishing here completes the exit that the back press started before the
                        // prompt appeared.
                        activity.finish();
                    }
                }
        );

        // neutral button
        alertDialogBuilder.setNeutralButton(
                activity.getResources().getString(R.string.btn_rate_later),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Later does not set the rated flag, so this dialog is shown again on a
                        // later back press.
                        activity.finish();
                    }
                }
        );

        // negative button
        alertDialogBuilder.setNegativeButton(
                activity.getResources().getString(R.string.btn_rate_never),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // rated
                        Prefs.setRated(activity, true);

                        dialog.dismiss();

                        activity.finish();
                    }
                }
        );

        // Because the dialog cannot be cancelled, Back and touches outside it do nothing; the user
        // must pick a button, and each one finishes the activity.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.create().show();
    }

}
