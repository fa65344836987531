/*
 * Shows a cancelable settings dialog in which each ConsentChoice appears as a row with a checkbox
 * icon, a title and a subtitle, under a coloured title bar. SettingsAdapter supplies the rows from
 * ConsentChoice.values() and reads each row's state from the stored preference every time the row
 * is drawn. OptionsListView flips a setting on tap through apply and then asks the adapter to
 * redraw. The title's text size is found by growing a Paint's size until the text no longer fits
 * the bar.
 */
package app.gdpr;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.consent.ConsentStatus;
import com.belritor.vibrator.R;
import com.belritor.vibrator.ui.MainActivity;

import java.util.ArrayList;

public class SettingsDialog extends Dialog {
    // Member variables
    private MainActivity activity;

    public SettingsDialog(MainActivity activity) {
        super(activity);
        this.activity = activity;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getAttributes().gravity = Gravity.CENTER;
        // Cancelable, so back press closes the dialog; each tap has already been passed to apply
        // by then.
        setCancelable(true);
        setContentView(new SettingsLayout(this.activity));
    }

    private class SettingsAdapter extends BaseAdapter {
        private ArrayList<ConsentChoice> items;

        public SettingsAdapter(Context context) {
            // Items follow enum declaration order, so FIREBASE is row 0 and ADMOB is row 1.
            items = new ArrayList<>();

            for (ConsentChoice val : ConsentChoice.values()) {
                items.add(val);
            }
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as its id, which stays stable because items are only added
            // in the constructor.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ListView reuses rows, so every field below is set on each call and a recycled
            // row never keeps another item's icon or text.
            if (convertView == null) {
                // Inflate row
                LayoutInflater li = LayoutInflater.from(activity);
                // Inflating with a null parent means the row root's layout_ attributes are not
                // applied, which the SuppressLint accepts.
                convertView = li.inflate(R.layout.gdpr_list_row, null);
            }

            // Set background colour
            convertView.setBackgroundColor(Color.WHITE);

            // Get data item
            ConsentChoice item = (ConsentChoice) getItem(position);

            // Status is read from Prefs on each draw rather than cached, so notifyDataSetChanged
            // alone is enough to show a change.
            ConsentStatus consentStatus = item.getStatus(activity);

            // Set icon
            ImageView imgCheckbox = convertView.findViewById(R.id.cbIcon);
            // Only PERSONALIZED shows as checked; UNKNOWN and NON_PERSONALIZED both show
            // unchecked.
            imgCheckbox.setImageResource(consentStatus == ConsentStatus.PERSONALIZED ?
                    R.mipmap.cb_checked : R.mipmap.cb_unchecked);

            // Set title
            TextView tvTitle = convertView.findViewById(R.id.titleText);
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            tvTitle.setTextColor(Color.DKGRAY);
            tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tvTitle.setText(item.getTitleResId());

            // Set subtext
            TextView tvSubtext = convertView.findViewById(R.id.subText);
            tvSubtext.setTypeface(Typeface.DEFAULT);
            tvSubtext.setTextColor(Color.DKGRAY);
            tvSubtext.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            tvSubtext.setText(item.getSubtitleResId());

            return convertView;
        }
    }

    private class SettingsLayout extends RelativeLayout {
        public SettingsLayout(final MainActivity activity)
        {
            super(activity);
            this.setBackgroundColor(MainActivity.backgroundColor);

            // Get metrics
            int width  = activity.getResources().getDisplayMetrics().widthPixels;
            int height = activity.getResources().getDisplayMetrics().heightPixels;
            float density = activity.getResources().getDisplayMetrics().density;

            // Sizes come from the screen. On a 1080-pixel-wide screen at density 3, the bar is 864
            // by 135 px and the margin is 54 px.
            int popWidth = (int)(0.80 * width);
            int popHeight = (int)(density * 45);
            int margin = (int)(0.05 * width);

            // Get texts
            String title = activity.getResources().getString(R.string.gdpr_settings_title);

            // Popup title text
            TitleBar titlebar = new SettingsDialog.TitleBar(
                    activity, popWidth, popHeight, title);
            // Ids 1 and 2 let the list's BELOW rule find the title bar.
            titlebar.setId(1);
            RelativeLayout.LayoutParams titlebarLayout = new RelativeLayout.LayoutParams(popWidth, popHeight);
            titlebarLayout.setMargins(0, 0, 0, 0);
            titlebarLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            this.addView(titlebar, titlebarLayout);

            // Popup list view
            ListView listView = new SettingsDialog.OptionsListView(activity);
            listView.setId(2);
            RelativeLayout.LayoutParams listViewLayout = new RelativeLayout.LayoutParams(popWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            listViewLayout.addRule(RelativeLayout.BELOW, titlebar.getId());
            // The list keeps popWidth but gets a full left margin and half-size right and bottom
            // margins (54 and 27 px in the example).
            listViewLayout.setMargins(margin, margin, margin/2, margin/2);
            this.addView(listView, listViewLayout);
        }
    }

    private class OptionsListView extends ListView{
        public OptionsListView(final MainActivity activity) {
            super(activity);

            // Configure list
            this.setVerticalScrollBarEnabled(true);
            this.setHorizontalScrollBarEnabled(false);
            this.setDivider(null);
            this.setDividerHeight(0);
            this.setDrawingCacheEnabled(true);
            this.setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);

            // Populate list
            SettingsAdapter adapter = new SettingsAdapter(activity);
            this.setAdapter(adapter);

            // Refresh list
            adapter.notifyDataSetChanged();

            // Set event listeners
            this.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Toggle item
                    SettingsAdapter curAdapter = (SettingsAdapter)getAdapter();
                    ConsentChoice choice = (ConsentChoice) curAdapter.getItem(position);
                    // Anything other than PERSONALIZED counts as not consented. A tap on an
                    // UNKNOWN or NON_PERSONALIZED row therefore stores PERSONALIZED, and a tap on
                    // a PERSONALIZED row stores NON_PERSONALIZED.
                    boolean consented = choice.getStatus(activity) == ConsentStatus.PERSONALIZED;
                    choice.apply(activity, !consented);

                    // Refresh list
                    curAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private class TitleBar extends RelativeLayout {
        private float maxHeight;
        private float maxWidth;
        private TextView title;

        public TitleBar(Context context, int width, int height, String titleText){
            super(context);
            this.setPadding(0, 0, 0, 0);
            this.setBackgroundColor(MainActivity.accentColor);

            // Text (body)
            this.title = new TextView(context);
            // The title text must fit within half the bar's height and 70% of its width, 67.5 by
            // 604.8 px for a 135 by 864 bar.
            this.maxHeight = 0.50f * height;
            this.maxWidth = 0.70f * width;
            this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fitTextSize(titleText, this.maxHeight, this.maxWidth));
            this.title.setTextColor(Color.WHITE);
            this.title.setGravity(Gravity.CENTER_VERTICAL);
            this.title.setTypeface(Typeface.DEFAULT_BOLD);
            this.title.setText(titleText);
            // This CENTER gravity replaces the CENTER_VERTICAL set above, so the title is centred
            // both ways.
            this.title.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams textLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            textLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Margins of 7% of the width and 10% of the height inset the MATCH_PARENT label inside
            // the bar, 60 and 13 px in the example.
            textLayout.rightMargin = textLayout.leftMargin = (int)(0.07 * width);
            textLayout.bottomMargin = textLayout.topMargin = (int)(0.10f * height);
            this.addView(this.title, textLayout);
        }

        /**
         * Grows the size one pixel at a time while the text's width and its line height (descent
         * minus ascent) both stay under the limits. Each pass sets the paint to resultSize and
         * then increments it, so the paint lags one step behind. If sizes 1 to 9 fit and 10 does
         * not, the loop sets 10, stops, and returns 11. If size 1 already fails, it returns 1.
         */
        private float fitTextSize(String text, float maxHeight, float maxWidth) {
            // Initialise values
            Paint paint = new Paint();
            paint.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
            paint.setTextSize(1);
            paint.setAntiAlias(true);
            float resultSize = 1.0f;

            // Resize text
            while ((paint.measureText(text) < maxWidth) && (((paint.descent() - paint.ascent()) < maxHeight))) {
                paint.setTextSize(resultSize);
                resultSize++;
            }

            return resultSize;
        }
    }
}
