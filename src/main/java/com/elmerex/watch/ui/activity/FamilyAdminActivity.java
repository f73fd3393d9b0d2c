/*
 * Opens FamilyInfoFragment for the first family entry, using the user id of element 0 of AppData's
 * family array.
 */
package com.elmerex.watch.ui.activity;

import com.elmerex.watch.data.AppData;
import com.elmerex.watch.ui.fragment.FamilyInfoFragment;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.ui.template.BaseFragment;

public class FamilyAdminActivity extends BaseActivity {
    @Override
    public BaseFragment setFirstFragment() {
        return FamilyInfoFragment.newInstance(AppData.getData().getFamilyArray().get(0).getUserid());
    }
}
