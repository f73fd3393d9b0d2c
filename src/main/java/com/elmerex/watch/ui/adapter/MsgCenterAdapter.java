/*
 * Shows message-centre entries from a list of BabyMessageCenterEvent.DataEntity, each row holding
 * a message text and an HH:mm time. getView picks a value class from the entry's type string,
 * parses the entry's value with Gson into that class and takes its display text. Entries of type
 * sms are built from phone and content, and unknown types get a fixed fallback text. resetData
 * swaps in a new list and redraws.
 */
package com.elmerex.watch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elmerex.watch.R;
import com.elmerex.watch.network.http.event.BabyMessageCenterEvent;
import com.elmerex.watch.network.http.event.msgCenter.ValueBluetooth;
import com.elmerex.watch.network.http.event.msgCenter.ValueRemind;
import com.elmerex.watch.network.http.event.msgCenter.ValueSafe;
import com.elmerex.watch.network.http.event.msgCenter.ValueSms;
import com.elmerex.watch.network.http.event.msgCenter.ValueTelphone;
import com.elmerex.watch.network.http.event.msgCenter.ValueValtage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MsgCenterAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private Context context;
    private List<BabyMessageCenterEvent.DataEntity> dataEntityList;
    /**
     * One Gson instance is shared by every row bind.
     */
    Gson gson;
    /**
     * Only the 24-hour hour and the minutes are kept, in the device's default time zone; the day
     * is not shown.
     */
    DateFormat dateFormat = new SimpleDateFormat("HH:mm");

    public MsgCenterAdapter(Context context, List<BabyMessageCenterEvent.DataEntity> dataEntityList) {

        mInflater = LayoutInflater.from(context);
        this.context = context;
        // The list is kept as passed, so the caller and the adapter share the same list object.
        this.dataEntityList = dataEntityList;
        gson = new Gson();
    }

    @Override
    public int getCount() {
        return dataEntityList.size();
    }

    @Override
    public BabyMessageCenterEvent.DataEntity getItem(int position) {
        return dataEntityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void resetData(List<BabyMessageCenterEvent.DataEntity> dataEntityList) {
        // This empties the list held until now, the one given to the constructor or to the
        // previous resetData, before the new one is adopted, so the caller's copy of that old list
        // is emptied as well.
        this.dataEntityList.clear();
        this.dataEntityList = dataEntityList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String msg;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_msg_center, null);
            // Unused local; the holder is reached through the tag it sets on the view.
            ViewHolder holder = new ViewHolder(convertView);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        BabyMessageCenterEvent.DataEntity dataEntity = dataEntityList.get(position);
        // Type matching is exact and case-sensitive, and the value is turned back into text with
        // toString and then parsed into the class for its type.
        if (dataEntity.getType().equals("bluetooth")) {
            msg = gson.fromJson(dataEntity.getValue().toString(), ValueBluetooth.class).getString();
        } else if (dataEntity.getType().equals("safe")) {
            msg = gson.fromJson(dataEntity.getValue().toString(), ValueSafe.class).getString();
        } else if (dataEntity.getType().equals("remind")) {
            msg = gson.fromJson(dataEntity.getValue().toString(), ValueRemind.class).getString();
        } else if (dataEntity.getType().equals("telephone")) {
            msg = gson.fromJson(dataEntity.getValue().toString(), ValueTelphone.class).getString();
        } else if (dataEntity.getType().equals("voltage")) {
            msg = gson.fromJson(dataEntity.getValue().toString(), ValueValtage.class).getString();
        } else if (dataEntity.getType().equals("sms")) {
            ValueSms temp = gson.fromJson(dataEntity.getValue().toString(), ValueSms.class);
            // SMS values are not read through getString; the text is two labelled lines, phone
            // first and then content.
            msg = "电话："+temp.getPhone()+"\n内容："+temp.getContent();
        } else {
            // Any type outside these six gets this fixed fallback text.
            msg = "未知消息";
        }
        holder.msg_text.setText(msg);
        // The timestamp is in seconds, and multiplying by 1000L keeps the product in long
        // arithmetic, so 2,000,000,000 s becomes 2,000,000,000,000 ms, well past int's limit of
        // 2,147,483,647.
        holder.msg_time.setText(dateFormat.format(new Date(dataEntity.getTimestamp() * 1000L)));

        return convertView;
    }

    class ViewHolder {
        TextView msg_time;
        TextView msg_text;

        public ViewHolder(View view) {
            msg_time = (TextView) view.findViewById(R.id.msg_time);
            msg_text = (TextView) view.findViewById(R.id.msg_text);
            view.setTag(this);
        }
    }
}
