/*
 * Wraps a SoundPool of up to five simultaneous streams on the music stream. load returns the
 * pool's sound id, which play, playHigh and run take. play uses the stored speed and the left and
 * right volumes that setVolume and setBalance derive.
 */
package org.welveto.simpletapmetronome;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

public class SoundManager {
    private SoundPool soundPool;
    private float speed = 1f;
    private float volume = 1;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private float balance = .5f;
    private Context context;

    public SoundManager(Context ctx) {
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        context = ctx;
    }

    public int load(int x) {
        return (soundPool.load(context, x, 1));

    }

    public void play(int x) {

        soundPool.play(x, leftVolume, rightVolume, 1, 0, speed);
    }

    public void playHigh(int x) {

        // A rate of 1.5 plays the sample faster and higher than normal speed.
        soundPool.play(x, leftVolume, rightVolume, 1, 0, 1.5f);
    }

    /**
     * Blocks the calling thread until it is interrupted. 120 bpm sleeps 500 ms between plays.
     */
    public void run(int tempo, int sonido) {
        while (true) {
            try {
                {

                    // The sleep comes before the first play, so the first sound is heard one beat
                    // after the call.
                    Thread.sleep((long) (60000f / tempo));
                }
            } catch (InterruptedException e) {

                e.printStackTrace();
                return;
            }
            soundPool.play(sonido, 1f, 1f, 1, 0, 1f);
        }
    }

    public void setBalance(float drumbalance) {
        balance = drumbalance;
        setVolume(volume);
    }

    public void unloadAll() {
        soundPool.release();
    }

    public void setSpeed(float f) {
        speed = f;
        // Clamped to the range 0.01 to 2; for example, 3 becomes 2.
        if (speed < 0.01f)

            speed = .01f;
        if (speed > 2)

            speed = 2f;

    }

    public void setVolume(float f) {
        volume = f;
        // Balance above 1 scales only the right channel. Otherwise the left channel gets f * (2 -
        // balance): with the default 0.5 and f = 1, right is 1 and left is 1.5.
        if (balance > 1)

        {
            leftVolume = f;
            rightVolume = f * balance;
        } else

        {
            rightVolume = f;
            leftVolume = f * (2 - balance);
        }

    }
}
