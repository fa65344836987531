/*
 * Checks that ToastHelper.fitTextSize returns the largest whole text size whose width and line
 * height both fit strictly inside the box, judged by a Paint measured the same way.
 */
package com.belritor.vibrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Typeface;

import com.belritor.vibrator.ui.ToastHelper;

import org.junit.Test;

public class ToastHelperTest extends AppTestCase {

    private static boolean fits(String text, float size, float height, float width) {
        Paint paint = new Paint();
        paint.setTextSize(size);
        paint.setTypeface(Typeface.DEFAULT);
        return paint.measureText(text) < width && paint.descent() - paint.ascent() < height;
    }

    @Test
    public void fitTextSizeFindsTheLargestWholeSizeThatFits() {
        // Uses a narrow box and a wide one; in the wide box the size may reach 80, the box height,
        // so the second check accepts 80 as the upper end.
        for (float width : new float[] {60, 400}) {
            float size = ToastHelper.fitTextSize("Speed", 80, width, Typeface.DEFAULT);
            assertTrue(fits("Speed", size, 80, width));
            assertTrue(size == 80 || !fits("Speed", size + 1, 80, width));
        }
        // A zero width fits no size, and the result still bottoms out at 1.
        assertEquals(1, ToastHelper.fitTextSize("Speed", 80, 0, Typeface.DEFAULT), 0);
    }
}
