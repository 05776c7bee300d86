/*
 * Drives MainActivity through its widgets and checks the results. It captures the PCM bytes
 * written to the shadow AudioTrack, along with the animations and vibration lengths. It also
 * covers tempo repeat and clamping, beat toggling and bank loading. The play helper pauses the
 * audio thread inside the write callback once enough bytes arrive. This allows Stop to be pressed
 * before the thread writes any more.
 */
package org.welveto.simpletapmetronome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioTrack;

public class MainActivityTest extends AppTest {

    /** The start that README runs: it also writes the screen to target/screenshot.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp")
    public void startsTheMetronome() throws Exception {
        MainActivity activity = start();
        // The first fresh start raises the run counter from 0 to 1.
        assertEquals(1, preferencias().getInt("ejecuciones", 0));
        assertEquals("120 BPM", ((TextView) activity.findViewById(R.id.tempo)).getText().toString());
        assertArrayEquals(activity.downbeat, activity.wrapper.downbeatButtons);

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or opening the file throws.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screenshot.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Presses Play, lets the given number of beats be written, presses Stop and returns the bytes written. */
    static byte[] play(MainActivity activity, int beats, int beatBytes) throws InterruptedException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        CountDownLatch written = new CountDownLatch(1);
        CountDownLatch stopped = new CountDownLatch(1);
        // Runs on the thread that writes audio. Blocking it here stops playback at the requested
        // byte count until Stop has been pressed.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            out.write(data, 0, data.length);
            // For example, 4 beats of 96136 bytes need 384544 bytes written.
            if (out.size() >= beats * beatBytes) {
                written.countDown();
                try {
                    stopped.await();
                } catch (InterruptedException e) {
                }
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        View play = activity.findViewById(R.id.play);
        play.performClick();
        // If the time runs out, the test goes on and the later size assertions fail instead.
        written.await(5, TimeUnit.SECONDS);
        play.performClick();
        stopped.countDown();
        // Waits up to about 5 s (500 polls of 10 ms) for the task to finish and release its track.
        for (int i = 0; i < 500 && !activity.wrapper.finished; i++) {
            Thread.sleep(10);
        }
        ShadowAudioTrack.removeAudioDataListener(listener);
        return out.toByteArray();
    }

    @Test
    public void playWritesEachBeatOfTheBarAndStopReleases() throws Exception {
        MainActivity activity = start();
        activity.setTempo(110);
        // These three clicks turn the pattern {0, 1, 1, 1, -1, ...} into {0, 1, 2, -1, ...}, a
        // three-beat bar, so the fourth beat written is the next bar's downbeat.
        activity.offbeat[2].performClick();
        activity.subdivision[2].performClick();
        activity.offbeat[3].performClick();
        // 545 ms of 16-bit stereo at 44.1 kHz, cut to whole frames: 96136 bytes a beat.
        byte[] written = play(activity, 4, 96136);

        assertEquals(4 * 96136, written.length);
        byte[] silence = new byte[96136];
        for (int beat = 0; beat < 4; beat++) {
            byte[] bytes = Arrays.copyOfRange(written, beat * 96136, (beat + 1) * 96136);
            // Beats 0 and 3 expect the high sample, beat 1 the normal sample, and the subdivision
            // at beat 2 expects 9600 zero bytes.
            byte[] sample = beat == 1 ? activity.wrapper.normalSamples : beat == 2 ? new byte[9600] : activity.wrapper.highSamples;
            assertArrayEquals(sample, Arrays.copyOf(bytes, 9600));
            // After the first 9600 bytes of each beat, the rest of the beat must be silence.
            assertArrayEquals(Arrays.copyOf(silence, 96136 - 9600), Arrays.copyOfRange(bytes, 9600, 96136));
        }
        // Stopping releases the track, so its state becomes STATE_UNINITIALIZED.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, activity.wrapper.track.getState());
        assertTrue(activity.wrapper.finished);

        // Runs the animations posted to the main looper, one for each kind of beat played.
        idle(0);
        assertFalse(shadowOf(activity.downbeat[0]).getAnimations().isEmpty());
        assertFalse(shadowOf(activity.offbeat[1]).getAnimations().isEmpty());
        assertFalse(shadowOf(activity.subdivision[2]).getAnimations().isEmpty());
    }

    @Test
    public void holdingPlusRepeatsAndTempoStaysInBounds() {
        MainActivity activity = start();
        View plus = activity.findViewById(R.id.plus);
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(121, activity.wrapper.getTempo());
        // 600 ms covers repeats at 400, 500 and 600 ms, so after the immediate step the tempo goes
        // from 121 to 124.
        idle(400 + 2 * 100);
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(1000);
        assertEquals(124, activity.wrapper.getTempo());
        assertEquals("124 BPM", ((TextView) activity.findViewById(R.id.tempo)).getText().toString());

        View minus = activity.findViewById(R.id.minus);
        minus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // 20 s gives about 200 steps, far more than the 79 needed to go from 124 to 45, so this
        // proves the lower clamp.
        idle(20000);
        assertEquals(MainActivity.MIN_TEMPO, activity.wrapper.getTempo());
    }

    @Test
    public void beatButtonsSetAndClearTheBeat() {
        MainActivity activity = start();
        activity.subdivision[5].performClick();
        assertEquals(2, activity.pattern[5]);
        assertTrue(activity.subdivision[5].isChecked());
        activity.offbeat[5].performClick();
        assertEquals(1, activity.pattern[5]);
        assertFalse(activity.subdivision[5].isChecked());
        assertTrue(activity.offbeat[5].isChecked());
        activity.offbeat[5].performClick();
        assertEquals(-1, activity.pattern[5]);
        assertFalse(activity.offbeat[5].isChecked() || activity.downbeat[5].isChecked());
    }

    @Test
    public void bankChoiceLoadsThatBanksSamples() throws Exception {
        MainActivity activity = start();
        ((Spinner) activity.findViewById(R.id.bank)).setSelection(3);
        idle(0);
        assertArrayEquals(activity.getResources().openRawResource(R.raw.drum).readAllBytes(), activity.wrapper.highSamples);
        assertArrayEquals(activity.getResources().openRawResource(R.raw.drumb).readAllBytes(), activity.wrapper.normalSamples);
    }

    @Test
    public void muteVibrateAndAnimateSwitches() throws Exception {
        MainActivity activity = start();
        activity.muteSwitch.performClick();
        activity.vibrateSwitch.performClick();
        activity.animateSwitch.performClick();
        // At the default 120 bpm a beat is 0.5 s of 16-bit stereo at 44.1 kHz: 22050 frames × 4
        // bytes = 88200. With mute on, all of it must be zeros.
        byte[] written = play(activity, 1, 88200);
        assertArrayEquals(new byte[88200], written);
        // Vibration is checked after a real wait, because it is not posted to the main looper.
        Thread.sleep(500);
        // A downbeat vibrates for 200 ms, and an offbeat (after the click below) for 100 ms.
        assertEquals(200, shadowOf(activity.wrapper.vibrator).getMilliseconds());
        idle(0);
        // The animate switch starts on, so this click turns it off and no animation is posted.
        assertTrue(shadowOf(activity.downbeat[0]).getAnimations().isEmpty());

        activity.offbeat[0].performClick();
        play(activity, 1, 88200);
        Thread.sleep(500);
        assertEquals(100, shadowOf(activity.wrapper.vibrator).getMilliseconds());
    }
}
