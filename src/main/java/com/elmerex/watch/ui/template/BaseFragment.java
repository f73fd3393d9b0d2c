package com.elmerex.watch.ui.template;

import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.android.volley.Request;
import com.elmerex.watch.util.BtnClickUtils;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

/**
 * Fragment shown by a BaseActivity. Every fragment is registered on EventBus from onCreate to
 * onDestroy, so fragments hidden under the top one keep receiving their events. The helpers below
 * delegate to the hosting BaseActivity.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment popped off in the same pass is shown after it has left the activity.
        if (!hidden && isAdded() && !getBaseActivity().clearing) {
            onVisible();
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Runs when the fragment is first shown and each time it becomes the top fragment again.
     */
    protected void onVisible() {
    }

    protected BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    public void onBackPressed() {
        // Goes through the activity, so its own back checks run.
        getActivity().onBackPressed();
    }

    public void runOnUiThread(Runnable runnable) {
        getActivity().runOnUiThread(runnable);
    }

    public void showToast(String msg) {
        getBaseActivity().showToast(msg);
    }

    public void showWait(String msg) {
        getBaseActivity().showWait(msg);
    }

    public void showWait(String tittle, String content) {
        getBaseActivity().showWait(tittle, content);
    }

    public void hideWait() {
        getBaseActivity().hideWait();
    }

    public <T> void request(Request<T> request) {
        getBaseActivity().request(request);
    }

    public <T> void request(Request<T> request, String tag) {
        getBaseActivity().request(request, tag);
    }

    protected static boolean clickFast() {
        return BtnClickUtils.isFastDoubleClick();
    }

    protected static boolean clickFast(long min) {
        return BtnClickUtils.isFastDoubleClick(min);
    }

    /**
     * Handler for a never-posted event, so EventBus accepts fragments without handlers of their
     * own.
     */
    public void onEventMainThread(BaseEvent e) {
        L.d("got" + e.getClass().getName());
    }

    class BaseEvent {
    }

    /**
     * File path of a picked image: a media document, a content Uri or a file Uri. Null when the
     * provider has no file path.
     */
    public static String getPath(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // The document id is "<type>:<row id>", e.g. "image:42".
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                return getDataColumn(context, ContentUris.withAppendedId(contentUri, Long.parseLong(split[1])));
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
            return null;
        } finally {
            cursor.close();
        }
    }
}
