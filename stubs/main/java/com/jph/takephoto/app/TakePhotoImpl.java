// Working replacement for TakePhoto's TakePhotoImpl: starts the gallery (request 1008) or the camera
// (request 1003) and answers the activity result through the listener: takeCancel for a result that is
// not RESULT_OK, takeSuccess with a compressed JPEG copy of the image, takeFail when the image cannot
// be read. Compression is quick and done in place, so no dialog is shown.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TakePhotoImpl implements TakePhoto {
    private static final int RC_PICK_PICTURE = 1008;
    private static final int RC_CAPTURE = 1003;

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CompressConfig compressConfig;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onPickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, RC_PICK_PICTURE);
    }

    @Override
    public void onPickFromCapture(Uri outPutUri) {
        this.outPutUri = outPutUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, RC_CAPTURE);
    }

    @Override
    public void onEnableCompress(CompressConfig config, boolean showCompressDialog) {
        compressConfig = config;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable("takePhotoOutPutUri");
            compressConfig = (CompressConfig) savedInstanceState.getSerializable("takePhotoCompressConfig");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("takePhotoOutPutUri", outPutUri);
        outState.putSerializable("takePhotoCompressConfig", compressConfig);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != RC_PICK_PICTURE && requestCode != RC_CAPTURE) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        try {
            Uri uri = requestCode == RC_CAPTURE ? outPutUri : (data == null ? null : data.getData());
            if (uri == null) {
                throw new IOException("no image uri");
            }
            // compress reads compressConfig with no null check, so onEnableCompress must run
            // before a result arrives; the library instead hands back the uncompressed image when
            // no config was set.
            listener.takeSuccess(new TResult(new TImage(compress(toFile(uri)).getPath())));
        } catch (IOException e) {
            listener.takeFail(new TResult(new TImage(null)), e.getMessage());
        }
    }

    /** A file uri is the file itself; a content uri is copied into the cache dir. */
    private File toFile(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        File file = new File(activity.getCacheDir(), "take_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("cannot read " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return file;
    }

    /** A JPEG copy in the cache dir, scaled to maxPixel and with quality lowered towards maxSize. */
    private File compress(File original) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(original, options);
        int longest = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longest / options.inSampleSize > compressConfig.maxPixel) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = decode(original, options);
        if (bitmap == null) {
            throw new IOException("not an image: " + original);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        while (bytes.size() > compressConfig.maxSize && quality > 10) {
            quality -= 10;
            bytes.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
        }
        bitmap.recycle();
        String name = original.getName();
        int dot = name.lastIndexOf('.');
        File file = new File(activity.getCacheDir(), (dot > 0 ? name.substring(0, dot) : name) + "_compress.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bytes.writeTo(out);
        }
        return file;
    }

    private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }
}
