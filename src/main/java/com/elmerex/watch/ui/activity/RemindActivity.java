/*
 * Screen shell whose only override returns a new RemindListFragment from setFirstFragment.
 */
package com.elmerex.watch.ui.activity;

import com.elmerex.watch.ui.fragment.RemindListFragment;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.ui.template.BaseFragment;

public class RemindActivity extends BaseActivity {
    @Override
    public BaseFragment setFirstFragment() {
        return RemindListFragment.newInstance();
    }


}
