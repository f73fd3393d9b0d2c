/*
 * Shows each family member in the app-wide AppData family list as a row with relation name, phone
 * number and an avatar loaded through the shared Volley ImageLoader. Count, item lookup and row
 * binding all read that global list again on every call, so the adapter keeps no copy of its own.
 * It shows a changed list only when something calls notifyDataSetChanged on it. Rows are recycled
 * through a ViewHolder that stores itself as the row view's tag.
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
import com.elmerex.watch.data.mbean.FamilyUser;
import com.elmerex.watch.util.L;

public class FamilyAdminAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private Context context;

    public FamilyAdminAdapter(Context context) {

        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        // This adapter never calls notifyDataSetChanged itself, so a changed family list shows up
        // only after a caller asks the list to redraw.
        return AppData.getData().getFamilyArray().size();
    }

    @Override
    public FamilyUser getItem(int position) {
        return AppData.getData().getFamilyArray().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_family, null);
            // This local goes unused because the holder keeps itself through the tag it sets, and
            // the getTag call below finds it for new and recycled rows alike.
            ViewHolder holder = new ViewHolder(convertView);
        }
        FamilyUser familyUser = AppData.getData().getFamilyArray().get(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.phone.setText(familyUser.getPhone());
        L.e(familyUser.getRelate() + " " + familyUser.getPortrait());
        // The relation text is what appears as the member's name.
        holder.name.setText(familyUser.getRelate());

        // The same default avatar is used while loading and on error, so a failed or missing
        // portrait still shows a picture.
        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.head,
                R.mipmap.login_def_gravatar_icon_mikey, R.mipmap.login_def_gravatar_icon_mikey);
        // The image URL is the HTTP base path followed directly by the portrait value. A recycled
        // row drops its earlier member's request first, so that avatar can't land here.
        if (holder.avatar != null) {
            holder.avatar.cancelRequest();
        }
        holder.avatar = MyApp.getInstance().getImageLoader().get(HttpConfig.getHttpPath() + familyUser.getPortrait(), listener);
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView phone;
        ImageView head;
        /**
         * Request handle for this row's avatar, kept so that the next bind of a recycled row can
         * cancel it.
         */
        ImageLoader.ImageContainer avatar;

        public ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.family_name);
            phone = (TextView) view.findViewById(R.id.family_phone);
            head = (ImageView) view.findViewById(R.id.family_gravatar);
            // getView reads the holder back from this tag, so it must be set before the view is
            // returned for binding.
            view.setTag(this);
        }
    }
}
