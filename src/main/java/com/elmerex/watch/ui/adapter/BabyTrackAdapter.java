/*
 * Shows a baby's track points as rows with a background, icon, address, behaviour type and an
 * HH:mm time. Rows come from a list of BabyTrackLocateEvent.DataEntity handed in at construction
 * and later swapped by resetData. findItem maps a timestamp string back to a row position so
 * callers can locate a point in the list.
 */
package com.elmerex.watch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmerex.watch.R;
import com.elmerex.watch.network.http.event.BabyTrackLocateEvent;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 亲宝行踪adapter
 */
public class BabyTrackAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    DateFormat dateFormat = new SimpleDateFormat("HH:mm");
    private Context context;
    private List<BabyTrackLocateEvent.DataEntity> dataEntityList;

    /**
     * The list must not be null: getCount, getView and resetData use it without checking.
     */
    public BabyTrackAdapter(Context context, List<BabyTrackLocateEvent.DataEntity> dataEntityList) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.dataEntityList = dataEntityList;
    }

    @Override
    public int getCount() {
        return dataEntityList.size();
    }

    @Override
    public BabyTrackLocateEvent.DataEntity getItem(int position) {
        return dataEntityList.get(position);
    }

    /**
     * Scans from the start and returns the position of the first entry whose timestamp string
     * equals time, or -1 when none matches or the list is empty; with entries holding strings a,
     * b, b and time b it returns 1.
     */
    public int findItem(String time) {
        int result = -1;
        for (int j = 0; j < dataEntityList.size(); j++) {
            BabyTrackLocateEvent.DataEntity p = dataEntityList.get(j);
            if (p.getTimestampStr().equals(time)) {
                result = j;
                break;
            }
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void resetData(List<BabyTrackLocateEvent.DataEntity> dataEntityList) {
        // A previous list other than the new one is emptied before the new one replaces it, so any
        // other holder of that list sees it empty.
        if (this.dataEntityList != dataEntityList) {
            this.dataEntityList.clear();
        }
        this.dataEntityList = dataEntityList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_track, null);
            new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        BabyTrackLocateEvent.DataEntity dataEntity = dataEntityList.get(position);
        // Background and icon are resource ids carried by the entity itself.
        holder.track_root.setBackgroundResource(dataEntity.getBgColor());
        holder.track_icon.setImageResource(dataEntity.getIcon());
        holder.track_address.setText(dataEntity.getAddress());
        holder.track_tittle.setText(dataEntity.getBehaviorType());
        // BigDecimal's plain string avoids exponent notation, so a timestamp of 1.4816E9 becomes
        // 1481600000; if it had a fraction, such as 1481600000.5, the part after the dot is cut
        // off below to leave whole seconds.
        String time = new BigDecimal(dataEntity.getTimestamp()).toPlainString();
        if (time.contains(".")) {
            String result[] = time.split("\\.");
            if (result != null && result.length > 0) {
                time = result[0];
            }
        }
        // The whole seconds are turned into milliseconds for Date and formatted as hours and
        // minutes in the device's default time zone.
        holder.track_time.setText(dateFormat.format(new Date(Long.parseLong(time) * 1000)));
        return convertView;
    }

    class ViewHolder {
        ImageView track_icon;
        TextView track_time, track_tittle, track_address;
        LinearLayout track_root;

        public ViewHolder(View view) {
            track_root = (LinearLayout) view.findViewById(R.id.track_root);
            track_icon = (ImageView) view.findViewById(R.id.track_icon);
            track_time = (TextView) view.findViewById(R.id.track_time);
            track_tittle = (TextView) view.findViewById(R.id.track_tittle);
            track_address = (TextView) view.findViewById(R.id.track_address);
            view.setTag(this);
        }
    }
}
