/*
 * Shows the safe zones set for the currently selected watch and lets the user add, edit or delete
 * them. The list is fetched with a BabySaferegionGetRequest, and its reply comes back to the
 * matching onEventMainThread handler, which fills or refreshes the adapter through updateView.
 * Swiping a row offers a delete action; a successful delete triggers a fresh fetch, so the list
 * always comes from the server. Each request is paired with showWait, and the matching event
 * handler hides the wait indicator.
 */
package com.elmerex.watch.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.BabySaferegionDelEvent;
import com.elmerex.watch.network.http.event.BabySaferegionGetEvent;
import com.elmerex.watch.network.http.request.BabySaferegionDelRequest;
import com.elmerex.watch.network.http.request.BabySaferegionGetRequest;
import com.elmerex.watch.ui.adapter.SafezoneAdapter;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;

import java.util.List;

public class BabySafeZoneFragment extends BaseFragment {

    View rootView;
    SwipeMenuListView safezonelist;
    /**
     * Stays null until the first successful fetch reaches updateView, which creates it once and
     * afterwards only swaps its data; delSafeZone and the row click listener depend on it being
     * set.
     */
    SafezoneAdapter safezoneAdapter;

    public static BabySafeZoneFragment newInstance() {
        Bundle args = new Bundle();
        BabySafeZoneFragment fragment = new BabySafeZoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_safezone_list, container, false);
        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("安全位置");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        rootView.findViewById(R.id.location_add_safezone_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the add fragment with no argument starts a new zone, unlike a row tap,
                // which passes the existing entry.
                getBaseActivity().addFragmentWith(BabyAddSafezoneFragment.newInstance());
            }
        });
        initSwipeList();
        return rootView;
    }

    @Override
    protected void onVisible() {
        // The list is requested in this visibility callback rather than in onCreateView; the wait
        // shown here is hidden by the BabySaferegionGetEvent handler.
        request(BabySaferegionGetRequest.make(AppData.getData().getSession(), AppData.getData().getNowBabyImei()));
        showWait("正在获取");
        super.onVisible();
    }

    public void initSwipeList() {
        safezonelist = (SwipeMenuListView) rootView.findViewById(R.id.safezonelist);
        // Every row's swipe menu gets exactly one item, so the menu click listener only ever sees
        // index 0, and index 0 means delete.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(MyApp.getInstance().dip2px(120));
                deleteItem.setTitle("删除");
                deleteItem.setTitleColor(Color.WHITE);
                deleteItem.setTitleSize(24);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
// set creator
        safezonelist.setMenuCreator(creator);
        safezonelist.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is the position of the tapped item inside the swipe menu, and position is
                // the list row.
                switch (index) {
                    case 0:
                        // delete
                        delSafeZone(position);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The zone id is read from the adapter entry at the swiped row, and the request names that
     * zone together with the session and the current watch IMEI. The wait indicator stays up until
     * BabySaferegionDelEvent arrives.
     */
    public void delSafeZone(int position) {
        showWait("正在删除");
        request(BabySaferegionDelRequest.make(AppData.getData().getSession(), AppData.getData().getNowBabyImei(), safezoneAdapter.getItem(position).getId()));
    }

    public void updateView(List<BabySaferegionGetEvent.DataEntity> newdata) {
        // The row click listener is attached only when the adapter is first created; later fetches
        // go through resetData, so the listener is never registered twice.
        if (safezoneAdapter == null) {
            safezoneAdapter = new SafezoneAdapter(getBaseActivity(), newdata);
            safezonelist.setAdapter(safezoneAdapter);
            safezonelist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passing the tapped entry opens the same add fragment in edit mode for that
                    // zone.
                    getBaseActivity().addFragmentWith(BabyAddSafezoneFragment.newInstance(safezoneAdapter.getItem(position)));
                }
            });
        } else {
            safezoneAdapter.resetData(newdata);
        }
    }

    public void onEventMainThread(BabySaferegionGetEvent babySaferegionGetEvent) {
        hideWait();
        // Only status 300 counts as failure; any other status is treated as success and its data
        // is handed to updateView.
        if (babySaferegionGetEvent.getStatus() == 300) {
            showToast("请求失败：" + babySaferegionGetEvent.getMsgString());
        } else {
            updateView(babySaferegionGetEvent.getData());
        }
    }

    public void onEventMainThread(BabySaferegionDelEvent babySaferegionDelEvent) {
        // On failure the wait is hidden here. On success it stays up with new text while the list
        // is fetched again, and the get handler hides it.
        if (babySaferegionDelEvent.getStatus() == 300) {
            hideWait();
            showToast("请求失败：" + babySaferegionDelEvent.getMsgString());
        } else {
            showWait("正在刷新");
            request(BabySaferegionGetRequest.make(AppData.getData().getSession(), AppData.getData().getNowBabyImei()));
        }
    }

}
