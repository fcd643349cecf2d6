package com.ralvivex.utils;

import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.compress.CompressConfig;
import com.telnerex.App;

import java.io.File;

/**
 * Starts taking a photo (camera or gallery) with compression on, so the result has a compressed
 * path.
 */
public class CustomHelper {

    private static CustomHelper instance;

    public static CustomHelper getInstance() {
        if (instance == null) {
            instance = new CustomHelper();
        }
        return instance;
    }

    /**
     * Camera: the photo goes to a new file under the app folder.
     */
    public void onClick(TakePhoto takePhoto, boolean showCompressDialog) {
        takePhoto.onEnableCompress(CompressConfig.ofDefaultConfig(), showCompressDialog);
        File file = new File(App.getInstance().getFilePath(), System.currentTimeMillis() + ".jpg");
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(App.getInstance(), "com.telnerex.ralvivex.fileprovider", file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        takePhoto.onPickFromCapture(imageUri);
    }

    /**
     * Gallery.
     */
    public void onClickFromSelect(TakePhoto takePhoto, boolean showCompressDialog) {
        takePhoto.onEnableCompress(CompressConfig.ofDefaultConfig(), showCompressDialog);
        takePhoto.onPickFromGallery();
    }
}
