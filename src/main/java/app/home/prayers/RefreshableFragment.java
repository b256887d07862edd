package app.home.prayers;

import androidx.fragment.app.Fragment;

public class RefreshableFragment extends Fragment {/*Base class for fragments that can be refreshed on demand*/
    /**
     * Set by onStop and cleared by onResume just before it refreshes, so one pending request causes exactly
     * one refresh.
     */
    public boolean refreshPending; /*refresh prayer times by next resume */
}
