/*
 * Holds the metronome's shared playback state and click samples, read by the playback thread that
 * Play starts. The constructor maps each sound bank to a pair of raw resources and loads bank 0
 * into two fixed-size byte buffers; loadBank swaps them later. Play stores the pattern and spawns
 * a PlaybackTask thread, which loops while running is true and advances beat. setRunning(false)
 * ends that loop.
 */
package org.welveto.simpletapmetronome;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Vibrator;
import android.util.Log;
import android.widget.ToggleButton;

import java.io.InputStream;

public class AudioTrackWrapper {
    AudioTrack track;
    byte[] normalSamples;
    byte[] highSamples;
    /**
     * 9600 bytes of 16-bit stereo PCM at 44100 Hz is 2400 frames, about 54 ms of click per beat.
     */
    int bufferSize;
    private int bank = 0;
    Boolean vibrate = false;
    Boolean running, mute;
    Boolean finished = true;
    Boolean animate = true;
    private int[] normalSoundIds, highSoundIds;

    int soundCount = 8;
    Activity activity;
    int patternLength;
    int[] pattern;
    /**
     * Index of the current pattern step, advanced by the playback thread and read by the vibration
     * and animation tasks.
     */
    int beat = 0;
    int tempo = 120;
    Vibrator vibrator;
    Context context;
    ToggleButton[] downbeatButtons, offbeatButtons, subdivisionButtons;

    public AudioTrackWrapper(Context context, Activity activity, ToggleButton[] downbeat,
                             ToggleButton[] offbeat, ToggleButton[] subdivision)
    {
        running = false;
        mute = false;
        this.context = context;
        this.activity = activity;
        
        downbeatButtons = downbeat;
        offbeatButtons = offbeat;
        subdivisionButtons = subdivision;

        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The index is the bank number; the normal array holds the regular click and the high
        // array the accented one.
        normalSoundIds = new int[soundCount];
        highSoundIds = new int[soundCount];
        normalSoundIds[0] = R.raw.metronome;
        highSoundIds[0] = R.raw.metronomeh;
        normalSoundIds[1] = R.raw.clicka;
        highSoundIds[1] = R.raw.clickah;
        normalSoundIds[2] = R.raw.hihat;
        highSoundIds[2] = R.raw.hihath;
        normalSoundIds[3] = R.raw.drumb;
        highSoundIds[3] = R.raw.drum;
        normalSoundIds[4] = R.raw.beep;
        highSoundIds[4] = R.raw.beeph;
        normalSoundIds[5] = R.raw.tablaah;
        highSoundIds[5] = R.raw.tablaa;

        try {
            // Both sample buffers and every click write use this length.
            bufferSize = 9600;
            normalSamples = new byte[bufferSize];
            highSamples = new byte[bufferSize];
            loadBank(0);

            track = new AudioTrack(AudioManager.STREAM_MUSIC,
                    44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize, AudioTrack.MODE_STREAM);

        } catch (Throwable e) {
            Log.e("AudioTrack", "Playback Failed");
        }

    }

    public void Play(int[] pattern, int patternLength) {
        this.pattern = pattern;
        this.patternLength = patternLength;

        // Source of silence for the rest of each beat; the playback loop only reads from it.
        byte[] silence = new byte[250000];

        // Each call starts a new thread; a thread from an earlier call keeps going until running
        // is false.
        new Thread(new PlaybackTask(this, silence, pattern, patternLength)).start();
    }

    void loadBank(int newBank) {
        bank = newBank;
        // Zeroing first means a resource shorter than the buffer leaves silence after its data
        // instead of the previous bank's tail.
        for (int i = 0; i < normalSamples.length; i++) {
            normalSamples[i] = 0;
            highSamples[i] = 0;
        }
        try (InputStream normal = context.getResources().openRawResource(normalSoundIds[newBank]);
             InputStream high = context.getResources().openRawResource(highSoundIds[newBank])) {
            // A single read may fill less than the whole buffer, and the unfilled part stays zero.
            // Resource bytes are copied as-is into the PCM buffer.
            normal.read(normalSamples);
            high.read(highSamples);
        } catch (Throwable e) {
            Log.e("AudioTrack", "Imposible cambiar banco");
        }
    }

    int patternAt(int index) {
        return pattern[index];
    }

    /**
     * Releases whichever track is currently held; PlaybackTask installs a new one each time it
     * starts.
     */
    void release() {
        track.release();
    }

    Boolean getRunning() {
        return running;
    }

    int getTempo() {
        return tempo;
    }

    void setRunning(Boolean running) {
        this.running = running;
    }

    void setTempo(int tempo) {
        this.tempo = tempo;
    }
}
