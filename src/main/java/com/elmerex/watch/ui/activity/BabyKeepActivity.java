/*
 * Screen shell whose only override returns a new BabyKeepFragment as its setFirstFragment result.
 */
package com.elmerex.watch.ui.activity;

import com.elmerex.watch.ui.fragment.BabyKeepFragment;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.ui.template.BaseFragment;

public class BabyKeepActivity extends BaseActivity {
    @Override
    public BaseFragment setFirstFragment() {
        return BabyKeepFragment.newInstance();
    }
}
