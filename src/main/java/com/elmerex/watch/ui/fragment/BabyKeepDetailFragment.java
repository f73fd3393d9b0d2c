/*
 * Shows a detail list for one baby index type (Keep, Step, Mood or Take) over a year, month or day
 * period chosen by a tab number. newInstance stores the type, tab and date in static fields, and
 * onCreateView reads them to set the title, send one request and attach an empty adapter to the
 * list. Replies come back through the two onEventMainThread overloads. These rebuild the shared
 * detail list into rows of time label, optional tip and value, then hand it to the adapter. Status
 * 300 is the only status treated as failure.
 */
package com.elmerex.watch.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.network.http.event.BabyIndexMoreEvent;
import com.elmerex.watch.network.http.event.BabyIndexMoreTalkEvent;
import com.elmerex.watch.network.http.request.BabyMoreIndexRequest;
import com.elmerex.watch.network.http.request.BabyTalkMoreIndexRequest;
import com.elmerex.watch.ui.adapter.BabyKeepDetailAdapter;
import com.elmerex.watch.ui.adapter.BabyKeepDetailModel;
import com.elmerex.watch.ui.custom.TittleLayout;
import com.elmerex.watch.ui.template.BaseFragment;
import com.elmerex.watch.util.L;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BabyKeepDetailFragment extends BaseFragment {
    /**
     * Tab 3 requests a whole year, tab 2 a month, and any other value a single day.
     */
    public static int topTab = 1;
    public static BabyMoreIndexRequest.TYPE indexType = BabyMoreIndexRequest.TYPE.Keep;
    /**
     * The date parts are passed to the request builders as given: tab 3 sends only nowYear, and
     * tab 2 sends nowYear and nowMonth.
     */
    public static String nowYear, nowMonth, nowDay;
    View rootView;

    /**
     * Formats day-view timestamps as 24-hour clock time in the device's default time zone, so a
     * moment at 14:05 local time shows as "14:05".
     */
    DateFormat dateFormat = new SimpleDateFormat("HH:mm");

    /**
     * The arguments go into static fields rather than the empty Bundle. Every instance therefore
     * shares them, and any instance reads the values from the latest newInstance call when its
     * view is next created.
     */
    public static BabyKeepDetailFragment newInstance(int tab, String year, String month, String day, BabyMoreIndexRequest.TYPE type) {
        indexType = type;
        topTab = tab;
        nowYear = year;
        nowMonth = month;
        nowDay = day;
        Bundle args = new Bundle();
        BabyKeepDetailFragment fragment = new BabyKeepDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private ListView listView;
    private BabyKeepDetailAdapter mBabyKeepDetailAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_baby_keep_detail, container, false);
        TittleLayout tittleLayout = (TittleLayout) rootView.findViewById(R.id.tittle);
        // There is no default branch, so a type outside these four leaves the title text as the
        // layout sets it.
        switch (indexType) {
            case Keep:
                tittleLayout.setCenterText("亲密指数详情");
                break;
            case Step:
                tittleLayout.setCenterText("运动指数详情");
                break;
            case Mood:
                tittleLayout.setCenterText("心情指数详情");
                break;
            case Take:
                tittleLayout.setCenterText("沟通指数详情");
                break;
        }
        tittleLayout.setLeftButton(R.mipmap.tittle_back_icon_mikey, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // One request is sent each time the view is created. With tab 3 the month argument is
        // null, so only the year is sent.
        if (topTab == 3)
            request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(), AppData.getData().getNowBabyImei(), nowYear, null));
        else if (topTab == 2)
            request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(), AppData.getData().getNowBabyImei(), nowYear, nowMonth));
        else {
            // Day-level requests differ by type: Mood adds "1" as the last argument, Take uses the
            // separate talk request builder without a type, and Keep and Step pass null there.
            if (indexType == BabyMoreIndexRequest.TYPE.Mood)
                request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(), AppData.getData().getNowBabyImei(), nowYear, nowMonth, nowDay, "1"));
            else if (indexType == BabyMoreIndexRequest.TYPE.Take)
                request(BabyTalkMoreIndexRequest.make(AppData.getData().getSession(), AppData.getData().getNowBabyImei(), nowYear, nowMonth, nowDay, "1"));
            else
                request(BabyMoreIndexRequest.make(indexType, AppData.getData().getSession(), AppData.getData().getNowBabyImei(), nowYear, nowMonth, nowDay, null));
        }
        L.e(indexType.toString() + "topTab： " + topTab + " nowYear： " + nowYear + " nowMonth： " + nowMonth + " nowDay: " + nowDay);
        listView = (ListView) rootView.findViewById(R.id.listView);
        mBabyKeepDetailAdapter = new BabyKeepDetailAdapter(getActivity());
        listView.setAdapter(mBabyKeepDetailAdapter);
        return rootView;
    }

    /**
     * Reused across replies: each successful event clears it before refilling, and the same list
     * object is passed to the adapter each time.
     */
    private List<BabyKeepDetailModel> detail = new ArrayList<BabyKeepDetailModel>();

    /**
     * Handles the talk reply: each entry becomes one row holding its clock time and a text chosen
     * by who sent the voice message.
     */
    public void onEventMainThread(BabyIndexMoreTalkEvent babyIndexMoreTalkEvent) {
        // Only status 300 counts as failure. The wait indicator is hidden only on this path, and
        // the rows already shown stay on screen.
        if (babyIndexMoreTalkEvent.getStatus() == 300) {
            hideWait();
            showToast("获取指数失败: " + babyIndexMoreTalkEvent.getMsgString());
        } else {
            detail.clear();
            List<BabyIndexMoreTalkEvent.DataEntity> dataTalk = babyIndexMoreTalkEvent.getData();

            for (int i = 0; i < dataTalk.size(); i++) {
                // toPlainString avoids exponent notation, so a timestamp of 1.5E9 becomes
                // "1500000000". Cutting at the dot then drops any fraction, so "1500000000.75"
                // becomes "1500000000".
                BigDecimal bd = new BigDecimal(dataTalk.get(i).getTimestamp());
                String time = bd.toPlainString();
                // keep only the whole seconds of the timestamp
                if (time.contains(".")) {
                    String[] parts = time.split("\\.");
                    if (parts != null && parts.length > 0) {
                        time = parts[0];
                    }
                }
                BabyKeepDetailModel mStep = new BabyKeepDetailModel();
                // Whole seconds times 1000 gives the milliseconds Date expects. A non-numeric
                // remainder makes Long.parseLong throw NumberFormatException.
                mStep.setTxtTime(dateFormat.format(new Date(Long.parseLong(time) * 1000)));

                // Here getCount holds the sender rather than a number: the value "baby" marks a
                // message from the watch, and any other value marks one from the app.
                if(dataTalk.get(i).getCount().equals("baby")) {
                    mStep.setTxtContent("手表发出一条语音");
                } else {
                    mStep.setTxtContent("APP发出一条语音");
                }
                detail.add(mStep);
            }

            // The adapter receives the rebuilt list even when the reply has no entries, which
            // leaves the list empty.
            mBabyKeepDetailAdapter.resetData(detail);
        }
    }

    /**
     * Handles replies for all four types. The row layout depends on indexType, which is whatever
     * static value is set when the reply arrives.
     */
    public void onEventMainThread(BabyIndexMoreEvent babyIndexMoreEvent) {
        if (babyIndexMoreEvent.getStatus() == 300) {
            hideWait();
            showToast("获取指数失败: " + babyIndexMoreEvent.getMsgString());
        } else {
            detail.clear();
            switch (indexType) {
                case Keep:
                    // Sums every entry's count into one total, so Keep always yields a single
                    // summary row.
                    float time = 0;
                    List<BabyIndexMoreEvent.DataEntity> data = babyIndexMoreEvent.getData();
                    for (int i = 0; i < data.size(); i++)
                        time += data.get(i).getCount();

                    BabyKeepDetailModel m = new BabyKeepDetailModel();
                    // The period is inferred from the entry count: 12 entries are read as a year
                    // of months, more than 24 as a month of days, and anything else as a day.
                    if (data.size() == 12) {
                        m.setTxtTime("今年");
                        m.setTxtTip("今年您已陪伴");
                        // The cast applies to time before the divisions, which are then integer
                        // divisions: a total of 4000.7 becomes 4000, then 66, then 2 days.
                        m.setTxtContent((int) time / 60 / 24 + "天");
                    } else if (data.size() > 24) {
                        m.setTxtTime("本月");
                        m.setTxtTip("本月您已陪伴");
                        m.setTxtContent((int) time / 60 / 24 + "天");
                    } else {
                        m.setTxtTime("今天");
                        m.setTxtTip("今天您已陪伴");
                        // Same cast, then one division: 4000.7 gives 4000 / 60 = 66 hours.
                        m.setTxtContent((int) time / 60 + "小时");
                    }
                    detail.add(m);
                    break;
                case Step:
                    List<BabyIndexMoreEvent.DataEntity> dataStep = babyIndexMoreEvent.getData();
                    for (int i = 0; i < dataStep.size(); i++) {
                        // The timestamp is trimmed to whole seconds for every entry, though only
                        // the day branch formats it.
                        BigDecimal bd = new BigDecimal(dataStep.get(i).getTimestamp());
                        String time1 = bd.toPlainString();
                        if (time1.contains(".")) {
                            String[] parts = time1.split("\\.");
                            if (parts != null && parts.length > 0) {
                                time1 = parts[0];
                            }
                        }
                        // The entry index sets the label. With 12 entries, index 0 becomes month 1
                        // and index 11 becomes month 12; with more than 24, index 0 becomes day 1.
                        // Counts are cast to int, dropping any fraction, so 1234.9 steps shows as
                        // 1234.
                        if (dataStep.size() == 12) {
                            BabyKeepDetailModel mStep = new BabyKeepDetailModel();
                            mStep.setTxtTime(i+1+"月");
                            mStep.setTxtTip("已行走");
                            mStep.setTxtContent((int) dataStep.get(i).getCount() + "步");
                            detail.add(mStep);
                        } else if (dataStep.size() > 24) {
                            BabyKeepDetailModel mStep = new BabyKeepDetailModel();
                            mStep.setTxtTime(i+1+"日");
                            mStep.setTxtTip("已行走");
                            mStep.setTxtContent((int) dataStep.get(i).getCount() + "步");
                            detail.add(mStep);
                        } else {
                            BabyKeepDetailModel mStep = new BabyKeepDetailModel();
                            mStep.setTxtTime(dateFormat.format(new Date(Long.parseLong(time1) * 1000)));
                            mStep.setTxtTip("已行走");
                            mStep.setTxtContent((int) dataStep.get(i).getCount() + "步");
                            detail.add(mStep);
                        }
                    }
                    break;
                case Mood:
                    List<BabyIndexMoreEvent.DataEntity> dataMood = babyIndexMoreEvent.getData();
                    for (int i = 0; i < dataMood.size(); i++) {
                        BigDecimal bd = new BigDecimal(dataMood.get(i).getTimestamp());
                        String time1 = bd.toPlainString();
                        if (time1.contains(".")) {
                            String[] parts = time1.split("\\.");
                            if (parts != null && parts.length > 0) {
                                time1 = parts[0];
                            }
                        }

                        if (dataMood.size() == 12) {
                            BabyKeepDetailModel mStep = new BabyKeepDetailModel();
                            mStep.setTxtTime(i+1+"月");
                            mStep.setTxtContent((int) dataMood.get(i).getCount() + "分");
                            detail.add(mStep);
                        } else if (dataMood.size() > 24) {
                            BabyKeepDetailModel mStep = new BabyKeepDetailModel();
                            mStep.setTxtTime(i+1+"日");
                            mStep.setTxtContent((int) dataMood.get(i).getCount() + "分");
                            detail.add(mStep);
                        } else {
                            // Unlike Step, the day view of Mood skips entries whose count
                            // truncates to zero or below, so a count of 0.6 is dropped. The month
                            // and year views keep such entries.
                            if ((int) dataMood.get(i).getCount() > 0) {
                                BabyKeepDetailModel mStep = new BabyKeepDetailModel();
                                mStep.setTxtTime(dateFormat.format(new Date(Long.parseLong(time1) * 1000)));
                                mStep.setTxtContent((int) dataMood.get(i).getCount() + "分");
                                detail.add(mStep);
                            }
                        }
                    }

                    break;
                case Take:
                    List<BabyIndexMoreEvent.DataEntity> dataTalk = babyIndexMoreEvent.getData();

                    for (int i = 0; i < dataTalk.size(); i++) {
                        BigDecimal bd = new BigDecimal(dataTalk.get(i).getTimestamp());
                        String time1 = bd.toPlainString();
                        if (time1.contains(".")) {
                            String[] parts = time1.split("\\.");
                            if (parts != null && parts.length > 0) {
                                time1 = parts[0];
                            }
                        }

                        if (dataTalk.size() == 12) {
                            BabyKeepDetailModel mStep = new BabyKeepDetailModel();
                            mStep.setTxtTime(i+1 + "月");
                            mStep.setTxtContent((int) dataTalk.get(i).getCount() + "次");
                            detail.add(mStep);
                        } else if (dataTalk.size() > 24) {
                            BabyKeepDetailModel mStep = new BabyKeepDetailModel();
                            mStep.setTxtTime(i+1+"日");
                            mStep.setTxtContent((int) dataTalk.get(i).getCount() + "次");
                            detail.add(mStep);
                        } else {
                            // Same filter as Mood: only day-level entries with a count of at least
                            // 1 after truncation become rows.
                            if ((int) dataTalk.get(i).getCount() > 0) {
                                BabyKeepDetailModel mStep = new BabyKeepDetailModel();
                                mStep.setTxtTime(dateFormat.format(new Date(Long.parseLong(time1) * 1000)));
                                mStep.setTxtContent((int) dataTalk.get(i).getCount() + "次");
                                detail.add(mStep);
                            }
                        }
                    }

                    break;
            }
            // Runs after every type branch, so a type with no matching case still clears the rows.
            mBabyKeepDetailAdapter.resetData(detail);
        }
    }
}
