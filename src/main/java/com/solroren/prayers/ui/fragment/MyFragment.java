package com.solroren.prayers.ui.fragment;

import androidx.fragment.app.Fragment;

public class MyFragment extends Fragment {
    public boolean m_bDoRefreshPrayersTimes = false;

    /**
     * Does nothing here; subclasses that show prayer times supply the refresh.
     */
    public void refreshPrayersTimes(){
        // override this method in derived classes
    }
}
