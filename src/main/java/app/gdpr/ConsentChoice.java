/*
 * Lists the two consent settings that the dialogs let the user change. Each setting is tied to its
 * own stored preference and to its own title and subtitle strings. Callers read a setting with
 * getStatus, label it with the two resource ids, and write it with apply, which maps a yes/no
 * answer onto the consent library's status values. Both dialogs walk values() to act on every
 * setting, so a new constant shows up in both.
 */
package app.gdpr;

import android.content.Context;

import com.google.ads.consent.ConsentStatus;
import com.belritor.vibrator.R;
import com.belritor.vibrator.app.Prefs;
import com.belritor.vibrator.ui.MainActivity;

public enum ConsentChoice {
    FIREBASE {
        @Override
        public ConsentStatus getStatus(Context context) {
            return Prefs.getFirebaseConsent(context);
        }

        @Override
        public int getSubtitleResId() {
            return R.string.gdpr_settings_firebase_sub;
        }

        @Override
        public int getTitleResId() {
            return R.string.gdpr_settings_firebase;
        }

        @Override
        public void apply(MainActivity activity, boolean consent) {
            // Update status
            ConsentStatus status = consent ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED;
            Prefs.setFirebaseConsent(activity, status);
        }
    },
    ADMOB {
        @Override
        public ConsentStatus getStatus(Context context) {
            return Prefs.getAdmobConsent(context);
        }

        @Override
        public int getSubtitleResId() {
            return R.string.gdpr_settings_admob_sub;
        }

        @Override
        public int getTitleResId() {
            return R.string.gdpr_settings_admob;
        }

        @Override
        public void apply(MainActivity activity, boolean consent) {
            // Update status
            ConsentStatus status = consent ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED;
            Prefs.setAdmobConsent(activity, status);
        }
    };

    public abstract ConsentStatus getStatus(Context context);
    public abstract int getSubtitleResId();
    public abstract int getTitleResId();
    public abstract void apply(MainActivity activity, boolean consent);
}
