// Stand-in for Umeng analytics (com.umeng.analytics.MobclickAgent), not served by Maven Central:
// page statistics are not collected, so every call does nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
