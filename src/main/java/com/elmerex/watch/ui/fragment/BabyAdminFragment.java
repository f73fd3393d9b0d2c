/*
 * Shows the list of watches and, for admin users, a button that offers two ways to add a watch.
 * Tapping a row stores that watch's IMEI as the admin watch in AppData and opens
 * BabySettingFragment, and a BabyChangeEvent makes the list redraw from its adapter.
 */
package com.elmerex.watch.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.ui.adapter.BabyAdminAdapter;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.event.BabyChangeEvent;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.web.WebViewActivity;

public class BabyAdminFragment extends BaseFragment {

    View rootView;
    BabyAdminAdapter babyAdminAdapter;

    public static BabyAdminFragment newInstance() {
        Bundle args = new Bundle();
        BabyAdminFragment fragment = new BabyAdminFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_baby_admin, container, false);

        TittleLayout tittleLayout = (TittleLayout)rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("手表管理");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only getAdmin() == 1 shows the add button. Any other value hides it with GONE, so it
        // also takes no space in the layout.
        if (AppData.getData().getUser().getAdmin()==1) {
            rootView.findViewById(R.id.admin_add_baby_btn).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.admin_add_baby_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A single-choice list with the first item preselected; tapping an item acts
                    // at once, with no confirm button.
                    final String[] items = new String[]{"手表联网（自助开通联网卡）", "手表已联网（已获得二维码）"};
                    new AlertDialog.Builder(getActivity()).setTitle("请选择").setIcon(
                            android.R.drawable.ic_dialog_info).setSingleChoiceItems(
                            items,
                            0,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {

                                    if (which == 0) {

                                        // The return value is set before the web view starts. This
                                        // activity is then finished, so backing out of the web
                                        // view does not return to it.
                                        MyApp.getInstance().setReturnTo(3);
                                        getBaseActivity().startActivity(new Intent(getActivity(),WebViewActivity.class));
                                        getBaseActivity().finish();


                                        dialog.dismiss();
                                        dialog.cancel();
                                    } else if (which == 1) {
                                        //跳转识别二维码
                                        getBaseActivity().addFragmentWith(LoginScanQRcodeFragment.newInstance());
                                        // The QR scan fragment is added on top of the current
                                        // activity, which stays open.
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                }
                            }).setNegativeButton("取消", null).show();
                }
            });
        }else {
            rootView.findViewById(R.id.admin_add_baby_btn).setVisibility(View.GONE);
        }
        babyAdminAdapter = new BabyAdminAdapter(getActivity());
        ListView watchlist = (ListView)rootView.findViewById(R.id.watchlist);
        watchlist.setAdapter(babyAdminAdapter);
        watchlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The IMEI must be stored before the settings fragment is added, because
                // BabySettingFragment.newInstance() takes no arguments and the choice is passed
                // only through shared AppData.
                AppData.getData().setAdminBabyImei(babyAdminAdapter.getItem(position).getImei());
                getBaseActivity().addFragmentWith(BabySettingFragment.newInstance());
            }
        });
        return rootView;
    }



    /**
     * Only notifies the adapter, so the list redraws from whatever data the adapter holds at that
     * moment.
     */
    public void onEventMainThread(BabyChangeEvent data){
        babyAdminAdapter.notifyDataSetChanged();
    }

}
