/*
 * Shows short, centred toasts styled by type, and provides a text-size fitting helper. Callers go
 * through showToastRes or showToastSafe. showToastSafe tries showStyledToast, which builds a
 * padded TextView on a rounded, translucent background from createToastBackground. If that throws,
 * it falls back to a plain Toast.makeText toast with the same message. fitTextSize is separate
 * from the toast path and binary-searches an integer text size.
 */
package com.belritor.vibrator.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class ToastHelper {
    /**
     * The type picks the colours: red or green backgrounds get white text, and any other type gets
     * a white background with black text.
     */
    public enum ToastType {
        TOAST_ERROR, TOAST_SUCCESS, TOAST_DEFAULT
    }

    private static void showStyledToast(Context context, String msg, ToastType type) {
        Toast toast = new Toast(context);
        TextView toastView = new TextView(context);

        toastView.setText(msg);

        int paddingV = (int)(context.getResources().getDisplayMetrics().density * 14);
        int paddingH = (int)(context.getResources().getDisplayMetrics().density * 20);
        // Padding is 20dp left and right and 14dp top and bottom.
        toastView.setPadding(paddingH, paddingV, paddingH, paddingV);
        // TextView.setTextSize(float) takes sp, so this is 16sp.
        toastView.setTextSize(16);
        toastView.setTypeface(Typeface.DEFAULT);
        toastView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        if(type == ToastType.TOAST_ERROR) {
            // Alpha 200 of 255 leaves each background slightly see-through.
            int color = Color.argb(200, 220, 40, 40);
            toastView.setBackground(createToastBackground(context, color));
            toastView.setTextColor(Color.WHITE);
        }
        else if(type == ToastType.TOAST_SUCCESS) {
            int color = Color.argb(200, 76, 217, 100);
            toastView.setBackground(createToastBackground(context, color));
            toastView.setTextColor(Color.WHITE);
        }
        else {
            int color = Color.argb(200, 255, 255, 255);
            toastView.setBackground(createToastBackground(context, color));
            toastView.setTextColor(Color.BLACK);
        }

        toast.setView(toastView);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private static void showFallbackToast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The corner radius is 20dp converted to pixels, and the zero-width stroke draws no border.
     */
    private static Drawable createToastBackground(Context context, int color) {
        int radius = (int)(context.getResources().getDisplayMetrics().density * 20);

        GradientDrawable back = new GradientDrawable();
        back.setShape(GradientDrawable.RECTANGLE);
        back.setCornerRadius(radius);
        back.setStroke(0, 0);
        back.setColor(color);

        return back;
    }

    /**
     * Returns the largest integer size from 1 to (int)height at which text is narrower than width
     * and its line height is below height. It finds it by bisection, which assumes both measures
     * grow with size, and returns 1 if no size passes. Example: height 30.5 caps the search at 30.
     * If sizes up to 20 fit, the probes are 15 (fits), 23 (fails), 19 (fits), 21 (fails) and 20
     * (fits), and 20 is returned.
     */
    public static float fitTextSize(String text, float height, float width, Typeface typeface) {
        int maxTextSize = (int)height;

        int minTextSize = 1;
        int textSize = 1;

        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(typeface);
        textPaint.setAntiAlias(true);

        while(minTextSize <= maxTextSize) {
            int midTextSize = (minTextSize + maxTextSize) / 2;

            textPaint.setTextSize(midTextSize);
            if(textPaint.measureText(text) < width &&
                (textPaint.descent() - textPaint.ascent()) < height) {
                textSize = midTextSize;
                minTextSize = midTextSize + 1;
            }
            else {
                maxTextSize = midTextSize - 1;
            }
        }

        return textSize;
    }

    public static void showToastRes(Context context, int resId, ToastType type) {
        // The string is resolved here, outside the try in showToastSafe, so a bad resId throws to
        // the caller.
        String message = context.getString(resId);
        showToastSafe(context, message, type);
    }

    public static void showToastSafe(Context context, String msg, ToastType type) {
        try {
            showStyledToast(context, msg, type);
        }
        catch(Exception e) {
            showFallbackToast(context, msg);
        }
    }
}
