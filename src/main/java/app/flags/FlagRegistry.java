/*
 * Collects every constructed flag in a list, appended in construction order with no duplicate
 * check, and forwards init(context) to the shared value cache.
 */
package app.flags;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;

public class FlagRegistry {
    private final Collection<Flag> flags = new ArrayList<>();
    private final Collection<Flag.StringFlag> stringFlags = new ArrayList<>();
    private final Collection<Flag.StringFlag> pendingStringFlags = new ArrayList<>();


    public static void init(Context context) {
        FlagManager.getCache().init(context);
    }

    public final void register(Flag flag) {
        this.flags.add(flag);
    }

}
