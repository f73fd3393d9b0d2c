/*
 * Shows a fixed information screen: onCreateView inflates its layout, sets the title bar's center
 * text and makes the left title button call onBackPressed. The screen reads no arguments and holds
 * no state, so newInstance only attaches an empty bundle.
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

public class AboutiOS16Fragment extends BaseFragment {
    View rootView;

    public static AboutiOS16Fragment newInstance() {
        Bundle args = new Bundle();
        AboutiOS16Fragment f = new AboutiOS16Fragment();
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

        // The third argument is false because the fragment framework adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_about_ios16, container, false);
        final TittleLayout tittleLayout= (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("示例工作室");
        // The back icon's listener defers to BaseFragment's onBackPressed, so leaving this screen
        // works however that method does.
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        return rootView;
    }


}
