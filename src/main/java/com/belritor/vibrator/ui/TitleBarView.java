/*
 * Draws the title bar: a strip in the accent colour with the app title on the left and a menu
 * image button on the right that opens the settings dialog. The constructor derives one size unit,
 * buttonSize, from the screen, grows the title paint's text size until it reaches a width or
 * height limit, and adds the button. onDraw then reuses that paint and buttonSize, trimming the
 * title until it fits and drawing it vertically centred. buttonSize and screenWidth are public and
 * fixed once the view is built.
 */
package com.belritor.vibrator.ui;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belritor.vibrator.R;
import app.gdpr.SettingsDialog;

@SuppressLint({ "AppCompatCustomView", "ViewConstructor" })
public class TitleBarView extends RelativeLayout {
    protected MainActivity activity;
    protected Paint titlePaint;

    public int buttonSize;
    public int screenWidth;

    public TitleBarView(final MainActivity activity) {
        super(activity);

        setBackgroundColor(MainActivity.accentColor);

        float density = activity.getResources().getDisplayMetrics().density;
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // buttonSize is the larger of 6.5% of the screen height and 45dp; a 2000 px tall screen at
        // density 3 gives max(130, 135) = 135 px. Every other size in the bar is a fraction of it.
        buttonSize = (int)Math.max(0.065f * screenHeight, 45 * density);

        this.activity = activity;

        titlePaint = new Paint();
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTypeface(FontStyle.BOLD.getTypeface(activity));
        // Starting at size 1 lets the loop below grow the text upward from its smallest size.
        titlePaint.setTextSize(1);

        // Sizing uses a narrower span than onDraw trims to (3.25 against 1.5 button widths).
        int maxTextWidth = (int)(screenWidth - buttonSize * 3.25);

        String appTitle = activity.getResources().getString(R.string.app_title);
        float currentTextSize = titlePaint.descent() - titlePaint.ascent();
        float textSize = 1;

        // Grows the size in 0.5 steps until the title reaches maxTextWidth or its line height
        // reaches 45% of buttonSize (60.75 px when buttonSize is 135). The measures are taken
        // after each set, so the size left applied is the first one that meets or passes a limit.
        while(titlePaint.measureText(appTitle) < maxTextWidth && currentTextSize < buttonSize * 0.45f) {
            titlePaint.setTextSize(textSize);
            textSize += 0.5;

            currentTextSize = titlePaint.descent() - titlePaint.ascent();
        }
        titlePaint.setAntiAlias(true);

        ImageView menuBtn = new ImageView(activity);
        menuBtn.setId(101);
        menuBtn.setScaleType(ImageView.ScaleType.FIT_XY);
        menuBtn.setImageResource(R.mipmap.btn_menu);

        menuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsDialog dialog = new SettingsDialog(activity);
                dialog.show();
            }
        });

        // The button is a square 70% of buttonSize, pinned to the right edge and vertically
        // centred, with a right margin of 10% of buttonSize.
        LayoutParams layoutParams = new LayoutParams((int)(buttonSize * 0.7), (int)(buttonSize * 0.7));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = (int)(buttonSize * 0.1);
        addView(menuBtn, layoutParams);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int maxTextWidth = (int)(screenWidth - buttonSize * 1.5);
        int x = 0, y = 0;
        // The title is reread on every draw, so trimming always starts from the full text and
        // removes two characters per pass until it fits.
        String appTitle = activity.getResources().getString(R.string.app_title);

        while(true) {
            if(titlePaint.measureText(appTitle) > maxTextWidth){
                appTitle = appTitle.substring(0, appTitle.length() - 2);
            }
            else{
                // x leaves 0.65 buttonSize on the left. y is the baseline that centres the glyph
                // box on the middle of a buttonSize-high band, shifted down by 3% of buttonSize.
                // Ascent is negative, so with ascent -40 and descent 10 the baseline sits 15 px
                // below that middle.
                x = (int)(buttonSize * 0.65);
                y = (int)((buttonSize * 0.5) - (titlePaint.ascent() + titlePaint.descent()) / 2 + buttonSize * 0.03);
                break;
            }
        }

        canvas.drawText(appTitle, x, y, titlePaint);
    }
}
