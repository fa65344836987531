/*
 * Builds a modal consent prompt entirely in code. A message, yes and no buttons, a do-not-track
 * note and a policy link are stacked in one RelativeLayout and sized from the screen's pixel
 * dimensions. The dialog cannot be cancelled by back press or an outside touch, so it closes only
 * when the user answers. Either button writes the same answer into every ConsentChoice through
 * apply and then cancels the dialog. The policy link starts a view intent through the hosting
 * activity and leaves the dialog open.
 */
package app.gdpr;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belritor.vibrator.R;
import com.belritor.vibrator.ui.MainActivity;

public class GdprDialog extends Dialog {
    // Member variables
    private MainActivity activity;

    public GdprDialog(MainActivity activity) {
        super(activity);
        this.activity = activity;
        // requestFeature must run before setContentView below, because a window rejects feature
        // requests once content has been set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Not cancelable, so back press and outside touches are ignored and the user must pick yes
        // or no.
        setCancelable(false);
        setContentView(new ContentView(this.activity));
    }

    private class ContentView extends RelativeLayout {
        public ContentView(final MainActivity activity)
        {
            super(activity);
            setBackgroundColor(MainActivity.backgroundColor);

            // Get metrics
            int width = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;

            // All sizes scale with the screen. On a 1080x1920 display, margin is 54 px, textHeight
            // is 40.32 px, horizontal button padding is (int)32.256 = 32 px and vertical padding
            // is (int)24.192 = 24 px.
            int margin = (int)(0.05 * width);
            float textHeight = 0.021f * height;
            int buttonPaddingV = (int)(0.8f * textHeight * 0.75);
            int buttonPaddingH = (int)(0.8f * textHeight);

            // Text (message)
            TextView messageText = new TextView(activity);
            // Ids 3 to 7 let the BELOW rules chain the views top to bottom: message, yes, no,
            // do-not-track, policy. Each id a rule refers to must be unique within this layout.
            messageText.setId(3);
            messageText.setTextColor(Color.BLACK);
            messageText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            messageText.setGravity(Gravity.LEFT);
            // Sizes are in raw pixels, so text follows screen height rather than the user's font
            // scale.
            messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
            messageText.setText(R.string.gdpr_dialog_message);
            RelativeLayout.LayoutParams messageLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            messageLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            messageLayout.setMargins(margin, margin, margin, margin);
            addView(messageText, messageLayout);

            // Button yes
            RelativeLayout yesButton = new RelativeLayout(activity);
            yesButton.setBackgroundResource(R.drawable.btn_gdpr_yes);
            yesButton.setId(4);
            RelativeLayout.LayoutParams yesButtonLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // A bottom margin of 0.75 of the margin (40 px in the example) keeps the yes button
            // closer to the no button than the full margin used elsewhere.
            yesButtonLayout.setMargins(margin, 0, margin, (int)(0.75*margin));
            yesButtonLayout.addRule(RelativeLayout.BELOW, messageText.getId());
            addView(yesButton, yesButtonLayout);

            // Button yes text
            TextView yesButtonText = new TextView(activity);
            yesButtonText.setId(41);
            yesButtonText.setTextColor(Color.BLACK);
            yesButtonText.setTypeface(Typeface.DEFAULT_BOLD);
            yesButtonText.setGravity(Gravity.CENTER);
            // Button labels are 80% of the body text size, 32.256 px on the example screen.
            yesButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.8f * textHeight);
            yesButtonText.setText(R.string.gdpr_dialog_btn_yes);
            yesButtonText.setAllCaps(true);
            // The padding, not the layout params, gives each button its height, because the outer
            // RelativeLayout wraps this label.
            yesButtonText.setPadding(buttonPaddingH, buttonPaddingV, buttonPaddingH, buttonPaddingV);
            yesButton.addView(yesButtonText, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // Button yes click
            yesButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Apply yes to all
                    ConsentChoice[] choices = ConsentChoice.values();
                    for (ConsentChoice choice : choices) {
                        // Every setting is stored as PERSONALIZED before the dialog closes.
                        choice.apply(activity, true);
                    }
                    // cancel() runs only after the loop, so the dialog closes once every setting
                    // has been handed to apply.
                    cancel();
                }
            });

            // Button no
            RelativeLayout noButton = new RelativeLayout(activity);
            noButton.setBackgroundResource(R.drawable.btn_gdpr_no);
            noButton.setId(5);
            RelativeLayout.LayoutParams noButtonLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            noButtonLayout.setMargins(margin, 0, margin, margin);
            // The button is placed below the yes button by that button's id, which is why the yes
            // button's id is set before this rule reads it.
            noButtonLayout.addRule(RelativeLayout.BELOW, yesButton.getId());
            addView(noButton, noButtonLayout);

            // Button no text
            TextView noButtonText = new TextView(activity);
            noButtonText.setId(51);
            noButtonText.setTypeface(Typeface.DEFAULT_BOLD);
            noButtonText.setTextColor(Color.BLACK);
            noButtonText.setGravity(Gravity.CENTER);
            noButtonText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.8f * textHeight);
            noButtonText.setText(R.string.gdpr_dialog_btn_no);
            noButtonText.setAllCaps(true);
            noButtonText.setPadding(buttonPaddingH, buttonPaddingV, buttonPaddingH, buttonPaddingV);
            noButton.addView(noButtonText, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            // Button no click
            noButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Apply no to all
                    ConsentChoice[] choices = ConsentChoice.values();
                    for (ConsentChoice choice : choices) {
                        // Same loop as the yes button, but it stores NON_PERSONALIZED for every
                        // setting.
                        choice.apply(activity, false);
                    }
                    cancel();
                }
            });

            // Text (do not track)
            TextView doNotTrackText = new TextView(activity);
            doNotTrackText.setId(6);
            doNotTrackText.setTextColor(Color.BLACK);
            doNotTrackText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            doNotTrackText.setGravity(Gravity.LEFT);
            doNotTrackText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);
            doNotTrackText.setText(R.string.gdpr_dialog_donot_track);
            RelativeLayout.LayoutParams doNotTrackTextLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            doNotTrackTextLayout.addRule(RelativeLayout.BELOW, noButton.getId());
            doNotTrackTextLayout.setMargins(margin, 0, margin, margin);
            addView(doNotTrackText, doNotTrackTextLayout);

            // Text (policy)
            TextView policyText = new TextView(activity);
            policyText.setId(7);
            policyText.setTextColor(Color.WHITE);
            policyText.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            policyText.setGravity(Gravity.LEFT);
            // The policy link is drawn at 1.2 times the body text size, truncated to whole pixels:
            // (int)48.384 = 48 px on the example screen.
            policyText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(1.2*textHeight));
            policyText.setText(R.string.gdpr_dialog_policy);
            // This colour replaces the white set above, so the link shows blue.
            policyText.setTextColor(Color.rgb(61, 117, 207));
            // OR-ing in the underline flag keeps any paint flags already set.
            policyText.setPaintFlags(policyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            policyText.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Open the privacy policy page
                    final String url = "http://vendor.example/policy/gp_vibrator_policy.html";
                    // A view intent lets the system choose an app to open the page, and the dialog
                    // stays open underneath.
                    Intent appWebIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(appWebIntent);
                }
            });
            RelativeLayout.LayoutParams policyTextLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            policyTextLayout.addRule(RelativeLayout.BELOW, doNotTrackText.getId());
            policyTextLayout.setMargins(margin, 0, margin, margin);
            addView(policyText, policyTextLayout);
        }
    }
}
