/*
 * Lists safe regions from a caller-supplied list, showing each region's name and address. The
 * adapter reads the list by reference, and resetData swaps it in place of the old one.
 */
package com.elmerex.watch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmerex.watch.R;
import com.elmerex.watch.network.http.event.BabySaferegionGetEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class SafezoneAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private Context context;
    private List<BabySaferegionGetEvent.DataEntity> dataEntityList;

    DateFormat dateFormat = new SimpleDateFormat("HH:mm");

    /**
     * The list must be non-null, because getCount calls size() on it with no null check.
     */
    public SafezoneAdapter(Context context, List<BabySaferegionGetEvent.DataEntity> dataEntityList) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.dataEntityList = dataEntityList;
    }

    @Override
    public int getCount() {
        return dataEntityList.size();
    }

    @Override
    public BabySaferegionGetEvent.DataEntity getItem(int position) {
        return dataEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void resetData(List<BabySaferegionGetEvent.DataEntity> dataEntityList) {
        // A previous list other than the new one is emptied in place, so any other holder of it
        // sees it empty. The new list must not be null.
        if (this.dataEntityList != dataEntityList) {
            this.dataEntityList.clear();
        }
        // The caller's list is kept by reference, so later changes by the caller show after the
        // next notifyDataSetChanged.
        this.dataEntityList = dataEntityList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

       if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_safezone, null);
            new ViewHolder(convertView);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        // Row data is read straight from the list, matching getItem for the same position.
        BabySaferegionGetEvent.DataEntity dataEntity = dataEntityList.get(position);
        holder.name_text.setText(dataEntity.getName());
        holder.address_text.setText(dataEntity.getAddress());

        return convertView;
    }


    class ViewHolder {
        TextView name_text;
        TextView address_text;

        public ViewHolder(View convertView) {
            name_text = (TextView) convertView.findViewById(R.id.name_text);
            address_text = (TextView) convertView.findViewById(R.id.address_text);
            convertView.setTag(this);
        }
    }

}
