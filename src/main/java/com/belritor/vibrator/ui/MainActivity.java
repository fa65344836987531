/*
 * Runs a vibrator app's single screen, whose whole view tree is built in code by the inner
 * MainLayout and sized as fractions of the display. Two rows of minus and plus buttons edit the
 * vibration speed and mode kept in Prefs. The power button toggles VibrationController, logs an
 * analytics event, and loads an interstitial on start or shows it on stop. Changing a setting
 * while vibrating restarts the vibration so it picks up the new value. Back is ignored while
 * vibrating, and onDestroy always stops vibration.
 */
package com.belritor.vibrator.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belritor.vibrator.R;
import com.belritor.vibrator.app.AnalyticsLogger;
import com.belritor.vibrator.app.InterstitialAds;
import com.belritor.vibrator.app.Prefs;
import app.billing.PurchaseFlow;
import app.gdpr.ConsentManager;

public class MainActivity extends AppCompatActivity {

    /**
     * Pink is used for buttons, values and the power label while vibrating; dimColor greys the row
     * labels and the idle power label.
     */
    public static final int accentColor = Color.rgb(250, 108, 164);
    public static final int backgroundColor = Color.rgb(255, 255, 255);
    public static final int dimColor = Color.rgb(155, 155, 155);
    /**
     * These are fields so that updateNoAdsVisibility and the click listeners can reach views
     * created inside MainLayout.
     */
    private ImageView noAdsButton;
    private TextView speedValue;
    private TextView modeValue;

    public void updateNoAdsVisibility() {
        boolean purchased = Prefs.isPurchased(this);

        // Re-reads the purchase flag, so the button can be hidden later without rebuilding the
        // layout.
        this.noAdsButton.setVisibility(purchased ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // do not close app on back_pressed if it's on-air
        if (!VibrationController.isActive()) {
            // The back press is swallowed entirely while vibration is on. When it is off, a user
            // who has not rated yet sees RateDialog instead of leaving at once, and each of its
            // buttons finishes the activity.
            boolean isRated = Prefs.isRated(this);
            if (!isRated) {
                RateDialog.showRateDialog(this);
            } else {
                this.finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // keep screen on while the app is opened
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // draw content
        setContentView(new MainLayout(this));

        // determine GDPR consent
        ConsentManager.requestConsent(this);
    }

    @Override
    public void onDestroy() {
        // stop vibration on app exit
        VibrationController.stop(this);

        // Vibration is stopped before the base teardown, so it does not outlive the screen that
        // controls it.
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Builds every view in code inside a RelativeLayout, placing views with fixed integer IDs and
     * BELOW, LEFT_OF and parent-alignment rules. The IDs must stay distinct, because the rules
     * find views by them.
     */
    class MainLayout extends RelativeLayout {

        public MainLayout(MainActivity mainActivity) {
            super(mainActivity);

            // get sizes
            int screenHeight = getResources().getDisplayMetrics().heightPixels;
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            float scaleFactor = mainActivity.getResources().getDisplayMetrics().density;

            // Worked example on a 1080 x 1920 px screen: controlHeight 172, textSize 72, btnMargin
            // 86, rowHeight 134 and controlWidth 702, with each cast dropping the fraction.
            int controlHeight = (int) (screenHeight * 0.09);
            int textSize = (int) (controlHeight * 0.42);
            int btnMargin = (int) (screenWidth * 0.08);
            int rowHeight = (int) (screenHeight * 0.07);
            int controlWidth = (int) (screenWidth * 0.65);

            String modeText = mainActivity.getString(R.string.lbl_mode);
            String speedText = mainActivity.getString(R.string.lbl_speed);
            // The longer string by character count is passed to ToastHelper.fitTextSize with a
            // starting size of 1.1 times textSize (79 px in the example) and a width of half the
            // screen. The one result then sizes both labels, so they match.
            String maxText = modeText.length() > speedText.length() ? modeText : speedText;
            float maxTextSize = (int) (1.1 * textSize);
            float maxWidth = screenWidth * 0.5f;
            float labelTextSize = ToastHelper.fitTextSize(maxText, maxTextSize, maxWidth, FontStyle.REGULAR.getTypeface(mainActivity));

            // In the example, the plus and minus buttons are 54 px wide, their text is 86 px, and
            // the value between them is 151 px wide.
            int btnSize = (int) (screenWidth * 0.05);
            int btnTextSize = (int) (controlHeight * 0.5);
            int textWidth = (int) (screenWidth * 0.14);

            // define background color
            setBackgroundColor(backgroundColor);

            // title bar
            final TitleBarView titleBar = new TitleBarView(MainActivity.this);
            // A fixed ID lets the image below anchor to the title bar with a BELOW rule; the bar's
            // width and height come from its own screenWidth and buttonSize fields.
            titleBar.setId(100);
            LayoutParams args = new LayoutParams(
                    titleBar.screenWidth,
                    titleBar.buttonSize);
            args.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            addView(titleBar, args);

            // The image spans from under the title bar down to half the screen height, e.g. 960 px
            // minus the bar height on a 1920 px screen; CENTER_CROP fills that box and cuts off
            // whatever overflows.
            int imageHeight = (int) (screenHeight * 0.5 - titleBar.buttonSize);

            int imageID = 102;
            ImageView imageView = new ImageView(mainActivity);
            imageView.setId(imageID);
            imageView.setImageResource(R.mipmap.image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            args = new LayoutParams(
                    screenWidth,
                    imageHeight);
            args.addRule(RelativeLayout.BELOW, titleBar.getId());
            addView(imageView, args);

            // Settings label
            int textID = 103;
            TextView textView = new TextView(mainActivity);
            textView.setId(textID);
            textView.setGravity(Gravity.CENTER);
            // COMPLEX_UNIT_PX takes the size as raw pixels, matching the pixel sizes computed
            // above instead of scaling them again as sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setTextColor(Color.rgb(255, 105, 190));
            textView.setTypeface(FontStyle.REGULAR.getTypeface(mainActivity));
            textView.setText(R.string.lbl_settings);
            // The Settings heading is one controlHeight tall, directly under the image; both value
            // rows hang below it.
            args = new LayoutParams(screenWidth, (controlHeight));
            args.addRule(RelativeLayout.BELOW, imageView.getId());
            addView(textView, args);

            int row1ID = 105;
            // Created before the buttons whose listeners update it; its styling and placement come
            // after the plus button.
            speedValue = new TextView(mainActivity);
            TextView speedLabel = new TextView(mainActivity);
            speedLabel.setId(row1ID);
            speedLabel.setText(R.string.lbl_speed);
            speedLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            speedLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
            speedLabel.setTypeface(FontStyle.REGULAR.getTypeface(mainActivity));
            speedLabel.setTextColor(dimColor);
            // Labels start btnMargin in from the left edge and span controlWidth.
            args = new LayoutParams(controlWidth, rowHeight);
            args.addRule(RelativeLayout.BELOW, textView.getId());
            args.leftMargin = btnMargin;
            addView(speedLabel, args);

            int plusBtnID = 106;
            TextView btnPlus = new TextView(mainActivity);
            btnPlus.setId(plusBtnID);
            btnPlus.setTypeface(FontStyle.REGULAR.getTypeface(mainActivity));
            btnPlus.setTextColor(accentColor);
            btnPlus.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
            btnPlus.setGravity(Gravity.CENTER);
            btnPlus.setSingleLine();
            btnPlus.setText("+");
            args = new LayoutParams(btnSize, rowHeight);
            // The speed row is laid out right to left: plus is pinned to the right edge inside
            // btnMargin, the value sits LEFT_OF plus, and minus sits LEFT_OF the value, all BELOW
            // the Settings heading.
            args.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            args.addRule(RelativeLayout.BELOW, textView.getId());
            args.rightMargin = btnMargin;
            addView(btnPlus, args);
            btnPlus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the saved speed rather than the text on screen, so Prefs stays the
                    // single source of the value.
                    int value = Prefs.getVibeSpeed(mainActivity);

                    // Caps speed at 10: a click at 10 saves nothing and does not restart
                    // vibration.
                    if (value < 10) {
                        // increase value
                        value++;

                        // update state
                        Prefs.setVibeSpeed(mainActivity, value);
                        speedValue.setText(String.valueOf(value));

                        // update vibration (if active)
                        if (VibrationController.isActive()) {
                            // Stopping and then starting restarts the vibration so it uses the new
                            // speed; when idle, the value is only saved.
                            VibrationController.stop(mainActivity);
                            VibrationController.start(mainActivity);
                        }
                    }
                }
            });

            // ID 109 must be set before the minus button adds its LEFT_OF rule on
            // speedValue.getId().
            speedValue.setId(109);
            speedValue.setTypeface(FontStyle.REGULAR.getTypeface(mainActivity));
            speedValue.setTextColor(accentColor);
            speedValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
            speedValue.setGravity(Gravity.CENTER);
            speedValue.setSingleLine();

            // -- draw speed value --
            int value = Prefs.getVibeSpeed(mainActivity);
            speedValue.setText(String.valueOf(value));

            args = new LayoutParams(textWidth, rowHeight);
            args.addRule(RelativeLayout.LEFT_OF, btnPlus.getId());
            args.addRule(RelativeLayout.BELOW, textView.getId());
            addView(speedValue, args);
            // -- end draw speed value --

            int minusBtnID = 110;
            TextView btnMinus = new TextView(MainActivity.this);
            btnMinus.setId(minusBtnID);
            btnMinus.setTypeface(FontStyle.REGULAR.getTypeface(mainActivity));
            btnMinus.setTextColor(accentColor);
            btnMinus.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
            btnMinus.setGravity(Gravity.CENTER);
            btnMinus.setSingleLine();
            btnMinus.setText("\u2212"); // Unicode minus sign
            args = new LayoutParams(btnSize, rowHeight);
            args.addRule(RelativeLayout.LEFT_OF, speedValue.getId());
            args.addRule(RelativeLayout.BELOW, textView.getId());
            addView(btnMinus, args);
            btnMinus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int value = Prefs.getVibeSpeed(mainActivity);

                    // The floor is 1, so together with the cap on plus, clicks keep speed between
                    // 1 and 10. A stored value already above 10 can only be lowered.
                    if (value > 1) {
                        // decrease value
                        value--;

                        // update state
                        Prefs.setVibeSpeed(mainActivity, value);
                        speedValue.setText(String.valueOf(value));

                        // update vibration (if active)
                        if (VibrationController.isActive()) {
                            VibrationController.stop(mainActivity);
                            VibrationController.start(mainActivity);
                        }
                    }
                }
            });

            modeValue = new TextView(MainActivity.this);
            TextView modeLabel = new TextView(MainActivity.this);
            modeLabel.setId(104);
            modeLabel.setText(R.string.lbl_mode);
            modeLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            modeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, labelTextSize);
            modeLabel.setTypeface(FontStyle.REGULAR.getTypeface(mainActivity));
            modeLabel.setTextColor(dimColor);
            args = new LayoutParams(controlWidth, rowHeight);
            // row1ID is the speed label's ID, so the mode row sits directly under the speed row;
            // all mode-row views use the speed label as their BELOW anchor.
            args.addRule(RelativeLayout.BELOW, row1ID);
            args.leftMargin = btnMargin;
            addView(modeLabel, args);

            int row2PlusBtnID = 111;
            TextView row2BtnPlus = new TextView(MainActivity.this);
            row2BtnPlus.setId(row2PlusBtnID);
            row2BtnPlus.setTypeface(FontStyle.REGULAR.getTypeface(mainActivity));
            row2BtnPlus.setTextColor(accentColor);
            row2BtnPlus.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
            row2BtnPlus.setGravity(Gravity.CENTER);
            row2BtnPlus.setSingleLine();
            row2BtnPlus.setText("+");
            args = new LayoutParams(btnSize, rowHeight);
            args.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            args.addRule(RelativeLayout.BELOW, speedLabel.getId());
            args.rightMargin = btnMargin;
            addView(row2BtnPlus, args);
            row2BtnPlus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same cap, save and restart logic as the speed plus button, but for
                    // the mode value, whose default is 1.
                    int value = Prefs.getVibeMode(mainActivity);

                    if (value < 10) {
                        // increase value
                        value++;

                        // update state
                        Prefs.setVibeMode(mainActivity, value);
                        modeValue.setText(String.valueOf(value));

                        // update vibration (if active)
                        if (VibrationController.isActive()) {
                            VibrationController.stop(mainActivity);
                            VibrationController.start(mainActivity);
                        }
                    }
                }
            });

            modeValue.setId(112);
            modeValue.setTypeface(FontStyle.REGULAR.getTypeface(mainActivity));
            modeValue.setTextColor(accentColor);
            modeValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
            modeValue.setGravity(Gravity.CENTER);
            modeValue.setSingleLine();

            // -- draw mode value --
            value = Prefs.getVibeMode(mainActivity);
            modeValue.setText(String.valueOf(value));

            args = new LayoutParams(textWidth, rowHeight);
            args.addRule(RelativeLayout.LEFT_OF, row2BtnPlus.getId());
            args.addRule(RelativeLayout.BELOW, speedLabel.getId());
            addView(modeValue, args);
            // -- end draw mode value --

            int row2MinusBtnID = 113;
            TextView row2BtnMinus = new TextView(MainActivity.this);
            row2BtnMinus.setId(row2MinusBtnID);
            row2BtnMinus.setTypeface(FontStyle.REGULAR.getTypeface(mainActivity));
            row2BtnMinus.setTextColor(accentColor);
            row2BtnMinus.setTextSize(TypedValue.COMPLEX_UNIT_PX, btnTextSize);
            row2BtnMinus.setGravity(Gravity.CENTER);
            row2BtnMinus.setSingleLine();
            row2BtnMinus.setText("\u2212"); // Unicode minus sign
            args = new LayoutParams(btnSize, rowHeight);
            args.addRule(RelativeLayout.LEFT_OF, modeValue.getId());
            args.addRule(RelativeLayout.BELOW, speedLabel.getId());
            addView(row2BtnMinus, args);
            row2BtnMinus.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    int value = Prefs.getVibeMode(mainActivity);

                    // With a floor of 1, the minus button does nothing at the default mode.
                    if (value > 1) {
                        // decrease value
                        value--;

                        // update state
                        Prefs.setVibeMode(mainActivity, value);
                        modeValue.setText(String.valueOf(value));

                        // update vibration (if active)
                        if (VibrationController.isActive()) {
                            VibrationController.stop(mainActivity);
                            VibrationController.start(mainActivity);
                        }
                    }
                }
            });

            // power button
            int powerSize = (int) (screenHeight * 0.15);
            // textSize is reused for the power label, now 2.3 percent of screen height (44 px on a
            // 1920 px screen). On that screen the power button is 288 px square with a 28 px top
            // margin.
            textSize = (int) (screenHeight * 0.023);
            int controlTopMargin = (int) (screenHeight * 0.015);

            int powerBtnID = 114;
            final ImageView powerBtn = new ImageView(mainActivity);
            powerBtn.setId(powerBtnID);
            powerBtn.setScaleType(ImageView.ScaleType.FIT_XY);
            // The initial image and label colour follow VibrationController.isActive(), so a
            // layout rebuilt while vibrating shows the on state.
            powerBtn.setImageResource(VibrationController.isActive() ? R.mipmap.power_on : R.mipmap.power_off);
            args = new LayoutParams(powerSize, powerSize);
            args.addRule(RelativeLayout.CENTER_HORIZONTAL);
            args.addRule(RelativeLayout.BELOW, modeLabel.getId());
            args.topMargin = controlTopMargin;
            addView(powerBtn, args);

            int powerBtnLblID = 115;
            final TextView powerBtnLbl = new TextView(mainActivity);
            powerBtnLbl.setId(powerBtnLblID);
            powerBtnLbl.setText(R.string.power_button);
            powerBtnLbl.setTypeface(FontStyle.REGULAR.getTypeface(mainActivity));
            powerBtnLbl.setGravity(Gravity.CENTER);
            powerBtnLbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            powerBtnLbl.setTextColor(VibrationController.isActive() ? accentColor : dimColor);
            args = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            args.addRule(RelativeLayout.CENTER_HORIZONTAL);
            args.addRule(RelativeLayout.BELOW, powerBtn.getId());
            addView(powerBtnLbl, args);
            // Toggles on the current state. Stopping logs VIBE_OFF and tries to show the
            // interstitial; starting logs VIBE_ON and begins loading one. This way, an ad
            // requested at start can be loaded by the time the user stops.
            powerBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // switch state
                    if (VibrationController.isActive()) {
                        // stop vibration
                        VibrationController.stop(mainActivity);

                        // log analytics event
                        AnalyticsLogger.logEvent(MainActivity.this, "VIBE_OFF");

                        // show interstitial
                        InterstitialAds.showAd(mainActivity);
                    } else {
                        // start vibration
                        VibrationController.start(mainActivity);

                        // log analytics event
                        AnalyticsLogger.logEvent(MainActivity.this, "VIBE_ON");

                        // load interstitial
                        InterstitialAds.loadAd(mainActivity);
                    }

                    // update ui
                    powerBtn.setImageResource(VibrationController.isActive() ? R.mipmap.power_on : R.mipmap.power_off);
                    // Like the image above, the colour is read back from isActive() after the call
                    // rather than flipped from the old state, so the UI shows whatever the
                    // controller reports.
                    powerBtnLbl.setTextColor(VibrationController.isActive() ? accentColor : dimColor);
                }
            });

            // draw "NO-ADS" button
            int noAdsButtonSize = (int) (scaleFactor * 40);
            // Unlike the rest of the layout, the no-ads button is sized in dp: 40 dp square with a
            // 20 dp margin, e.g. 120 px and 60 px at density 3.
            int noAdsButtonMargin = (int) (scaleFactor * 20);

            int btnNoAdsID = 120;
            noAdsButton = new ImageView(mainActivity);
            noAdsButton.setId(btnNoAdsID);
            noAdsButton.setScaleType(ImageView.ScaleType.FIT_XY);
            noAdsButton.setImageResource(R.mipmap.no_ads);
            args = new LayoutParams(noAdsButtonSize, noAdsButtonSize);
            args.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            args.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // Margins are set only on the right and bottom, keeping the button inset from the
            // bottom-right corner.
            args.setMargins(0, 0, noAdsButtonMargin, noAdsButtonMargin);
            addView(noAdsButton, args);
            // Logs the event under the name IAB_NODS, then runs a new PurchaseFlow for this
            // activity.
            noAdsButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // log analytics event
                    AnalyticsLogger.logEvent(mainActivity, "IAB_NODS");

                    // start purchase flow
                    new PurchaseFlow(mainActivity).execute();
                }
            });

            // update visibility
            noAdsButton.setVisibility(Prefs.isPurchased(mainActivity) ? View.GONE : View.VISIBLE);
        }

    }

}
