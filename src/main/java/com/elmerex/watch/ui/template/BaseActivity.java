package com.elmerex.watch.ui.template;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.Request;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.network.mqtt.event.ReLoginEvent;
import com.elmerex.watch.util.BtnClickUtils;

import de.greenrobot.event.EventBus;

/**
 * Host for a stack of BaseFragments placed in the content view. The first fragment comes from
 * setFirstFragment(); addFragmentWith puts one on top (back returns), replaceFragmentWith leaves
 * only the given one. Back pops the top fragment and finishes at the root.
 */
public abstract class BaseActivity extends Activity {

    private static final int CONTAINER = android.R.id.content;

    private ProgressDialog waitDialog;
    private Toast toast;

    /**
     * Set while replaceFragmentWith empties the stack, so the fragments shown on the way are not
     * told they are visible.
     */
    boolean clearing = false;

    public abstract BaseFragment setFirstFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a re-creation the fragment manager restores the stack itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(CONTAINER, setFirstFragment()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        hideWait();
        super.onDestroy();
    }

    public BaseFragment getNowFragment() {
        return (BaseFragment) getFragmentManager().findFragmentById(CONTAINER);
    }

    /**
     * Hides the current fragment and adds the new one on top; back returns to the hidden one.
     */
    public void addFragmentWith(BaseFragment fragment) {
        FragmentManager fm = getFragmentManager();
        android.app.FragmentTransaction ft = fm.beginTransaction();
        BaseFragment now = getNowFragment();
        if (now != null) {
            ft.hide(now);
        }
        ft.add(CONTAINER, fragment).addToBackStack(null).commitAllowingStateLoss();
    }

    /**
     * Drops every fragment and makes the given one the only (root) fragment.
     */
    public void replaceFragmentWith(BaseFragment fragment) {
        FragmentManager fm = getFragmentManager();
        clearing = true;
        fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        clearing = false;
        fm.beginTransaction().replace(CONTAINER, fragment).commitAllowingStateLoss();
    }

    /**
     * Pops the top fragment; the one below shows again and gets onVisible() through
     * onHiddenChanged. At the root the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate();
        } else {
            finish();
        }
    }

    public void showToast(String msg) {
        if (msg == null) {
            return;
        }
        // Messages containing the other-device login text or "session" are not toasted. They
        // become a ReLoginEvent instead.
        if (msg.contains("您的账号在另一台设备登录") | msg.contains("session")) {
            EventBus.getDefault().post(new ReLoginEvent("您的账号在另一台设备登录"));
        } else {
            // The previous toast is cancelled so that quick successive messages replace each
            // other.
            if (toast != null) {
                toast.cancel();
                toast = null;
            }
            toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    public void showWait(String msg) {
        this.showWait("", msg);
    }

    /**
     * One progress dialog is reused while it exists. hideWait drops it, so the next call creates a
     * new one. Both may be called from any thread.
     */
    public void showWait(final String tittle, final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitDialog == null) {
                    waitDialog = new ProgressDialog(BaseActivity.this);
                }
                waitDialog.setTitle(tittle);
                waitDialog.setMessage(content);
                waitDialog.show();
            }
        });
    }

    public void hideWait() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.dismiss();
                    waitDialog.cancel();
                    waitDialog = null;
                }
            }
        });
    }

    protected static boolean clickFast() {
        return BtnClickUtils.isFastDoubleClick();
    }

    protected static boolean clickFast(long min) {
        return BtnClickUtils.isFastDoubleClick(min);
    }

    public <T> void request(Request<T> request) {
        // Requests go into the app-wide queue. Their results come back as events or through the
        // listener passed to the request.
        MyApp.getInstance().addToRequestQueue(request);
    }

    public <T> void request(Request<T> request, String tag) {
        MyApp.getInstance().addToRequestQueue(request, tag);
    }
}
