/*
 * Screen shell whose only override returns a new MsgCenterFragment from setFirstFragment.
 */
package com.elmerex.watch.ui.activity;

import com.elmerex.watch.ui.fragment.MsgCenterFragment;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.ui.template.BaseFragment;

public class MsgCenterActivity extends BaseActivity {
    @Override
    public BaseFragment setFirstFragment() {
        return MsgCenterFragment.newInstance();
    }
}
