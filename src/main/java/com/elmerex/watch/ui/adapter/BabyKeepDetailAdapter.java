/*
 * Lists care-detail messages as rows of text, time and tip taken from BabyKeepDetailModel objects.
 * The list starts empty and is filled only by resetData, which swaps in the caller's list and asks
 * the view to redraw.
 */
package com.elmerex.watch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmerex.watch.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 宝贝关怀详情adapter
 */
public class BabyKeepDetailAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    DateFormat dateFormat = new SimpleDateFormat("HH:mm");
    private Context context;
    private List<BabyKeepDetailModel> detail;

    /**
     * Keeps the given list itself, not a copy, so later changes to it show after the next
     * notifyDataSetChanged; passing null empties the list.
     */
    public void resetData(List<BabyKeepDetailModel> detail) {
        this.detail = detail;
        notifyDataSetChanged();
    }

    public BabyKeepDetailAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return detail == null ? 0 : detail.size();
    }

    @Override
    public BabyKeepDetailModel getItem(int position) {
        return detail == null ? null : detail.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled; ViewHolder tags itself onto it.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_baby_keep_detail, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        // detail is read without a null check; getCount reports zero rows while it is null, so the
        // list asks for no row then.
        BabyKeepDetailModel model = detail.get(position);
        holder.msg_text.setText(model.getTxtContent());
        holder.msg_time.setText(model.getTxtTime());
        holder.msg_tip.setText(model.getTxtTip());
        return convertView;
    }

    class ViewHolder {
        TextView msg_time, msg_tip, msg_text;

        public ViewHolder(View view) {
            msg_time = (TextView) view.findViewById(R.id.msg_time);
            msg_text = (TextView) view.findViewById(R.id.msg_text);
            msg_tip = (TextView) view.findViewById(R.id.msg_tip);
            view.setTag(this);
        }
    }
}
