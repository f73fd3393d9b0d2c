/*
 * Shows a child's index statistics screen. On becoming visible, and again whenever either tab row
 * changes, it sends a rank request and a detailed index request built from the selected index type
 * and period. On becoming visible it also sends a summary request whose result labels the bottom
 * tabs. The three onEventMainThread handlers take the responses: one picks a feedback sentence
 * from the rank quarter, one groups the detailed series into chart bars, and one sets the tab
 * labels. The fields topTab, indexType and the now* date strings are the state that every request
 * builder, the bar grouping and the chart click read.
 */
package com.elmerex.watch.ui.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ShareUtil;

import com.android.volley.toolbox.ImageLoader;
import com.elmerex.watch.MyApp;
import com.elmerex.watch.R;
import com.elmerex.watch.config.HttpConfig;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.BabyIndexEvent;
import com.elmerex.watch.network.http.event.BabyIndexMoreEvent;
import com.elmerex.watch.network.http.event.BabyRankEvent;
import com.elmerex.watch.network.http.request.BabyIndexRequest;
import com.elmerex.watch.network.http.request.BabyMoreIndexRequest;
import com.elmerex.watch.network.http.request.BabyRankRequest;
import com.elmerex.watch.ui.custom.StatscsView;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.util.L;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class BabyKeepFragment extends BaseFragment {
    /**
     * Feedback sentences keyed by rank level "a" to "d", where "a" is the best quarter of the
     * ranking; the rank handler chooses the key and picks one of the four maps by indexType.
     */
    public static final Map<String, String> KEEP = new HashMap<String, String>() {
        {
            put("a", "时刻陪伴孩子，你是一个合格的家长");
            put("b", "表现不错，孩子在你的陪伴下正愉快地成长");
            put("c", "多多陪伴孩子，多带孩子逛公园？");
            put("d", "太少关注宝贝了，多抽出点时间陪陪他吧");
        }
    };
    /**
     * Same "a" to "d" keys, used when indexType is Mood.
     */
    public static final Map<String, String> MOOD = new HashMap<String, String>() {
        {
            put("a", "孩子的心情像秋日里的晴天一样爽快晴朗");
            put("b", "孩子的心情不错，情绪不错。");
            put("c", "孩子的情绪低落，建议多陪陪他");
            put("d", "问问孩子是不是有什么烦心的事儿？");
        }
    };
    /**
     * Same "a" to "d" keys, used when indexType is Step.
     */
    public static final Map<String, String> STEP = new HashMap<String, String>() {
        {
            put("a", "表现很棒，宝贝是一个爱运动的小朋友");
            put("b", "运动量不错，继续加油！");
            put("c", "今天运动量有点少，宝贝需要多运动");
            put("d", "运动量太少了，多锻炼才会身体健康");
        }
    };
    /**
     * Same "a" to "d" keys, used when indexType is Take.
     */
    public static final Map<String, String> TALK = new HashMap<String, String>() {
        {
            put("a", "真是一个开朗活泼的小淘气");
            put("b", "孩子的交流能力不错，多多保持");
            put("c", "多交流，培养孩子的社交能力");
            put("d", "沉默是金并不是当前孩子的好状态");
        }
    };
    /**
     * Today's date as plain strings without leading zeros, filled once in onCreate and sent with
     * every detailed index request.
     */
    public String nowYear;
    public String nowMonth;
    public String nowDay;
    /**
     * Period granularity: 3 sends only the year, 2 sends year and month, and any other value sends
     * year, month and day. Also handed to the detail fragment.
     */
    public int topTab = 1;
    /**
     * Selected index; it decides the rank key, the feedback map and the request type, and it
     * starts at Step to match the default bottom tab.
     */
    public BabyMoreIndexRequest.TYPE indexType = BabyMoreIndexRequest.TYPE.Step;
    View rootView;
    private BabyIndexEvent babyIndexEvent;
    private LinearLayout baby_keep;
    private BabyIndexMoreEvent mBabyIndexMoreEvent;
    StatscsView statscsView;
    /**
     * The argument bundle is empty; all state comes from the fields and AppData.
     */
    public static BabyKeepFragment newInstance() {
        Bundle args = new Bundle();
        BabyKeepFragment fragment = new BabyKeepFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Calendar.MONTH counts from zero, so March reads as 2 and is stored as "3". The date
        // strings are set before super.onCreate runs.
        Calendar calendaNow = Calendar.getInstance(Locale.getDefault());
        nowYear = calendaNow.get(Calendar.YEAR) + "";
        nowMonth = (calendaNow.get(Calendar.MONTH) + 1) + "";
        nowDay = calendaNow.get(Calendar.DAY_OF_MONTH) + "";
        super.onCreate(savedInstanceState);
    }

    /**
     * 生成一张图片
     */
    private void savePic(Bitmap b, File filePath) {
        // A null bitmap is only logged, so no file is created at the given path.
        if (b == null) {
            L.e("b==null");
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filePath);
            if (null != fos) {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                b.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    /**
     * 获取sdcard的路径
     *
     * @return sd卡路径
     */
    public String getSDPath() {
        File sdDir = null;
        // The external storage root is looked up only when its state is MEDIA_MOUNTED.
        boolean sdCardExist = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        }
        return sdDir.toString();
    }

    /**
     * 获取时间
     *
     * @return 时间（精确到秒）
     */
    public String getTimestamp() {
        // The pattern gives 14 digits, year through second, which getFileName uses as a file name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
    }

    /**
     * Builds a path in the "telling" folder under the external storage root, with no extension;
     * the share click appends ".png".
     */
    public String getFileName() {
        return getSDPath() + "/telling/" + getTimestamp();
    }

    public String shoot(String saveFilePath) {
        File filePath = new File(saveFilePath);
        // The parent folder must exist before FileOutputStream can open the file.
        if (!filePath.getParentFile().exists()) {
            filePath.getParentFile().mkdirs();
        }
        // Captures the host activity's window and writes it to the path, which is returned
        // unchanged.
        savePic(takeScreenShot(this.getActivity()), filePath);
        return saveFilePath;

    }

    /**
     * 截屏
     */
    private static Bitmap takeScreenShot(Activity activity) {
        // The decor view holds the whole window, so its drawing cache covers the title bar, chart
        // and tabs together.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap screenBitmap = view.getDrawingCache();
        Rect frame = new Rect();
        // The top of the visible display frame gives the status bar height in pixels, used as the
        // crop offset.
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        // 去掉状态栏
        int statusBarHeight = frame.top;
        Log.i("TAG", "" + statusBarHeight);
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();

        // Cuts from row statusBarHeight down to the bottom of the display at full display width.
        // For example, a 1080x1920 display with a 72 pixel bar gives a 1080x1848 image.
        Bitmap b = Bitmap.createBitmap(screenBitmap, 0, statusBarHeight, width, activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);
        // The cache is released only after the crop has been taken from it.
        view.destroyDrawingCache();
        return b;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout, then wires the title buttons, the chart click, both tab rows and
        // the avatar and name of the current child.
        rootView = inflater.inflate(R.layout.fragment_baby_keep, container, false);
        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        tittleLayout.setCenterText("陪伴指数");
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        tittleLayout.setRightButton(R.drawable.share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file name has one-second resolution, so two shares within the same second
                // use the same path. The screenshot is written before the share call hands it on.
                final String saveFilePath = getFileName() + ".png";
                // The screenshot is written synchronously on the click thread, so the file exists
                // before the share call receives the path.
                shoot(saveFilePath);
                ShareUtil.share(getActivity(),saveFilePath);
            }
        });
        statscsView = (StatscsView) rootView.findViewById(R.id.chart);
        statscsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the detail screen with the current period, date and index type, so it
                // matches what the chart shows.
                getBaseActivity().addFragmentWith(BabyKeepDetailFragment.newInstance(topTab, nowYear, nowMonth, nowDay, indexType));
            }
        });
        baby_keep = (LinearLayout) rootView.findViewById(R.id.baby_keep);
        RadioGroup top_tab_group = (RadioGroup) rootView.findViewById(R.id.top_tab_group);
        // Maps the top tabs to topTab 1, 2 or 3 and refetches. An unmatched id leaves topTab as it
        // was but still refetches.
        top_tab_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_ri:
                        topTab = 1;
                        break;
                    case R.id.tab_yue:
                        topTab = 2;
                        break;
                    case R.id.tab_nian:
                        topTab = 3;
                        break;
                }
                updateView();
            }
        });
        RadioGroup buttom_tab_group = (RadioGroup) rootView.findViewById(R.id.buttom_tab_group);
        // Maps the bottom tabs to Step, Take or Mood and refetches; no tab here selects Keep.
        buttom_tab_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_step:
                        indexType = BabyMoreIndexRequest.TYPE.Step;
                        break;
                    case R.id.tab_take:
                        indexType = BabyMoreIndexRequest.TYPE.Take;
                        break;
                    case R.id.tab_mood:
                        indexType = BabyMoreIndexRequest.TYPE.Mood;
                        break;
                }
                updateView();
            }
        });
        ImageLoader imageLoader = MyApp.getInstance().getImageLoader();
        // Loads the avatar from the server base path plus the child's portrait path, showing the
        // default icon while loading and on error.
        imageLoader.get(HttpConfig.getHttpPath() + AppData.getData().getNowBaby().getPortrait(), ImageLoader.getImageListener((ImageView) rootView.findViewById(R.id.img_gravatar),
                R.mipmap.login_def_gravatar_icon_mikey, R.mipmap.login_def_gravatar_icon_mikey));

        ((TextView) rootView.findViewById(R.id.txtName)).setText(AppData.getData().getNowBaby().getName());
        return rootView;
    }

    /**
     * Runs the same requests as updateView for the current tabs, plus the summary request for the
     * tab labels. It shows no wait dialog.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        // The response labels the three bottom tabs in the BabyIndexEvent handler.
        request(BabyIndexRequest.make(AppData.getData().getSession(), AppData.getData().getNowBaby().getImei()));
        // Year-only request for topTab 3, year and month for 2, and a full date otherwise.
        if (topTab == 3)
            request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(),
                    AppData.getData().getNowBabyImei(), nowYear, null));
        else if (topTab == 2)
            request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(),
                    AppData.getData().getNowBabyImei(), nowYear, nowMonth));
        else {
            // For Mood on the day period an extra "1" argument is sent, matching updateView, and
            // the response is averaged rather than summed.
            if (indexType == BabyMoreIndexRequest.TYPE.Mood)
                request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(),
                        AppData.getData().getNowBabyImei(), nowYear, nowMonth, nowDay, "1"));
            else
                request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(),
                        AppData.getData().getNowBabyImei(), nowYear, nowMonth, nowDay, null));
        }
        // The rank key is the lowercase name of the index type.
        switch (indexType) {
            case Keep:
                request(BabyRankRequest.make(AppData.getData().getSession(), AppData.getData().getNowBabyImei(), "keep"));
                break;
            case Step:
                request(BabyRankRequest.make(AppData.getData().getSession(), AppData.getData().getNowBabyImei(), "step"));
                break;
            case Mood:
                request(BabyRankRequest.make(AppData.getData().getSession(), AppData.getData().getNowBabyImei(), "mood"));
                break;
            case Take:
                request(BabyRankRequest.make(AppData.getData().getSession(), AppData.getData().getNowBabyImei(), "take"));
                break;
        }
    }

    /**
     * Shows a wait dialog, then sends the rank request and the detailed index request for the
     * current type and period. The dialog is closed by the BabyIndexMoreEvent handler, or by the
     * rank handler when the rank request fails.
     */
    private void updateView() {
        showWait("正在获取");
        switch (indexType) {
            case Keep:
                request(BabyRankRequest.make(AppData.getData().getSession(), AppData.getData().getNowBabyImei(), "keep"));
                if (topTab == 3)
                    request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(),
                            AppData.getData().getNowBabyImei(), nowYear, null));
                else if (topTab == 2)
                    request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(),
                            AppData.getData().getNowBabyImei(), nowYear, nowMonth));
                else
                    request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(),
                            AppData.getData().getNowBabyImei(), nowYear, nowMonth, nowDay, null));
                break;
            case Step:
                request(BabyRankRequest.make(AppData.getData().getSession(), AppData.getData().getNowBabyImei(), "step"));
                if (topTab == 3)
                    request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(),
                            AppData.getData().getNowBabyImei(), nowYear, null));
                else if (topTab == 2)
                    request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(),
                            AppData.getData().getNowBabyImei(), nowYear, nowMonth));
                else
                    request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(),
                            AppData.getData().getNowBabyImei(), nowYear, nowMonth, nowDay, null));
                break;
            case Mood:
                request(BabyRankRequest.make(AppData.getData().getSession(), AppData.getData().getNowBabyImei(), "mood"));
                if (topTab == 3)
                    request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(),
                            AppData.getData().getNowBabyImei(), nowYear, null));
                else if (topTab == 2)
                    request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(),
                            AppData.getData().getNowBabyImei(), nowYear, nowMonth));
                else {
                    request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(),
                            AppData.getData().getNowBabyImei(), nowYear, nowMonth, nowDay, "1"));

                }
                break;
            case Take:
                request(BabyRankRequest.make(AppData.getData().getSession(), AppData.getData().getNowBabyImei(), "take"));
                if (topTab == 3)
                    request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(),
                            AppData.getData().getNowBabyImei(), nowYear, null));
                else if (topTab == 2)
                    request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(),
                            AppData.getData().getNowBabyImei(), nowYear, nowMonth));
                else
                    request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(),
                            AppData.getData().getNowBabyImei(), nowYear, nowMonth, nowDay, null));
                break;
        }
    }

    /**
     * Status 300 is treated as failure. Otherwise the rank is divided by the total to get a
     * position from 0 to 1, which selects the feedback sentence.
     */
    public void onEventMainThread(BabyRankEvent babyRankEvent) {
        if (babyRankEvent.getStatus() == 300) {
            hideWait();
            showToast("获取指数失败: " + babyRankEvent.getMsgString());
        } else {
            TextView txtContent = (TextView) rootView.findViewById(R.id.txtContent);
            // Float division: rank 3 of 10 gives 0.3, so level "b"; exactly 0.25 is still "a". A
            // total of zero gives Infinity or NaN, and both fail every comparison, so they land on
            // "d".
            float rank = (float) babyRankEvent.getData().getRank() / babyRankEvent.getData().getTotal();
            String rankLevel;
            if (rank <= 0.25)
                rankLevel = "a";
            else if (rank <= 0.5)
                rankLevel = "b";
            else if (rank <= 0.75)
                rankLevel = "c";
            else
                rankLevel = "d";
            // Take reads from the TALK map, and Keep from the KEEP map.
            switch (indexType) {
                case Keep:
                    txtContent.setText(KEEP.get(rankLevel));
                    break;
                case Step:
                    txtContent.setText(STEP.get(rankLevel));
                    break;
                case Mood:
                    txtContent.setText(MOOD.get(rankLevel));
                    break;
                case Take:
                    txtContent.setText(TALK.get(rankLevel));
                    break;
            }
        }
    }

    /**
     * Picks the bar grouping from the number of entries: 12 are treated as months, more than 24 as
     * days of a month, and anything else as readings within a day.
     */
    public void onEventMainThread(BabyIndexMoreEvent babyIndexMoreEvent) {
        if (babyIndexMoreEvent.getStatus() == 300) {
            hideWait();
            showToast("获取指数失败: " + babyIndexMoreEvent.getMsgString());
        } else {
            // The raw response is kept in a field; the bars below are computed from it directly.
            mBabyIndexMoreEvent = babyIndexMoreEvent;
            List<BabyIndexMoreEvent.DataEntity> data = babyIndexMoreEvent.getData();
            // Twelve entries are summed in threes, so indices 0 to 2 make the first bar and 9 to
            // 11 the last.
            if (data.size() == 12) {
                String title[] = {"1~3月", "4~6月", "7~9月", "10~12月"};
                int value[] = {0, 0, 0, 0};
                for (int i = 0; i < data.size(); i++) {
                    if (i < 3)
                        value[0] += data.get(i).getCount();
                    else if (i < 6)
                        value[1] += data.get(i).getCount();
                    else if (i < 9)
                        value[2] += data.get(i).getCount();
                    else
                        value[3] += data.get(i).getCount();
                }
                setData(value, title, false);
            } else if (data.size() > 24) {
                // Indices 0 to 9 and 10 to 19 fill the first two bars and the rest go to the
                // third. For example, 31 entries give bars of 10, 10 and 11 days. The last label
                // ends at the length of the current month.
                String title[] = {"1~10日", "10~20日", "20~" + getCurrentMonthDay() + "日"};
                int value[] = {0, 0, 0};
                for (int i = 0; i < data.size(); i++) {
                    if (i < 10)
                        value[0] += data.get(i).getCount();
                    else if (i < 20)
                        value[1] += data.get(i).getCount();
                    else
                        value[2] += data.get(i).getCount();
                }
                setData(value, title, false);
            } else {
                // Readings within a day are placed by the hour of their timestamp, with parallel
                // sums and, for Mood, counts of positive entries.
                String title[] = {"0~8点", "8~16点", "16~0点"};
                int value[] = {0, 0, 0};
                int count[] = {0, 0, 0};
                L.e("topTab: " + topTab);
                // Mood on the day period shows an average per time band instead of a sum.
                if (topTab == 1 && indexType == BabyMoreIndexRequest.TYPE.Mood) {
                    // 心情按时段取非零记录的平均值
                    for (int i = 0; i < data.size(); i++) {
                        // BigDecimal.toPlainString writes the timestamp as digits with no
                        // exponent. Any fractional part is dropped before the seconds are parsed
                        // and scaled to milliseconds.
                        BigDecimal bd = new BigDecimal(data.get(i).getTimestamp());
                        String time = bd.toPlainString();
                        if (time.contains(".")) {
                            String[] timeStrs = time.split("\\.");
                            if (timeStrs != null && timeStrs.length > 0) {
                                time = timeStrs[0];
                            }
                        }

                        Date date = new Date(Long.parseLong(time) * 1000);
                        // Date.getHours reads the hour in the device's default time zone.
                        int hour = date.getHours();
                        L.e("hour: " + hour + " data " + data.get(i).getCount());
                        // Hours below 9 go to the first band, 9 to 15 to the second, and the rest
                        // to the third.
                        if (hour >= 0 && hour < 9) {
                            if (data.get(i).getCount() > 0) {
                                count[0]++;
                            }
                            // Each count is scaled by 100 and added, but only positive entries are
                            // counted. Entries 2, 0 and 4 in one band give a sum of 600 and a
                            // count of 2.
                            value[0] += (data.get(i).getCount() * 100);
                        } else if (hour >= 9 && hour < 16) {
                            if (data.get(i).getCount() > 0) {
                                count[1]++;
                            }
                            value[1] += (data.get(i).getCount() * 100);
                        } else {
                            if (data.get(i).getCount() > 0) {
                                count[2]++;
                            }
                            value[2] += (data.get(i).getCount() * 100);
                        }
                    }
                    // Divides each band by its positive-entry count, so the example gives 300. A
                    // band with no positive entries keeps its sum unchanged.
                    for (int i = 0; i < value.length; i++) {
                        if (count[i] > 0) {
                            value[i] = value[i] / count[i];
                        }
                    }
                    // Mood bars use the fixed scale of 500. The wait dialog is closed here because
                    // the return skips the shared hideWait below.
                    setData(value, title, true);
                    hideWait();
                    return;
                }
                // Other types, or Mood on the month and year periods, sum the raw counts into
                // three 8-hour bands.
                for (int i = 0; i < data.size(); i++) {
                    BigDecimal bd = new BigDecimal(data.get(i).getTimestamp());
                    String time = bd.toPlainString();
                    if (time.contains(".")) {
                        String[] timeStrs = time.split("\\.");
                        if (timeStrs != null && timeStrs.length > 0) {
                            time = timeStrs[0];
                        }
                    }

                    Date date = new Date(Long.parseLong(time) * 1000);
                    int hour = date.getHours();
                    L.e("hour: " + hour + " data " + data.get(i).getCount());
                    if (hour >= 0 && hour < 8)
                        value[0] += data.get(i).getCount();
                    else if (hour >= 8 && hour < 16)
                        value[1] += data.get(i).getCount();
                    else
                        value[2] += data.get(i).getCount();
                }
                setData(value, title, false);
            }
            // Closes the dialog opened by updateView after every successful grouping.
            hideWait();
        }
    }

    /**
     * Calendar.roll changes only the day field and wraps within the same month, so rolling the 1st
     * back by one gives the month's last day, for example 30 in April.
     */
    public int getCurrentMonthDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DATE, 1);//把日期设置为当月第一天
        calendar.roll(Calendar.DATE, -1);//日期回滚一天，也就是最后一天
        return calendar.get(Calendar.DATE);
    }

    /**
     * Sends the bars to the chart with a scale top. Mood uses a fixed top of 500; otherwise the
     * top is the smallest step from 5 up to 500000 that is at least the largest bar, or 10000000
     * above that.
     */
    public void setData(int[] dataValue, String[] dataTitle, boolean ismood) {
        if (ismood) {
            statscsView.updateThisData(dataValue, 500, 5, dataTitle);
        } else {
            // Starts at zero, so all-zero or negative bars give a maximum of 0 and the top of 5. A
            // maximum of 250 falls past 100 and gets a top of 600.
            int maxValue = 0;
            for (int value : dataValue) {
                if (value > maxValue)
                    maxValue = value;
            }
            L.e("maxValue:" + maxValue);
            int top;
            if (maxValue <= 5) {
                top = 5;
            } else if (maxValue <= 20) {
                top = 20;
            } else if (maxValue <= 100) {
                top = 100;
            } else if (maxValue <= 600) {
                top = 600;
            } else if (maxValue <= 1000) {
                top = 1000;
            } else if (maxValue <= 5000) {
                top = 5000;
            } else if (maxValue <= 10000) {
                top = 10000;
            } else if (maxValue <= 50000) {
                top = 50000;
            } else if (maxValue <= 100000) {
                top = 100000;
            } else if (maxValue <= 500000) {
                top = 500000;
            } else {
                top = 10000000;
            }
            statscsView.updateThisData(dataValue, top, 5, dataTitle);
        }
    }

    /**
     * On success it keeps the event and writes each current score under its tab title. On failure
     * it only shows a toast.
     */
    public void onEventMainThread(BabyIndexEvent babyIndexEvent) {
        if (babyIndexEvent.getStatus() == 300) {
            showToast("获取宝贝指数失败: " + babyIndexEvent.getMsgString());
        } else {
            this.babyIndexEvent = babyIndexEvent;
            ((TextView) rootView.findViewById(R.id.tab_mood)).setText("心情\n" + babyIndexEvent.getData().getMood());
            ((TextView) rootView.findViewById(R.id.tab_step)).setText("运动\n" + babyIndexEvent.getData().getStep());
            ((TextView) rootView.findViewById(R.id.tab_take)).setText("沟通\n" + babyIndexEvent.getData().getTake());
        }
    }
}
