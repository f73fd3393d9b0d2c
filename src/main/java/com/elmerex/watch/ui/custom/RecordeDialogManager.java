/*
 * Shows and updates the floating hint while a voice message is recorded. showDialog builds a new
 * dialog and caches its views, then recording, wantToCancelDialog and tooShortDialog switch
 * between the recording icon and a cancel or too-short icon, each with its own hint text.
 * updateVoiceLevel shows progress by clipping the blue icon. Every method after showDialog does
 * nothing unless the dialog is showing, so calls made after dismissal are ignored.
 */
package com.elmerex.watch.ui.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmerex.watch.R;

/**
 * 管理录音时的dialog，并显示在界面上
 */
public class RecordeDialogManager {
    /**
     * Replaced on each showDialog; set back to null only when a showing dialog is dismissed.
     */
    private Dialog mDialog;
    private ImageView mWhiteIcon, mBlueIcon, mOtherIcon;
    /**
     * The blue icon's drawable must be a ClipDrawable, since its level is used as the progress
     * fill.
     */
    private ClipDrawable mBlueClip;
    private TextView mTextView;

    private Context context;

    /**
     * Package-private, so only classes in this package can create a manager.
     */
    RecordeDialogManager(Context context) {
        this.context = context;
    }

    /**
     * Every call closes a dialog still showing, builds a new one and looks its views up again, then
     * shows the recording state.
     */
    public void showDialog() {
        dismissDialog();
        mDialog = new Dialog(context, R.style.Record_Dialog);
        View view = LayoutInflater.from(context).inflate(R.layout.view_recorde_dialog, null);
        mDialog.setContentView(view);
        mWhiteIcon = (ImageView) mDialog.findViewById(R.id.recorder_dialog_white_bg);
        mBlueIcon = (ImageView) mDialog.findViewById(R.id.recorder_dialog_blue_icon);
        // Throws if the layout gives the blue icon a drawable that is not a ClipDrawable.
        mBlueClip = (ClipDrawable) mBlueIcon.getDrawable();
        mOtherIcon = (ImageView) mDialog.findViewById(R.id.recorder_dialog_other_icon);
        mTextView = (TextView) mDialog.findViewById(R.id.recorder_dialog_text);
        mDialog.show();
        recording();
    }

    /**
     * 正在录音
     */
    public void recording() {
        if (mDialog != null && mDialog.isShowing()) {
            mWhiteIcon.setVisibility(View.VISIBLE);
            mBlueIcon.setVisibility(View.VISIBLE);
            mOtherIcon.setVisibility(View.INVISIBLE);
            mTextView.setText("手指上滑，取消发送");
        }
    }

    /**
     * 想要取消
     */
    public void wantToCancelDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mWhiteIcon.setVisibility(View.INVISIBLE);
            mBlueIcon.setVisibility(View.INVISIBLE);
            mOtherIcon.setImageResource(R.mipmap.chat_dialog_cancel);
            mOtherIcon.setVisibility(View.VISIBLE);
            mTextView.setText("松开手指，取消发送");
        }
    }

    /**
     * 时间太短
     */
    public void tooShortDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mWhiteIcon.setVisibility(View.INVISIBLE);
            mBlueIcon.setVisibility(View.INVISIBLE);
            mOtherIcon.setImageResource(R.mipmap.chat_dialog_tooshort);
            mOtherIcon.setVisibility(View.VISIBLE);
            mTextView.setText("录音时间过短");
        }
    }

    /**
     * 取消提示框
     */
    public void dismissDialog() {
        // A dialog that exists but is no longer showing is neither dismissed nor cleared here.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * 更新进度图标的级别
     *
     * @param level 0-1，动态更新到图标
     */
    public void updateVoiceLevel(double level) {
        if (mDialog != null && mDialog.isShowing()) {
            // ClipDrawable levels run from 0 to 10000, so for example a level of 0.25 gives 2500
            // and shows a quarter of the icon.
            mBlueClip.setLevel((int) (level * 10000));
        }
    }
}
