/*
 * Manages the contact whitelist of the watch: it shows the user's own phone number and the list of
 * family numbers fetched from the server. Only admin users get an add button, which opens a dialog
 * that checks a nickname and a number before sending a FamilyPhoneAddRequest. Replies to add and
 * delete come to their own onEventMainThread handlers; a success re-sends FamilyPhoneGetRequest,
 * and the get handler then refreshes the list through a lazily created WhiteListAdapter. Each
 * request is paired with a wait indicator, which the get handler hides.
 */
package com.elmerex.watch.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.FamilyPhoneAddEvent;
import com.elmerex.watch.network.http.event.FamilyPhoneDelEvent;
import com.elmerex.watch.network.http.event.FamilyPhoneGetEvent;
import com.elmerex.watch.network.http.request.FamilyPhoneAddRequest;
import com.elmerex.watch.network.http.request.FamilyPhoneGetRequest;
import com.elmerex.watch.ui.adapter.WhiteListAdapter;
import com.elmerex.watch.ui.custom.CustomDialog;
import com.elmerex.watch.ui.custom.NoScrollListView;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;

import java.util.List;

public class BabySetWhiteListFragment extends BaseFragment {

    View rootView;
    NoScrollListView white_num_list;
    /**
     * Holds the last successfully fetched list. If it is already filled when the view is created
     * again, onCreateView rebinds it at once, before the new fetch returns.
     */
    List<FamilyPhoneGetEvent.DataEntity.WhiteEntity> white;
    WhiteListAdapter whiteListAdapter;

    public static BabySetWhiteListFragment newInstance() {
        Bundle args = new Bundle();
        BabySetWhiteListFragment fragment = new BabySetWhiteListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_baby_set_white, container, false);
        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("手表联系人");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The add button is created only when getAdmin() is 1; all other users can view the list
        // but cannot add to it.
        if (AppData.getData().getUser().getAdmin() == 1) {
            tittleLayout.setRightButton(R.mipmap.tittle_add_remind_icon_mikey, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(clickFast(1000)) return;
                    LayoutInflater inflater = (LayoutInflater) getBaseActivity()
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // The dialog content is inflated with no parent because the dialog hosts it.
                    // It is final so that the positive button handler can read both EditTexts from
                    // it.
                    final View setwhite_edit = inflater.inflate(R.layout.view_setwhite_edit,null);
                    final CustomDialog customDialog = new CustomDialog.Builder(getActivity())
                            .setContentView(setwhite_edit)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            })
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    EditText white_name = (EditText) setwhite_edit.findViewById(R.id.white_name);
                                    EditText white_num = (EditText) setwhite_edit.findViewById(R.id.white_num);
                                    // The checks run in order: empty nickname, nickname longer
                                    // than 4 characters after trimming, empty number. The first
                                    // failing check sets its error and the dialog stays open,
                                    // because dismiss is called only in the success branch. For
                                    // example, " abcde " trims to 5 characters and is rejected.
                                    // The number is only checked for being non-empty.
                                    if (white_name.getText().toString().trim().equals("")) {
                                        white_name.setError("请输入昵称");
                                    } else if (white_name.getText().toString().trim().length() > 4) {
                                        white_name.setError("昵称不能超过4个字符");
                                    } else if (TextUtils.isEmpty(white_num.getText().toString().trim())) {
                                        white_num.setError("请输入正确电话号");
                                    } else {
                                        // Trimmed values are sent and the dialog closes right
                                        // away; the outcome is reported later through
                                        // FamilyPhoneAddEvent.
                                        request(
                                                FamilyPhoneAddRequest.make(AppData.getData().getSession(),
                                                        white_name.getText().toString().trim(),
                                                        white_num.getText().toString().trim()));
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                }
                            }).create();
                    customDialog.show();
                }
            });
        }
        AppData.getData().getAdminBaby();
        ((TextView) rootView.findViewById(R.id.find_mom_num)).setText(AppData.getData().getUser().getPhone());
        white_num_list = (NoScrollListView) rootView.findViewById(R.id.white_num_list);
        // white is non-null only if a fetch on this fragment instance has already succeeded.
        if (white != null) {
            whiteListAdapter = new WhiteListAdapter(getActivity(), white);
            white_num_list.setAdapter(whiteListAdapter);
        }
        // A fresh fetch is sent on every view creation, so the cached list shown above is replaced
        // once the reply arrives.
        request(FamilyPhoneGetRequest.make(AppData.getData().getSession()));
        showWait("正在获取");
        return rootView;
    }

    public void onEventMainThread(FamilyPhoneGetEvent familyPhoneGetEvent) {
        // Status 300 is a failure and 200 a success; the list changes only on 200.
        if (familyPhoneGetEvent.getStatus() == 300) {
            showToast("刷新失败" + familyPhoneGetEvent.getMsgString());
            hideWait();
        } else if (familyPhoneGetEvent.getStatus() == 200) {
            hideWait();
            white = familyPhoneGetEvent.getData().getWhite();
            // The first successful reply creates and attaches the adapter; later replies pass the
            // new list to setData.
            if (whiteListAdapter == null) {
                whiteListAdapter = new WhiteListAdapter(getActivity(), white);
                white_num_list.setAdapter(whiteListAdapter);
            } else {
                whiteListAdapter.setData(white);
            }
            if (white.size() > 54) {
            }
        }
    }

    public void onEventMainThread(FamilyPhoneAddEvent familyPhoneAddEvent) {
        // the list may not have loaded yet if the initial fetch failed
        if (whiteListAdapter != null) {
            whiteListAdapter.notifyDataSetChanged();
        }
        // On success the list is fetched again, and the get handler hides the new wait indicator.
        if (familyPhoneAddEvent.getStatus() == 300) {
            showToast("添加失败: " + familyPhoneAddEvent.getMsgString());
        } else {
            showToast("添加成功");
            request(FamilyPhoneGetRequest.make(AppData.getData().getSession()));
            showWait("正在刷新");
        }
    }

    public void onEventMainThread(FamilyPhoneDelEvent familyPhoneDelEvent) {
        whiteListAdapter.notifyDataSetChanged();
        // Same flow as add: a failure shows a toast, and a success re-fetches the list while a
        // wait indicator is shown.
        if (familyPhoneDelEvent.getStatus() == 300) {
            showToast("删除失败: " + familyPhoneDelEvent.getMsgString());
        } else {
            showToast("删除成功");
            request(FamilyPhoneGetRequest.make(AppData.getData().getSession()));
            showWait("正在刷新");
        }
    }

}
