/*
 * Built on the decode thread's looper, it sets the reader's hints once and then, for each decode
 * message, wraps the frame bytes (width in arg1, height in arg2) as a luminance source, binarizes
 * it and asks the reader for a code. Each frame yields one reply to the activity's current
 * handler, or none when that handler is null.
 */
package com.zxing.utilities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.telnerex.ralvivex.R;
import com.zxing.RalvivexMipcaActivity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Decodes preview frames on the decode thread and reports decode_succeeded (with the Result) or
 * decode_failed to the scan screen's handler. The whole frame is read: a QR code reads in any
 * rotation, so the portrait preview needs no turning.
 */
final class DecodeHandler extends Handler {

    private final RalvivexMipcaActivity activity;
    private final MultiFormatReader multiFormatReader = new MultiFormatReader();

    DecodeHandler(Looper looper, RalvivexMipcaActivity activity, Collection<BarcodeFormat> decodeFormats,
                  Map<DecodeHintType, ?> baseHints, String characterSet) {
        super(looper);
        this.activity = activity;
        // A fresh map, so the hints added below leave the caller's baseHints unchanged.
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) {
            hints.putAll(baseHints);
        }
        // Null or empty formats fall back to QR codes alone, and given formats replace any
        // POSSIBLE_FORMATS from baseHints.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
                ? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
        // A null character set leaves any CHARACTER_SET from baseHints in place.
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        // Messages with any other id are ignored.
        if (message.what == R.id.decode) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        }
    }

    private void decode(byte[] data, int width, int height) {
        Result rawResult = null;
        // The crop is the whole frame (offset 0,0, full width and height) and false means no
        // mirroring; data must hold at least width*height luminance bytes, e.g. 307200 for
        // 640x480.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            rawResult = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            // The reader is reset after every attempt, found or not, so nothing carries into the
            // next frame.
            multiFormatReader.reset();
        }
        // The handler is read anew for each frame; when it is null no reply goes out and no
        // further frame is requested, so scanning stops.
        Handler handler = activity.getHandler();
        if (handler != null) {
            if (rawResult != null) {
                Message.obtain(handler, R.id.decode_succeeded, rawResult).sendToTarget();
            } else {
                Message.obtain(handler, R.id.decode_failed).sendToTarget();
            }
        }
    }
}
