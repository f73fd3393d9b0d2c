/*
 * Screen shell whose setFirstFragment hook returns a new AboutInfoFragment; everything else is
 * inherited from BaseActivity.
 */
package com.elmerex.watch.ui.activity;

import com.elmerex.watch.ui.fragment.AboutInfoFragment;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.ui.template.BaseFragment;

public class AboutActivity extends BaseActivity {
    @Override
    public BaseFragment setFirstFragment() {
        return AboutInfoFragment.newInstance();
    }

}
