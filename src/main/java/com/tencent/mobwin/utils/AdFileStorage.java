/*
 * Stores and loads raw ad bytes as files in a directory chosen by getStorageDir. That directory is
 * on external storage when it is mounted and writable, and otherwise in the app's private files
 * directory. Every save and read resolves the directory again, so a read can miss an earlier write
 * if external storage changed state in between. A save fully replaces the target file, and a read
 * returns the whole file or null. When the external directory must be created, its modification
 * time is recorded in the "mobwin" shared preferences under MOBWIN_FILE_CREATE_TIME.
 */
package com.tencent.mobwin.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.tencent.mobwin.core.Logger;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 存储类
 *
 */
public class AdFileStorage {
    
    /**
     * Fixed name used by the overloads that take no file name; both saveAdBitmap(Context, byte[])
     * and readAdBitmap(Context) append it to the storage directory.
     */
    public static final String AD_FILE_NAME = "mobwin_location";

    /**
     * Subdirectory handed to getStorageDir; the leading slash is needed because the external
     * branch appends it straight to the storage root path with no separator of its own.
     */
    public static final String AD_DIR = "/Tencent/MobWIN/";

    private static final String TAG = "OperateCard:";

    private AdFileStorage() {
    }

    /**
     * get the storage available dir
     * 
     * @param $context
     * @param $dir  子目录
     * @return
     */
    public static String getStorageDir(Context $context, String $dir) {
        String storeDir;
        //if sdcard not mounted or not writable
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.getExternalStorageDirectory().canWrite()) {

			// Fallback branch: only the path is built here, nothing is created, so the save
			// methods must create the directory themselves.
			String storeDirTemp = $context.getFilesDir().getAbsolutePath();
			if (!storeDirTemp.endsWith("/")) {
				storeDirTemp = storeDirTemp + "/";
			}
			storeDir = storeDirTemp + $dir;

        } else {
            // External branch: the directory is created here, before the path is returned.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + $dir);
            if (!file.exists()) {
                file.mkdirs();
                // The timestamp is recorded only when this call made the directory; an existing
                // directory leaves the stored value unchanged.
                long createTime = file.lastModified();
                SharedPreferences settings = $context.getSharedPreferences("mobwin", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putLong("MOBWIN_FILE_CREATE_TIME", createTime);
                // commit writes synchronously, so the timestamp is persisted before the path is
                // returned.
                editor.commit();
            }
            storeDir = file.getAbsolutePath();
            // The result always ends in a slash so callers can concatenate a file name directly,
            // as both read methods do.
            if (!storeDir.endsWith("/")) {
                storeDir = storeDir + "/";
            }
            
        }
        return storeDir;
    }

    /**
     * 保存广告图片
     * 
     * @param $context
     * @param $bytes
     */
    public static void saveAdBitmap(final Context $context, final byte[] $bytes) {
        try {
            // Re-resolved on every save, so the target follows the current external storage state.
            String fileStoreDir = AdFileStorage.getStorageDir($context, AdFileStorage.AD_DIR);
            
            Logger.log(TAG, "saveAdBitmap 1" + ":save bitmap:" + fileStoreDir + AD_FILE_NAME);
            
            
            File fDir = new File(fileStoreDir);
            FileOutputStream fos = null;
            try {
                // Needed for the internal-storage branch, where getStorageDir only builds the
                // path.
                if (!fDir.exists()) {
                    fDir.mkdirs();
                }
                //创建文件
                File fImage = new File(fileStoreDir, AD_FILE_NAME);
                // The old file is deleted and recreated so the new bytes replace it completely.
                if (fImage.exists()) {
                    fImage.delete();
                }
                fImage.createNewFile();
                fos = new FileOutputStream(fImage);
                fos.write($bytes);
                fos.flush();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                fos.close();
            }
            
            
        } catch (Exception e) {
            e.printStackTrace();
        } 
        
    }

    /**
     * Same as the fixed-name save but under the given name; it also records
     * MOBWIN_FILE_CREATE_TIME when it creates the directory itself, which happens on the
     * internal-storage branch.
     */
    public static void saveAdBitmap(String $filename, final byte[] $bytes, final Context $context) {
        try {
            String fileStoreDir = AdFileStorage.getStorageDir($context, AdFileStorage.AD_DIR);
            
            Logger.log(TAG, "saveAdBitmap 1" + ":save bitmap:" + fileStoreDir + $filename);
            
            
            File fDir = new File(fileStoreDir);
            FileOutputStream fos = null;
            try {
                if (!fDir.exists()) {
                    fDir.mkdirs();
                    long createTime = fDir.lastModified();
                    SharedPreferences settings = $context.getSharedPreferences("mobwin", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putLong("MOBWIN_FILE_CREATE_TIME", createTime);
                    editor.commit();
                }
                //创建文件
                File fImage = new File(fileStoreDir, $filename);
                if (fImage.exists()) {
                    fImage.delete();
                }
                fImage.createNewFile();
                fos = new FileOutputStream(fImage);
                fos.write($bytes);
                fos.flush();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                fos.close();
            }
            
            
        } catch (Exception e) {
            e.printStackTrace();
        } 
        
    }

    /**
     * 读取广告图片
     * 
     * @param $context
     * @return  获取广告图片byte
     */
    public static byte[] readAdBitmap(final Context $context) {
        // Returns null when the file is absent or any step throws; otherwise the bytes read into a
        // buffer sized from available().
        try {
            String fileStoreDir = AdFileStorage.getStorageDir($context, AdFileStorage.AD_DIR);
            
            String filePath = fileStoreDir + AD_FILE_NAME;
            Logger.log(TAG, "readAdBitmap 1" + ":read bitmap:" + filePath);
            File f = new File(filePath);
            if (!f.exists()) {
                return null;
            }
            DataInputStream dis = null;
            byte[] buffer = null;
            try {
                dis = new DataInputStream(new FileInputStream(f));
                // For a freshly opened local file stream available() is the file length, e.g. a
                // 2048-byte file gives a 2048-byte array; an empty file gives an empty array, not
                // null.
                buffer = new byte[dis.available()];
                dis.read(buffer);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                dis.close();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                dis.close();
                return null;
            }
            dis.close();
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
            return null; 
        } 
    }

    /**
     * Same lookup as readAdBitmap(Context), but the caller's name is appended directly to the
     * slash-terminated directory.
     */
    public static byte[] readAdBitmap(String $filename, final Context $context) {
        try {
            String fileStoreDir = AdFileStorage.getStorageDir($context, AdFileStorage.AD_DIR);
            
            String filePath = fileStoreDir + $filename;
            Logger.log(TAG, "readAdBitmap 1" + ":read bitmap:" + filePath);
            File f = new File(filePath);
            if (!f.exists()) {
                return null;
            }
            DataInputStream dis = null;
            byte[] buffer = null;
            try {
                dis = new DataInputStream(new FileInputStream(f));
                buffer = new byte[dis.available()];
                dis.read(buffer);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                dis.close();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                dis.close();
                return null;
            }
            dis.close();
            return buffer;
        } catch (Exception e) {
            e.printStackTrace();
            return null; 
        } 
    }

}
