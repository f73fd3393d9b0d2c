/*
 * Shows a fixed about screen: onCreateView inflates the layout, sets the title bar text and wires
 * two click handlers, one that goes back and one that opens the AboutiOS16Fragment screen through
 * the hosting activity. newInstance only attaches an empty argument bundle, since the screen reads
 * no arguments.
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

public class AboutRDFragment extends BaseFragment {
    View rootView;

    public static AboutRDFragment newInstance() {
        Bundle args = new Bundle();
        AboutRDFragment f = new AboutRDFragment();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppData.getData().getAdminBaby();

        // The third argument is false because the fragment framework attaches the returned view to
        // the container itself.
        rootView = inflater.inflate(R.layout.fragment_about_rd, container, false);
        final TittleLayout tittleLayout= (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("开发团队");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Each tap builds a new AboutiOS16Fragment instance and hands it to the base activity's
        // addFragmentWith.
        rootView.findViewById(R.id.about_ios16).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().addFragmentWith(AboutiOS16Fragment.newInstance());
            }
        });

        return rootView;
    }


}
