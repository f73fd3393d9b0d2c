/*
 * Hosts BabyInfoFragment as its first fragment and lets that fragment veto the back key.
 */
package com.elmerex.watch.ui.activity;

import com.elmerex.watch.ui.fragment.BabyInfoFragment;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.ui.template.BaseFragment;

public class BabyInfoActivity extends BaseActivity {

    @Override
    public BaseFragment setFirstFragment() {
        return BabyInfoFragment.newInstance();
    }

    @Override
    public void onBackPressed() {
        if (getNowFragment() instanceof BabyInfoFragment) {
            BabyInfoFragment fragment = (BabyInfoFragment) getNowFragment();
            // When canBack() is false, the press goes to the fragment's onBack and is consumed.
            // Any other fragment, or a true result, falls through to super.
            if (!fragment.canBack()) {
                fragment.onBack();
                return;
            }
        }
        super.onBackPressed();
    }
}
