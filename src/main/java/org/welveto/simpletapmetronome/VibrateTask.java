/*
 * Started on its own thread each beat. After a 180 ms pause it vibrates for 200 ms on pattern
 * value 0, or 100 ms on value 1, at whatever step beat holds by then.
 */
package org.welveto.simpletapmetronome;

class VibrateTask implements Runnable {
    final PlaybackTask playbackTask;

    VibrateTask(PlaybackTask task) {
        playbackTask = task;
    }

    public void run() {
        try {
            Thread.sleep(180L);
        } catch (Exception e) {
        }

        if (playbackTask.wrapper.patternAt(playbackTask.wrapper.beat) == 0) {
            playbackTask.wrapper.vibrator.vibrate(200);
        } else if (playbackTask.wrapper.patternAt(playbackTask.wrapper.beat) == 1) {
            playbackTask.wrapper.vibrator.vibrate(100);
        }
    }
}
