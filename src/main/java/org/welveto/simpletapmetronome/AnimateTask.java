/*
 * Runs on the UI thread, posted once per beat by the playback loop, to start a button animation
 * for one step.
 */
package org.welveto.simpletapmetronome;

import android.view.animation.Animation;

class AnimateTask implements Runnable {
    final PlaybackTask playbackTask;
    final Animation animation;
    final int beatIndex;

    AnimateTask(PlaybackTask playbackTask, int beatIndex, Animation animation) {
        this.playbackTask = playbackTask;
        this.beatIndex = beatIndex;
        this.animation = animation;
    }

    public void run() {
        // Value 0 animates the downbeat button, 1 the offbeat button and 2 the subdivision button
        // at that index. Any other value does nothing. beatIndex is fixed when the task is built.
        if (playbackTask.pattern[beatIndex] == 0) {
            playbackTask.wrapper.downbeatButtons[beatIndex].startAnimation(animation);
        } else if (playbackTask.pattern[beatIndex] == 1) {
            playbackTask.wrapper.offbeatButtons[beatIndex].startAnimation(animation);
        } else if (playbackTask.pattern[beatIndex] == 2) {
            playbackTask.wrapper.subdivisionButtons[beatIndex].startAnimation(animation);
        }
    }
}
