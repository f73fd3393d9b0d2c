/*
 * Shows a fixed set of eight reminder choices for one numeric type. Each row's id is the type
 * followed by "00" and the one-based position, for example type 5 at position 0 gives "5001". The
 * id selects the title from MindData.tittle and a mipmap named care_icon_ plus the id.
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
import com.elmerex.watch.data.MindData;

public class RemindChooseAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private Context context;
    private int type;

    public RemindChooseAdapter(Context context,int type) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        // The count is always eight, whatever the type or the contents of MindData.
        return 8;
    }

    @Override
    public String getItem(int position) {
        // Same id as getView builds, for example type 3 at position 7 gives "3008".
        return type+"00" + (position+1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Changing the type renames all eight ids, so every row is rebound.
     */
    public void resetData(int type) {
        this.type = type;
        notifyDataSetChanged();
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

       if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_remind_mode, null);
            new ViewHolder(convertView);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();

        String id = type+"00"+ (position+1);

        String tittle = MindData.tittle.get(id);
        // Fall back to a default icon and title when none exists for this id
        int iconID = context.getResources().getIdentifier("care_icon_" + id, "mipmap", context.getPackageName());
        if (iconID == 0) iconID = R.mipmap.care_icon_5001;
        if(tittle==null)tittle="提醒";
        holder.care_name.setText(tittle);
        holder.care_icon.setImageResource(iconID);


        return convertView;
    }


    class ViewHolder {
        ImageView care_icon;
        TextView care_name;
        public ViewHolder(View convertView) {
            care_icon = (ImageView) convertView.findViewById(R.id.care_icon);
            care_name = (TextView) convertView.findViewById(R.id.care_name);
            convertView.setTag(this);
        }
    }

}
