/*
 * Lists the current baby's reminders from the server, and lets a user whose admin value is 1 add,
 * edit and delete them by swiping. Any row's status can be switched through the RemindStatus
 * handler. onCreateView and onVisible each show a wait message and send BabyRemindGetRequest for
 * the current baby's IMEI. The results arrive in the onEventMainThread handlers, and in each
 * result event status 300 marks a failure. A successful delete or modify sends another get
 * request, so the list is only ever rebuilt from a fresh server result, through resetData.
 */
package com.elmerex.watch.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.BabyRemindDelEvent;
import com.elmerex.watch.network.http.event.BabyRemindGetEvent;
import com.elmerex.watch.network.http.event.BabyRemindModEvent;
import com.elmerex.watch.network.http.request.BabyRemindDelRequest;
import com.elmerex.watch.network.http.request.BabyRemindGetRequest;
import com.elmerex.watch.network.http.request.BabyRemindModRequest;
import com.elmerex.watch.ui.adapter.MindListAdapter;
import com.elmerex.watch.ui.custom.CustomChooseDialog;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;

public class RemindListFragment extends BaseFragment {
    View rootView;
    MindListAdapter mindListAdapter;
    SwipeMenuListView remindList;

    public static RemindListFragment newInstance() {
        Bundle args = new Bundle();
        RemindListFragment fragment = new RemindListFragment();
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
        rootView = inflater.inflate(R.layout.fragment_remind,
                container, false);

        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("陪伴提醒");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only admin value 1 gets the add button; any other user sees the list without it.
        if (AppData.getData().getUser().getAdmin() == 1) {
            tittleLayout.setRightButton(R.mipmap.tittle_add_remind_icon_mikey, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAddDialog();
                }
            });
        }


        showWait("正在获取");


        request(BabyRemindGetRequest.make(AppData.getData().getSession(), AppData.getData().getNowBaby().getImei()));

        mindListAdapter = new MindListAdapter(getBaseActivity());
        remindList = (SwipeMenuListView) rootView.findViewById(R.id.remind_list);
        remindList.setAdapter(mindListAdapter);

        // Swipe-to-delete and tap-to-edit are likewise set up only for admin value 1, so for other
        // users rows do nothing when tapped.
        if (AppData.getData().getUser().getAdmin() == 1) {
            initSwipeList();
            remindList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the tapped reminder to RemindAddFragment, unlike the no-argument
                    // newInstance that the add dialog uses for a custom reminder.
                    getBaseActivity().addFragmentWith(RemindAddFragment.newInstance(mindListAdapter.getItem(position)));
                }
            });
        }
        // Only the get-result handler changes this button's visibility, and only for admins.
        btnAddRemind = (TextView) rootView.findViewById(R.id.btnAddRemind);
        return rootView;
    }

    @Override
    protected void onVisible() {
        showWait("正在刷新");
        // Sends the same get request as onCreateView, with its own wait message, each time this
        // hook runs.
        request(BabyRemindGetRequest.make(AppData.getData().getSession(), AppData.getData().getNowBaby().getImei()));
    }

    public void initSwipeList() {
        remindList = (SwipeMenuListView) rootView.findViewById(R.id.remind_list);

        // Each row's menu gets a single delete item, which is why index 0 below is the only case
        // handled.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // The width is 120 dp converted to pixels through dip2px.
                deleteItem.setWidth(MyApp.getInstance().dip2px(120));
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(24);
                menu.addMenuItem(deleteItem);
            }
        };
        remindList.setMenuCreator(creator);
        remindList.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                switch (index) {
                    case 0:
                        delMind(position);
                        break;
                }
                // Returning false lets the swipe menu library close the menu after the click.
                return false;
            }
        });
    }


    public void delMind(int position) {
        // Sends the reminder id of the adapter item at this position; BabyRemindDelEvent carries
        // the outcome back to this fragment.
        request(BabyRemindDelRequest.make(AppData.getData().getSession(), mindListAdapter.getItem(position).getRemindid()));
    }

TextView btnAddRemind;
CustomChooseDialog dialog;
    public void showAddDialog(){

        // The dialog offers two routes: a preset template through RemindChooseFragment, or a blank
        // RemindAddFragment.
        CustomChooseDialog.Builder db = new CustomChooseDialog.Builder(getBaseActivity());
        db.setTitle("新提醒");
        db.setPositiveButton("创建提醒", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getBaseActivity().addFragmentWith(RemindChooseFragment.newInstance());
            }
        });
        db.setNegativeButton("创建自定义提醒", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                getBaseActivity().addFragmentWith(RemindAddFragment.newInstance());

            }
        });
        dialog = db.create();
        dialog.show();

    }


    /**
     * The status value "on" picks one wait message and any other value picks the other; the id and
     * status are sent unchanged in BabyRemindModRequest.
     */
    public void onEventMainThread(MindListAdapter.RemindStatus remindStatus) {

        if (remindStatus.status.equals("on")) {
            showWait("正在打开");
        } else {
            showWait("正在关闭");
        }
        request(BabyRemindModRequest.make(AppData.getData().getSession(), remindStatus.id, remindStatus.status));
    }

    public void onEventMainThread(BabyRemindGetEvent babyRemindGetEvent) {
        // On failure, the handler hides the wait, shows the server message and leaves the screen,
        // since there is no list to show.
        if (babyRemindGetEvent.getStatus() == 300) {
            hideWait();
            showToast("获取失败: " + babyRemindGetEvent.getMsgString());
            onBackPressed();
        } else {
            hideWait();

            // For admins, the add button appears only when the result list is empty; for example,
            // zero reminders shows it and one or more hides it.
            if (AppData.getData().getUser().getAdmin() == 1) {
                if (babyRemindGetEvent.getData().size() > 0) {
                    btnAddRemind.setVisibility(View.GONE);
                } else {
                    btnAddRemind.setVisibility(View.VISIBLE);
                }
            }
            // The adapter is rebuilt from the whole event, so rows removed on the server disappear
            // here too.
            mindListAdapter.resetData(babyRemindGetEvent);
        }
    }

    public void onEventMainThread(BabyRemindDelEvent babyRemindDelEvent) {
        // The success path does not hide the wait; it goes straight to a fresh get request, and
        // the get handler hides the wait when the list arrives.
        if (babyRemindDelEvent.getStatus() == 300) {
            hideWait();
            showToast("删除失败: " + babyRemindDelEvent.getMsgString());
        } else {
            showToast("删除成功");


            showWait("正在刷新");
            request(BabyRemindGetRequest.make(AppData.getData().getSession(), AppData.getData().getNowBaby().getImei()));
        }
    }

    public void onEventMainThread(BabyRemindModEvent babyRemindModEvent) {
        // As with delete, success triggers a full reload instead of changing the row in place, so
        // the switch shows the server's state.
        if (babyRemindModEvent.getStatus() == 300) {
            hideWait();
            showToast("修改失败: " + babyRemindModEvent.getMsgString());
        } else {
            showToast("修改成功");
            showWait("正在刷新");
            request(BabyRemindGetRequest.make(AppData.getData().getSession(), AppData.getData().getNowBaby().getImei()));
        }
    }


}
