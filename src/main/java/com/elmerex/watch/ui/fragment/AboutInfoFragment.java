/*
 * About screen: it inflates a layout, sets the title and a back icon that calls onBackPressed, and
 * writes a fixed version string into a text view. Two rows each push another fragment through the
 * base activity's addFragmentWith. One opens the feedback form and the other opens
 * BabySetDeviceInfoFragment. The about_content and about_bangzhu fields are declared but never
 * looked up or assigned here, so they stay null.
 */
package com.elmerex.watch.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;

public class AboutInfoFragment extends BaseFragment {

    TextView about_content;
    TextView about_bangzhu;

    View rootView;

    public static AboutInfoFragment newInstance() {
        Bundle args = new Bundle();

        AboutInfoFragment fragment = new AboutInfoFragment();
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
        rootView = inflater.inflate(R.layout.fragment_about_info, container, false);

        TittleLayout tittleLayout = (TittleLayout)rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("关于我们");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView version_code = (TextView)rootView.findViewById(R.id.version_code);
        // This literal matches the version sent with feedback in AboutFeedbackFragment; keeping
        // them equal keeps reports consistent with what the user sees.
        version_code.setText("0.4.0");

        rootView.findViewById(R.id.about_fankui).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new fragment instance is created on each tap, so repeated taps each push
                // another copy.
                getBaseActivity().addFragmentWith(AboutFeedbackFragment.newInstance());
            }
        });

        rootView.findViewById(R.id.about_hard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().addFragmentWith(BabySetDeviceInfoFragment.newInstance());
            }
        });

        return rootView;
    }

}
