/*
 * Robolectric tests of the baby keep screen, each starting from an admin login and waiting until
 * both the tab figures and the chart have arrived before asserting. The chart view is read through
 * reflection on its xTitles, max and thisYear fields and flattened into one string, so a test
 * compares a whole chart state with a single equals. bars builds the expected bar array with one
 * non-zero slot. Tabs switch the period (day, month, year) and the kind (step, take, mood)
 * independently, and a tap on the chart opens a detail list that is read back through its adapter.
 */
package com.elmerex.watch.ui;

import static com.elmerex.watch.ui.LocationTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerex.watch.AppTestBase;
import com.elmerex.watch.R;
import com.elmerex.watch.ui.activity.BabyKeepActivity;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.ui.adapter.BabyKeepDetailModel;
import com.elmerex.watch.ui.custom.StatscsView;
import com.elmerex.watch.ui.fragment.BabyKeepFragment;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

public class KeepTest extends AppTestBase {

    /**
     * Returns only after the step figure and the day chart labels are both shown, so every caller
     * starts from the default day x step view with data loaded.
     */
    static BabyKeepActivity openKeep() {
        MainActivity main = login(ADMIN);
        main.findViewById(R.id.baby_keep_btn1).performClick();
        BabyKeepActivity keep = follow(main, BabyKeepActivity.class);
        waitFor("figures", () -> text(keep, R.id.tab_step).equals("运动\n3200"));
        waitFor("chart", () -> chart(keep).startsWith("0~8点"));
        return keep;
    }

    static String text(Activity a, int id) {
        // Looks among the top fragment's views rather than the activity's, because hidden
        // fragments keep views with the same ids (see LocationTest.top).
        return ((TextView) LocationTest.top(a, id)).getText().toString();
    }

    /** What the chart was last asked to draw: x labels, ceiling, bars. */
    static String chart(Activity a) {
        try {
            StatscsView v = (StatscsView) a.findViewById(R.id.chart);
            // Produces a string such as "0~8点,8~16点,16~0点 max 5000 [0, 3200, 0]": the labels
            // joined by commas, the ceiling, then Arrays.toString of the bars, which is the form
            // bars returns.
            return String.join(",", (String[]) field(v, "xTitles")) + " max " + field(v, "max") + " "
                    + Arrays.toString((int[]) field(v, "thisYear"));
        } catch (Exception e) {
            // Reflection errors are rethrown unchecked so chart needs no throws clause and can be
            // called from the lambdas passed to waitFor.
            throw new RuntimeException(e);
        }
    }

    static void tab(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    @Test
    public void summaryShowsTheFiguresOfTheCurrentBaby() {
        BabyKeepActivity keep = openKeep();
        assertEquals("沟通\n3", text(keep, R.id.tab_take));
        assertEquals("心情\n4.5", text(keep, R.id.tab_mood));
        assertEquals("小明", text(keep, R.id.txtName));
        // the chart paints its texts white: its background is dark enough for them
        int background = ((ColorDrawable) keep.findViewById(R.id.chart).getBackground()).getColor();
        // Luminance is on a 0 to 1 scale; the colour's hex string becomes the failure message.
        assertTrue(Integer.toHexString(background), Color.luminance(background) < 0.2f);
    }

    @Test
    public void chartsFollowTheTabsWithTheRankComment() {
        Calendar now = Calendar.getInstance(), at820 = Calendar.getInstance();
        // the seeded steps were taken at 08:20 today, which is in 8~16点
        at820.set(Calendar.HOUR_OF_DAY, 8);
        at820.set(Calendar.MINUTE, 20);
        // Rewrites every step record of the IMEI's baby before the screen loads; the timestamp is
        // in seconds, hence the division of the milliseconds by 1000.
        for (JsonElement r : state("babies").getAsJsonObject(LocationTest.IMEI).getAsJsonArray("records"))
            if (r.getAsJsonObject().get("kind").getAsString().equals("step"))
                r.getAsJsonObject().addProperty("timestamp", at820.getTimeInMillis() / 1000);
        BabyKeepActivity keep = openKeep();
        int hour = now.get(Calendar.HOUR_OF_DAY), month = now.get(Calendar.MONTH), day = now.get(Calendar.DAY_OF_MONTH);
        // The part of the day that holds the current hour, e.g. 14:00 gives 1 and 17:00 gives 2.
        // Only the mood bar uses it; the step bar stays at index 1 because the steps were moved to
        // 08:20.
        int byHour = hour < 8 ? 0 : hour < 16 ? 1 : 2;
        // day x step: the day's points, summed into three parts of the day; the only baby ranks last
        waitFor("day chart", () -> chart(keep).equals("0~8点,8~16点,16~0点 max 5000 " + bars(3, 1, 3200)));
        waitFor("rank", () -> text(keep, R.id.txtContent).equals(BabyKeepFragment.STEP.get("d")));
        // month x step, then take: the days of the month in three parts (each reply waited for, as a
        // late reply of the tab before would draw over it)
        tab(keep, R.id.tab_yue);
        // The last label ends at the month's real length, e.g. "20~30日" in a 30-day month.
        String days = "1~10日,10~20日,20~" + now.getActualMaximum(Calendar.DAY_OF_MONTH) + "日";
        // The <= bounds put day 10 in the first part and day 20 in the second; the 15th gives 1.
        int part = day <= 10 ? 0 : day <= 20 ? 1 : 2;
        waitFor("month chart", () -> chart(keep).equals(days + " max 5000 " + bars(3, part, 3200)));
        tab(keep, R.id.tab_take);
        waitFor("month take chart", () -> chart(keep).equals(days + " max 5 " + bars(3, part, 3)));
        waitFor("take rank", () -> text(keep, R.id.txtContent).equals(BabyKeepFragment.TALK.get("d")));
        // year x take, then mood: 12 months in quarters
        tab(keep, R.id.tab_nian);
        // month / 3 maps the zero-based Calendar month to its quarter: March (2) gives 0, April
        // (3) gives 1.
        waitFor("year chart", () -> chart(keep).equals("1~3月,4~6月,7~9月,10~12月 max 5 " + bars(4, month / 3, 3)));
        tab(keep, R.id.tab_mood);
        waitFor("year mood chart", () -> chart(keep).equals("1~3月,4~6月,7~9月,10~12月 max 5 " + bars(4, month / 3, 4)));
        waitFor("mood rank", () -> text(keep, R.id.txtContent).equals(BabyKeepFragment.MOOD.get("d")));
        // day x mood: the mean mood per part of the day, on a scale of 5
        tab(keep, R.id.tab_ri);
        // The mood of 4.5 from the summary is drawn as 450 against a ceiling of 500, i.e. both are
        // scaled by 100.
        waitFor("mood chart", () -> chart(keep).equals("0~8点,8~16点,16~0点 max 500 " + bars(3, byHour, 450)));
    }

    /** n bars, all 0 but one. */
    static String bars(int n, int at, int value) {
        // at must be below n, or the store throws ArrayIndexOutOfBoundsException.
        int[] bars = new int[n];
        bars[at] = value;
        return Arrays.toString(bars);
    }

    static BabyKeepDetailModel row(Activity a, int n) {
        return (BabyKeepDetailModel) ((ListView) LocationTest.top(a, R.id.listView)).getAdapter().getItem(n);
    }

    static int rows(Activity a) {
        return ((ListView) LocationTest.top(a, R.id.listView)).getAdapter().getCount();
    }

    @Test
    public void chartTapListsTheDetailOfThePeriod() {
        BabyKeepActivity keep = openKeep();
        Calendar now = Calendar.getInstance();
        // month x step: a row per day
        tab(keep, R.id.tab_yue);
        waitFor("month chart", () -> chart(keep).startsWith("1~10日"));
        keep.findViewById(R.id.chart).performClick();
        // The list sits in the detail fragment, so its view is null until that fragment is on top;
        // the expected count is one row per day of the month.
        waitFor("detail rows", () -> LocationTest.top(keep, R.id.listView) != null && rows(keep) == now.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals("运动指数详情", text(keep, R.id.tittle_center_text));
        // Rows are zero-based while days start at 1, hence the minus one.
        BabyKeepDetailModel today = row(keep, now.get(Calendar.DAY_OF_MONTH) - 1);
        assertEquals(now.get(Calendar.DAY_OF_MONTH) + "日 已行走 3200步", today.getTxtTime() + " " + today.getTxtTip() + " " + today.getTxtContent());
        // day x take: who spoke (once the chart has its reply, which the detail screen would list too)
        keep.onBackPressed();
        tab(keep, R.id.tab_ri);
        waitFor("day chart", () -> chart(keep).startsWith("0~8点"));
        tab(keep, R.id.tab_take);
        waitFor("take chart", () -> chart(keep).startsWith("0~8点,8~16点,16~0点 max 5 "));
        keep.findViewById(R.id.chart).performClick();
        waitFor("talk rows", () -> rows(keep) == 1);
        assertEquals("沟通指数详情", text(keep, R.id.tittle_center_text));
        assertEquals("手表发出一条语音", row(keep, 0).getTxtContent());
    }

    @Test
    public void shareHandsTheScreenshotToTheShareIntent() {
        // Set before the screen opens, since the screenshot is written to a file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage
        BabyKeepActivity keep = openKeep();
        keep.findViewById(R.id.tittle_right_img).performClick();
        // The share button starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(keep).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File png = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(png.getName().endsWith(".png"));
        // A non-empty file shows that the bitmap was saved before the intent was started.
        assertTrue("shared before it was written: " + png, png.length() > 0);
    }
}
