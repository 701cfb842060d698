package app.util;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;

/**
 * The look of the app's bottom bar: every item shows its label, and items keep their place when
 * selected (no shifting).
 */
public final class NavigationStyler {

    private NavigationStyler() {
    }

    public static void apply(BottomNavigationView navigationView) {
        navigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        navigationView.setItemHorizontalTranslationEnabled(false);
    }
}
