/*
 * Serializable holder of metronome settings that saves itself to, and loads from, files in
 * app-private storage through dialogs. EscribeFichero copies the given values into this object and
 * asks for a name. On OK it writes this object with Java serialization to that name plus ".bts".
 * CargaFichero lists the private files and deserializes the chosen one. It copies that file's bpm,
 * animation, sequence, mute and vibration values into this object, then clears dialogo_corriendo.
 * Both methods return once the dialog is shown; the file work runs later in the click handlers.
 */
package org.welveto.simpletapmetronome;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Ficheros implements Serializable {

    /**
     * Saved files carry this value; changing it makes readObject reject older files with an
     * IOException, which the load handler catches and only logs.
     */
    private static final long serialVersionUID = 1L;

    public int sonido;
    public int bpm;
    public Boolean vibracion;
    public int[] secuencia;
    public Boolean silencido;
    public Boolean animacion;
    /**
     * Starts true and is set false only after a successful load, so it shows whether a load has
     * completed.
     */
    public Boolean dialogo_corriendo = true;

    public AlertDialog CargaFichero(final Context context) {


        // fileList returns every file in the app's private storage, not only .bts files. Picking
        // one that is not a serialized Ficheros fails in readObject and is logged.
        final String[] files = context.fileList();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Cargar Fichero");
        builder.setItems(files, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // try-with-resources closes the file stream even when deserialization throws.
                try (FileInputStream fileinput = context.openFileInput(files[which])) {
                    ObjectInputStream objectinput = new ObjectInputStream(fileinput);

                    Ficheros snapshot = (Ficheros) objectinput.readObject();

                    // Values are copied field by field into this instance, so callers holding a
                    // reference to it see the loaded data.
                    setBpm(snapshot.bpm);
                    setAnimacion(snapshot.animacion);
                    setSecuencia(snapshot.secuencia);
                    setSilencido(snapshot.silencido);
                    setVibracion(snapshot.vibracion);

                    objectinput.close();

                    // Reached only when every step above succeeded; on any caught exception the
                    // flag stays true.
                    setDialogoCorriendo(false);

                } catch (FileNotFoundException e) {

                    e.printStackTrace();

                } catch (IOException e) {

                    e.printStackTrace();

                } catch (ClassNotFoundException e) {

                    e.printStackTrace();

                }
            }

        });

        return builder.show();

    }

    public Boolean BorraFichero() {
        // TODO Borrar fichero.
        return true;
    }

    /**
     * Returns true as soon as the dialog is shown, before a name is chosen, so the result says
     * nothing about whether the file was written.
     */
    public Boolean EscribeFichero(final Context context, Boolean vibrando, Boolean animando, Boolean silencio, int bpm, int[] secuencia, int sonido) {


        AlertDialog.Builder nombrefichero = new AlertDialog.Builder(context);
        nombrefichero.setTitle(R.string.save);
        nombrefichero.setMessage(R.string.set_file_name);
        this.sonido = sonido;
        setVibracion(vibrando);
        setAnimacion(animando);
        setSilencido(silencio);
        setBpm(bpm);
        setSecuencia(secuencia);

        final EditText caja_nombrefichero = new EditText(context);


        Date miHora = new Date();

        // The proposed name is the current time as year, month, day, an underscore, then hours,
        // minutes and seconds. Saves made in different seconds therefore get different default
        // names.
        SimpleDateFormat formatoHora = new SimpleDateFormat("yyyyMMdd_HHmmss");

        caja_nombrefichero.setText(formatoHora.format(miHora));

        caja_nombrefichero.setSelectAllOnFocus(true);

        caja_nombrefichero.setGravity(Gravity.CENTER);

        nombrefichero.setView(caja_nombrefichero);
        nombrefichero.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String value = caja_nombrefichero.getText().toString();

                        // The extension is appended to whatever was typed. An empty entry gives a
                        // file named just ".bts", and MODE_PRIVATE replaces an existing file of
                        // the same name.
                        String NombreFichero = value + ".bts";
                        try (FileOutputStream fileout = context.openFileOutput(NombreFichero, context.MODE_PRIVATE)) {
                            ObjectOutputStream objectout = new ObjectOutputStream(fileout);
                            // snapshot() returns this object, so the values set at the top of
                            // EscribeFichero are what get written, together with
                            // dialogo_corriendo.
                            objectout.writeObject(snapshot());

                            objectout.close();

                            Toast.makeText(context, R.string.file_saved, Toast.LENGTH_LONG).show();


                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            Toast.makeText(context, R.string.file_not_saved, Toast.LENGTH_LONG).show();
                        } catch (IOException | IllegalArgumentException e) {
                            // IllegalArgumentException: openFileOutput refuses a name with a path separator.
                            e.printStackTrace();
                            Toast.makeText(context, R.string.file_not_saved, Toast.LENGTH_LONG).show();
                        }

                    }
                });

        nombrefichero.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // Canceled.

                    }
                });

        nombrefichero.show();

        return true;
    }

    void setAnimacion(Boolean animacion) {
        this.animacion = animacion;
    }

    void setBpm(int bpm) {
        this.bpm = bpm;
    }

    void setDialogoCorriendo(Boolean dialogo_corriendo) {
        this.dialogo_corriendo = dialogo_corriendo;
    }

    void setSecuencia(int[] secuencia) {
        this.secuencia = secuencia;
    }

    void setSilencido(Boolean silencido) {
        this.silencido = silencido;
    }

    void setVibracion(Boolean vibracion) {
        this.vibracion = vibracion;
    }

    Ficheros snapshot() {
        return this;
    }

}
