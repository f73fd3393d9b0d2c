/*
 * Fetches a binary file by URL, with a cache on disk. getFile() first looks for a copy under the
 * app cache directory at Audio_Save/<MD5 of the URL> and hands its bytes to the listener if the
 * copy is non-empty. Otherwise downLoadit() fetches the file with AsyncHttpClient, saves it to
 * that same path, then reports success. Failures and progress also go to the listener given to the
 * constructor.
 */
package com.elmerex.watch.data;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.elmerex.watch.util.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;

public class FileGeter {
    private static FileGeter instance;
    private FileGeter.GetFileListener getFileListener;
    Context context;
    public FileGeter(Context context, FileGeter.GetFileListener getFileListener) {
        this.context = context;
        this.getFileListener = getFileListener;
    }

    public void downLoadit(String url) {
        AsyncHttpClient client = new AsyncHttpClient();
        // The handler accepts only these content types; a response of any other type is delivered
        // to onFailure.
        String[] allowedTypes = new String[] { "image/png", "image/jpeg", "application/octet-stream" };
        L.e("http 开工");
        client.get(url, new BinaryHttpResponseHandler(allowedTypes) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                // The file is saved before the listener is told, so the cache file exists when
                // onSussess runs; a failed save is only logged, and the listener still gets the
                // bytes.
                saveFile(binaryData, getPath(context, url));
                if (getFileListener != null) {
                    getFileListener.onSussess(binaryData);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                if (getFileListener != null) {
                    getFileListener.onFail("下载失败");
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                super.onProgress(bytesWritten, totalSize);
                // Percent used only for the log: 512 of 2048 bytes gives 25.
                int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
                L.e("http count -> " + count);
                getFileListener.onProgress(bytesWritten, totalSize);
            }
        });
    }

    public void getFile(String url) {
        byte[] byteArr = new byte[0];
        // An unreadable or empty cache file, or a null listener, falls through to a fresh
        // download.
        if (diskHaveIt(context, url)) {
            try {
                File f = new File(getPath(context, url));
                FileInputStream is = new FileInputStream(f);
                byteArr = new byte[is.available()];
                is.read(byteArr);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (byteArr.length != 0 && getFileListener != null) {
                getFileListener.onSussess(byteArr);
                return;
            }
        }
        // 缓存不存在或不可用时重新下载
        downLoadit(url);
    }

    public static boolean diskHaveIt(Context context, String url) {
        String path = getPath(context, url);
        if (path != null && !path.equals("")) {
            File f = new File(path);
            if (f != null && f.exists()) {
                return true;
            }
        }
        return false;
    }

    public static String getPath(Context context, String url) {
        // The MD5 hex of the URL gives a fixed-length file name with no URL characters, so the
        // same URL always maps to the same file.
        return context.getCacheDir() + "/Audio_Save/" + md5(url);
    }

    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        // Each byte becomes two lowercase hex digits, with a zero in front below 0x10: 0x0A gives
        // 0a, so 16 bytes yield 32 characters.
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();

    }

    /**
     * 保存文件内容 - 写流
     *
     * @param binaryData
     *            文件数据
     * @param filePath
     *            文件保存路径
     */
    public File saveFile(byte[] binaryData, String filePath) {
        File file = null;
        try {
            file = new File(filePath);
            // Parent directories are created from the part of the path before the last separator.
            File paths = new File(filePath.substring(0, filePath.lastIndexOf(File.separator)));
            if (!paths.exists()) {
                paths.mkdirs();
            }

            // createNewFile leaves an existing file in place, and the stream then overwrites it.
            file.createNewFile();
            FileOutputStream fstream = new FileOutputStream(file);
            fstream.write(binaryData);
            fstream.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed write leaves no partial file to be taken for the cache.
            if (file != null) file.delete();
        }
        // The File is returned whether or not the write succeeded.
        return file;
    }

    public interface GetFileListener {
        void onFail(String error);

        void onSussess(byte[] binaryData);

        void onProgress(long bytesWritten, long totalSize);
    }
}
