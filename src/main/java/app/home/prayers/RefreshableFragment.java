package app.home.prayers;

import androidx.fragment.app.f_2;

public class RefreshableFragment extends f_2 {/*Base class for fragments that can be refreshed on demand*/
    /**
     * Set by c1 and cleared by Z0 just before it refreshes, so one pending request causes exactly
     * one refresh.
     */
    public boolean refreshPending; /*refresh prayer times by next resume */
}
