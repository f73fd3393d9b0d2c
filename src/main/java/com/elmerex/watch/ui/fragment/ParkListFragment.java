/*
 * Shows a five-tab screen of story, music, rhyme, poetry and custom content pages in a ViewPager,
 * with a header label per page and a cursor image that slides under the selected label.
 * onCreateView sets up the title bar, then initTextView builds the labels and fresh page views,
 * initImageView sizes and centers the cursor, and initViewPager attaches the adapter and page
 * listener. That order matters because the listener computes its slide distances from offset and
 * bmpW when it is constructed. The static play fields hold playback state beyond any one instance.
 * The onEventMainThread handlers turn send, upload and Bluetooth events into wait dialogs and
 * toasts.
 */
package com.elmerex.watch.ui.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.ParkPutEvent;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.event.BtEvent;
import com.elmerex.watch.ui.event.SendEvent;
import com.elmerex.watch.ui.template.BaseActivity;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.ui.view.ParkCustomView;
import com.elmerex.watch.ui.view.ParkMusicView;
import com.elmerex.watch.ui.view.ParkPoetryView;
import com.elmerex.watch.ui.view.ParkRhymeView;
import com.elmerex.watch.ui.view.ParkStoryView;
import com.elmerex.watch.util.RecordMediaManager;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 陪伴乐园
 */
public class ParkListFragment extends BaseFragment {

	/**
	 * Type keys, one passed to each page view's constructor in initTextView.
	 */
	public final static String TYPE_story = "TYPE_story";// 故事
	public final static String TYPE_music = "TYPE_music";// 音乐
	public final static String TYPE_rhyme = "TYPE_rhyme";// 儿歌
	public final static String TYPE_poetry = "TYPE_poetry";// 诗歌
	public final static String TYPE_custom = "TYPE_custom";// 自定义

	/**
	 * Static, so this playback state is not tied to one fragment instance; onDestroy resets it,
	 * setting playType to null rather than back to "".
	 */
	public static String playId = "";// 正在播放的ID，界面销毁时置空
	public static String playType = "";// 播放的类型
	public static int playPosition = -1;// 正在播放的view的position


	private ViewPager mViewPager;
	private ParkCustomView mView5;
	private ParkStoryView mView1;
	private ParkMusicView mView2;
	private ParkRhymeView mView3;
	private ParkPoetryView mView4;
	private ImageView cursor; 
	private TextView t1,t2,t3,t4,t5;
	/**
	 * Left shift that centers the cursor bitmap inside a one-fifth-width cell, set in
	 * initImageView.
	 */
	private int offset = 0; 
	/**
	 * Page whose slot the cursor currently sits in; onPageSelected animates from this slot.
	 */
	private int currIndex = 0;
	private int bmpW;

	/**
	 * Kept across view recreation so the previous page views can be unregistered from EventBus
	 * before new ones replace them.
	 */
	private List<View> listViews = new ArrayList<View>();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	/**
	 * 创建新的实例
	 */
	public static ParkListFragment newInstance() {
		Bundle bundle = new Bundle();
		ParkListFragment fragment = new ParkListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	public ParkListFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	View rootView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AppData.getData().getNowBaby();

		rootView = inflater.inflate(R.layout.fragment_park_list, container, false);
		TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
		tittleLayout.setCenterText("陪伴乐园");
		tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey,
				new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		tittleLayout.setRightButton(R.mipmap.tittle_send_history_icon_mikey, new OnClickListener() {
			@Override
			public void onClick(View v) {
				getBaseActivity().addFragmentWith(SendHistoryFragment.newInstance());
			}
		});
		// initImageView must run before initViewPager, since the page listener reads offset and
		// bmpW when it is created.
		initTextView();
		initImageView();
		initViewPager();
		return rootView;
	}

	private void initTextView() {
		t1 = (TextView) rootView.findViewById(R.id.text1home);
		t2 = (TextView) rootView.findViewById(R.id.text2home);
		t3 = (TextView) rootView.findViewById(R.id.text3home);
		t4 = (TextView) rootView.findViewById(R.id.text4home);
		t5 = (TextView) rootView.findViewById(R.id.text5home);
		
		// Only the first label is highlighted because initViewPager starts the pager on page 0.
		t1.setTextColor(getResources().getColor(R.color.text1));
		t2.setTextColor(getResources().getColor(R.color.text));
		t3.setTextColor(getResources().getColor(R.color.text));
		t4.setTextColor(getResources().getColor(R.color.text));
		t5.setTextColor(getResources().getColor(R.color.text));
		
		// Each index is a page position and matches the order in which the views are added to
		// listViews below.
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));
		t4.setOnClickListener(new MyOnClickListener(3));
		t5.setOnClickListener(new MyOnClickListener(4));
		
		// A rebuilt view gets new pages: the old ones leave the bus and the list.
		for (View view : listViews) {
			EventBus.getDefault().unregister(view);
		}
		listViews.clear();
		mView1 = new ParkStoryView(getActivity(),TYPE_story);
		mView2 = new ParkMusicView(getActivity(),TYPE_music);
		mView3 = new ParkRhymeView(getActivity(),TYPE_rhyme);
		mView4 = new ParkPoetryView(getActivity(),TYPE_poetry);
		mView5 = new ParkCustomView(getActivity(),TYPE_custom);

		// This add order fixes the page positions 0 to 4, which must match labels t1 to t5 and the
		// cases in onPageSelected.
		listViews.add(mView1);
		listViews.add(mView2);
		listViews.add(mView3);
		listViews.add(mView4);
		listViews.add(mView5);
	}


	private void initViewPager() {
		mViewPager = (ViewPager) rootView.findViewById(R.id.Home_view_pager);
		mViewPager.setAdapter(new ViewPagerAdapter(listViews));
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// currIndex is reset with the page so that the first slide animation starts from slot 0,
		// where the cursor is laid out.
		mViewPager.setCurrentItem(0);
		currIndex = 0;
		// ViewPager raises any limit below 1 to 1, so one neighbouring page on each side stays
		// attached.
		mViewPager.setOffscreenPageLimit(0);
	}

	
	private void initImageView() {
		cursor = (ImageView) rootView.findViewById(R.id.cursor); 
		cursor.setVisibility(View.VISIBLE);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)  
				.getWidth();
		int screenW = getActivity().getWindowManager().getDefaultDisplay().getWidth();

		
		LinearLayout.LayoutParams para;
		para = (LinearLayout.LayoutParams) cursor.getLayoutParams();
		// Each tab cell is one fifth of the screen width, so the cursor view spans exactly one
		// label.
		para.width = screenW / 5;
		cursor.setLayoutParams(para);
		cursor.setPadding(0, 0, 0, 0);
		// With screenW 1080 and bmpW 100, the cell is 216 and offset is (216 - 100) / 2 = 58, so
		// the bitmap is drawn 58 px in from the cell's left edge.
		offset = (screenW / 5 - bmpW) / 2;   
		Matrix matrix = new Matrix();  
		matrix.postTranslate(offset, 0);   
		cursor.setImageMatrix(matrix);
	}





	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}

	/**
	 * 页卡切换监听
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {

		/**
		 * Distance between neighbouring slots, which equals the cell width up to integer rounding:
		 * with offset 58 and bmpW 100 this gives one = 216, two = 432, three = 648 and four = 864.
		 * Slot n sits at n * one.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;
		int three = two + one;
		int four = three + one;

		public void onPageScrollStateChanged(int state) {

		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * The TranslateAnimation coordinates are offsets from the cursor's laid-out position,
		 * which never moves from slot 0. So each case animates from the old slot's distance to the
		 * new one, for example from two to four when moving from page 2 to page 4.
		 */
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				t1.setTextColor(getResources().getColor(R.color.text1));
				t2.setTextColor(getResources().getColor(R.color.text));
				t3.setTextColor(getResources().getColor(R.color.text));
				t4.setTextColor(getResources().getColor(R.color.text));
				t5.setTextColor(getResources().getColor(R.color.text));
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, 0, 0, 0);
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(four, 0, 0, 0);
				}
				break;
			case 1:
				t1.setTextColor(getResources().getColor(R.color.text));
				t2.setTextColor(getResources().getColor(R.color.text1));
				t3.setTextColor(getResources().getColor(R.color.text));
				t4.setTextColor(getResources().getColor(R.color.text));
				t5.setTextColor(getResources().getColor(R.color.text));
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, one, 0, 0);
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(four, one, 0, 0);
				}
				break;
			case 2:
				t1.setTextColor(getResources().getColor(R.color.text));
				t2.setTextColor(getResources().getColor(R.color.text));
				t3.setTextColor(getResources().getColor(R.color.text1));
				t4.setTextColor(getResources().getColor(R.color.text));
				t5.setTextColor(getResources().getColor(R.color.text));
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, two, 0, 0);
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(four, two, 0, 0);
				}
				break;
			case 3:
				t1.setTextColor(getResources().getColor(R.color.text));
				t2.setTextColor(getResources().getColor(R.color.text));
				t3.setTextColor(getResources().getColor(R.color.text));
				t4.setTextColor(getResources().getColor(R.color.text1));
				t5.setTextColor(getResources().getColor(R.color.text));
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, three, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, three, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, three, 0, 0);
				} else if (currIndex == 4) {
					animation = new TranslateAnimation(four, three, 0, 0);
				}
				break;
			case 4:
				t1.setTextColor(getResources().getColor(R.color.text));
				t2.setTextColor(getResources().getColor(R.color.text));
				t3.setTextColor(getResources().getColor(R.color.text));
				t4.setTextColor(getResources().getColor(R.color.text));
				t5.setTextColor(getResources().getColor(R.color.text1));
				if (currIndex == 0) {
					animation = new TranslateAnimation(0, four, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, four, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, four, 0, 0);
				} else if (currIndex == 3) {
					animation = new TranslateAnimation(three, four, 0, 0);
				}
				break;
				
			}
			// Stored before the animation starts so that the next selection slides from this slot.
			currIndex = position;
			// FillAfter keeps the cursor drawn at the end slot after the 300 ms slide, since its
			// layout position is never changed.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);
		}
	}

	/**
	 * 定义适配器
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		/**
		 * The same list object the fragment fills, not a copy, so the pages here are the ones the
		 * fragment unregisters.
		 */
		private List<View> mListView;

		private ViewPagerAdapter(List<View> listViews) {
			this.mListView = listViews;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removes the page's view from the pager; any exception is swallowed, so a failed
			// removal goes unreported.
			try {
				((ViewGroup) container).removeView(mListView.get(position));
			} catch (Exception e) {
			}
		}

		@Override
		public void finishUpdate(View container) {
		}
		@Override
		public int getCount() {
			return mListView.size();
		}
		@Override
		public Object instantiateItem(View container, int position) {
			View mView = null;
			try {
				((ViewGroup) container).addView(mListView.get(position), 0);
				mView = mListView.get(position);
			} catch (Exception e) {
			}
			return mView;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed, so a data-set change
			// rebuilds all of them.
			return POSITION_NONE;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to restore.
			return null;
		}
		@Override
		public void startUpdate(View container) {
		}
	}
	
	public void onEventMainThread(ParkPutEvent event) {
		// Only status 300 counts as a failure; every other status is shown as a success. Both
		// branches close the wait dialog first.
		if (event.getStatus() == 300) {
			((BaseActivity) getActivity()).hideWait();
			showToast("请求失败：" +event.getMsgString());
		} else { // 发送成功
			((BaseActivity) getActivity()).hideWait();
			showToast("网络发送成功");
		}
	}

	public void onEventMainThread(SendEvent event) {
		switch (event.type) {
		case SendEvent.SEND_START:
			showWait("正在发送");
			break;
		case SendEvent.SEND_ING:
			// The percentage is computed in double and then truncated: progress 3 of progress_all
			// 12 gives 25.0, shown as 25%. With progress_all 0 the division yields Infinity or
			// NaN, which the cast turns into Integer.MAX_VALUE or 0.
			showWait("发送进度" +
					(int) (event.progress * 100.0 / event.progress_all)
					+ "%");
			break;
		case SendEvent.SEND_FAILD:
			hideWait();
			showToast("发送失败：" + event.reason);
			break;
		case SendEvent.SEND_FINISH:
			hideWait();
			showToast("发送完成");
			break;
		case SendEvent.SHOW_TOAST:
			showToast(event.reason);
			break;
		default:
			break;
		}
	}
	

	public void onEventMainThread(BtEvent event) {
		// Only a false state closes the wait dialog; a true state changes nothing.
		if (event.state == false) {
			((BaseActivity) getActivity()).hideWait();
		}
	}

	@Override
	public void onPause() {
		// Stops playback whenever the fragment leaves the foreground.
		RecordMediaManager.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Clears the shared playback markers so a later instance does not see a stale playing
		// item.
		playId = "";
		playType = null;
		playPosition = -1;
		// Releases the media player resources after the markers are cleared; no page can be
		// playing once the fragment is destroyed.
		RecordMediaManager.release();
		// The pages registered themselves on the bus; a later visit must not find them there.
		for (View view : listViews) {
			EventBus.getDefault().unregister(view);
		}
		super.onDestroy();
	}
}
