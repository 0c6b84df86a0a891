// Stand-in for the Pushe push SDK's permission helper (co.ronash.pushe.util.PermissionUtils), which
// is not served here: only hasPermission, which TaskScheduler calls.
package co.ronash.pushe.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    /** Whether the app holds the permission (a normal permission is held once the manifest asks for it). */
    public static boolean hasPermission(Context context, String permission) {
        return context.getPackageManager().checkPermission(permission, context.getPackageName())
                == PackageManager.PERMISSION_GRANTED;
    }
}
