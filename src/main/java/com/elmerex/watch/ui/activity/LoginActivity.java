/*
 * Chooses the opening login fragment from AppData's first-use flag.
 */
package com.elmerex.watch.ui.activity;

import com.elmerex.watch.data.AppData;
import com.elmerex.watch.ui.fragment.LoginLoginFragment;
import com.elmerex.watch.ui.fragment.LoginTipsFragment;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.ui.template.BaseFragment;

public class LoginActivity extends BaseActivity {
    @Override
    public BaseFragment setFirstFragment() {
        // 登录界面
        if (AppData.getData().isFirstUse()) {
            // On first use it shows LoginTipsFragment built with the argument 5000; later starts
            // go straight to LoginLoginFragment.
            return LoginTipsFragment.newInstance(5000);
        } else {
            return LoginLoginFragment.newInstance();
        }
    }
}
