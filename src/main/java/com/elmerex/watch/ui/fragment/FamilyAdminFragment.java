/*
 * Shows the family member list in a ListView backed by FamilyAdminAdapter. The title bar offers a
 * back button, plus an add button for admin users that opens FamilyInviteFragment. Tapping a
 * member opens FamilyInfoFragment for that member's user id. A FamilyUserEvent stores the members
 * in the shared AppData and redraws the list, and the list is redrawn again whenever the fragment
 * becomes visible.
 */
package com.elmerex.watch.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.api.http.RequestListener;
import com.elmerex.watch.api.http.response.UserLoginResponse;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.mbean.User;
import com.elmerex.watch.network.http.event.FamilyUserEvent;
import com.elmerex.watch.network.mqtt.MqttService;
import com.elmerex.watch.ui.activity.LoginActivity;
import com.elmerex.watch.ui.adapter.FamilyAdminAdapter;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.util.L;

import org.json.JSONObject;

public class FamilyAdminFragment extends BaseFragment {
    View rootView;
    FamilyAdminAdapter familyAdminAdapter;
    public static FamilyAdminFragment newInstance() {

        Bundle args = new Bundle();

        FamilyAdminFragment fragment = new FamilyAdminFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_family_admin, container, false);

        TittleLayout tittleLayout= (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("家庭成员");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The add button appears only when the user's admin flag equals 1; the braceless if covers
        // only the setRightButton call.
        if (AppData.getData().getUser().getAdmin()==1)
        tittleLayout.setRightButton(R.mipmap.tittle_add_remind_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseActivity().addFragmentWith(FamilyInviteFragment.newInstance());
            }
        });
        familyAdminAdapter=new FamilyAdminAdapter(getActivity());
        ListView familylist= (ListView) rootView.findViewById(R.id.familylist);
        familylist.setAdapter(familyAdminAdapter);
        familylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the user id of the member at the tapped position, so the info screen
                // opens for that member.
                getBaseActivity().addFragmentWith(FamilyInfoFragment.newInstance(familyAdminAdapter.getItem(position).getUserid()));
            }
        });
        return rootView;
    }
    public void onEventMainThread( FamilyUserEvent familyUserEvent){
        // Stores the members in AppData first and then notifies the adapter, so the redraw happens
        // after the new data is in place.
        AppData.getData().setFamilyUsers(familyUserEvent);
        familyAdminAdapter.notifyDataSetChanged();
    }
    RequestListener requestListener=new RequestListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            showToast("网络连接异常，登录失败");
            hideWait();
        }

        @Override
        public void onResponse(JSONObject jsonObject) {
            Gson gson=new Gson();
            UserLoginResponse userLoginResponse=gson.fromJson(jsonObject.toString(),UserLoginResponse.class);
            hideWait();
            if (userLoginResponse.getStatus()==300){
                showToast("登录失败："+userLoginResponse.getMsgString());
            }else if (userLoginResponse.getStatus()==200){
                AppData.getData().setLocate_offset(userLoginResponse.getData().getLocate_offset());
                if (userLoginResponse.getData().getSession() != null) {
                    AppData.getData().setSession(userLoginResponse.getData().getSession());
                    AppData.getData().setUser(new User(userLoginResponse));
                }
                Intent intent =new Intent(MyApp.getInstance(), MqttService.class);
                intent.putExtra("topic", AppData.getData().getTopic());
                MyApp.getInstance().stopService(intent);
                L.e("topic" + AppData.getData().getTopic());
                MyApp.getInstance().startService(intent);
                UserLoginResponse.DataEntity dataEntity=userLoginResponse.getData();
                if (dataEntity.getFamily()==0){
                    AppData.getData().cleanData();
                    startActivity(new Intent(getBaseActivity(), LoginActivity.class));
                    getBaseActivity().finish();

                }else {
                    AppData.getData().setBabys(userLoginResponse);
                    AppData.getData().setFamilyUsers(userLoginResponse);
                    AppData.getData().setAuthList(userLoginResponse.getData().getAuthlist());
                    if (familyAdminAdapter!=null)
                    familyAdminAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onVisible() {
        super.onVisible();
        // familyAdminAdapter stays null until onCreateView has run; the check keeps an earlier
        // visibility callback from failing.
        if (familyAdminAdapter!=null)
        familyAdminAdapter.notifyDataSetChanged();
    }
}
