package org.welveto.simpletapmetronome;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * One loop per Play call. It writes one beat of audio per iteration until running becomes false.
 */
class PlaybackTask implements Runnable {
    final byte[] buffer;
    final AudioTrackWrapper wrapper;
    final int[] pattern;
    final int patternLength;

    PlaybackTask(AudioTrackWrapper wrapper, byte[] buffer, int[] pattern, int patternLength) {
        this.wrapper = wrapper;
        this.buffer = buffer;
        this.pattern = pattern;
        this.patternLength = patternLength;
    }

    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_MORE_FAVORABLE);
        wrapper.finished = false;
        // Each run creates its own track and overwrites wrapper.track.
        wrapper.track = new AudioTrack(AudioManager.STREAM_MUSIC,
                44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, wrapper.bufferSize,
                AudioTrack.MODE_STREAM);

        wrapper.track.play();
        long beatBytes = 0;
        // Milliseconds per beat, using integer division: 120 bpm gives 500 ms.
        long tempoTime = 60000 / wrapper.getTempo();
        int bytesWritten = 0;

        while (wrapper.getRunning()) {
            // Bytes por pulso: 44100 muestras/s, estereo, 16 bits.
            beatBytes = 44100 * 2 * 2 * tempoTime / 1000;
            // Tempo is reread after beatBytes is computed, so a tempo change takes effect from the
            // next beat. At 120 bpm, beatBytes = 176400 * 500 / 1000 = 88200 bytes.
            tempoTime = 60000 / wrapper.getTempo();

            if (wrapper.vibrate && wrapper.vibrator != null) {
                // Decidir si vibrar o no ahora con un timer.
                new Thread(new VibrateTask(this)).start();
            }

            // Decidir que sonido (o sonidos) de los disponibles se van a tocar
            // o no tocar nada.
            bytesWritten = 0;
            // Pattern value 0 plays the high sample, 1 the normal sample and 2 silence. Any other
            // value writes nothing. When muted, bytesWritten stays 0 and the whole beat is filled
            // with silence, so timing is kept.
            if (wrapper.patternAt(wrapper.beat) == 0) {
                if (!wrapper.mute) {
                    bytesWritten = wrapper.track.write(wrapper.highSamples, 0, wrapper.bufferSize);
                }
            } else if (wrapper.patternAt(wrapper.beat) == 1) {
                if (!wrapper.mute) {
                    bytesWritten = wrapper.track.write(wrapper.normalSamples, 0, wrapper.bufferSize);
                }
            } else if (wrapper.patternAt(wrapper.beat) == 2) {
                if (!wrapper.mute) {
                    bytesWritten = wrapper.track.write(buffer, 0, wrapper.bufferSize);
                }
            }

            // Aqui decidimos rutinariamente tocar o no la animacion.
            if (wrapper.animate) {
                final Animation animacion
                        = AnimationUtils.loadAnimation(wrapper.context, R.anim.animacion_boton);
                // The beat is copied because wrapper.beat advances before the UI thread runs the
                // animation.
                final int b = wrapper.beat;
                wrapper.activity.runOnUiThread(new AnimateTask(this, b, animacion));
            }

			/*
             * Escribir el silencio restante, redondeado hacia abajo a un
             * multiplo de 4 bytes (una trama estereo de 16 bits).
			 */
            int beatRemainder = (int) (beatBytes - bytesWritten);
            // At 110 bpm: 545 ms gives 96138 bytes; minus 9600 leaves 86538, and dropping 86538 &
            // 3 = 2 gives 86536.
            beatRemainder = beatRemainder - (beatRemainder & 3);
            try {
                wrapper.track.write(buffer, 0, beatRemainder);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Controlar el parpadeo de los indicadores.
            if (wrapper.beat < patternLength - 1) {
                wrapper.beat++;
            } else {
                wrapper.beat = 0;
            }

            // A value of -1 ends the pattern early, and playback restarts at beat 0.
            if (wrapper.patternAt(wrapper.beat) == -1) {
                wrapper.beat = 0;
            }
        }
        // Limpiamos y a descansar.
        try {
            // finished is set true and beat reset only if flush, stop and release all succeed.
            wrapper.track.flush();
            wrapper.track.stop();
            wrapper.track.release();
            wrapper.finished = true;
            wrapper.beat = 0;
        } catch (Exception e) {
        }
    }
}
