/*
 * Screen shell whose only override returns a new LocationWhereisBabyFragment from
 * setFirstFragment.
 */
package com.elmerex.watch.ui.activity;

import com.elmerex.watch.ui.fragment.LocationWhereisBabyFragment;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.ui.template.BaseFragment;

public class LocationActivity extends BaseActivity {
    @Override
    public BaseFragment setFirstFragment() {
        return LocationWhereisBabyFragment.newInstance();
    }
}
