/*
 * Shows the story entries in a ListView. On construction the view asks the hosting BaseActivity to
 * fetch the list, and the reply arrives on EventBus as a ParkStoryEvent. update stores that reply
 * and feeds it to a ParkAdapter. Row events come back through the same bus: a PlayEvent starts or
 * pauses audio through RecordMediaManager, and a ParkSendByHttpEvent sends a put request for the
 * chosen entry to the current baby IMEI. Play state lives in playingRow and old_playicon and is
 * copied to ParkListFragment's static fields. The play and send handlers index the stored reply by
 * row position, so the list must have loaded first.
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
import com.elmerex.watch.network.http.event.ParkSendByHttpEvent;
import com.elmerex.watch.network.http.event.ParkStoryEvent;
import com.elmerex.watch.network.http.request.ParkGetRequest;
import com.elmerex.watch.network.http.request.ParkPutRequest;
import com.elmerex.watch.ui.activity.ParkActivity;
import com.elmerex.watch.ui.adapter.ParkAdapter;
import com.elmerex.watch.ui.event.PlayEvent;
import com.elmerex.watch.ui.event.SendEvent;
import com.elmerex.watch.ui.fragment.ParkListFragment;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.util.L;
import com.elmerex.watch.util.RecordMediaManager;

import de.greenrobot.event.EventBus;

public class ParkStoryView extends LinearLayout {
	/**
	 * Tag that PlayEvent and ParkSendByHttpEvent must carry to be handled here; list replies are
	 * applied only while type equals it.
	 */
	public static final String TYPE_story = "TYPE_story";
	private Context mContext;
	private LinearLayout mLinearView;
	View rootView;
	/**
	 * The latest list reply applied by update; play and send events find their entry in its data
	 * by position.
	 */
	ParkStoryEvent mParkGetEvent;
	ListView park_list;
	ParkAdapter parkAdapter;
	/**
	 * Icon of the row that shows the pause drawable, or null when nothing is playing.
	 */
	ImageView old_playicon = null;
	/**
	 * Row currently playing, -1 for none; an event for the same row pauses, and any other row
	 * starts playing.
	 */
	int playingRow = -1;
	private Toast toast;
	String sendName = "";
	public String type = TYPE_story;

	/**
	 * This constructor ignores attrs and never registers with EventBus, so none of the event
	 * handlers below are called on such an instance.
	 */
	public ParkStoryView(Context context, AttributeSet attrs) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.fragment_park_story, this);
		mContext = context;
		initView();
	}

	/**
	 * Registration comes after initView, so the list reply to the request sent there is received;
	 * RecordMediaManager is also resumed.
	 */
	public ParkStoryView(Context context, String type) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.fragment_park_story, this);
		mContext = context;
		this.type = type;
		initView();
		EventBus.getDefault().register(this);
		RecordMediaManager.resume();
	}

	/**
	 * Casts the Context to BaseActivity to send the request; any other Context fails with
	 * ClassCastException.
	 */
	private void initView() {

		park_list = (ListView) findViewById(R.id.park_list);
		L.e("更新" + type);
		JsonObjectRequest resque_story = ParkGetRequest.make(ParkGetRequest.TYPE.story,
				AppData.getData().getSession());
		((BaseActivity) mContext).request(resque_story);
	}

	/**
	 * Stores the reply before resetting the adapter, so play and send events index the same data
	 * the list shows. Only the first call builds the adapter and sets it on the ListView.
	 */
	public void update(ParkStoryEvent parkGetEvent) {
		L.e("update:" + type);
		if (parkAdapter == null) {
			parkAdapter = new ParkAdapter(mContext, SendFile.TYPE_STORY, type);
		} else {
			mParkGetEvent = parkGetEvent;
			parkAdapter.resetData(mParkGetEvent);
			return;
		}
		mParkGetEvent = parkGetEvent;
		parkAdapter.resetData(mParkGetEvent);
		park_list.setAdapter(parkAdapter);

	}

	/**
	 * The entry id comes from the stored reply at the event's position, so this needs a loaded
	 * list. The request goes through ParkActivity, so the Context must be one.
	 */
	public void onEventMainThread(ParkSendByHttpEvent parkSendEvent) {
		if (parkSendEvent.type.equals(ParkStoryView.TYPE_story)) {
			L.e("sendhttp: " + parkSendEvent.type);
			JsonObjectRequest resque = ParkPutRequest.make(ParkPutRequest.TYPE.story, AppData.getData().getSession(),
					AppData.getData().getNowBabyImei(),
					mParkGetEvent.getData().get(parkSendEvent.position).getId());
			((ParkActivity) mContext).request(resque);
		}
	}

	public void onEventMainThread(ParkStoryEvent event) {
		// Either way the wait indicator is dismissed; with status 300 nothing else happens.
		if (event.getStatus() == 300) {
			((BaseActivity) mContext).hideWait();
		} else {
			((BaseActivity) mContext).hideWait();
			if (type.equals(ParkStoryView.TYPE_story)) {
				update(event);
			}
		}
	}

	public void onEventMainThread(SendEvent sendEvent) {
		sendName = sendEvent.title;
	}

	public void onEventMainThread(final PlayEvent playEvent) {
		if (playEvent.type.equals(ParkStoryView.TYPE_story)) {
			// Same row again while it plays means pause. Example: with row 4 playing, another
			// event for row 4 pauses it, while an event for row 1 moves playback to row 1.
			if (playingRow != -1 && playingRow == playEvent.position) {

				playingRow = -1;
				RecordMediaManager.pause();
				// Resets the shared play state to its empty values, so ParkListFragment sees no
				// entry playing.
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
				// A copy already on disk is played from its local path; otherwise the audio URL is
				// played directly.
				if (FileGeter.diskHaveIt(mContext, dataEntity.getAudioURL())) {
					uri = FileGeter.getPath(mContext, dataEntity.getAudioURL());
				}
				// Restores the old row's play icon, then marks the tapped row with the pause icon
				// and remembers it.
				if (old_playicon != null)
					old_playicon.setBackgroundResource(R.drawable.park_state_play_icon_mikey);
				playEvent.chat_item_play_icon.setBackgroundResource(R.drawable.park_state_pause_icon_mikey);
				old_playicon = playEvent.chat_item_play_icon;
				// Publishes the playing entry through ParkListFragment's static fields for code
				// outside this view.
				ParkListFragment.playId = dataEntity.getId();
				ParkListFragment.playType = playEvent.type;
				ParkListFragment.playPosition = playEvent.position;
				L.e("playId" + ParkListFragment.playId);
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
	 * Replaces any toast still showing instead of stacking a new one behind it.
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
