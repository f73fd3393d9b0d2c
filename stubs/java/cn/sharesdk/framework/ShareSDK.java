// Stand-in for Mob ShareSDK's cn.sharesdk.framework.ShareSDK (not served by Maven Central):
// only initSDK, which has nothing to set up here.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }
}
