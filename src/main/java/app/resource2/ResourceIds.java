/*
 * Exposes the small_logo view id as a single static constant.
 */
package app.resource2;

import com.feres.user.R;

public final class ResourceIds {
    public static final int resId = R.id.small_logo;
}
