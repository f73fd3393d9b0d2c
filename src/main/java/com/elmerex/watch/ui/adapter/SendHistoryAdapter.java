/*
 * Shows the history of sent files from a SendHistoryEvent. Each row shows the send method with the
 * file name, the send time as month-day hour:minute, and a success or failure icon. Data is
 * swapped whole through resetData or dropped through clear, and getCount reports 0 while none is
 * set.
 */
package com.elmerex.watch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmerex.watch.R;
import com.elmerex.watch.network.http.event.SendHistoryEvent;
import com.elmerex.watch.util.L;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SendHistoryAdapter extends BaseAdapter {
    SendHistoryEvent sendHistoryEvent;
    private LayoutInflater mInflater = null;
    private Context context;

    public SendHistoryAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void clear() {
        sendHistoryEvent = null;
        notifyDataSetChanged();
    }

    public void resetData(SendHistoryEvent dataEntity) {
        this.sendHistoryEvent = dataEntity;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // While no event is set the count is 0, so getView is not asked for rows then.
        return sendHistoryEvent == null ? 0 : sendHistoryEvent.getData().size();
    }

    @Override
    public SendHistoryEvent.DataEntity getItem(int position) {
        return sendHistoryEvent == null ? null : sendHistoryEvent.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * One formatter is made per adapter and reused for every row; it formats in the device's
     * default time zone.
     */
    DateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

       if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_send_history, null);
            new ViewHolder(convertView);
        }
            // This reads sendHistoryEvent directly, so it relies on getCount being 0 while the
            // event is null.
            SendHistoryEvent.DataEntity history = sendHistoryEvent.getData().get(position);
            final ViewHolder holder = (ViewHolder) convertView.getTag();


        // A pattern of 1 means Bluetooth; any other value is labelled as network sending.
        if (history.getPattern() == 1) {
            holder.send_name.setText("蓝牙发送 【" + history.getName() + "】");
        } else {
            holder.send_name.setText("网络发送 【" + history.getName() + "】");
        }

        // The time comes as seconds, possibly with a fractional part that is dropped
        BigDecimal bd = new BigDecimal(history.getTime());
        // toPlainString writes no exponent, so a value such as 1.5E9 becomes "1500000000", which
        // parseLong accepts.
        String time = bd.toPlainString();

        if(time.contains(".")){
            String[] split = time.split("\\.");
            L.e("2");
            if (split != null) {
                L.e("3" + split[0]);
                if (split.length > 0) {
                    L.e("4");
                    time = split[0];
                    L.e("split" + time);
                }
            }
        }

        // Example: a time of 1500000000.25 is cut to "1500000000" and multiplied by 1000 to get
        // milliseconds for Date.
        holder.send_time.setText(dateFormat.format(new Date(Long.parseLong(time) * 1000)));


        // Only status 1 shows the success icon; every other value shows the failure icon.
        if (history.getStatus() == 1) {
            holder.send_status.setImageResource(R.mipmap.park_send_history_ok_mikey);
        } else {
            holder.send_status.setImageResource(R.mipmap.park_send_history_fail_mikey);
        }


        return convertView;
    }


    class ViewHolder {
        ImageView send_status;
        TextView send_name;
        TextView send_time;

        public ViewHolder(View convertView) {
            send_status = (ImageView) convertView.findViewById(R.id.send_status);
            send_name = (TextView) convertView.findViewById(R.id.send_name);
            send_time = (TextView) convertView.findViewById(R.id.send_time);
            convertView.setTag(this);
        }
    }


}
