/*
 * Decides when to show the rating dialog, using counters and timestamps in the "Preferencias"
 * shared preferences. pideVoto shows it when forced. Otherwise it needs three things: the run
 * count has reached 5, at least 2 whole days have passed since the last prompt, and neither a
 * review nor feedback is recorded. Each showing stores a new prompt time.
 */
package org.welveto.simpletapmetronome;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import batalsoft.lib.votarlib.VotarLib;

import java.util.concurrent.TimeUnit;

public class ControlVoto {

    public static String CLAVE_FEEDBACK = "voto_feedback";
    public static String CLAVE_RESENA = "voto_resena";
    public static int NUMERO_EJECUCIONES_HASTA_MOSTRAR = 5;
    public static int DIAS_SIN_VOTAR = 2;

    public static boolean haVotado(Context context)
    {
        boolean result = false;

        SharedPreferences preferencias = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);

        boolean feedback = preferencias.getBoolean(CLAVE_FEEDBACK, false);
        boolean rate = preferencias.getBoolean(CLAVE_RESENA, false);

        // Either flag is enough; these are the same keys handed to the dialog.
        if (rate || feedback)
            result = true;

        return result;
    }

    public static boolean hanPasadoDias(Context context)
    {
        boolean resultado = false;

        SharedPreferences preferencias = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        // With no stored value the start point is 0, so the elapsed time is the whole epoch and
        // the day check passes.
        long tiempo_ultimo_voto = preferencias.getLong("ultimo_voto", 0);

        long elapsedTime = System.currentTimeMillis()
                - tiempo_ultimo_voto;

        // toDays truncates: 47 hours gives 1 day, below 2, so the prompt waits until 48 hours have
        // passed.
        final long dias =
                TimeUnit.MILLISECONDS.toDays(elapsedTime);

        if(dias >= DIAS_SIN_VOTAR)
            resultado = true;

        return resultado;
    }

    public static boolean pideVoto(boolean forzar, FragmentActivity activity, Context context)
    {
        boolean mostrandoVotacion = false;

        SharedPreferences preferencias = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        int numero_ejecuciones = preferencias.getInt("ejecuciones", 0);

        // forzar bypasses all three checks.
        if (forzar == true || numero_ejecuciones >= NUMERO_EJECUCIONES_HASTA_MOSTRAR) {

            if (forzar == true || hanPasadoDias(context)) {

                if (haVotado(context) == false || forzar == true) {

                    VotarLib Votar = VotarLib.newInstance(
                        new int[] {R.string.votar_calidad_de_sonido, R.string.votar_prefiero_antiguo_look,
                                        R.string.votar_cantidad_de_instrumentos, R.string.votar_aspecto_visual,
                                        R.string.votar_carga_mas_rapida},
                            "exampledev", CLAVE_FEEDBACK, CLAVE_RESENA);

                    Votar.show(activity.getSupportFragmentManager(), "DialogFragmentTag");
                    // Recording the time here restarts the two-day wait whether or not the user
                    // answers; apply writes asynchronously.
                    ponTiempoUltimoVoto(context);
                    mostrandoVotacion = true;
                }
            }
        }
        return mostrandoVotacion;
    }

    public static void ponTiempoUltimoVoto(Context context) {

        long tiempoactual = System.currentTimeMillis();
        SharedPreferences preferencias = context.getSharedPreferences("Preferencias", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferencias.edit();
        editor.putLong("ultimo_voto", tiempoactual);

        editor.apply();
    }

}
