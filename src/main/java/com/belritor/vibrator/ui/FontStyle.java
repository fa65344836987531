/*
 * Provides three Roboto typefaces from the app's assets, one per enum constant. Each constant
 * loads its font file on the first getTypeface call and keeps it in its own field. Later calls
 * return that same Typeface and ignore the context passed in.
 */
package com.belritor.vibrator.ui;

import android.content.Context;
import android.graphics.Typeface;

public enum FontStyle {

    LIGHT {

        private Typeface typeface;

        @Override
        public Typeface getTypeface(Context context) {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Light.ttf");
            }
            return typeface;
        }

    },
    REGULAR {

        private Typeface typeface;

        @Override
        public Typeface getTypeface(Context context) {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
            }
            return typeface;
        }

    },
    BOLD {

        private Typeface typeface;

        @Override
        public Typeface getTypeface(Context context) {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "Roboto-Bold.ttf");
            }
            return typeface;
        }

    };

    /**
     * Each constant overrides this with its own lazily cached font.
     */
    public abstract Typeface getTypeface(Context context);

}
