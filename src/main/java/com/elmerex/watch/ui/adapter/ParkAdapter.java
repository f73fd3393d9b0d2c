/*
 * Binds one category of audio entries from a ParkGetEvent to list rows, each with a cover image, a
 * title, a play or download icon and a send button. FileGeter.diskHaveIt tells whether an entry's
 * audio is already on disk, and that picks the icon and the click action. Cached rows post
 * PlayEvents and keep in step with the playing entry through ParkListFragment's static playId,
 * playType and playPosition. Uncached rows download first and then rebind. The send button offers
 * network sending to every user, and for admins also Bluetooth sending through send() and, in the
 * custom category, deletion; results leave as EventBus events, mostly SendEvents tagged with
 * mType.
 */
package com.elmerex.watch.ui.adapter;

import android.app.AlertDialog;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.ble.central.CentralService;
import com.elmerex.watch.ble.central.GattAction;
import com.elmerex.watch.ble.data.SendFile;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.FileGeter;
import com.elmerex.watch.network.http.event.ParkGetEvent;
import com.elmerex.watch.network.http.event.ParkSendByHttpEvent;
import com.elmerex.watch.network.http.event.msgCenter.ParkCustomDelHttpEvent;
import com.elmerex.watch.ui.custom.CustomDialog;
import com.elmerex.watch.ui.event.PlayEvent;
import com.elmerex.watch.ui.event.SendEvent;
import com.elmerex.watch.ui.fragment.ParkListFragment;
import com.elmerex.watch.util.L;

import de.greenrobot.event.EventBus;

public class ParkAdapter extends BaseAdapter {
    /**
     * These string keys are the values passed in as mType; of them, only TYPE_custom changes
     * behaviour here, by adding the delete option to the admin send menu.
     */
    public static final String TYPE_story = "TYPE_story";
    public static final String TYPE_custom = "TYPE_custom";
    public static final String TYPE_rhyme = "TYPE_rhyme";
    public static final String TYPE_poetry = "TYPE_poetry";
    public static final String TYPE_music = "TYPE_music";
    private LayoutInflater mInflater = null;
    private ParkGetEvent parkGetEvent;
    private Context context;
    /**
     * Category key of this list; it is compared with ParkListFragment.playType and carried in
     * every PlayEvent and SendEvent, so listeners can tell which list an event came from.
     */
    private String mType;

    /**
     * Byte tag written into every SendFile built by send(); the SendFile.TYPE_STORY default is
     * always replaced by the constructor argument.
     */
    public byte[] TYPE = SendFile.TYPE_STORY;

    public ParkAdapter(Context context, byte[] TYPE, String mType) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mType = mType;
        this.TYPE = TYPE;
    }

    /**
     * With the event dropped, getCount returns 0 and every row goes away on the next layout.
     */
    public void clear() {
        parkGetEvent = null;
        notifyDataSetChanged();
    }

    /**
     * The event is kept as given and its getData() list is read on every call, so getData() must
     * not return null.
     */
    public void resetData(ParkGetEvent parkGetEvent) {
        this.parkGetEvent = parkGetEvent;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return parkGetEvent == null ? 0 : parkGetEvent.getData().size();
    }

    @Override
    public ParkGetEvent.DataEntity getItem(int position) {
        return parkGetEvent == null ? null : parkGetEvent.getData().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, not entity ids, so an id means nothing once the data is reset.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (parkGetEvent != null) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_park, null);
                // The holder's constructor stores itself as the view's tag; the cast below reads
                // it back, both for fresh and for recycled views.
                new ViewHolder(convertView);
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            final ParkGetEvent.DataEntity dataEntity = getItem(position);

            // The image URL is the server base path plus the entry's relative image path, and the
            // same placeholder serves while loading and on error.
            MyApp.getInstance().getImageLoader().get(HttpConfig.getHttpPath() + dataEntity.getImage(),
                    ImageLoader.getImageListener(holder.park_story_img, R.mipmap.login_def_gravatar_icon_mikey,
                            R.mipmap.login_def_gravatar_icon_mikey));
            holder.park_story_info.setText(dataEntity.getTitle());

            // Every bind sets a new icon and a new click listener, because a recycled view may
            // still carry the state of another entry.
            if (FileGeter.diskHaveIt(context, dataEntity.getAudioURL())) {
                L.e(ParkListFragment.playId + "   " + dataEntity.getId());
                // playId must be non-null for this equals call; a match shows the pause icon, so
                // only the playing entry looks different.
                if (ParkListFragment.playId.equals(dataEntity.getId())) {
                    holder.park_play_icon.setBackgroundResource(R.drawable.park_state_pause_icon_mikey);
                } else {
                    holder.park_play_icon.setBackgroundResource(R.drawable.park_state_play_icon_mikey);
                }

                holder.park_play_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        L.e(mType+" "+("playType "+ParkListFragment.playType+" "+ParkListFragment.playPosition+" "+position));
                        // Stop whatever is currently playing before starting this item
                        if (!TextUtils.isEmpty(ParkListFragment.playType)) {
                            // Example: if playType is TYPE_music with playPosition 3 and this is
                            // row 3 of TYPE_story, one stop event is posted for (3, TYPE_music)
                            // and then the play event for (3, TYPE_story). Within the same list
                            // only a different position posts a stop event; tapping the playing
                            // row posts just the single event at the end.
                            if (mType.equals(ParkListFragment.playType)) {
                                if (ParkListFragment.playPosition != position) {
                                    // The stop event carries this row's view, not the playing
                                    // row's view; only the position and type point to the old
                                    // entry.
                                    EventBus.getDefault().post(new PlayEvent(ParkListFragment.playPosition,(ImageView) v,ParkListFragment.playType));
                                }
                            } else {
                                EventBus.getDefault().post(new PlayEvent(ParkListFragment.playPosition,(ImageView) v,ParkListFragment.playType));
                            }
                        }
                        // This event is posted on every tap, whether or not an earlier one was
                        // posted above.
                        EventBus.getDefault().post(new PlayEvent(position, (ImageView) v , mType));
                    }
                });


            } else {
                holder.park_play_icon.setBackgroundResource(R.drawable.park_state_download_icon_mikey);


                holder.park_play_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cast on the next line needs this drawable to be an
                        // AnimationDrawable; the animation runs until a rebind replaces the
                        // background.
                        v.setBackgroundResource(R.drawable.park_state_downloading_icon_mikey);
                        AnimationDrawable animationDrawable = (AnimationDrawable) v.getBackground();
                        animationDrawable.start();

                        // onProgress is left empty, so the row shows only the spinning icon and no
                        // progress numbers.
                        final FileGeter fileGeter = new FileGeter(context, new FileGeter.GetFileListener() {
                            @Override
                            public void onProgress(long bytesWritten, long totalSize) {
                            }

                            @Override
                            public void onSussess(byte[] data) {
                                // The row is bound again as a downloaded one, with the play
                                // listener that also stops other items.
                                v.setBackgroundResource(R.drawable.park_state_play_icon_mikey);
                                // Rebinding runs getView again, and diskHaveIt now sees the file,
                                // so the row gets the play listener.
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFail(String reason) {
                                // A failed download only posts a SendEvent tagged with this
                                // category; the row keeps its downloading background until the
                                // list rebinds.
                                EventBus.getDefault().post(new SendEvent(SendEvent.SEND_FAILD,mType).setReason("文件下载失败: " + reason));
                            }
                        });
                        // The same audio URL is what diskHaveIt checks, so a finished download
                        // turns this row into a playable one.
                        fileGeter.downLoadit(dataEntity.getAudioURL());
                    }
                });
            }

            holder.park_send_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    L.e("MAC: "+ AppData.getData().getNowBaby().getBluetoothMac());

                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogTittle = inflater.inflate(R.layout.view_list_dialog_tittle,null);
                    TextView tittle = (TextView) dialogTittle.findViewById(R.id.tvTitle);
                    tittle.setText("发送方式");

                    // Admins may also send over Bluetooth, and delete a custom entry
                    if(AppData.getData().getUser().getAdmin()==1){
                        new AlertDialog.Builder(context,R.style.Custom_ListDialog)
                                .setTitle("发送方式").setItems(mType.equals(TYPE_custom) ? new String[]{"蓝牙发送","网络发送","删除条目"} : new String[]{"蓝牙发送","网络发送"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                if(which==0){
                                    // Bluetooth sending needs both a cached file and a connected
                                    // watch. If either is missing, a SendEvent with the item title
                                    // and reason is posted instead.
                                    if(FileGeter.diskHaveIt(context,dataEntity.getAudioURL())) {
                                        if (CentralService.getInstance().getConnectState(AppData.getData().getNowBaby().getBluetoothMac()) == BluetoothProfile.STATE_CONNECTED) {
                                                send(position);
                                        } else {
                                            EventBus.getDefault().post(new SendEvent(SendEvent.SEND_FAILD, mType).setTitle(getItem(position).getTitle()).setReason("手表尚未连接"));
                                        }
                                    }else{
                                        EventBus.getDefault().post(new SendEvent(SendEvent.SEND_FAILD, mType).setTitle(getItem(position).getTitle()).setReason("请先下载文件"));
                                    }
                                }else if(which==1){
                                    new CustomDialog.Builder(context)
                                            .setTitle("注意")
                                            .setMessage("使用远程推送功能手表将产生流量资费")
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    dialog.cancel();
                                                }
                                            }).setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Only the category and the position are posted, not
                                            // the entity, so whoever handles the event resolves
                                            // the item from its own copy of the list.
                                            EventBus.getDefault().post(new ParkSendByHttpEvent(mType, position));
                                            dialog.dismiss();
                                            dialog.cancel();
                                        }
                                    }).create().show();
                                }else if(which==2){
                                    L.e("1111111111111111111111111111111111111111111111111111111");
                                    new CustomDialog.Builder(context)
                                            .setTitle("提醒")
                                            .setMessage("是否确定删除此条目？")
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    dialog.cancel();
                                                }
                                            }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Deletion is keyed by the session and the entity id;
                                            // the list itself is not changed here.
                                            EventBus.getDefault().post(new ParkCustomDelHttpEvent(AppData.getData().getSession(),  dataEntity.getId()));
                                            dialog.dismiss();
                                            dialog.cancel();
                                        }
                                    }).create().show();
                                }
                            }
                        }).setCustomTitle(dialogTittle).setCancelable(true).create().show();
                    }else{
                        // Non-admins get a single item, so index 0 here means network sending,
                        // unlike index 0 in the admin menu.
                        new AlertDialog.Builder(context,R.style.Custom_ListDialog).setTitle("发送方式").setItems(new String[]{"网络发送"}, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(which==0){

                                    new CustomDialog.Builder(context).setTitle("注意")
                                            .setMessage("使用远程推送功能手表将产生流量资费")
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    dialog.cancel();
                                                }
                                            }).setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            EventBus.getDefault().post(new ParkSendByHttpEvent(mType, position));
                                            dialog.dismiss();
                                            dialog.cancel();
                                        }
                                    }).create().show();
                                }
                            }
                        }).setCustomTitle(dialogTittle).setCancelable(true).create().show();
                    }

                }
            });

        }


        return convertView;
    }


    /**
     * Caches the four child views of one row so that getView skips findViewById on recycled views.
     */
    class ViewHolder {
        ImageView park_story_img;
        ImageView park_play_icon;
        TextView park_story_info;
        Button park_send_btn;

        public ViewHolder(View convertView) {
            park_story_img = (ImageView) convertView.findViewById(R.id.park_story_img);
            park_play_icon = (ImageView) convertView.findViewById(R.id.park_play_icon);
            park_story_info = (TextView) convertView.findViewById(R.id.park_story_info);
            park_send_btn = (Button) convertView.findViewById(R.id.park_send_btn);
            convertView.setTag(this);
        }
    }

    /**
     * Reads the current baby's MAC. If the watch is not connected, admins queue a connect link and
     * nothing is sent. Otherwise the audio is read from disk with FileGeter.getFile and sent in
     * the callback, and the item is captured up front.
     */
    private void send(final int position) {
        final String mac = AppData.getData().getNowBaby().getBluetoothMac();
        final ParkGetEvent.DataEntity item = getItem(position);
        L.e(CentralService.getInstance().getConnectState(mac)+"");
        if (CentralService.getInstance().getConnectState(mac) != BluetoothProfile.STATE_CONNECTED) {
            if(AppData.getData().getUser().getAdmin()==1) {
                CentralService.getInstance().addLink(GattAction.connectWith(AppData.getData().getNowBaby().getBluetoothMac()));
            }
            return;
        } else {
            FileGeter fileGeter = new FileGeter(context, new FileGeter.GetFileListener() {
                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    // Byte counts are cast from long to int for the event, so sizes past
                    // Integer.MAX_VALUE would wrap.
                    EventBus.getDefault().post(new SendEvent(SendEvent.SEND_ING,mType).setProgress((int
                            )bytesWritten).setProgress_all((int) totalSize).setTitle(item.getTitle()).setReason("手表尚未连接"));
                    L.e("bytesWritten"+bytesWritten);
                }

                @Override
                public void onSussess(byte[] data) {
                    L.e("fileGeter onSussess");
                    // The item is taken when the send begins, so a list reloaded meanwhile
                    // doesn't change its title.
                    SendFile sendFile = new SendFile(data);
                    sendFile.setName(item.getTitle());
                    // TYPE is the constructor's byte tag, so files sent from one list all carry
                    // the same type.
                    sendFile.setType(TYPE);

                    if(!MyApp.ganrao.equals("")){
                        L.e("");
                    }
                    // The connection is checked again because getFile completes asynchronously and
                    // the watch may have dropped in the meantime.
                    if (CentralService.getInstance().getConnectState(mac) == BluetoothProfile.STATE_CONNECTED) {
                        CentralService.getInstance().sendFile(sendFile, mac);
                        L.e("sendFile");
                        // SEND_START is posted once the file is handed to CentralService;
                        // completion is not reported from this adapter.
                        EventBus.getDefault().post(new SendEvent(SendEvent.SEND_START, mType).setTitle(item.getTitle()));
                    } else {
                        EventBus.getDefault().post(new SendEvent(SendEvent.SEND_FAILD, mType).setTitle(item.getTitle()).setReason("手表尚未连接"));
                    }
                }

                @Override
                public void onFail(String reason) {
                    // A read failure is reported with the item title and the FileGeter reason.
                    EventBus.getDefault().post(new SendEvent(SendEvent.SEND_FAILD, mType).setTitle(item.getTitle()).setReason("文件获取失败: " + reason));
                }
            });
            fileGeter.getFile(item.getAudioURL());
        }
    }

}
