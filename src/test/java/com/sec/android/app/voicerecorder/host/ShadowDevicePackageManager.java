package com.sec.android.app.voicerecorder.host;

import android.app.ApplicationPackageManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

/** The package manager of the host: as Robolectric's, and no app-prediction service (which the share chooser asks for). */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowDevicePackageManager extends ShadowApplicationPackageManager {
    @Implementation
    protected String getAppPredictionServicePackageName() {
        return null;
    }

    /** As Robolectric's, each match naming the user it was found for, as the share chooser needs. */
    @Implementation
    protected java.util.List<android.content.pm.ResolveInfo> queryIntentActivitiesAsUser(android.content.Intent intent, int flags, int userId) {
        java.util.List<android.content.pm.ResolveInfo> found = super.queryIntentActivitiesAsUser(intent, flags, userId);
        for (android.content.pm.ResolveInfo ri : found) ri.userHandle = android.os.UserHandle.of(userId);
        return found;
    }

    /** No direct-share targets (shortcuts of other apps) on this phone. */
    @Implements(value = android.content.pm.ShortcutManager.class)
    public static class ShadowShortcutManager extends org.robolectric.shadows.ShadowShortcutManager {
        @Implementation
        protected java.util.List<android.content.pm.ShortcutManager.ShareShortcutInfo> getShareTargets(android.content.IntentFilter filter) {
            return new java.util.ArrayList<>();
        }
    }

    /** No choice remembered from an earlier share. */
    @Implements(value = com.android.internal.app.ResolverListController.class, isInAndroidSdk = false)
    public static class ShadowResolverListController {
        @Implementation
        protected android.content.pm.ResolveInfo getLastChosen() {
            return null;
        }
    }

    /** No package changes to watch for here. */
    @Implements(value = com.android.internal.content.PackageMonitor.class, isInAndroidSdk = false)
    public static class ShadowPackageMonitor {
        @Implementation
        protected void register(android.content.Context c, android.os.UserHandle user, android.os.Handler handler) {
        }

        @Implementation
        protected void unregister() {
        }
    }
}
