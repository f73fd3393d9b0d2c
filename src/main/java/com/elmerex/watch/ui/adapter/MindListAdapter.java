/*
 * Lists a child's reminders from the last BabyRemindGetEvent given to resetData, drawing each one
 * with an icon chosen by model id, a title, a time, weekdays and an on/off switch. clear and
 * resetData replace the held event and ask the list to redraw, and with no event the count is
 * zero. When the current user's admin value is 1, tapping a switch posts a RemindStatus with the
 * opposite status on the default EventBus. It also flips the local entry and the button image at
 * once, leaving any server update to the event's subscribers. request only forwards a Volley
 * request to the app's shared queue.
 */
package com.elmerex.watch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.BabyRemindGetEvent;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

public class MindListAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private Context context;
    /**
     * The whole response event whose data list backs the rows; null stands for no rows.
     */
    private BabyRemindGetEvent babyRemindGetEvent;

    public MindListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void clear() {
        this.babyRemindGetEvent = null;
        notifyDataSetChanged();
    }

    public void resetData(BabyRemindGetEvent babyRemindGetEvent) {
        this.babyRemindGetEvent = babyRemindGetEvent;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no event held the count is 0, so the list asks for no rows until resetData supplies
        // one.
        return babyRemindGetEvent == null ? 0 : babyRemindGetEvent.getData().size();
    }

    @Override
    public BabyRemindGetEvent.DataEntity getItem(int position) {
        // Returns null instead of throwing when no event is held.
        return babyRemindGetEvent == null ? null : babyRemindGetEvent.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView为null的时候初始化convertView。
        if (babyRemindGetEvent != null) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_remind, null);
                // The holder attaches itself as the view tag, which is how the next line finds it.
                ViewHolder holder = new ViewHolder(convertView);
            }
            final ViewHolder holder =  (ViewHolder) convertView.getTag();
            // Final so the click listener below can read and change this same entry after getView
            // returns.
            final BabyRemindGetEvent.DataEntity remind = babyRemindGetEvent.getData().get(position);

            // The resource name is built from the model id, so model id 5003 looks up mipmap
            // "care_icon_5003"; getIdentifier returns 0 when no such resource exists.
            int iconID = context.getResources().getIdentifier("care_icon_"+remind.getModelid(), "mipmap", context.getPackageName());
            if (iconID == 0) {
                // Any model id without a matching icon falls back to this one.
                iconID = R.mipmap.care_icon_5001;
            }
            holder.care_item_name_icon.setImageResource(iconID);
            holder.care_item_name_text.setText(remind.getTitle());
            holder.care_item_time_text.setText(remind.getTime());
            holder.care_item_week_text.setText(remind.getWeekString());
            // Only the exact text "on" draws the switch as on; every other status draws it off.
            if (remind.getStatus().equals("on")) {
                holder.care_item_switch_btn.setBackgroundResource(R.drawable.switch_on);
            } else {
                holder.care_item_switch_btn.setBackgroundResource(R.drawable.switch_off);
            }

            // The click handler is attached only for admin value 1; other users see the switch
            // state, but this method gives the switch no handler.
            if (AppData.getData().getUser().getAdmin() == 1) {
                holder.care_item_switch_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (remind.getStatus().equals("on")) {
                            // The event carries the reminder id and the new status "off", and it
                            // is posted before the local entry changes.
                            EventBus.getDefault().post(new RemindStatus(remind.getRemindid(),"off"));
                            // The entry lives in the held event's data list, so later rebinds of
                            // this row draw the new state without a reload.
                            remind.setStatus("off");
                            if (remind.getStatus().equals("on")) {
                                holder.care_item_switch_btn.setBackgroundResource(R.drawable.switch_on);
                            } else {
                                holder.care_item_switch_btn.setBackgroundResource(R.drawable.switch_off);
                            }
                            L.e(remind.getRemindid() + " -> off");
                        } else {
                            // Same sequence as above with the new status "on".
                            EventBus.getDefault().post(new RemindStatus(remind.getRemindid(),"on"));
                            remind.setStatus("on");
                            if (remind.getStatus().equals("on")) {
                                holder.care_item_switch_btn.setBackgroundResource(R.drawable.switch_on);
                            } else {
                                holder.care_item_switch_btn.setBackgroundResource(R.drawable.switch_off);
                            }
                            L.e(remind.getRemindid()+" -> on");
                        }
                    }
                });
            }
        }
        return convertView;
    }

    class ViewHolder {
        ImageView care_item_name_icon;
        TextView care_item_name_text;
        TextView care_item_time_text;
        TextView care_item_week_text;
        ImageView care_item_switch_btn;

        public ViewHolder(View view) {
            care_item_name_icon = (ImageView) view.findViewById(R.id.care_item_name_icon);
            care_item_name_text = (TextView) view.findViewById(R.id.care_item_name_text);
            care_item_time_text = (TextView) view.findViewById(R.id.care_item_time_text);
            care_item_week_text = (TextView) view.findViewById(R.id.care_item_week_text);
            care_item_switch_btn = (ImageView) view.findViewById(R.id.care_item_switch_btn);
            view.setTag(this);
        }
    }

    /**
     * Hands a request of any result type to the application's shared request queue.
     */
    public <T> void request(Request<T> req) {
        MyApp.getInstance().addToRequestQueue(req);
    }

    /**
     * EventBus payload for a switch tap: the reminder's id and the status it should change to,
     * "on" or "off".
     */
    public class RemindStatus {
        public String id;
        public String status;

        public RemindStatus(String id, String status) {
            this.id = id;
            this.status = status;
        }
    }
}
