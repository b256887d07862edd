/*
 * Shows a horizontally scrolling gallery of day cells, each listing prayer names and times with
 * the upcoming prayer highlighted. During layout the gallery derives a font size from its width
 * and keeps it in static fields. The builder picks that size up the next time it inflates a cell
 * and saves it in settings. The adapter reuses a recycled cell or asks the builder for a new one,
 * then binds a DayInfo into it. The next prayer passes from the gallery through the adapter into
 * the builder and applies to cells bound after that.
 */
package com.solroren.prayers.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import com.solroren.prayers.MiniSettings;
import com.solroren.prayers.Settings;
import com.solroren.prayers.calc.Prayer;
import com.solroren.prayers.lite.R;
import com.solroren.prayers.ui.DayInfo;
import com.solroren.update.utils.Logger;
import com.solroren.utils.LanguageUtils;

import java.util.Locale;

public class PrayersGalleryView extends Gallery
{
    /**
     * Font size in pixels derived from the gallery width, shared by every instance and read by the
     * builder. It is -1 until the first layout, and generateDayLayout sets it to 0 when it equals
     * the layout's own size.
     */
    public static int mnAdjFontSize = -1;
    /**
     * Set when onLayout computes a different size and cleared by generateDayLayout, so only the
     * first cell built after a change applies and saves the new size.
     */
    private static boolean mbNewSize;
    /**
     * Uptime of the latest scroll, which onLayout reads to hold back layouts during a drag.
     */
    private long mLastScrollEvent;

    public PrayersGalleryView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PrayersGalleryView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context)
    {
        setHorizontalFadingEdgeEnabled(true);
        setFadingEdgeLength(10);
    }

    /**
     * Forwards only when the adapter is a PrayersGalleryAdapter; cells already built show the
     * change only when they are bound again.
     */
    public void setNextPrayer(Prayer prayer)
    {
        if(getAdapter() instanceof PrayersGalleryAdapter)
            ((PrayersGalleryAdapter)getAdapter()).setNextPrayer(prayer);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // 0.65 of the width is shared among seven rows; e.g. width 720 gives 720 × 0.65 / 7 =
        // 66.857, truncated to 66 px.
        int width = r - l;
        int height = (int)(((double)width * 0.65D) / 7D);
        if(mnAdjFontSize != height)
        {
            mbNewSize = true;
            mnAdjFontSize = height;
        }
        // Skip re-layout while the user is scrolling
        if(Math.abs(SystemClock.uptimeMillis() - mLastScrollEvent) > 500L)
            super.onLayout(changed, l, t, r, b);
    }

    protected void onFocusChanged(boolean hasFocus, int direction, Rect rect)
    {
        super.onFocusChanged(hasFocus, direction, rect);
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Stamped before the superclass handles the scroll, so onLayout skips layouts for the next
        // 500 ms.
        mLastScrollEvent = SystemClock.uptimeMillis();
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Inflates day cells and fills them from a DayInfo, and keeps the next prayer that
     * bindDayPrayer highlights.
     */
    public static class PrayersViewBuilder
    {

        private final Context m_Context;
        private Prayer mNextPrayer;

        /**
         * Rows are found by id, so the cell must come from generateDayLayout, and the prayers
         * array may hold at most seven entries because ids exist only for indexes 0–6. Index 4 is
         * skipped, matching the row that generateDayLayout hides.
         */
        public void bindDayPrayer(View item, DayInfo date)
        {
            TextView txtWeekDay = (TextView)item.findViewById(R.id.txtWeekDay);
            txtWeekDay.setText(date.getWeekDayName());
            Prayer temp[] = date.getPrayers();
            // With no next prayer the id stays 0, but the highlight test also requires a non-null
            // prayer, so no row is highlighted.
            int nNextPrayerId = 0;
            if(mNextPrayer != null)
                nNextPrayerId = mNextPrayer.getPrayerId();
            else
                Logger.e("PrayersGalleryView: bindDayPrayer(), Invalid next prayer, it might be not set");
            for(int nPrayerIdx = 0; nPrayerIdx < temp.length; nPrayerIdx++)
            {
                if(4 == nPrayerIdx)
                    continue;
                View itemEntry = item.findViewById(getPrayerId(nPrayerIdx));
                TextView txtPrayerName = (TextView)itemEntry.findViewById(R.id.txtName);
                txtPrayerName.setText(getPrayerNameId(nPrayerIdx));
                TextView txtPrayerTime = (TextView)itemEntry.findViewById(R.id.txtTime);
                MiniSettings settings = MiniSettings.getInstance(item.getContext());
                Locale locale = LanguageUtils.getLocaleForNumbers(m_Context);
                txtPrayerTime.setText(temp[nPrayerIdx].timeToString(settings.getTimeFormat(), locale));
                // A row is highlighted only when its index equals the next prayer's id and that
                // prayer's isInDay accepts this row's time, so the same prayer on other days of
                // the gallery stays plain.
                if(nNextPrayerId == nPrayerIdx && mNextPrayer != null && mNextPrayer.isInDay(temp[nPrayerIdx].getTimeInMillis()))
                {
                    // The highlighted row is drawn disabled, and its texts get a shadow.
                    itemEntry.setEnabled(false);
                    txtPrayerName.setEnabled(false);
                    txtPrayerTime.setEnabled(false);
                    txtPrayerName.setShadowLayer(0.5F, 0.0F, 1.0F, 13421772);
                    txtPrayerTime.setShadowLayer(0.5F, 0.0F, 1.0F, 13421772);
                } else
                {
                    // Every other row is reset explicitly, because a recycled cell still carries
                    // the state of the day it showed before.
                    itemEntry.setEnabled(true);
                    txtPrayerName.setEnabled(true);
                    txtPrayerTime.setEnabled(true);
                    txtPrayerName.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
                    txtPrayerTime.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
                }
            }

        }

        /**
         * Builds one cell holding seven prayer rows and decides their text size, where 0 means
         * keeping the layout's own size.
         */
        public View generateDayLayout()
        {
            LayoutInflater factory = LayoutInflater.from(m_Context);
            ViewGroup view = (ViewGroup)factory.inflate(R.layout.day_prayers_view, null);
            ViewGroup prayersView = (ViewGroup)view.findViewById(R.id.lytPrayersView);
            // Inflated with the container as parent but not attached, so it gets layout params; it
            // only serves to read the layout's default text size and is never added.
            View tempPrayer = factory.inflate(R.layout.prayer_item_view, prayersView, false);
            tempPrayer.setId(getPrayerId(0));
            int nOrgSize = getItemFontSize(tempPrayer, 0);
            Settings settings = Settings.getInstance(m_Context);
            int nCurSize = settings.getFontSize();
            int nNewSize = nCurSize;
            // After a width change, a computed size equal to the layout default becomes 0.
            // Otherwise, if it differs from the stored setting, it is used and saved. E.g. default
            // 40, computed 66, stored 0: rows get 66 and the setting becomes 66.
            if(mbNewSize)
            {
                mbNewSize = false;
                Logger.v((new StringBuilder("PrayersGalleryView: generateDayLayout(), OrgFont=")).append(nOrgSize).append(", NewFont=").append(mnAdjFontSize).toString());
                if(mnAdjFontSize == nOrgSize)
                    mnAdjFontSize = 0;
                if(nCurSize != mnAdjFontSize)
                {
                    nNewSize = mnAdjFontSize;
                    settings.setFontSize(nNewSize);
                }
            } else
            if(nCurSize == nOrgSize)
                nNewSize = 0;
            for(int nPrayerIdx = 0; nPrayerIdx < 7; nPrayerIdx++)
            {
                View temp = factory.inflate(R.layout.prayer_item_view, prayersView, false);
                temp.setId(getPrayerId(nPrayerIdx));
                // 8 is View.GONE: the row at index 4 takes no space but still exists, so every id
                // from getPrayerId has a view.
                if(4 == nPrayerIdx)
                    temp.setVisibility(8);
                fixItemView(temp, nPrayerIdx, nNewSize);
                prayersView.addView(temp);
            }

            return view;
        }

        /**
         * The first row loses its top margin. With a positive size both texts are set in unit 0,
         * which is TypedValue.COMPLEX_UNIT_PX.
         */
        private void fixItemView(View itemView, int nItemIdx, int nNewSize)
        {
            if(nItemIdx == 0)
            {
                ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams)itemView.getLayoutParams();
                if(null != layoutParam)
                    layoutParam.topMargin = 0;
            }
            if(nNewSize > 0)
            {
                TextView txtName = (TextView)itemView.findViewById(R.id.txtName);
                txtName.setTextSize(0, nNewSize);
                TextView txtTime = (TextView)itemView.findViewById(R.id.txtTime);
                txtTime.setTextSize(0, nNewSize);
            }
        }

        /**
         * Returns the time text's size in pixels as inflated, which generateDayLayout treats as
         * the layout default; nItem and the name lookup don't affect the result.
         */
        private int getItemFontSize(View view, int nItem)
        {
            if(nItem == 0)
            {
                ViewGroup.MarginLayoutParams layoutParam = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
            }
            TextView txtName = (TextView)view.findViewById(R.id.txtName);
            TextView txtTime = (TextView)view.findViewById(R.id.txtTime);
            return (int)txtTime.getTextSize();
        }

        /**
         * Maps indexes 0–6 to name strings; any other index logs a warning and returns 0.
         */
        private int getPrayerNameId(int nPrayerIdx)
        {
            switch(nPrayerIdx)
            {
            case 0:
                return R.string.prayer_fajr_name;

            case 1:
                return R.string.prayer_shurooq_name;

            case 2:
                return R.string.prayer_dhuhr_name;

            case 3:
                return R.string.prayer_asr_name;

            case 4:
                return R.string.prayer_sunset_name;

            case 5:
                return R.string.prayer_maghrib_name;

            case 6:
                return R.string.prayer_ishaa_name;
            }
            Logger.w((new StringBuilder("PrayersGalleryView: getPrayerNameId(), Invalid prayer index '")).append(nPrayerIdx).append("'").toString());
            return 0;
        }

        /**
         * Uses the same index order as getPrayerNameId but maps to row view ids; an unknown index
         * logs a warning and returns 0.
         */
        private int getPrayerId(int nPrayerIdx)
        {
            switch(nPrayerIdx)
            {
            case 0:
                return R.id.prayerFajr;

            case 1:
                return R.id.prayerShurooq;

            case 2:
                return R.id.prayerDhuhr;

            case 3:
                return R.id.prayerAsr;

            case 4:
                return R.id.prayerSunset;

            case 5:
                return R.id.prayerMaghrib;

            case 6:
                return R.id.prayerIshaa;
            }
            Logger.w((new StringBuilder("PrayersGalleryView: getPrayerId(), Invalid prayer index '")).append(nPrayerIdx).append("'").toString());
            return 0;
        }

        public Prayer getNextPrayer()
        {
            return mNextPrayer;
        }

        public void setNextPrayer(Prayer prayer)
        {
            mNextPrayer = prayer;
        }

        public PrayersViewBuilder(Context context)
        {
            m_Context = context;
        }
    }

    public static class PrayersGalleryAdapter extends ArrayAdapter<DayInfo>
    {

        private final PrayersViewBuilder m_PrayersViewBuilder;

        /**
         * Reuses a recycled cell when one is offered, otherwise builds a new one, and binds the
         * day at position in both cases.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View cell = convertView;
            if(convertView == null)
                cell = m_PrayersViewBuilder.generateDayLayout();
            m_PrayersViewBuilder.bindDayPrayer(cell, getItem(position));
            return cell;
        }

        public void setNextPrayer(Prayer prayer)
        {
            m_PrayersViewBuilder.setNextPrayer(prayer);
        }

        public PrayersGalleryAdapter(Context context, DayInfo objects[], Prayer nextPrayer)
        {
            // Resource ids of 0 are passed because getView builds its own cells instead of using
            // ArrayAdapter's resource-based views.
            super(context, 0, 0, objects);
            m_PrayersViewBuilder = new PrayersViewBuilder(context);
            m_PrayersViewBuilder.setNextPrayer(nextPrayer);
        }
    }

    public static interface OnDayChangeListener
    {

        public abstract void onDayChanged(int i);
    }

}
