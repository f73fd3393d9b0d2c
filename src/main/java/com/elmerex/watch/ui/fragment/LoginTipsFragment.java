/*
 * Tips screen that moves on to LoginLoginFragment when the next-step button is tapped or after a
 * wait taken from the waitTime argument (5000 ms by default). The wait runs on a background thread
 * that posts AutoJumpEvent through EventBus. Its handler jumps only while noClick is still true,
 * so a tap followed by the timer does not replace the fragment twice.
 */
package com.elmerex.watch.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmerex.watch.R;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

public class LoginTipsFragment extends BaseFragment {

    View rootView;
    /**
     * Milliseconds before the automatic jump; a negative value passed to newInstance(int) starts
     * no timer thread.
     */
    int waitTime = defWaitTime;
    /**
     * Cleared by a manual tap so the later timer event is ignored.
     */
    boolean noClick = true;

    public static final int defWaitTime = 5000;

    /**
     * <br>功能简述:创建该类的实例。
     */
    public static LoginTipsFragment newInstance() {
        return newInstance(defWaitTime);
    }

    public static LoginTipsFragment newInstance(int wait) {
        Bundle args = new Bundle();
        args.putInt("waitTime", wait);
        LoginTipsFragment fragment = new LoginTipsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null){
            waitTime = args.getInt("waitTime", defWaitTime);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_login_tips, container, false);
        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText(getString(R.string.login_tittle_tips));
        rootView.findViewById(R.id.next_step_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!clickFast()){
                    noClick = false;
                    jumpToLogin();
                }
            }
        });

        L.e("onCreateView" + waitTime);

        // A wait of 0 still starts the thread and jumps almost at once. The thread is not tied to
        // the view, and it posts the event even after an interrupt.
        if (waitTime >= 0) { // 等待 waitTime 毫秒后自动跳转到下一页面
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(waitTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    EventBus.getDefault().post(new AutoJumpEvent());
                }
            }).start();
        }


        return rootView;
    }

    public synchronized void jumpToLogin(){
        L.e("jumpToLogin");
        getBaseActivity().replaceFragmentWith(LoginLoginFragment.newInstance());
    }

    class AutoJumpEvent {}

    public void onEventMainThread(AutoJumpEvent event) {
        L.e("AutoJumpEvent");
        // Both conditions must hold: no manual tap yet, and clickFast must not report true for
        // this event.
        if (noClick&&!clickFast()){
            jumpToLogin();
        }
    }

}
