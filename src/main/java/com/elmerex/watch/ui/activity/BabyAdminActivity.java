/*
 * Starts with BabyAdminFragment and intercepts back presses while a BabyInfoFragment is the
 * current fragment.
 */
package com.elmerex.watch.ui.activity;

import com.elmerex.watch.ui.fragment.BabyAdminFragment;
import com.elmerex.watch.ui.fragment.BabyInfoFragment;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.ui.template.BaseFragment;

public class BabyAdminActivity extends BaseActivity {
    @Override
    public BaseFragment setFirstFragment() {
        return BabyAdminFragment.newInstance();
    }

    @Override
    public void onBackPressed() {
        if (getNowFragment() instanceof BabyInfoFragment) {
            BabyInfoFragment fragment = (BabyInfoFragment) getNowFragment();
            // If that fragment reports it cannot go back, it handles the press itself through
            // onBack and the activity stays open. Otherwise the default back handling runs.
            if (!fragment.canBack()) {
                fragment.onBack();
                return;
            }
        }
        super.onBackPressed();
    }
}
