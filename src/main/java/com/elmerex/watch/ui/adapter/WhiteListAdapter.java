/*
 * Feeds a list view with white-list phone entries, one row per entry showing its name and number.
 * For an admin user, every entry except the main number gets a delete button; tapping it opens a
 * confirmation dialog, and confirming queues a delete request for that number and shows a wait
 * indicator. No reply is handled here; the screen later passes a new list through setData, which
 * swaps the list and asks the view to redraw. The list must not be null, since getCount and
 * getView read it directly.
 */
package com.elmerex.watch.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.FamilyPhoneGetEvent;
import com.elmerex.watch.network.http.request.FamilyPhoneDelRequest;
import com.elmerex.watch.ui.custom.CustomDialog;
import com.elmerex.watch.ui.template.BaseActivity;

import java.util.List;

public class WhiteListAdapter extends BaseAdapter {
    private LayoutInflater mInflater = null;
    private Context context;
    /**
     * Read on every getCount and getView call; replaced wholesale by setData rather than edited in
     * place.
     */
    List<FamilyPhoneGetEvent.DataEntity.WhiteEntity> white;

    public WhiteListAdapter(Context context, List<FamilyPhoneGetEvent.DataEntity.WhiteEntity> white) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.white = white;
    }

    public void setData(List<FamilyPhoneGetEvent.DataEntity.WhiteEntity> white) {
        this.white = white;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return white.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row and binds a new holder to it, so no state carries over
        // between rows.
        View view = mInflater.inflate(R.layout.item_white_num, null);
        ViewHolder holder = new ViewHolder(view);
        final FamilyPhoneGetEvent.DataEntity.WhiteEntity phone = white.get(position);
        // The ViewHolder constructor stored itself as the view's tag, so this returns the same
        // holder that was just built.
        holder = (ViewHolder) view.getTag();
        holder.name.setText(phone.getName());
        holder.phone_num.setText(phone.getPhone());
        // Only an admin (admin flag 1) may delete; everyone else gets a hidden delete button.
        if (AppData.getData().getUser().getAdmin() == 1) {//管理员
            // Type 1 marks the main number, which stays undeletable even for an admin.
            if (phone.getType() == 1) {//主号码
                holder.del_btn.setVisibility(View.INVISIBLE);
            } else {
                // The listener captures this row's entry, so the dialog names and deletes the
                // entry that was tapped.
                holder.del_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new CustomDialog.Builder(context)
                                .setMessage("是否删除 " + phone.getName() + " ?")
                                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        dialog.cancel();
                                    }
                                })
                                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The request carries the current session and the entry's
                                        // phone number; the queue sends it asynchronously.
                                        MyApp.getInstance().addToRequestQueue(FamilyPhoneDelRequest.make(AppData.getData().getSession(), phone.getPhone()));
                                        dialog.dismiss();
                                        dialog.cancel();
                                        ((BaseActivity) context).showWait("正在删除");
                                    }
                                }).create().show();
                    }
                });
            }
        } else {
            holder.del_btn.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Looks up the row's three views once and attaches itself to the row as its tag.
     */
    class ViewHolder {
        TextView phone_num;
        TextView name;
        ImageView del_btn;

        public ViewHolder(View view) {
            phone_num = (TextView) view.findViewById(R.id.phone_num);
            name = (TextView) view.findViewById(R.id.name);
            del_btn=(ImageView) view.findViewById(R.id.del_btn);
            view.setTag(this);
        }
    }

}
