/*
 * Screen shell whose only override returns a new ParkCustomAdd fragment from setFirstFragment.
 */
package com.elmerex.watch.ui.activity;

import com.elmerex.watch.ui.fragment.ParkCustomAdd;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.ui.template.BaseFragment;

public class CustomActivity extends BaseActivity {
    @Override
    public BaseFragment setFirstFragment() {
        return ParkCustomAdd.newInstance();
    }


}
