/*
 * Plain holder for one care-detail row: the message text, its time and a tip, all kept as
 * ready-to-show strings that BabyKeepDetailAdapter puts into the row's text views.
 */
package com.elmerex.watch.ui.adapter;

/**
 * 宝贝关怀详情内容model
 */

public class BabyKeepDetailModel {
    private String txtContent, txtTime, txtTip;

    public String getTxtContent() {
        return txtContent;
    }

    public void setTxtContent(String txtContent) {
        this.txtContent = txtContent;
    }

    public String getTxtTime() {
        return txtTime;
    }

    public void setTxtTime(String txtTime) {
        this.txtTime = txtTime;
    }

    public String getTxtTip() {
        return txtTip;
    }

    public void setTxtTip(String txtTip) {
        this.txtTip = txtTip;
    }

}
