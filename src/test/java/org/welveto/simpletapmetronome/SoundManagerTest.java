/*
 * Plays a raw sound through SoundManager and reads the private SoundPool with reflection to check
 * each playback's left and right volume, priority, loop count and rate. It covers volume, balance,
 * speed and playHigh.
 */
package org.welveto.simpletapmetronome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.util.ReflectionHelpers;

public class SoundManagerTest extends AppTest {

    @Test
    public void playsLoadedSoundAtVolumeBalanceAndSpeed() {
        SoundManager manager = new SoundManager(RuntimeEnvironment.getApplication());
        int id = manager.load(R.raw.beep);
        manager.setVolume(0.5f);
        manager.play(id);
        manager.setBalance(1.5f);
        manager.setSpeed(5f);
        manager.play(id);
        manager.setSpeed(0f);
        manager.playHigh(id);
        manager.play(id);

        SoundPool pool = ReflectionHelpers.getField(manager, "soundPool");
        List<Playback> played = shadowOf(pool).getResourcePlaybacks(R.raw.beep);
        // Volume 0.5 gives 0.75 left and 0.5 right; balance 1.5 swaps them. Speed 5 plays at rate
        // 2; at speed 0, playHigh gives 1.5 and play gives 0.01.
        assertEquals(List.of(new Playback(id, 0.75f, 0.5f, 1, 0, 1f), new Playback(id, 0.5f, 0.75f, 1, 0, 2f),
                new Playback(id, 0.5f, 0.75f, 1, 0, 1.5f), new Playback(id, 0.5f, 0.75f, 1, 0, 0.01f)), played);
    }
}
