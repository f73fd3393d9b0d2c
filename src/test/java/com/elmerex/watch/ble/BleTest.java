/*
 * Runs the app's BLE link against a WatchPeripheral installed at MAC, from login through linking,
 * challenge and answer, anti-lost writes, scanning, file transfer, refusals and a dropped link.
 * The helper linkedWatch repeats the shared setup: install the watch, log in as the admin, wait
 * for both subscriptions, issue a challenge and wait for the single anti-lost write that follows
 * acceptance. Each test instance registers on the default EventBus before the test and unregisters
 * after it, so SendEvents posted during a transfer collect in sent for the file tests to check.
 * Most steps go on only once waitFor sees the expected peripheral or app state.
 */
package com.elmerex.watch.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.elmerex.watch.AppTestBase;
import com.elmerex.watch.R;
import com.elmerex.watch.ble.blescan.ScanService;
import com.elmerex.watch.ble.central.CentralService;
import com.elmerex.watch.ble.central.DataIOThread;
import com.elmerex.watch.ble.central.GattAction;
import com.elmerex.watch.ble.data.SendFile;
import com.elmerex.watch.data.AppData;
import com.elmerex.watch.ui.activity.MainActivity;
import com.elmerex.watch.ui.event.SendEvent;
import com.elmerex.watch.util.ByteUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.Supplier;

import de.greenrobot.event.EventBus;
import standin.WatchPeripheral;

/** The BLE link to the watch (notes F-ble-mqtt B1-B6), against the watch stand-in. */
public class BleTest extends AppTestBase {
    /**
     * The watch's address, used to install the peripheral and as the key for sendFile and
     * getDevice.
     */
    static final String MAC = "A4:C1:38:12:34:56";
    /**
     * JUnit builds a new instance for each test, so this list starts empty in every test; the
     * refusal test also clears it between sends.
     */
    final List<SendEvent> sent = new ArrayList<>();

    @Before
    public void listen() {
        // Registration is needed before any transfer starts, or the first SendEvents would be
        // missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        // Unregistering keeps the default bus from holding this instance and delivering events to
        // it during later tests.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Called by EventBus by this method name, on the main thread, for every SendEvent posted while
     * registered.
     */
    public void onEventMainThread(SendEvent e) {
        sent.add(e);
    }

    /** Logs in as the admin, whose current baby's watch the app links and authenticates. */
    public static WatchPeripheral linkedWatch() {
        // The watch is installed before login so it is in range when login starts the link; in the
        // scan test the order is reversed.
        WatchPeripheral watch = WatchPeripheral.install(MAC);
        login(ADMIN);
        // Two subscriptions are the two notify characteristics, ff01 and ff04, checked by name in
        // the first test.
        waitFor("subscribed", () -> watch.subscribed.size() == 2);
        watch.challenge();
        // Exactly one anti-lost write must follow, and only after the app's answer is accepted, so
        // tests can read antiLost.get(0) as the acceptance write.
        waitFor("anti-lost written after acceptance", () -> watch.antiLost.size() == 1);
        return watch;
    }

    /** The next of the app's service intents for that service; fails when there is none. */
    private static Intent next(Supplier<Intent> intents, Class<?> service) {
        // The intents supplier pops the next queued intent, so intents for other services are
        // consumed and skipped; for example, a queue holding another service and then ScanService
        // yields the ScanService intent on the second pass.
        Intent i;
        do {
            i = intents.get();
            // A null means the queue ran out without an intent for the wanted service, which fails
            // the test here rather than with a NullPointerException.
            assertTrue("no intent for " + service, i != null);
        } while (!i.getComponent().getClassName().equals(service.getName()));
        return i;
    }

    @Test
    public void mainScreenLinksTheBabysWatch() {
        WatchPeripheral watch = WatchPeripheral.install(MAC);
        login(ADMIN);
        waitFor("subscribed", () -> watch.subscribed.containsAll(Arrays.asList("ff01", "ff04")));
        waitFor("BtEvent on the main screen", () -> MainActivity.BT_OK);
        assertTrue(watch.connected);
        assertEquals("蓝牙已连接", lastToast());
        // The app's GATT client must have discovered exactly two services on the connected watch.
        assertEquals(2, CentralService.getInstance().getDevice(MAC).gatt.getServices().size());
    }

    @Test
    public void challengeIsAnsweredAndAcceptanceWritesAntiLost() {
        WatchPeripheral watch = linkedWatch();
        // The answer is each of the four challenge bytes XORed with the same position of KEY; for
        // example 0x12 ^ 0x34 gives 0x26.
        byte[] expected = new byte[4];
        for (int i = 0; i < 4; i++) {
            expected[i] = (byte) (watch.challenge[i] ^ WatchPeripheral.KEY[i]);
        }
        assertArrayEquals(expected, watch.answer);
        assertTrue(watch.authenticated);
        // The first anti-lost write is one byte, 1 when the stored setting is on and 0 when it is
        // off.
        assertArrayEquals(new byte[]{(byte) (AppData.getData().isAntiLost() ? 1 : 0)}, watch.antiLost.get(0));
    }

    @Test
    public void drawerSwitchTurnsAntiLostOnAndOff() {
        WatchPeripheral watch = linkedWatch();
        boolean on = AppData.getData().isAntiLost();
        waitFor("BtEvent on the main screen", () -> MainActivity.BT_OK);
        // Two clicks flip the setting and back, so both the on and the off write are checked.
        for (int i = 0; i < 2; i++) {
            on = !on;
            byte value = (byte) (on ? 1 : 0);
            mainScreen.get().findViewById(R.id.antilost_button).performClick();
            // The default is the opposite of the expected value, so a missing preference fails the
            // check instead of passing by chance.
            assertEquals(on, PreferenceManager.getDefaultSharedPreferences(mainScreen.get()).getBoolean("KEY_ANTILOST", !on));
            waitFor("ff03 = " + value, () -> watch.antiLost.get(watch.antiLost.size() - 1)[0] == value);
        }
        // a write the busy stack refuses does not hold up the next one
        int writes = watch.antiLost.size();
        // The next characteristic write is refused as busy, as a stack in the middle of another
        // operation does.
        shadowOf(watch.gatt).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        mainScreen.get().findViewById(R.id.antilost_button).performClick();
        // Idling the data thread lets the refused write be handled before writes succeed again, so
        // the next click cannot be mistaken for it.
        shadowOf(DataIOThread.getInstance().getLooper()).idle();
        shadowOf(watch.gatt).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        mainScreen.get().findViewById(R.id.antilost_button).performClick();
        // Only the later write arrives, one more than before the refused one, so a failed write
        // must not block the write queue.
        waitFor("the write after a refused one", () -> watch.antiLost.size() == writes + 1);
        CentralService gone = CentralService.getInstance();
        endServices(); // the host stops the app's services: switches reach the stopped one no more
        // After the host stops the services, the old CentralService must have left the bus, or it
        // would still receive switch events.
        assertFalse(EventBus.getDefault().isRegistered(gone));
    }

    @Test
    public void scanFindsTheBabysWatchAndLinksIt() {
        login(ADMIN); // the watch is out of range: the link waits
        WatchPeripheral watch = WatchPeripheral.install(MAC);
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        // Idling delivers the state-change broadcast, which makes the app start ScanService.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = next(shadowOf(app)::getNextStartedService, ScanService.class);
        // The service is built from the very intent the app sent, so it sees the same extras.
        ServiceController<ScanService> scan = Robolectric.buildService(ScanService.class, start).create().startCommand(0, 1);
        scan.startCommand(0, 2); // started again, as each switch-on does: the scan goes on
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(watch.advertisement()); // the watch comes in range
        // A scan result carrying the watch's advertisement must lead to a connection and both
        // subscriptions.
        waitFor("linked", () -> watch.subscribed.size() == 2);
        next(shadowOf(app)::getNextStoppedService, ScanService.class); // linking stops the scan
        scan.destroy(); // as the host does for a stopped service
    }

    @Test
    public void fileGoesOverInTheBlocksTheWatchAsksFor() {
        WatchPeripheral watch = linkedWatch();
        byte[] data = new byte[600];
        new Random(1).nextBytes(data);
        CentralService.getInstance().sendFile(new SendFile(data).setName("song").setType(SendFile.TYPE_MUSIC), MAC);
        waitFor("done", () -> !sent.isEmpty() && sent.get(sent.size() - 1).type == SendEvent.SEND_FINISH);
        // The watch receives the name bytes followed by the data, 4 + 600 = 604 bytes.
        assertArrayEquals(ByteUtil.arraycat("song".getBytes(), data), watch.received);
        // 604 bytes are blocks 0..37, asked for 16 at a time
        assertEquals(4, sent.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(SendEvent.SEND_ING, sent.get(i).type);
            // Progress is the first block number of each request: 0, 16, 32.
            assertEquals(16 * i, sent.get(i).progress);
            // progress_all is the highest block number, 37, not the block count.
            assertEquals(37, sent.get(i).progress_all);
        }
    }

    @Test
    public void watchRefusalsShowTheirReason() {
        WatchPeripheral watch = linkedWatch();
        List<String> reasons = new ArrayList<>();
        for (int code : new int[]{WatchPeripheral.STORAGE_FULL, WatchPeripheral.DO_NOT_DISTURB, WatchPeripheral.LOW_BATTERY}) {
            // The watch answers the next file header with this refusal code instead of asking for
            // blocks.
            watch.reply = code;
            sent.clear();
            CentralService.getInstance().sendFile(new SendFile(new byte[]{(byte) code}), MAC);
            // A refusal must produce exactly one SendEvent, a failure carrying the reason text.
            waitFor("refused " + code, () -> sent.size() == 1);
            assertEquals(SendEvent.SEND_FAILD, sent.get(0).type);
            reasons.add(sent.get(0).reason);
        }
        assertEquals(Arrays.asList("手表空间不足，发送出错", "手表免打扰模式，发送出错", "手表电量过低，请充电后再推送"), reasons);
        // No file content reaches the watch after any of the three refusals.
        assertNull(watch.received);
    }

    @Test
    public void linkDroppedMidTransferDoesNotStallTheNextLink() {
        WatchPeripheral watch = linkedWatch();
        // The watch drops the link when the first block arrives, in the middle of the transfer.
        watch.dropOnBlock = true;
        CentralService.getInstance().sendFile(new SendFile(new byte[64]), MAC);
        // The app must both see the disconnect and forget the device, or the new link below could
        // reuse stale state.
        waitFor("link dropped", () -> !watch.connected && CentralService.getInstance().getDevice(MAC) == null);
        watch.dropOnBlock = false;
        // Linking again must not wait on the transfer the drop interrupted.
        CentralService.getInstance().addLink(GattAction.connectWith(MAC)); // the watch is back in range
        waitFor("subscribed again", () -> watch.subscribed.size() == 2);
        watch.challenge();
        waitFor("authenticated again", () -> watch.authenticated);
    }
}
