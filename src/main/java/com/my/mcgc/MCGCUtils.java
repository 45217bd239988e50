/*
 * Small static helpers: joining a list into text, the hex MD5 of a string, the current Unix time
 * in seconds, a main-thread check and reading an asset file into one string.
 */
package com.my.mcgc;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.List;

class MCGCUtils
{
    /**
     * The divider starts empty and is set after the first item, so it appears only between items:
     * [1, 2, 3] with ", " gives "1, 2, 3", and an empty list gives an empty string.
     */
    static String listToString(List list, String divider)
    {
        StringBuilder builder = new StringBuilder();

        String tmpDivider = "";

        for (Object object : list)
        {
            builder.append(tmpDivider);
            tmpDivider = divider;

            builder.append(object);
        }

        return builder.toString();
    }

    /**
     * Encodes the string with the platform default charset, and the 16-byte digest becomes 32
     * lowercase hex digits. Any exception is logged and null is returned.
     */
    static String md5(String str)
    {
        try
        {
            MessageDigest digest = MessageDigest.getInstance("md5");
            digest.update(str.getBytes());

            byte[] bytes = digest.digest();

            StringBuilder sb = new StringBuilder();

            for (byte b : bytes)
            {
                sb.append(String.format("%02X", b));
            }

            return sb.toString().toLowerCase();
        }
        catch (Exception ex)
        {
            MCGCLog.error(String.format("Fail to calculate md5 for '%s'", str), ex);

            return null;
        }
    }

    static long unixTimestamp()
    {
        return System.currentTimeMillis() / 1000L;
    }

    static boolean isUIThread()
    {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

    /**
     * readLine drops line endings, so lines are joined with nothing between them; on an
     * IOException null is returned.
     */
    static String getAssetsFile(String fileName)
    {
        StringBuilder buf = new StringBuilder();

        try (InputStream json = MCGC.appContext().getAssets().open(fileName);
             BufferedReader in = new BufferedReader(new InputStreamReader(json)))
        {
            String str;

            while ((str = in.readLine()) != null)
            {
                buf.append(str);
            }
        }
        catch (IOException ex)
        {
            MCGCLog.verbose("Fail to load file '%s' from assets: %s", fileName, ex);

            return null;
        }

        return buf.toString();
    }
}
