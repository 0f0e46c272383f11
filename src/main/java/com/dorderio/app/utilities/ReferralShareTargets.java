package com.dorderio.app.utilities;

import android.content.ComponentName;
import android.content.pm.ResolveInfo;

/**
 * The step of Referral's share intent that its Java lambda (ReferralResolveInfoFunction) calls:
 * the activity that a ResolveInfo names.
 */
final class ReferralShareTargets {
    private ReferralShareTargets() {
    }

    static Object mapResolveInfo(ResolveInfo info) {
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }
}
