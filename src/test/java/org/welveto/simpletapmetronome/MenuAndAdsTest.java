/*
 * Covers the menu and the start-time prompts: saving and loading a settings file through the
 * dialogs, the rating prompt and the app-open ad shown as a dialog. Restarts go through
 * AppTest.start, which sends the process to the background first. Values written into
 * "Preferencias" before a start decide whether a prompt appears: premium, the run counter, the
 * last-vote time and the last ad time.
 */
package org.welveto.simpletapmetronome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuAndAdsTest extends AppTest {

    static void pickFile(MainActivity activity, String name) {
        shadowOf(activity).clickMenuItem(R.id.load);
        AlertDialog files = ShadowAlertDialog.getLatestAlertDialog();
        // Clicks the row whose index the name has in fileList, which assumes the dialog lists
        // files in that same order.
        files.getListView().performItemClick(null, Arrays.asList(activity.fileList()).indexOf(name), 0);
        idle(0);
    }

    @Test
    public void saveThenLoadRestoresTheSettings() throws Exception {
        // Premium keeps the ad from opening at start, as the last ad test shows, so the latest
        // dialog is always the app's own.
        preferencias().edit().putBoolean("premium", true).commit();
        MainActivity activity = start();
        activity.setTempo(90);
        activity.subdivision[1].performClick();
        activity.muteSwitch.performClick();
        activity.vibrateSwitch.performClick();
        activity.animateSwitch.performClick();
        shadowOf(activity).clickMenuItem(R.id.save);
        AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(save).getView()).setText("mine");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity).clickMenuItem(R.id.save);
        save = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(save).getView()).setText("a/b");
        save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // Only "mine" was saved; the name containing a slash produced no file.
        assertEquals(Arrays.asList("mine.bts"), Arrays.asList(activity.fileList()));

        // A fresh activity starts from the defaults: 120 bpm with mute off.
        activity = start();
        try (FileOutputStream out = activity.openFileOutput("bad.bts", 0)) {
            out.write("not a saved file".getBytes());
        }
        // A file that cannot be read changes nothing.
        pickFile(activity, "bad.bts");
        assertEquals(120, activity.wrapper.getTempo());
        assertFalse(activity.wrapper.mute);

        pickFile(activity, "mine.bts");
        assertEquals(90, activity.wrapper.getTempo());
        assertEquals("90 BPM", ((TextView) activity.findViewById(R.id.tempo)).getText().toString());
        // The default pattern with beat 1 set to 2 by the earlier subdivision click.
        assertArrayEquals(new int[] {0, 2, 1, 1, -1, -1, -1, -1}, activity.pattern);
        assertTrue(activity.subdivision[1].isChecked());
        assertTrue(activity.wrapper.mute && activity.muteSwitch.isChecked());
        assertTrue(activity.wrapper.vibrate && activity.vibrateSwitch.isChecked());
        // The animate click switched it off before saving, so loading keeps it off.
        assertFalse(activity.wrapper.animate || activity.animateSwitch.isChecked());
    }

    static DialogFragment votar(MainActivity activity) {
        idle(0);
        // idle(0) first lets the fragment transaction commit; null means no prompt was added.
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogFragmentTag");
    }

    @Test
    public void ratingAsksWhenForcedOrAfterFiveRunsAndTwoDaysWithoutVote() {
        // A counter of 3 becomes 4 on this start, which is below five, so only the menu's forced
        // prompt appears.
        preferencias().edit().putBoolean("premium", true).putInt("ejecuciones", 3).commit();
        MainActivity activity = start();
        assertNull(votar(activity));
        shadowOf(activity).clickMenuItem(R.id.rate);
        assertNotNull(votar(activity));

        activity = start();
        // This start is the fifth, yet the test expects no prompt here, because two days have not
        // passed.
        assertNull("two days have not passed", votar(activity));
        long threeDaysAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3);
        // Putting the last vote three days back lets the sixth start show the prompt.
        preferencias().edit().putLong("ultimo_voto", threeDaysAgo).commit();
        activity = start();
        DialogFragment votar = votar(activity);
        ((AlertDialog) votar.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(ControlVoto.haVotado(activity));

        preferencias().edit().putLong("ultimo_voto", threeDaysAgo).commit();
        // After a vote is recorded, even an old last-vote time brings no prompt.
        assertNull("voted", votar(start()));
    }

    @Test
    public void appOpenAdOnForegroundStarts() {
        MainActivity activity = start();
        AppOpenManager ads = ((MyApplication) activity.getApplication()).appOpenManager;
        // The first start only loads an ad; nothing is shown yet.
        assertTrue("the first start fetches an ad", ads.isAdAvailable());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Coming back from the background shows the ad on the new activity and stamps
        // tiempo_anuncio with the current time.
        activity = start();
        AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ad.isShowing());
        assertSame(activity, ((ContextWrapper) ad.getContext()).getBaseContext());
        long shown = preferencias().getLong("tiempo_anuncio", 0);
        assertTrue(System.currentTimeMillis() - shown < 1000);
        ad.dismiss();

        start();
        // The latest dialog is still the old one, so no new ad was shown, and the stamp is
        // unchanged.
        assertSame("within 45 s", ad, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(shown, preferencias().getLong("tiempo_anuncio", 0));

        // Moving the stamp 46 s back, past the 45 s gap, lets the next start show a new ad.
        preferencias().edit().putLong("tiempo_anuncio", shown - 46000).commit();
        start();
        AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(ad, next);
        assertTrue(preferencias().getLong("tiempo_anuncio", 0) >= shown);
        next.dismiss();

        preferencias().edit().putLong("tiempo_anuncio", shown - 46000).putBoolean("premium", true).commit();
        start();
        // With premium set, no ad is shown and the stamp is left as written.
        assertEquals("premium", shown - 46000, preferencias().getLong("tiempo_anuncio", 0));
    }
}
