/*
 * Feeds the chat screen with voice messages and care reminders, building rows from ChatItem
 * objects and the users, babies and family members held in AppData. Items are collected in the
 * HashSet mItems, which keeps one copy of equal items. Every change runs notifyDataChanged, which
 * copies the set into mData, sorts it in ChatItem's natural order and redraws. getCount and
 * getView index that sorted list. getView inflates a fresh layout on each call, chosen by message
 * type and by whether the current user sent it, and hides the time label of a message that closely
 * follows the previous one.
 */
package com.elmerex.watch.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.chat.ChatItem;
import com.elmerex.watch.data.mbean.Baby;
import com.elmerex.watch.data.mbean.FamilyUser;
import com.elmerex.watch.util.L;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * 聊天相关
 */
public class ChatListAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private Context context;
    /**
     * Sorted view of mItems that the list displays; it is rebuilt from scratch on every
     * notifyDataChanged, so edits made to it directly are lost on the next rebuild.
     */
    protected List<com.elmerex.watch.data.chat.ChatItem> mData;
    /**
     * Holds the messages themselves; as a set it drops an item equal, by ChatItem's equals and
     * hashCode, to one already held, so adding the same message twice shows it once.
     */
    protected HashSet<com.elmerex.watch.data.chat.ChatItem> mItems;

    public ChatListAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        // Both collections are created here, so they are non-null unless a subclass replaces them.
        mData = new ArrayList<ChatItem>();
        mItems = new HashSet<ChatItem>();
    }

    /**
     * Only the set is emptied here; the rebuild that follows clears mData as well, leaving an
     * empty list.
     */
    public void clear() {
        mItems.clear();
        notifyDataChanged();
    }

    /**
     * Returns the timestamp text of the last message in sorted order, or an empty string when
     * there are no messages or that text is empty.
     */
    public String getLastMessageID() {
        if (mData == null) {
            return "";
        } else if (mData.size() == 0) {
            return "";
        } else if (TextUtils.isEmpty(mData.get(mData.size() - 1).getTimestampText())) {
            return "";
        } else {
            return mData.get(mData.size() - 1).getTimestampText();
        }
    }


    public void addData(com.elmerex.watch.data.chat.ChatItem item) {
        mItems.add(item);
        notifyDataChanged();
    }

    /**
     * Items already present are not duplicated, and the whole list is resorted once after all are
     * added.
     */
    public void addDataSet(List<com.elmerex.watch.data.chat.ChatItem> items) {
        mItems.addAll(items);
        notifyDataChanged();
    }

    /**
     * Replaces every held item with the given ones before a single rebuild.
     */
    public void resetDataSet(List<com.elmerex.watch.data.chat.ChatItem> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataChanged();
    }

    /**
     * Rebuilds mData from mItems and sorts it with ChatItem's compareTo, so display order is
     * whatever that comparison defines; every mutator here ends with this call so that mData
     * matches the set.
     */
    public void notifyDataChanged() {
        mData.clear();
        if (mItems != null) {
            mData.addAll(mItems);
        }
        Collections.sort(mData);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; its contents are replaced on every rebuild.
     */
    public List<com.elmerex.watch.data.chat.ChatItem> getDataSet() {
        return mData;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public ChatItem getItem(int position) {
        return this.mData.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * No row is recycled: each branch below inflates a new layout, since the layout depends on the
     * item's type and sender.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChatItem chatItem = mData.get(position);
        // Care reminders use one layout when the current user is the sender and another otherwise.
        if (chatItem.getType().equals("BabyRemind")) {
            L.e(chatItem.getSender() + "  " + AppData.getData().getUser().getUserid());
            if (AppData.getData().getUser().getUserid().equals(chatItem.getSender())) {
                convertView = mInflater.inflate(R.layout.item_chat_baby_mind, null);
            } else {
                convertView = mInflater.inflate(R.layout.item_chat_mind, null);
            }

            TextView chat_item_time_text = (TextView) convertView.findViewById(R.id.chat_item_time_text);
            TextView chat_item_mind_text = (TextView) convertView.findViewById(R.id.chat_item_mind_text);
            CircleImageView chat_item_gravatar = (CircleImageView) convertView.findViewById(R.id.chat_item_gravatar);
            CircleImageView chat_item_mind_icon = (CircleImageView) convertView.findViewById(R.id.chat_item_mind_icon);
            chat_item_time_text.setText(chatItem.getTimestampText());
            // The time label is hidden when this message comes within five whole minutes of the
            // one before it. The difference is divided by 60 with integer division, so if
            // timestamps are seconds, a gap of 359 gives 5 and hides the label, while 360 gives 6
            // and leaves it.
            if (position != 0) {
                ChatItem lastChatItem = mData.get(position - 1);
                long timeInterval = (chatItem.getTimestamp() - lastChatItem.getTimestamp()) / 60;
                if (timeInterval <= 5) {
                    chat_item_time_text.setVisibility(View.GONE);
                }
            }
            chat_item_mind_text.setText(chatItem.getTitle());
            // The reminder icon is looked up by a resource name built from the model id, for
            // example care_icon_3 for model id 3 among the app's mipmap resources; getIdentifier
            // gives 0 when no such resource exists.
            int resId = context.getResources().getIdentifier("care_icon_" + chatItem.getModelid(), "mipmap", context.getPackageName());
            L.e(chatItem.getModelid() + "  " + resId);
            if (resId != 0) {
                chat_item_mind_icon.setImageResource(resId);
                // When the icon exists, only the avatar is loaded. A non-admin user (admin not 1)
                // sees the portrait of the first family member whose admin is 1, and an admin sees
                // their own portrait. If no family member has admin 1, no portrait is requested
                // and the layout's default image stays.
                if (AppData.getData().getUser().getAdmin() != 1) {
                    for (FamilyUser f : AppData.getData().getFamilyArray()) {
                        if (f.getAdmin() == 1) {
                            ImageLoader.ImageListener listener = ImageLoader.getImageListener(chat_item_gravatar, R.mipmap.login_def_gravatar_icon_mikey, R.mipmap.login_def_gravatar_icon_mikey);
                            MyApp.getInstance().getImageLoader().get(HttpConfig.getHttpPath() + f.getPortrait(), listener);
                            break;
                        }
                    }
                } else {
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(chat_item_gravatar, R.mipmap.login_def_gravatar_icon_mikey, R.mipmap.login_def_gravatar_icon_mikey);
                    MyApp.getInstance().getImageLoader().get(HttpConfig.getHttpPath() + AppData.getData().getUser().getPortrait(), listener);
                }
            } else {
                // Without a matching icon, the same chosen portrait is loaded into both the icon
                // view and the avatar view.
                if (AppData.getData().getUser().getAdmin() != 1) {
                    for (FamilyUser f : AppData.getData().getFamilyArray()) {
                        if (f.getAdmin() == 1) {
                            ImageLoader.ImageListener listener = ImageLoader.getImageListener(chat_item_mind_icon, R.mipmap.login_def_gravatar_icon_mikey, R.mipmap.login_def_gravatar_icon_mikey);
                            MyApp.getInstance().getImageLoader().get(HttpConfig.getHttpPath() + f.getPortrait(), listener);
                            ImageLoader.ImageListener listener2 = ImageLoader.getImageListener(chat_item_gravatar, R.mipmap.login_def_gravatar_icon_mikey, R.mipmap.login_def_gravatar_icon_mikey);
                            MyApp.getInstance().getImageLoader().get(HttpConfig.getHttpPath() + f.getPortrait(), listener2);
                            break;
                        }
                    }
                } else {
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(chat_item_mind_icon, R.mipmap.login_def_gravatar_icon_mikey, R.mipmap.login_def_gravatar_icon_mikey);
                    MyApp.getInstance().getImageLoader().get(HttpConfig.getHttpPath() + AppData.getData().getUser().getPortrait(), listener);
                    ImageLoader.ImageListener listener2 = ImageLoader.getImageListener(chat_item_gravatar, R.mipmap.login_def_gravatar_icon_mikey, R.mipmap.login_def_gravatar_icon_mikey);
                    MyApp.getInstance().getImageLoader().get(HttpConfig.getHttpPath() + AppData.getData().getUser().getPortrait(), listener2);

                }
            }
        } else if (chatItem.getType().equals("BabyAudio") || chatItem.getType().equals("BabyTape")) {   //亲宝语音
            convertView = mInflater.inflate(R.layout.item_chat_baby, null);
            LinearLayout chat_item_bg = (LinearLayout) convertView.findViewById(R.id.chat_item_bg);
            TextView chat_item_len_text = (TextView) convertView.findViewById(R.id.chat_item_len_text);
            TextView chat_item_time_text = (TextView) convertView.findViewById(R.id.chat_item_time_text);
            TextView chat_item_mind_text = (TextView) convertView.findViewById(R.id.chat_item_mind_text);
            ImageView chat_item_play_icon = (ImageView) convertView.findViewById(R.id.chat_item_play_icon);
            CircleImageView chat_item_gravatar = (CircleImageView) convertView.findViewById(R.id.chat_item_gravatar);

            CircleImageView chat_item_mind_icon = (CircleImageView) convertView.findViewById(R.id.chat_item_mind_icon);
            // Recordings share the baby layout but swap the play icon's background for the record
            // icon.
            if (chatItem.getType().equals("BabyTape")) {
                chat_item_play_icon.setBackgroundResource(R.mipmap.chat_baby_record_icon_mikey);
            }
            chat_item_time_text.setText(chatItem.getTimestampText());
            if (position != 0) {
                ChatItem lastChatItem = mData.get(position - 1);
                long timeInterval = (chatItem.getTimestamp() - lastChatItem.getTimestamp()) / 60;
                if (timeInterval <= 5) {
                    chat_item_time_text.setVisibility(View.GONE);
                }
            }
            // The length is shown with a trailing double quote mark and is also used as the
            // bubble's layout weight, so a longer message takes a larger share of its row's spare
            // width.
            chat_item_len_text.setText(chatItem.getLength() + "\"");
            // The cast needs chat_item_bg to sit directly inside a LinearLayout in every layout
            // that reaches this code.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chat_item_bg.getLayoutParams();
            params.weight = chatItem.getLength();
            chat_item_bg.setLayoutParams(params);
            ImageLoader.ImageListener listener = ImageLoader.getImageListener(chat_item_gravatar, R.mipmap.login_def_gravatar_icon_mikey, R.mipmap.login_def_gravatar_icon_mikey);
            // The avatar comes from AppData's baby map, keyed by the sender id.
            MyApp.getInstance().getImageLoader().get(HttpConfig.getHttpPath() + AppData.getData().getBabys().get(chatItem.getSender()).getPortrait(), listener);
        } else if (chatItem.getType().equals("UserAudio")) {//用户语音
            // Audio from the current user uses the self layout with their own portrait; audio from
            // anyone else uses the baby layout.
            if (chatItem.getSender().equals(AppData.getData().getUser().getUserid())) {//本人
                convertView = mInflater.inflate(R.layout.item_chat_me, null);
                LinearLayout chat_item_bg = (LinearLayout) convertView.findViewById(R.id.chat_item_bg);
                TextView chat_item_len_text = (TextView) convertView.findViewById(R.id.chat_item_len_text);
                TextView chat_item_time_text = (TextView) convertView.findViewById(R.id.chat_item_time_text);
                TextView chat_item_mind_text = (TextView) convertView.findViewById(R.id.chat_item_mind_text);
                ImageView chat_item_play_icon = (ImageView) convertView.findViewById(R.id.chat_item_play_icon);
                CircleImageView chat_item_gravatar = (CircleImageView) convertView.findViewById(R.id.chat_item_gravatar);
                CircleImageView chat_item_mind_icon = (CircleImageView) convertView.findViewById(R.id.chat_item_mind_icon);
                chat_item_time_text.setText(chatItem.getTimestampText());
                if (position != 0) {
                    ChatItem lastChatItem = mData.get(position - 1);
                    long timeInterval = (chatItem.getTimestamp() - lastChatItem.getTimestamp()) / 60;
                    if (timeInterval <= 5) {
                        chat_item_time_text.setVisibility(View.GONE);
                    }
                }
                chat_item_len_text.setText(chatItem.getLength() + "\"");
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chat_item_bg.getLayoutParams();
                params.weight = chatItem.getLength();
                chat_item_bg.setLayoutParams(params);
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(chat_item_gravatar, R.mipmap.login_def_gravatar_icon_mikey, R.mipmap.login_def_gravatar_icon_mikey);
                MyApp.getInstance().getImageLoader().get(HttpConfig.getHttpPath() + AppData.getData().getUser().getPortrait(), listener);
            } else {
                //家庭成员发出的语音
                convertView = mInflater.inflate(R.layout.item_chat_baby, null);
                LinearLayout chat_item_bg = (LinearLayout) convertView.findViewById(R.id.chat_item_bg);
                TextView chat_item_len_text = (TextView) convertView.findViewById(R.id.chat_item_len_text);
                TextView chat_item_time_text = (TextView) convertView.findViewById(R.id.chat_item_time_text);
                TextView chat_item_mind_text = (TextView) convertView.findViewById(R.id.chat_item_mind_text);
                ImageView chat_item_play_icon = (ImageView) convertView.findViewById(R.id.chat_item_play_icon);
                CircleImageView chat_item_gravatar = (CircleImageView) convertView.findViewById(R.id.chat_item_gravatar);
                CircleImageView chat_item_mind_icon = (CircleImageView) convertView.findViewById(R.id.chat_item_mind_icon);
                chat_item_time_text.setText(chatItem.getTimestampText());
                if (position != 0) {
                    ChatItem lastChatItem = mData.get(position - 1);
                    long timeInterval = (chatItem.getTimestamp() - lastChatItem.getTimestamp()) / 60;
                    if (timeInterval <= 5) {
                        chat_item_time_text.setVisibility(View.GONE);
                    }
                }
                chat_item_len_text.setText(chatItem.getLength() + "\"");
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chat_item_bg.getLayoutParams();
                params.weight = chatItem.getLength();
                chat_item_bg.setLayoutParams(params);
                // familyUser is final so the click listener can capture it; it is the family
                // member found under the sender id.
                final FamilyUser familyUser;
                if ((familyUser = AppData.getData().getFamilyUsers().get(chatItem.getSender())) != null) {
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(chat_item_gravatar, R.mipmap.login_def_gravatar_icon_mikey, R.mipmap.login_def_gravatar_icon_mikey);
                    MyApp.getInstance().getImageLoader().get(HttpConfig.getHttpPath() + familyUser.getPortrait(), listener);
                    // Tapping a known sender's avatar opens the dialer with their phone number
                    // filled in; ACTION_DIAL does not place the call itself.
                    chat_item_gravatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + familyUser.getPhone()));
                            context.startActivity(intent);
                        }
                    });
                } else {
                    // A sender missing from the family map gets the default avatar and no click
                    // handler.
                    chat_item_gravatar.setImageResource(R.mipmap.login_def_gravatar_icon_mikey);
                }
            }

        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout chat_item_bg;
        TextView chat_item_len_text, chat_item_time_text, chat_item_mind_text;
        ImageView chat_item_play_icon;
        CircleImageView chat_item_gravatar, chat_item_mind_icon;

        public ViewHolder(View view) {
            chat_item_bg = (LinearLayout) view.findViewById(R.id.chat_item_bg);
            chat_item_len_text = (TextView) view.findViewById(R.id.chat_item_len_text);
            chat_item_time_text = (TextView) view.findViewById(R.id.chat_item_time_text);
            chat_item_mind_text = (TextView) view.findViewById(R.id.chat_item_mind_text);
            chat_item_play_icon = (ImageView) view.findViewById(R.id.chat_item_play_icon);
            chat_item_gravatar = (CircleImageView) view.findViewById(R.id.chat_item_gravatar);
            chat_item_mind_icon = (CircleImageView) view.findViewById(R.id.chat_item_mind_icon);
            view.setTag(this);
        }
    }
}
