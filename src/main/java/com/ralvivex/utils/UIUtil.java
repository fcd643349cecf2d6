package com.ralvivex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;

/**
 * Screen sizes, hints, bitmaps and the cache folder.
 */
public class UIUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Width and height in pixels of a bitmap resource as it is drawn on this screen.
     */
    public static int[] getImageWidthHeight(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    /**
     * Sets the hint in a smaller size than the text typed into the field.
     */
    public static void setHint(TextView view, String hint) {
        SpannableString spannable = new SpannableString(hint);
        spannable.setSpan(new AbsoluteSizeSpan(14, true), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        view.setHint(spannable);
    }

    /**
     * Size of all files under dir in MB with its unit, e.g. "1.25M".
     */
    public static String getCacheSize(File dir, boolean withUnit) {
        BigDecimal size = new BigDecimal(getFolderSize(dir)).divide(new BigDecimal(1024 * 1024), 2, BigDecimal.ROUND_HALF_UP);
        return size.stripTrailingZeros().toPlainString() + "M";
    }

    private static long getFolderSize(File file) {
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File item : files) {
                size += item.isDirectory() ? getFolderSize(item) : item.length();
            }
        }
        return size;
    }

    /**
     * Deletes every file under the directory and keeps the directory itself.
     */
    public static void deleteFilesByDirectory(File directory) {
        File[] files = directory.listFiles();
        if (files != null) {
            for (File item : files) {
                if (item.isDirectory()) {
                    deleteFilesByDirectory(item);
                }
                item.delete();
            }
        }
    }

    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }
}
