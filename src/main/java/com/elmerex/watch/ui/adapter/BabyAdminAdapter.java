/*
 * Shows the babies stored in the shared AppData as list rows, each with name, binding time, phone
 * number and portrait. Count, items and row contents are read from AppData's baby array on every
 * call rather than from a copy, so the adapter holds no list of its own. A change to that array
 * reaches the screen only after notifyDataSetChanged is called, which this class never does
 * itself. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.elmerex.watch.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.mbean.Baby;

/**
 * 宝贝设置页adapter
 */
public class BabyAdminAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private Context context;

    public BabyAdminAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return AppData.getData().getBabyArray().size();
    }

    @Override
    public Baby getItem(int position) {
        return AppData.getData().getBabyArray().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the array changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when no recycled one is offered; the ViewHolder constructor
        // stores itself as the view's tag, so its instance need not be kept here.
        if (null == convertView) {
            convertView = mInflater.inflate(R.layout.item_watch, null);
            new ViewHolder(convertView);
        }
        Baby baby = AppData.getData().getBabyArray().get(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.name.setText(baby.getName());
        holder.time.setText("绑定时间：" + baby.getAddtime());
        holder.phone.setText("电话号码：" + baby.getPhone());
        // The default avatar shows while the portrait loads and if loading fails; the URL is the
        // server path from HttpConfig followed by the baby's portrait path.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.head, R.mipmap.login_def_gravatar_icon_mikey, R.mipmap.login_def_gravatar_icon_mikey);
        MyApp.getInstance().getImageLoader().get(HttpConfig.getHttpPath() + baby.getPortrait(), listener);
        return convertView;
    }

    class ViewHolder {
        TextView name, time, phone;
        ImageView head;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name_text);
            time = (TextView) view.findViewById(R.id.time_text);
            phone = (TextView) view.findViewById(R.id.phone_text);
            head = (ImageView) view.findViewById(R.id.baby_gravatar);
            view.setTag(this);
        }
    }
}
