// Stand-in for Umeng's update agent (com.umeng.update.UmengUpdateAgent), not served by Maven
// Central: the update check always finds no update, so nothing is shown.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
    }

    public static void update(Context context) {
    }
}
