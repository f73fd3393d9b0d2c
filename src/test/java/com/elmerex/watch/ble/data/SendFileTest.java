package com.elmerex.watch.ble.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elmerex.watch.util.ByteUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.zip.CRC32;

/**
 * B5: a park file as ParkAdapter prepares it, split into the header (CentralService.sendFile) and
 * the blocks the watch asks for (GattCallback.fileRecv), put back together as the watch would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SendFileTest {

    @Test
    public void headerAndBlocksRebuildTheFile() {
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        SendFile sendFile = new SendFile(data).setName("song").setType(SendFile.TYPE_MUSIC);

        // Header: type | FF | nameLen(2) | fileLen(4) | crc32(4), fileLen and CRC over name+data.
        byte[] head = sendFile.getFileHead();
        assertEquals(12, head.length);
        assertEquals(0x02, head[0]);
        assertEquals((byte) 0xFF, head[1]);
        assertEquals(4, ByteUtil.byte2int2(new byte[]{head[2], head[3]}));
        int fileLen = ByteUtil.byte2int2(new byte[]{head[4], head[5]}) << 16 | ByteUtil.byte2int2(new byte[]{head[6], head[7]});
        assertEquals(304, fileLen);
        byte[] whole = ByteUtil.arraycat("song".getBytes(), data);
        CRC32 crc = new CRC32();
        crc.update(whole);
        assertArrayEquals(ByteUtil.int2byte4((int) crc.getValue()), Arrays.copyOfRange(head, 8, 12));
        // The watch requests by the header's CRC, which is CentralService's fileMap key.
        assertEquals(ByteUtil.byte2hex(sendFile.crc32), ByteUtil.byte2hex(Arrays.copyOfRange(head, 8, 12)));

        // Requests n = 0, 16: up to 16 blocks each, none past maxBlocknum (19 blocks, 0..18).
        assertEquals(18, sendFile.maxBlocknum);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        for (int num = 0; num <= sendFile.maxBlocknum; num += 16) {
            for (int i = 0; i < 16; i++) {
                if (num + i > sendFile.maxBlocknum) {
                    continue;
                }
                byte[] block = sendFile.getFilePart(num + i);
                assertEquals(20, block.length);
                byte[] body = Arrays.copyOfRange(block, 2, 20);
                assertArrayEquals(ByteUtil.crc_16_check(body), Arrays.copyOfRange(block, 0, 2));
                assertEquals(num + i, ByteUtil.byte2int2(new byte[]{body[0], body[1]}));
                received.write(body, 2, 16);
            }
        }
        assertNull(sendFile.getFilePart(sendFile.maxBlocknum + 1));

        byte[] rebuilt = received.toByteArray();
        assertEquals(19 * 16, rebuilt.length);
        assertArrayEquals(whole, Arrays.copyOf(rebuilt, fileLen));
        assertArrayEquals(data, Arrays.copyOfRange(rebuilt, 4, fileLen));
    }
}
