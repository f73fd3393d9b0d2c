/*
 * Screen shell whose only override returns a new LoginRegistFragment from setFirstFragment.
 */
package com.elmerex.watch.ui.activity;

import com.elmerex.watch.ui.fragment.LoginRegistFragment;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.ui.template.BaseFragment;

public class LoginRegistActivity extends BaseActivity {

    @Override
    public BaseFragment setFirstFragment() {
        // 注册
        return LoginRegistFragment.newInstance();
    }
}
