/*
 * Help screen consisting only of an inflated layout and a title bar. Its back icon calls
 * onBackPressed; no other views are looked up or bound, so any help content comes entirely from
 * the layout resource.
 */
package com.elmerex.watch.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;

public class AboutUseHelpFragment extends BaseFragment {

    View rootView;

    public static AboutUseHelpFragment newInstance() {
        Bundle args = new Bundle();

        AboutUseHelpFragment fragment = new AboutUseHelpFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppData.getData().getAdminBaby();
        rootView = inflater.inflate(R.layout.fragment_about_usehelp, container, false);

        // The title bar must come from the inflated rootView, because TittleLayout's setters only
        // work after its own onFinishInflate has located its children.
        TittleLayout tittleLayout = (TittleLayout)rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("使用帮助");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        return rootView;
    }

}
