/*
 * Holds one beep player and a vibrate flag, both set by updatePrefs and used by
 * playBeepSoundAndVibrate, while close releases the player. updatePrefs must run before the first
 * scan: until then the player is null and the flag false, so a read would make no sound and no
 * vibration. All three methods synchronize on the instance, so a preference refresh cannot release
 * the player while a beep is starting.
 */
package com.zxing.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.telnerex.ralvivex.R;

/**
 * Beeps and vibrates when a code is read, as the scanner settings (xml/preferences) say; no beep
 * while the phone's ringer is silent.
 */
public final class BeepManager {

    /**
     * Vibration length in milliseconds, passed straight to Vibrator.vibrate.
     */
    private static final long VIBRATE_DURATION = 200L;

    private final Activity activity;
    private MediaPlayer mediaPlayer;
    private boolean vibrate;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public synchronized void updatePrefs() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean playBeep = prefs.getBoolean("preferences_play_beep", true);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // A silent or vibrate-only ringer overrides the stored choice, so the beep preference
        // counts only in normal ringer mode.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        vibrate = prefs.getBoolean("preferences_vibrate", true);
        // The player is created once and then reused; a later call with beeps still on keeps the
        // existing one.
        if (playBeep && mediaPlayer == null) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = MediaPlayer.create(activity, R.raw.beep);
        } else if (!playBeep) {
            // Turning beeps off releases any player, so playBeepSoundAndVibrate then skips the
            // sound.
            close();
        }
    }

    public synchronized void playBeepSoundAndVibrate() {
        // MediaPlayer.create returns null when the sound cannot be prepared, so this check covers
        // that case too.
        if (mediaPlayer != null) {
            // Rewinding first lets the same player sound again on every scan after it has played
            // to the end.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    public synchronized void close() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Clearing the field lets updatePrefs build a fresh player later and keeps
            // playBeepSoundAndVibrate off a released one.
            mediaPlayer = null;
        }
    }
}
