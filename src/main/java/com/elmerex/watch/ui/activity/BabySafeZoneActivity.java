/*
 * Screen shell whose only override returns a new BabySafeZoneFragment from BaseActivity's
 * setFirstFragment hook.
 */
package com.elmerex.watch.ui.activity;

import com.elmerex.watch.ui.fragment.BabySafeZoneFragment;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.ui.template.BaseFragment;

public class BabySafeZoneActivity extends BaseActivity {
    @Override
    public BaseFragment setFirstFragment() {
        return BabySafeZoneFragment.newInstance();
    }
}
