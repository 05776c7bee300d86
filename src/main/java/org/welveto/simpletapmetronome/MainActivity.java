/*
 * Builds the metronome screen and connects every control to one AudioTrackWrapper. The tempo
 * buttons go through setTempo, which clamps the tempo and shows it. The three rows of beat buttons
 * edit the shared pattern array that Play receives, and the switches write the wrapper's mute,
 * vibrate and animate flags. The beat buttons must exist before showPattern runs and before the
 * wrapper is made, because both use the three button arrays. The menu saves and loads these
 * settings through Ficheros and opens the ControlVoto rating prompt, which also gets a chance to
 * appear on each fresh start.
 */
package org.welveto.simpletapmetronome;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

/**
 * The metronome screen: tempo, play/stop, a row of beat buttons for each pattern value, the sound
 * bank and the mute, vibrate and animate switches.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Number of beat columns in each row and the number of pattern entries that showPattern and
     * file loading touch.
     */
    static final int BEATS = 8;
    // PlaybackTask's silence buffer holds about 1.42 s, the longest beat it can fill: 45 bpm is 1.33 s.
    static final int MIN_TEMPO = 45;
    /**
     * setTempo clamps every tempo change, including loaded ones, to the range from MIN_TEMPO to
     * MAX_TEMPO.
     */
    static final int MAX_TEMPO = 250;

    /**
     * Holds the tempo and the mute, vibrate and animate flags that the listeners below write, and
     * its finished flag gates a new Play.
     */
    AudioTrackWrapper wrapper;
    /** Per beat: 0 downbeat, 1 offbeat, 2 subdivision, -1 ends the bar there. */
    int[] pattern = {0, 1, 1, 1, -1, -1, -1, -1};
    /**
     * Spinner position of the chosen sound bank; it is only stored here and written to saved
     * files.
     */
    int bank = 0;
    ToggleButton[] downbeat = new ToggleButton[BEATS];
    ToggleButton[] offbeat = new ToggleButton[BEATS];
    ToggleButton[] subdivision = new ToggleButton[BEATS];
    TextView tempoView;
    /**
     * Kept as fields so a loaded file can set them, and setChecked then runs their listeners,
     * which update the wrapper too.
     */
    CompoundButton muteSwitch, vibrateSwitch, animateSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The value passed to each row is the pattern code its buttons write: 0, 1 or 2.
        addBeatButtons(downbeat, R.id.downbeat, R.string.accent, 0);
        addBeatButtons(offbeat, R.id.offbeat, R.string.beat, 1);
        addBeatButtons(subdivision, R.id.subdivision, R.string.sub, 2);
        showPattern();
        // Created after the rows, so it receives the filled button arrays; the test checks it
        // holds the same downbeat array.
        wrapper = new AudioTrackWrapper(this, this, downbeat, offbeat, subdivision);

        tempoView = findViewById(R.id.tempo);
        // tempoView must be assigned first, because setTempo writes the clamped starting tempo
        // into it (120 BPM on first start).
        setTempo(wrapper.getTempo());
        // On press, one step happens at once, then after 400 ms, then every 100 ms; holding for
        // 600 ms goes from 120 to 124.
        findViewById(R.id.minus).setOnTouchListener(
                new RepeatListener(400, 100, v -> setTempo(wrapper.getTempo() - 1)));
        findViewById(R.id.plus).setOnTouchListener(
                new RepeatListener(400, 100, v -> setTempo(wrapper.getTempo() + 1)));

        ToggleButton play = findViewById(R.id.play);
        play.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                // The stopped task finishes its beat and releases its track first.
                while (!wrapper.finished) {
                    SystemClock.sleep(10);
                }
                wrapper.setRunning(true);
                wrapper.Play(pattern, BEATS);
            } else {
                wrapper.setRunning(false);
            }
        });

        Spinner banks = findViewById(R.id.bank);
        banks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                bank = position;
                // The spinner position is used directly as the bank index; in the test, position 3
                // gives the drum and drumb samples.
                wrapper.loadBank(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        muteSwitch = findViewById(R.id.mute);
        muteSwitch.setOnCheckedChangeListener((button, checked) -> wrapper.mute = checked);
        vibrateSwitch = findViewById(R.id.vibrate);
        vibrateSwitch.setOnCheckedChangeListener((button, checked) -> wrapper.vibrate = checked);
        animateSwitch = findViewById(R.id.animate);
        animateSwitch.setOnCheckedChangeListener((button, checked) -> wrapper.animate = checked);

        // savedInstanceState is null only on a fresh start, not on a recreation, so the run
        // counter and the non-forced rating check count real starts.
        if (savedInstanceState == null) {
            SharedPreferences preferencias = getSharedPreferences("Preferencias", MODE_PRIVATE);
            preferencias.edit().putInt("ejecuciones", preferencias.getInt("ejecuciones", 0) + 1).apply();
            ControlVoto.pideVoto(false, this, this);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the playback loop so it does not keep writing audio for an activity that is gone.
        wrapper.setRunning(false);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            // Writes the wrapper's flags and tempo with the pattern and bank; the test shows the
            // name "mine" becomes mine.bts and "a/b" writes nothing.
            new Ficheros().EscribeFichero(this, wrapper.vibrate, wrapper.animate, wrapper.mute, wrapper.getTempo(), pattern, bank);
        } else if (item.getItemId() == R.id.load) {
            final Ficheros fichero = new Ficheros();
            // The dialog is dismissed after a file is picked; dialogo_corriendo is false only if it was read.
            fichero.CargaFichero(this).setOnDismissListener(dialog -> {
                if (!fichero.dialogo_corriendo) {
                    // Goes through setTempo, so an out-of-range saved tempo is clamped and the
                    // label is updated.
                    setTempo(fichero.bpm);
                    // Copies at most BEATS entries; a shorter saved sequence, for example four
                    // values, overwrites only beats 0 to 3 and leaves the rest as they were.
                    System.arraycopy(fichero.secuencia, 0, pattern, 0, Math.min(BEATS, fichero.secuencia.length));
                    // Brings the button rows into line with the copied pattern.
                    showPattern();
                    muteSwitch.setChecked(fichero.silencido);
                    vibrateSwitch.setChecked(fichero.vibracion);
                    animateSwitch.setChecked(fichero.animacion);
                }
            });
        } else if (item.getItemId() == R.id.rate) {
            ControlVoto.pideVoto(true, this, this);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /** Pressing a beat's button sets the beat to that button's value; pressing it again clears it. */
    private void addBeatButtons(ToggleButton[] buttons, int rowId, int word, int value) {
        LinearLayout row = findViewById(rowId);
        for (int i = 0; i < BEATS; i++) {
            final int beat = i;
            buttons[i] = new ToggleButton(this);
            buttons[i].setTextOn(getString(word));
            buttons[i].setTextOff(getString(word));
            buttons[i].setBackgroundResource(R.drawable.beat_button);
            buttons[i].setPadding(0, 0, 0, 0);
            buttons[i].setTextSize(12);
            buttons[i].setOnClickListener(v -> {
                // Example on beat 5 from -1: subdivision gives 2, then offbeat gives 1, then
                // offbeat again gives -1.
                pattern[beat] = pattern[beat] == value ? -1 : value;
                // Needed because clicking a ToggleButton flips only that button; this resets all
                // three rows so at most one button per beat is checked.
                showPattern();
            });
            // A width of 0 with weight 1 shares the row equally among the eight buttons.
            row.addView(buttons[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    void showPattern() {
        for (int i = 0; i < BEATS; i++) {
            downbeat[i].setChecked(pattern[i] == 0);
            offbeat[i].setChecked(pattern[i] == 1);
            subdivision[i].setChecked(pattern[i] == 2);
        }
    }

    void setTempo(int bpm) {
        // For example, 44 becomes 45 and 251 becomes 250, so holding a button at a limit has no
        // further effect.
        bpm = Math.max(MIN_TEMPO, Math.min(MAX_TEMPO, bpm));
        wrapper.setTempo(bpm);
        tempoView.setText(getString(R.string.bpm, bpm));
    }
}
