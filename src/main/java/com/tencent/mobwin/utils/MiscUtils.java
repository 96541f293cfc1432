/*
 * Groups stateless helpers used across the ad code. They convert between dp and pixels from the
 * display density, derive banner sizes from a style number, and parse numbers with fallbacks.
 * Others do hex and MD5 encoding, turn ad URLs into file names, recognise sms, tel and wtai links
 * and extract their numbers, strip punctuation, check connectivity and run a shell process. The
 * helpers are independent except that the size helpers build on dpToPx, md5 on bytesToHex,
 * getTelNumber on isTelUri and getWtaiNumber, and isNetworkConnected on the two connectivity
 * checks. Nothing is cached, so every call reads the current display or network state.
 */
package com.tencent.mobwin.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.tencent.mobwin.core.Logger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class MiscUtils {

    private static final String TAG = "Utils";

    public static final String AD_SUFFIX = ".ad";//广告后缀

    /**
     * Width shared by both sized ad styles, converted per device, e.g. 320dp at density 1.5 gives
     * 480px.
     */
    public static final int DEFAULT_WIDTH_DP = 320; //默认宽 (dp单位)

    /**
     * 16进制字符集
     */
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    /**
     * 默认值
     */
    public static final int NONE = 0;

    /**
     * 颜色最大值
     */
    public static final int MAX_COLOR_VALUE = 255;

    private MiscUtils() {
    }

    /**
     * 像素转换成dp点
     *
     * @param $px        像素值
     * @param $context   上下文
     * @return  dp点
     */
    public static final int pxToDp(final int $px, final Context $context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) $context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm); //DisplayMetrics:指定和DM有关的常数
        // The cast truncates toward zero, e.g. 100px at density 1.5 is 66.67 and becomes 66.
        return (int) ($px / dm.density);
    }

    /**
     * dp点转换成像素
     *
     * @param $dp       dp点值
     * @param $context  上下文
     * @return          像素值
     */
    public static final int dpToPx(final int $dp, final Context $context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) $context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // Also truncates, e.g. 25dp at density 1.5 is 37.5 and becomes 37.
        return (int) ($dp * dm.density);//获得像素值
    }

    /**
     * 获取手机的像素宽度
     * @param $context
     * @return
     */
    public static int getScreenWidth(Context $context) {
        int ret = 0;
        // Only an Activity is read here; any other Context yields 0, so callers must treat 0 as
        // unknown.
        if ($context instanceof Activity) {

            Activity activity = (Activity) $context;
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            ret = dm.widthPixels;
        }
        return ret;
    }

    /**
     * 获取广告像素宽度
     * @param $context
     * @return
     */
    public static int getAdWidth(Context $context, int style) {
        int ret = 0;

        // Styles 1 and 4 share the 320dp width; every other style returns 0.
        if (style == 1 || style == 4) {
            ret = dpToPx(DEFAULT_WIDTH_DP, $context);
        }
        return ret;
    }

    /**
     * 获取手机的像素高度
     * @param $context
     * @return
     */
    public static int getScreenHeight(Context $context) {
        int ret = 0;
        // Same Activity-only rule as getScreenWidth; other contexts give 0.
        if ($context instanceof Activity) {

            Activity activity = (Activity) $context;
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            ret = dm.heightPixels;
        }
        return ret;
    }

    /**
     * 获取广告像素高度
     * @param $context
     * @return
     */
    public static int getAdHeight(Context $context, int style) {
        int ret = 0;

        // Style 1 is 50dp tall and style 4 is 25dp, e.g. 100px and 50px at density 2; other styles
        // give 0, matching getAdWidth.
        if (style == 1) {
            ret = dpToPx(50, $context);
        } else if (style == 4) {
            ret = dpToPx(25, $context);
        }
        return ret;
    }

    /**
     * 通过反射获取第一个触点的工具类型, 失败时返回-1
     *
     * @param $event
     * @return
     */
    public static int getToolType(final MotionEvent $event) {
        Class eventClass = $event.getClass();
        int toolType;
        try {
            // Found by reflection, so a runtime without getToolType(int) gives -1 instead of
            // failing at link time; the argument 0 selects the first pointer.
            Method method = eventClass.getMethod("getToolType", int.class);
            method.setAccessible(true);
            toolType = (Integer) method.invoke($event, 0);
        } catch (SecurityException ex) {
            ex.printStackTrace();
            toolType = -1;
        } catch (NoSuchMethodException ex) {
            ex.printStackTrace();
            toolType = -1;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            toolType = -1;
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            toolType = -1;
        } catch (InvocationTargetException ex) {
            ex.printStackTrace();
            toolType = -1;
        }
        return toolType;
    }

    /**
     * 字节数组转化为16进制字符串
     *
     * @param $bytes
     * @return
     */
    public static String bytesToHex(final byte[] $bytes) {
        // The capacity is exact, at two characters per byte.
        StringBuilder sb = new StringBuilder($bytes.length * 2);
        for (int i = 0; i < $bytes.length; i++) {
            // High nibble first, then low, in uppercase; masking avoids sign extension, e.g. byte
            // 0xC4 (-60) becomes "C4".
            sb.append(HEX_DIGITS[($bytes[i] & 0x00f0) >>> 4]);
            sb.append(HEX_DIGITS[$bytes[i] & 0x000f]);
        }
        return sb.toString();
    }

    public static short parseShortOrDefault(final String $val, final short $defaultVal) {
        short ret = $defaultVal;
        // Null or blank input keeps the default without parsing; trim is used only for this check,
        // so " 12" is parsed untrimmed, fails, and also gives the default, as does an overflow
        // like "40000".
        if (null != $val && $val.trim().length() != NONE) {
            try {
                ret = Short.parseShort($val);
            } catch (final NumberFormatException ex) {
                // Empty
            }
        }

        return ret;
    }

    public static int parseIntQuietly(final String $val, final int $defaultVal) {
        int ret;

        try {
            // Every exception is caught, so null, blank, malformed or overflowing input such as
            // "3000000000" gives the default.
            ret = Integer.parseInt($val);
        } catch (final Exception ex) {
            ret = $defaultVal;
        }

        return ret;
    }

    public static long parseLongOrDefault(final String $val, final long $defaultVal) {
        long ret = $defaultVal;
        // Same rules as parseShortOrDefault, over the long range.
        if (null != $val && $val.trim().length() != NONE) {
            try {
                ret = Long.parseLong($val);
            } catch (final NumberFormatException ex) {
                // Empty
            }
        }

        return ret;
    }

    public static int parseIntOrDefault(final String $val, final int $defaultVal) {
        int ret = $defaultVal;
        // Same rules as parseShortOrDefault, over the int range.
        if (null != $val && $val.trim().length() != NONE) {
            try {
                ret = Integer.parseInt($val);
            } catch (final NumberFormatException ex) {
                // Empty
            }
        }

        return ret;
    }

    /**
     * execute shell command, write the given lines to it
     * and return its output lines as a ArrayList<String>
     * @param $command
     * @param $cmds
     * @return
     */
    public static ArrayList execShellCommand(final String $command, String[] $cmds) {
        Process process = null;
        BufferedReader successResult = null;
        BufferedOutputStream out = null;
        ArrayList resultList = new ArrayList();
        try {
            // The command starts an interpreter whose stdin gets each element of $cmds as a line,
            // then "exit", so the process ends and its output reaches end-of-file.
            process = Runtime.getRuntime().exec($command);
            out = new BufferedOutputStream(process.getOutputStream());
            successResult = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (int i = 0; i < $cmds.length; i++) {
                Logger.log(TAG, $cmds[i] + "");
                out.write(($cmds[i] + "\n").getBytes());
            }
            out.write("exit\n".getBytes());
            out.flush();
            String s;
            // Only standard output is collected; standard error is not read.
            while ((s = successResult.readLine()) != null) {
                Logger.log(TAG, "===> " + s);
                resultList.add(s);
            }
            // Reached after the output loop ends, which happens when the process closes its
            // output.
            process.waitFor();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (process != null) {
                    // exitValue throws IllegalThreadStateException while the process is still
                    // running, which routes to the destroy branch below.
                    process.exitValue();
                }
                if (out != null) {
                    out.close();
                }
                if (successResult != null) {
                    successResult.close();
                }
            } catch (java.lang.IllegalThreadStateException ilTe) {
                // process has not exited yet
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns the lines read before any failure, possibly an empty list, never null.
        return resultList;
    }

    /**
     * Checks whether the uri passed represents a sms uri or not.
     *
     * @param $smsUri
     * @return
     */
    public static boolean isSmsUri(final String $smsUri) {
        // Needs more than four characters, so a bare "sms:" is rejected; case is ignored, e.g.
        // "SMS:12345" matches.
        return null != $smsUri && $smsUri.length() > 4 && $smsUri.substring(0, 4).equalsIgnoreCase("sms:");
    }

    /**
     * Extracts sms number from the sms uri passed. 
     * It will return null in case uri is not a sms uri.
     * 
     * <p>
     * <b>MUST</b> be passed sms uri 
     *
     * @param $smsUri
     * @return
     */
    public static String getSmsNumber(final String $smsUri) {
        String number = null;
        if (!isEmpty($smsUri)) {
            // The prefix is searched anywhere in the lowercased text, e.g. "sms:12345" gives
            // "12345", and text without it gives null.
            final int smsIndex = $smsUri.toLowerCase().indexOf("sms:");
            if (smsIndex > -1) {
                number = $smsUri.substring(smsIndex + "sms:".length());
            }
        }

        return number;
    }

    public static boolean isEmpty(String $str) {
        boolean r = false;
        // Only null and the empty string count as empty; whitespace does not.
        if ($str == null || "".equals($str)) {
            r = true;
        }
        return r;
    }

    /**
     * Checks whether the uri passed represents a tel uri or not.
     *
     * @param $telUri
     * @return
     */
    public static boolean isTelUri(final String $telUri) {
        // Same shape as isSmsUri: more than four characters and a case-insensitive "tel:" prefix.
        return null != $telUri && $telUri.length() > 4 && $telUri.substring(0, 4).equalsIgnoreCase("tel:");
    }

    /**
     * Checks whether the uri passed represents a wtai uri or not.
     *
     * @param $wtaiUri
     * @return
     */
    public static boolean isWtaiUri(final String $wtaiUri) {
        return null != $wtaiUri && $wtaiUri.length() > 13 && $wtaiUri.substring(0, 13).equalsIgnoreCase("wtai://wp/mc;");
    }

    /**
     * Extracts tel number from the tel uri passed. 
     * It will return null in case uri is neither a tel uri nor a wtai uri.
     * 
     * <p>
     * <b>MUST</b> be passed tel uri or wtai uri
     * 
     * @param $telUri
     * @return
     */
    public static String getTelNumber(final String $telUri) {
        String number = null;
        if (!isEmpty($telUri)) {
            // A tel link yields everything after "tel:"; any other string goes to getWtaiNumber,
            // which returns null unless it is a wtai link.
            if (isTelUri($telUri)) {
                final int phoneIndex = $telUri.toLowerCase().indexOf("tel:");
                if (phoneIndex > -1) {
                    number = $telUri.substring(phoneIndex + "tel:".length());
                }
            } else {
                number = getWtaiNumber($telUri);
            }
        }

        return number;
    }

    /**
     * Extracts wtai number from the wtai uri passed 
     * It will return null in case uri is not a wtai uri.
     * 
     * <p>
     * <b>MUST</b> be passed wtai uri 
     *
     * @param $wtaiUri
     * @return
     */
    public static String getWtaiNumber(final String $wtaiUri) {
        String number = null;
        if (isWtaiUri($wtaiUri)) {
            final String prefix = "wtai://wp/mc;";
            final int postfixIndex = $wtaiUri.indexOf("?", prefix.length());
            if (postfixIndex != -1) {
                number = $wtaiUri.substring(prefix.length(), postfixIndex);
            } else {
                number = $wtaiUri.substring(prefix.length());
            }
        }

        return number;
    }

    public static String md5(String $in) {
        String ret = "";
        try {
            MessageDigest mdKey = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; the result is 32 uppercase hex
            // characters, or empty if MD5 is unavailable.
            mdKey.update($in.getBytes());
            ret = MiscUtils.bytesToHex(mdKey.digest());
        } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
            noSuchAlgorithmException.printStackTrace();
        }
        return ret;
    }

    public static String toFileName(String $url) {
        Uri uri = Uri.parse($url);
        String fileName;
        if (uri == null) {
            fileName = $url;
        } else {

            // Only path and query are kept, so URLs that differ only in scheme or host map to the
            // same name.
            fileName = uri.getPath();
            if (uri.getQuery() != null) {

                fileName = uri.getPath() + "_" + uri.getQuery();
            }
        }

        if (fileName != null) {// 下载文件命名
            fileName = fileName.replace("/", "_");
            fileName = fileName.replace("\\", "_");
            fileName = fileName.replace("*", "_");
            fileName = fileName.replace("?", "_");
            fileName = fileName.replace("=", "_");
            fileName = fileName.replace(".", "_");
        }

        return fileName;
    }

    public static String getUriPath(String $url) {
        Uri uri = Uri.parse($url);
        if (uri == null) {
            return $url;
        } else {

            return uri.getPath();
        }
    }

    /**
     * 返回经过修改后的字符串,剔除了特殊字符
     * @param $content 待修改的字符串
     * @return
     */
    public static String stripSpecialChars(String $content){
        // The character class covers ASCII punctuation and common full-width punctuation; runs are
        // removed whole and the result is trimmed, e.g. "Hi, there!" becomes "Hi there".
        String regEx="[`~!@#$%^&*\\(\\)+=|\\[\\]{}\\\\:;'\\\",<>\\/?\u00b7~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|\uff5b\uff5d\u3010\u3011\uff1b\uff1a\u201d\u201c\u2018\u2019\u3002\uff0c\u300a\u300b\u3001\uff1f]+"; 
        Pattern p = Pattern.compile(regEx); 
        Matcher m = p.matcher($content); 
    return m.replaceAll("").trim(); 
    }
    
    
    /** 检测wifi是否连接 */
    static boolean isWifiConnected(Context $context) {
        ConnectivityManager cm = (ConnectivityManager) $context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            int n = info.getType();
            // Only the active network is examined; a connected but inactive wifi network counts as
            // false.
            return n == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    /** 检测移动net是否连接 */
    static boolean isMobileNetwork(Context $context) {
        ConnectivityManager cm = (ConnectivityManager) $context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            int n = info.getType();
            // Besides TYPE_MOBILE, any type number of 2 or above counts as mobile.
            return n == ConnectivityManager.TYPE_MOBILE || n >= 2;
        }
        return false;
    }
    
    /** 检测当前网络是否连接 */
    public static boolean isNetworkConnected(Context $context) {
       // Each check queries the active network separately; together they accept a connected active
       // network of type wifi, mobile or 2 and above.
       return isWifiConnected($context) || isMobileNetwork($context);
    }

    /**
     * Reads the screen density of a device via reflection.
     * @return the screen density in dpi, 160 if it is not available.
     */
    public static int getDensityDpi(final Context $context) {
        // 160 dpi, kept when the context is not an Activity or the field cannot be read.
        int densityDpi = DisplayMetrics.DENSITY_DEFAULT; // reasonable default.
        if ($context instanceof Activity) {
            final DisplayMetrics metrics = $context.getResources().getDisplayMetrics();
            try {
                // The field is read by reflection, so a runtime without densityDpi keeps the
                // default instead of failing.
                Field field = metrics.getClass().getField("densityDpi");
                if (field != null) {
                    densityDpi = field.getInt(metrics);
                }
            } catch (Exception e) {
            }
        }
        return densityDpi;
    }
}
