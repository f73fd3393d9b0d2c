/*
 * Shows the rhyme entries in a ListView. On construction the view sends a list request through the
 * hosting BaseActivity. The reply comes back on EventBus as a ParkRhymeEvent, which is stored and
 * handed to a ParkAdapter. Row actions also come back as events: a PlayEvent toggles playback
 * through RecordMediaManager, and a ParkSendByHttpEvent sends a put request for that entry's id.
 * Playback state is kept in this view (playingRow, old_playicon) and copied to ParkListFragment's
 * static fields. The play and send handlers look up entries by position in the stored reply, so
 * they rely on the list having loaded first.
 */
package com.elmerex.watch.ui.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.elmerex.watch.R;
import com.elmerex.watch.ble.data.SendFile;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.data.FileGeter;
import com.elmerex.watch.network.http.event.ParkGetEvent;
import com.elmerex.watch.network.http.event.ParkRhymeEvent;
import com.elmerex.watch.network.http.event.ParkSendByHttpEvent;
import com.elmerex.watch.network.http.request.ParkGetRequest;
import com.elmerex.watch.network.http.request.ParkPutRequest;
import com.elmerex.watch.ui.adapter.ParkAdapter;
import com.elmerex.watch.ui.event.PlayEvent;
import com.elmerex.watch.ui.event.SendEvent;
import com.elmerex.watch.ui.fragment.ParkListFragment;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.util.L;
import com.elmerex.watch.util.RecordMediaManager;

import de.greenrobot.event.EventBus;

public class ParkRhymeView extends LinearLayout {
	/**
	 * Tag compared with the type carried by PlayEvent and ParkSendByHttpEvent, and with this
	 * view's own type before a list reply is shown.
	 */
	public static final String TYPE_rhyme = "TYPE_rhyme";
	private Context mContext;
	private LinearLayout mLinearView;
	View rootView;
	/**
	 * The last list reply whose status was not 300; rows are looked up in its data by position.
	 */
	ParkRhymeEvent mParkGetEvent;
	ListView park_list;
	ParkAdapter parkAdapter;
	/**
	 * Icon of the row currently shown as playing; it is put back to the play drawable when another
	 * row starts or this row is paused.
	 */
	ImageView old_playicon = null;
	/**
	 * Index of the row being played, or -1 when none; comparing it with an incoming position
	 * decides between pausing and playing.
	 */
	int playingRow = -1;
	private Toast toast;
	String sendName = "";
	/**
	 * A list reply updates the adapter only while this equals TYPE_rhyme.
	 */
	public String type = TYPE_rhyme;

	/**
	 * Unlike the String constructor, this one ignores attrs and does not register with EventBus,
	 * so no onEventMainThread handler runs for an instance built this way.
	 */
	public ParkRhymeView(Context context, AttributeSet attrs) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.fragment_park_story, this);
		mContext = context;
		initView();
	}

	/**
	 * Registers with EventBus after initView has sent the list request, so the reply to that
	 * request is handled here.
	 */
	public ParkRhymeView(Context context, String type) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.fragment_park_story, this);
		mContext = context;
		this.type = type;
		initView();
		EventBus.getDefault().register(this);
		RecordMediaManager.resume();
	}

	/**
	 * The Context must be a BaseActivity, or the cast below throws ClassCastException.
	 */
	private void initView() {

		park_list = (ListView) findViewById(R.id.park_list);
		L.e("更新" + type);
		JsonObjectRequest resque_rhyme = ParkGetRequest.make(ParkGetRequest.TYPE.rhyme, AppData.getData().getSession());
		((BaseActivity) mContext).request(resque_rhyme);
	}

	/**
	 * Reads mParkGetEvent rather than its parameter, so the caller must set that field first. The
	 * first call creates the adapter and attaches it to the list; later calls only reset its data.
	 */
	public void update(ParkRhymeEvent parkGetEvent) {
		L.e("update:" + type);
		if (parkAdapter == null) {
			parkAdapter = new ParkAdapter(mContext, SendFile.TYPE_RHYME, type);
		} else {
			parkAdapter.resetData(mParkGetEvent);
			return;
		}
		parkAdapter.resetData(mParkGetEvent);
		park_list.setAdapter(parkAdapter);

	}

	/**
	 * Needs a stored list reply, since the entry id is read by position from mParkGetEvent.
	 */
	public void onEventMainThread(ParkSendByHttpEvent parkSendEvent) {
		if (parkSendEvent.type.equals(ParkRhymeView.TYPE_rhyme)) {
			L.e("sendhtt: " + parkSendEvent.type);
			JsonObjectRequest resque = ParkPutRequest.make(ParkPutRequest.TYPE.rhyme, AppData.getData().getSession(),
					AppData.getData().getNowBabyImei(),
					mParkGetEvent.getData().get(parkSendEvent.position).getId());
			((BaseActivity) mContext).request(resque);
		}
	}

	public void onEventMainThread(ParkRhymeEvent event) {
		// The wait indicator is hidden in both branches; a status of 300 stops there and leaves
		// the list unchanged.
		if (event.getStatus() == 300) {
			((BaseActivity) mContext).hideWait();
		} else {
			((BaseActivity) mContext).hideWait();
			if (type.equals(ParkRhymeView.TYPE_rhyme)) {
				mParkGetEvent = event;
				update(mParkGetEvent);
			}
		}
	}

	public void onEventMainThread(SendEvent sendEvent) {
		sendName = sendEvent.title;
	}

	public void onEventMainThread(final PlayEvent playEvent) {
		if (playEvent.type.equals(ParkRhymeView.TYPE_rhyme)) {
			// A tap on the row that is already playing pauses it. Example: tapping row 2 plays it,
			// tapping row 2 again pauses it, and tapping row 3 instead switches playback to row 3.
			if (playingRow != -1 && playingRow == playEvent.position) {

				playingRow = -1;
				RecordMediaManager.pause();
				// Clears the shared play state so ParkListFragment no longer points at this row.
				ParkListFragment.playId = "";
				ParkListFragment.playType = null;
				ParkListFragment.playPosition = -1;
				if (old_playicon != null)
					old_playicon.setBackgroundResource(R.drawable.park_state_play_icon_mikey);
				old_playicon = null;

			} else {
				playingRow = playEvent.position;
				ParkGetEvent.DataEntity dataEntity = mParkGetEvent.getData().get(playEvent.position);
				L.e(dataEntity.getAudioURL());
				String uri = dataEntity.getAudioURL();
				// Plays the local copy when FileGeter reports one on disk; otherwise it streams
				// the remote URL.
				if (FileGeter.diskHaveIt(mContext, dataEntity.getAudioURL())) {
					uri = FileGeter.getPath(mContext, dataEntity.getAudioURL());
				}
				// Puts the previous row's icon back before the new row gets the pause drawable.
				if (old_playicon != null)
					old_playicon.setBackgroundResource(R.drawable.park_state_play_icon_mikey);
				playEvent.chat_item_play_icon.setBackgroundResource(R.drawable.park_state_pause_icon_mikey);
				old_playicon = playEvent.chat_item_play_icon;
				// Publishes the id, type and position of the playing entry through
				// ParkListFragment's static fields.
				ParkListFragment.playId = dataEntity.getId();
				ParkListFragment.playType = playEvent.type;
				ParkListFragment.playPosition = playEvent.position;
				// When playback ends, only playingRow and this row's icon are reset.
				RecordMediaManager.playSound(mContext, uri, new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						playingRow = -1;
						playEvent.chat_item_play_icon.setBackgroundResource(R.drawable.park_state_play_icon_mikey);
					}
				});
			}
		}
	}

	/**
	 * Cancels any toast still on screen, so a quick second call replaces it instead of waiting in
	 * the queue.
	 */
	public void showToast(String text) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		toast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		toast.show();
	}
}
