/*
 * Binds to the looper of the thread that builds it and starts a second thread for decoding; the
 * two trade messages by id, with decode going to DecodeHandler along with a frame and
 * decode_succeeded or decode_failed coming back. The state field gates restartPreviewAndDecode, so
 * a new frame is requested only after a success. quitSynchronously stops the camera, ends the
 * decode thread and drops replies still queued.
 */
package com.zxing.utilities;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.telnerex.ralvivex.R;
import com.zxing.RalvivexMipcaActivity;
import com.zxing.camera.CameraManager;

import java.util.Collection;
import java.util.Map;

/**
 * The scan screen's state machine on the main thread: it asks the camera for a frame, lets the
 * decode thread read it and asks again until a code is found, which goes to
 * {@link RalvivexMipcaActivity#handleDecode(Result)}. Scanning then rests until restart_preview.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * PREVIEW: a frame is out for decoding; SUCCESS: a code was read and scanning waits; DONE:
     * shut down, so later restarts do nothing.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final RalvivexMipcaActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread;
    private final DecodeHandler decodeHandler;
    private State state;

    public CaptureActivityHandler(RalvivexMipcaActivity activity, Collection<BarcodeFormat> decodeFormats,
                                  Map<DecodeHintType, ?> baseHints, String characterSet, CameraManager cameraManager) {
        this.activity = activity;
        this.cameraManager = cameraManager;
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new DecodeHandler(decodeThread.getLooper(), activity, decodeFormats, baseHints, characterSet);
        // Starting in SUCCESS lets the restartPreviewAndDecode call below pass its guard and
        // request the first frame.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        // restart_preview is the only way out of SUCCESS; in PREVIEW or DONE the guard ignores it.
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            state = State.SUCCESS;
            activity.handleDecode((Result) message.obj);
        } else if (message.what == R.id.decode_failed) {
            // A frame with no code asks at once for the next one, so the loop runs until a code is
            // read.
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        }
    }

    public void quitSynchronously() {
        // DONE is set first, so a restart_preview handled during shutdown cannot request another
        // frame.
        state = State.DONE;
        cameraManager.stopPreview();
        decodeThread.quit();
        try {
            // Waits at most half a second for the decode thread to finish its current frame; a
            // timeout or interrupt just carries on.
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Replies the decode thread posted before stopping are dropped, so no result reaches the
        // activity after shutdown.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
            // The overlay is redrawn each time scanning restarts.
            activity.drawViewfinder();
        }
    }
}
