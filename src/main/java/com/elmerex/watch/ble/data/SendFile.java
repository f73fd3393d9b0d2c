/*
 * Packages a file for sending to a watch over BLE. The bytes come from an Android raw resource, a
 * path or an array, and setName can put a name in front of them. check() then sets the number of
 * 16-byte blocks and a CRC-32 over everything. The sender takes getFileHead() first, then
 * getFilePart() for each block number from 0 to maxBlocknum. Any change to fileByteArray must be
 * followed by check(), because the head length, the CRC and the block range all come from that
 * array; setName calls it itself, while setType changes only the type bytes.
 */
package com.elmerex.watch.ble.data;

import com.elmerex.watch.MyApp;
import com.elmerex.watch.util.ByteUtil;
import com.elmerex.watch.util.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class SendFile {
    /**
     * Payload that is cut into blocks; after setName it holds the name bytes followed by the file
     * bytes.
     */
    public byte[] fileByteArray;

    /**
     * Highest valid block index, not the block count; it is -1 when the payload is empty.
     */
    public int maxBlocknum = 0;
    public int nameLength = 0;
    public byte[] nameByteArray;
    public static final byte[] TYPE_STORY =    {0x01};
    public static final byte[] TYPE_MUSIC =    {0x02};
    public static final byte[] TYPE_RHYME =    {0x03};
    public static final byte[] TYPE_POETRY =   {0x04};
    public static final byte[] TYPE_CUSTOM =   {0x05};

    public static final byte[] TYPE_FOTA =     {(byte) 0xFF};

    /**
     * Stays the story type until setType replaces it; getFileHead writes it first, so its length
     * sets the head length.
     */
    public byte[] type = TYPE_STORY;

    public byte[] crc32;

    /**
     * 从资源文件创建文件
     * @param resId 资源文件id
     */
    public SendFile(int resId) {
        InputStream inputStream = null;

        try {
            inputStream = MyApp.getInstance().getResources().openRawResource(resId);
            // available() gives the size and a single read fills the array; if reading fails the
            // stack trace is printed and check() is skipped, leaving maxBlocknum at 0 and crc32
            // null.
            fileByteArray = new byte[inputStream.available()];
            inputStream.read(fileByteArray);
            inputStream.close();
            check();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 从文件路径创建文件
     * @param path 文件路径
     */
    public SendFile(String path) {
        // A null or empty path returns with no data, and check() is not run.
        if (path == null || path.equals("")) {
            return;
        }
        try {
            File f = new File(path);
            FileInputStream is = new FileInputStream(f);
            fileByteArray = new byte[is.available()];
            is.read(fileByteArray);
            is.close();
            check();
        } catch (FileNotFoundException e) {
            // Failures to open or read are rethrown unchecked, wrapping the original exception.
            throw new IllegalArgumentException(e);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * 从文件bytearray创建文件
     * @param fileByteArray 文件数组不会带文件名
     */
    public SendFile(byte[] fileByteArray) {
        this.fileByteArray = new byte[fileByteArray.length];
        // The caller's array itself is kept, not a copy.
        this.fileByteArray = fileByteArray;
        check();
    }

    /**
     * 文件预处理，应在初始化后通过bytearr设置文件及nameLength之后
     * 需要调用该方法，初始化最大块数，获取crc
     */
    public void check() {
        // Rounds up to whole 16-byte blocks and subtracts one: a 33-byte payload gives (33 + 15) /
        // 16 - 1 = 2, so blocks 0, 1 and 2, with block 2 holding only byte 32. An empty payload
        // gives -1, so getFilePart rejects every block.
        maxBlocknum = (fileByteArray.length + 15) / 16 - 1;
        getCRC();
    }

    /**
     * 设置文件名，nameLength会跟着变化，文件名会拼接在fileByteArray之前
     * 函数会调用check
     * @param name 文件名
     * @return 自身引用，用于链式表达
     */
    public SendFile setName(String name) {
        // getBytes() uses the platform default charset, so nameLength counts bytes, not
        // characters.
        nameByteArray = name.getBytes();
        L.d("name = " + name + " -> " + ByteUtil.byte2hex(nameByteArray));
        nameLength = nameByteArray.length;
        // Each call prepends again, so a second setName leaves both names in the payload while
        // nameLength counts only the last one.
        fileByteArray = ByteUtil.arraycat(nameByteArray, fileByteArray);
        check();
        return this;
    }

    /**
     * 设置文件类型
     * @param type byte数组，可以由SendFile.TYPE_XXXX系列常量指定
     * @return 自身引用，用于链式表达
     */
    public SendFile setType(byte[] type) {
        this.type = type;
        return this;
    }

    /**
     * 获取crc32,在check里自动调用
     */
    public void getCRC() {
        CRC32 crc = new CRC32();
        crc.update(fileByteArray);
        // CRC32 gives an unsigned 32-bit value in a long; the cast keeps its low 32 bits for the
        // four-byte form.
        crc32 = ByteUtil.int2byte4((int) crc.getValue());
    }

    /**
     * 获取文件头
     * @return 文件头
     */
    public byte[] getFileHead() {
        // With a one-byte type the head is 12 bytes: the type, a fixed 0xFF, the name length in 2
        // bytes, the payload length in 4 bytes (name included), then the CRC-32 in 4 bytes.
        // check() must already have set crc32.
        byte[] result = new byte[0];
        result = ByteUtil.arraycat(result, type);
        result = ByteUtil.arraycat(result, new byte[]{(byte) 0xFF});
        result = ByteUtil.arraycat(result, ByteUtil.int2byte2(nameLength));
        result = ByteUtil.arraycat(result, ByteUtil.int2byte4(fileByteArray.length));
        result = ByteUtil.arraycat(result, crc32);
        L.e("head order: \n" + ByteUtil.byte2hex(result, true));
        return result;
    }

    /**
     * 获取FOTA升级文件头
     * @return 文件头
     */
    @Deprecated
    public byte[] getFotaHead() {
        // Same 12-byte layout as getFileHead, but fixed 0xFF and 0x00 bytes take the place of the
        // type and marker bytes.
        byte[] result = new byte[0];
        result = ByteUtil.arraycat(result, new byte[]{(byte) 0xFF});
        result = ByteUtil.arraycat(result, new byte[]{0x00});
        L.d("nameleng " + nameLength + " -> " + ByteUtil.byte2hex(ByteUtil.int2byte2(nameLength)));
        result = ByteUtil.arraycat(result, ByteUtil.int2byte2(nameLength));
        L.d("fileleng " + fileByteArray.length + " -> " + ByteUtil.byte2hex(ByteUtil.int2byte4(fileByteArray.length)));
        result = ByteUtil.arraycat(result, ByteUtil.int2byte4(fileByteArray.length));
        result = ByteUtil.arraycat(result, crc32);
        L.e("head order: \n" + ByteUtil.byte2hex(result, true));
        return result;
    }

    /**
     * 获取数据块
     * @param blocknum 块号
     * @return 数据块，如果blocknum小于0或超过最大块号，返回null
     */
    public byte[] getFilePart(int blocknum) {
        byte[] result = null;
        // Valid block numbers run from 0 to maxBlocknum inclusive.
        if (blocknum < 0 || blocknum > maxBlocknum) {
            return result;
        }
        result = new byte[0];
        // Each block is its 2-byte number followed by 16 bytes taken from offset blocknum * 16 by
        // ByteUtil.copyOfLength.
        result = ByteUtil.arraycat(result, ByteUtil.int2byte2(blocknum));
        result = ByteUtil.arraycat(result, ByteUtil.copyOfLength(fileByteArray, blocknum * 16, 16));

        // A CRC-16 from ByteUtil, computed over the block number and data, goes in front, so the
        // final order is checksum, block number, data.
        result = ByteUtil.arraycat(ByteUtil.crc_16_check(result), result);
        L.e("num " + blocknum + "block order: \n" + ByteUtil.byte2hex(result, true));
        return result;
    }
}
