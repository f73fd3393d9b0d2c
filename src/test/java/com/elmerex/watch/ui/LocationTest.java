/*
 * Robolectric tests of the location screens, driven through clicks and synthetic touch events: the
 * last position, locating on demand, the track of a chosen day, the safe-zone list and the
 * anti-lost switch. openLocation and openZones chain from a login to the location screen and then
 * to the safe-zone list, waiting for the seeded address or for both zones before they return.
 * field reads private fields by reflection, from an instance or from a class for statics, so
 * assertions can reach map circles and singletons that the UI does not expose. KeepTest reuses
 * top, field and IMEI.
 */
package com.elmerex.watch.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.LatLng;
import com.elmerex.watch.AppTestBase;
import com.elmerex.watch.R;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.ui.activity.BabySafeZoneActivity;
import com.elmerex.watch.ui.activity.LocationActivity;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.ui.custom.SlideSwitch;
import com.elmerex.watch.ui.event.BtEvent;
import com.elmerex.watch.util.location.LocationUtils;

import org.junit.Test;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

import de.greenrobot.event.EventBus;
import standin.BackendServer;

public class LocationTest extends AppTestBase {
    /**
     * The IMEI of the seeded watch; KeepTest uses it to find that baby's records.
     */
    static final String IMEI = "861234567890123";

    static LocationActivity openLocation() {
        return openLocation(login(ADMIN));
    }

    /**
     * Takes a main activity that is already logged in, so a test can act on it first, as
     * phoneLocationCentresTheAddZoneMap does before opening the zones.
     */
    static LocationActivity openLocation(MainActivity main) {
        main.findViewById(R.id.main_location_icon1).performClick();
        LocationActivity loc = follow(main, LocationActivity.class);
        waitFor("last location", () -> text(loc, R.id.tv_last_location).equals("上海市黄浦区人民广场"));
        return loc;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A view of the top fragment (the hidden ones keep their views). */
    static View top(Activity a, int id) {
        // findFragmentById returns the fragment most recently added to the content container, so
        // ids resolve inside the visible fragment and not in the hidden ones below it that reuse
        // them.
        return a.getFragmentManager().findFragmentById(android.R.id.content).getView().findViewById(id);
    }

    static AMap map(Activity a, int id) {
        return ((MapView) top(a, id)).getMap();
    }

    static int iconRes(Activity a, int id) {
        // The Robolectric shadow records the resource the drawable was created from, which
        // Drawable itself does not expose.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    static void assertAt(double lat, double lon, LatLng at) {
        // Latitude and longitude must each match within 1e-4 degrees.
        assertEquals(lat, at.latitude, 1e-4);
        assertEquals(lon, at.longitude, 1e-4);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        // A Class argument selects a static field of that class, read with a null receiver.
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field f = (o instanceof Class ? (Class<?>) o : o.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        // The cast is unchecked, so a wrong type only fails with ClassCastException at the
        // caller's assignment.
        return (T) f.get(o instanceof Class ? null : o);
    }

    /** A touch gesture on a view: down, optional move, up; holdMs between them. */
    static void touch(View v, float x, float y, float toX, long holdMs) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move is sent only when the finger travels, so a long press stays a plain down and
        // up; it is stamped 50 ms after the down.
        if (toX != x) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, y, 0));
        // Advancing the main looper's clock by holdMs lets timed callbacks, such as a long-press
        // timeout, run before the up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(holdMs));
        // The up carries the current uptime, which includes the time that idleFor advanced.
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void whereIsBabyShowsLastLocation() throws Exception {
        LocationActivity loc = openLocation();
        assertEquals("（定位精度:50米）", text(loc, R.id.tv_accuracy));
        assertTrue(text(loc, R.id.tv_last_time).startsWith("定位时间：2023-11-1"));
        assertEquals("80%", text(loc, R.id.txt_battery_staus));
        assertEquals(R.mipmap.location_battery_100_icon_mikey, iconRes(loc, R.id.battery_staus_img));
        assertEquals(R.mipmap.location_gps_icon_mikey, iconRes(loc, R.id.location_type_img));
        AMap map = map(loc, R.id.map);
        assertAt(31.2304, 121.4737, map.getCameraPosition().target);
        Object where = loc.getFragmentManager().findFragmentById(android.R.id.content);
        // The accuracy circle is private to the top fragment, so its radius is read by reflection;
        // it must equal the 50 m shown in the text.
        assertEquals(50, ((Circle) field(where, "circle")).getRadius(), 0);
        // the round portrait joins the point marker once it is loaded
        waitFor("portrait marker", () -> idled(100) && map.getMapScreenMarkers().size() == 2);
    }

    @Test
    public void locateNowMovesTheMarker() throws Exception {
        LocationActivity loc = openLocation();
        subscribed(1);
        Thread.sleep(3000); // a click within 3 s of the last one (on the login button) sends nothing
        loc.findViewById(R.id.baby_position).performClick();
        // The hint panel is visible while the request is pending and is expected to close once the
        // pushed location has arrived.
        assertEquals(View.VISIBLE, loc.findViewById(R.id.ll_hint).getVisibility());
        waitFor("pushed location", () -> text(loc, R.id.tv_last_location).equals("上海市浦东新区陆家嘴"));
        assertEquals("（定位精度:20米）", text(loc, R.id.tv_accuracy));
        assertEquals(R.mipmap.location_lbs_icon_mikey, iconRes(loc, R.id.location_type_img));
        // The camera moves to the pushed fix, not to the previous position.
        assertAt(31.2397, 121.4998, map(loc, R.id.map).getCameraPosition().target);
        waitFor("hint closed", () -> loc.findViewById(R.id.ll_hint).getVisibility() == View.GONE);
    }

    @Test
    public void locateNowTimesOutWhenTheWatchIsOff() throws Exception {
        // Switched off before the screen opens, so the request gets no answer from the watch.
        BackendServer.watchOff(IMEI);
        LocationActivity loc = openLocation();
        Thread.sleep(3000);
        loc.findViewById(R.id.baby_position).performClick();
        waitFor("request sent", () -> text(loc, R.id.tv_hint).equals("定位请求发送成功,正在定位手表..."));
        long end = System.currentTimeMillis() + 25000; // the code waits 20 s for the watch
        // The loop idles the main looper itself so the timeout can fire, and it stops after 25 s
        // so a missing toast fails the assertion below instead of hanging.
        while (!"连接异常请重试！".equals(lastToast()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals("连接异常请重试！", lastToast());
        assertEquals(View.GONE, loc.findViewById(R.id.ll_hint).getVisibility());
    }

    @Test
    public void trackOfAChosenDay() {
        LocationActivity loc = openLocation();
        loc.findViewById(R.id.baby_save).performClick();
        // The track screen counts as ready once its list has an adapter; before that the view may
        // be null.
        waitFor("track screen", () -> loc.findViewById(R.id.action_list) != null && ((ListView) loc.findViewById(R.id.action_list)).getAdapter() != null);
        loc.findViewById(R.id.time_text).performClick();
        DatePickerDialog picker = (DatePickerDialog) lastDialog();
        Calendar day = Calendar.getInstance();
        // A fixed instant, split in the default time zone into the year, month and day set on the
        // picker.
        day.setTimeInMillis(1699948800000L);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = (ListView) loc.findViewById(R.id.action_list);
        // The chosen day has five track points, one list row each.
        waitFor("track points", () -> list.getAdapter().getCount() == 5);
        AMap map = map(loc, R.id.track_map);
        assertEquals(5, map.getMapScreenMarkers().size());
        // a tap on the last marker scrolls the list to its row
        assertEquals(0, list.getFirstVisiblePosition());
        // The screen position of the last track point comes from the map's projection; the touch
        // then presses 20 px above it for 50 ms.
        Point p = map.getProjection().toScreenLocation(new LatLng(31.2397, 121.4998));
        touch(loc.findViewById(R.id.track_map), p.x, p.y - 20, p.x, 50); // the icon stands above its point
        // Gives the list time to finish scrolling before its position is checked.
        idled(1000);
        assertTrue(list.getFirstVisiblePosition() > 0);
        // a row centres its marker
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertAt(31.2243, 121.4768, map.getCameraPosition().target);
    }

    @Test
    public void swipeDeletesASafeZone() {
        BabySafeZoneActivity zones = openZones();
        ListView list = (ListView) zones.findViewById(R.id.safezonelist);
        waitFor("rows", () -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        // A drag at the row's vertical middle, from 20 px inside its right edge to x = 20, with no
        // hold, reveals the row's delete button that the next line taps.
        touch(list, row.getWidth() - 20, row.getTop() + row.getHeight() / 2f, 20, 0);
        click(list.getChildAt(0), "删除");
        waitFor("list refreshed", () -> list.getAdapter().getCount() == 1);
        // Only the other zone remains after the deletion.
        assertTrue(texts(list).contains("家"));
        assertFalse(texts(list).contains("学校"));
    }

    static BabySafeZoneActivity openZones() {
        return openZones(login(ADMIN));
    }

    static BabySafeZoneActivity openZones(MainActivity main) {
        LocationActivity loc = openLocation(main);
        loc.findViewById(R.id.baby_distance).performClick();
        BabySafeZoneActivity zones = follow(loc, BabySafeZoneActivity.class);
        ListView list = (ListView) zones.findViewById(R.id.safezonelist);
        // Returns only after both seeded zones are in the adapter.
        waitFor("zones", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return zones;
    }

    @Test
    public void addSafeZoneByLongPress() {
        BabySafeZoneActivity zones = openZones();
        zones.findViewById(R.id.location_add_safezone_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The save action sits in the top fragment's title bar; with no address picked yet it is
        // refused with a toast.
        top(zones, R.id.tittle_right_action_text).performClick();
        assertEquals("尚未选择地址", lastToast());
        View mapView = zones.findViewById(R.id.safe_map);
        // A 1500 ms press at the centre of the map with no move is a long press, which picks that
        // point and fills in an address ending in "附近".
        touch(mapView, mapView.getWidth() / 2f, mapView.getHeight() / 2f, mapView.getWidth() / 2f, 1500);
        waitFor("address", () -> text(zones, R.id.zone_address_text).endsWith("附近"));
        zones.findViewById(R.id.zone_radius_text).performClick();
        AlertDialog radius = (AlertDialog) lastDialog();
        // Item 1 of the radius list is 500 m, as the next assertion shows.
        shadowOf(radius).clickOnItem(1);
        assertEquals("500米", text(zones, R.id.zone_radius_text));
        // With an address picked, saving is now refused for the missing name, so the checks run in
        // order: address first, then name.
        top(zones, R.id.tittle_right_action_text).performClick();
        assertEquals("请填写安全位置的名称", lastToast());
        ((EditText) zones.findViewById(R.id.zone_name_text)).setText("公园");
        top(zones, R.id.tittle_right_action_text).performClick();
        ListView list = (ListView) zones.findViewById(R.id.safezonelist);
        waitFor("list with the new zone", () -> list.getAdapter().getCount() == 3);
        assertTrue(texts(list).contains("公园"));
        // Position 2 is the new third row; clicking it must load that zone's name and radius back
        // into the form.
        list.performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("公园 500米", text(zones, R.id.zone_name_text) + " " + text(zones, R.id.zone_radius_text));
    }

    @Test
    public void editSafeZone() {
        BabySafeZoneActivity zones = openZones();
        ListView list = (ListView) zones.findViewById(R.id.safezonelist);
        // Row 1 is the zone named "家" with a 300 m radius.
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("家", text(zones, R.id.zone_name_text));
        assertEquals("300米", text(zones, R.id.zone_radius_text));
        assertEquals("上海市浦东新区陆家嘴附近", text(zones, R.id.zone_address_text));
        ((EditText) zones.findViewById(R.id.zone_name_text)).setText("");
        top(zones, R.id.tittle_right_action_text).performClick();
        assertEquals("请填写安全位置的名称", lastToast());
        ((EditText) zones.findViewById(R.id.zone_name_text)).setText("新家");
        top(zones, R.id.tittle_right_action_text).performClick();
        waitFor("list with the new name", () -> list.getAdapter() != null && texts(list).contains("新家"));
        // The count stays at 2, so the edit replaced the zone rather than adding one.
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void phoneLocationCentresTheAddZoneMap() throws Exception {
        MainActivity main = login(ADMIN);
        // AMap's client never reports a fix here: hand one to the listener LocationUtils gave it
        AMapLocationListener client = field(LocationUtils.class, "instance");
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(31.2222);
        fix.setLongitude(121.4581);
        client.onLocationChanged(fix);
        // The listener stores the fix in AppData as nowLocation.
        assertEquals(fix, AppData.getData().nowLocation);
        BabySafeZoneActivity zones = openZones(main);
        zones.findViewById(R.id.location_add_safezone_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The add-zone map centres on the phone's fix instead of the watch's position.
        assertAt(31.2222, 121.4581, map(zones, R.id.safe_map).getCameraPosition().target);
    }

    @Test
    public void antiLostSwitchInTheTitleBar() {
        LocationActivity loc = openLocation();
        SlideSwitch sw = (SlideSwitch) loc.findViewById(R.id.antilost_button);
        assertEquals(View.VISIBLE, sw.getVisibility());
        // Before any link to the watch the switch is refused with a toast and anti-lost stays off.
        sw.performClick();
        assertEquals("尚未连接到手表", lastToast());
        assertFalse(AppData.getData().isAntiLost());
        try {
            EventBus.getDefault().post(new BtEvent(true)); // as GattCallback does once the watch is linked
            sw.performClick();
            assertTrue(AppData.getData().isAntiLost());
            assertTrue(sw.isOpen);
            assertEquals(R.mipmap.tittle_bt_on_icon_mikey, iconRes(loc, R.id.tittle_right_img));
            sw.performClick();
            assertFalse(AppData.getData().isAntiLost());
            assertEquals(R.mipmap.tittle_bt_off_icon_mikey, iconRes(loc, R.id.tittle_right_img));
        } finally {
            // BT_OK is a static flag, so resetting it in finally keeps the linked state from
            // leaking into later tests, even when an assertion fails.
            MainActivity.BT_OK = false;
        }
    }
}
