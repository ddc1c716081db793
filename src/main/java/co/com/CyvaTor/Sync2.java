/*
 * Copies or deletes a file tree chosen through static fields of Main on a background thread, then
 * reports the result through the Sincronizador callback on that same thread. The caller sets op
 * before start(): 1 copies Main.origen into Main.destino, 7 copies Main.origen into
 * Main.itemPaste, and 2 deletes Main.current. Any other op does nothing and fires no callback.
 * Both copy modes report op 1 to the callback.
 */
package co.com.CyvaTor;

import java.io.File;

public class Sync2 extends Thread {
    public Sincronizador sincronizador;
    public File origen;
    public File destino;
    public int op = 0; //1 = Pegar, 2 = Eliminar

    public Sync2(Sincronizador sincronizador) {
        this.sincronizador = sincronizador;
    }

    @Override
    public void run() {
        // This default stays when the target already exists, so a skipped copy reports done=false
        // with this text.
        String msgErr = "There is Already a File with the Same Name";
        if (op == 1) {
            boolean done = false;
            try {
                // The target is the destination folder plus the source titulo, e.g. "/sdcard/A"
                // and "x.txt" give "/sdcard/A/x.txt"; if that path exists, nothing is copied.
                if (!new File(Main.destino.fileName + "/" + Main.origen.titulo).exists()) {
                    Util.copyDirectoryOneLocationToAnotherLocation(new File(Main.origen.fileName), new File(Main.destino.fileName + "/" + Main.origen.titulo));
                    done = true;
                    msgErr = "";
                }
            } catch (Exception ex) {
                // The "" prefix turns a null exception message into the text "null".
                msgErr = "" + ex.getMessage();
            }
            if (done == true)
                sincronizador.RespSync(done, "File " + Main.origen.fileName + " was Copied Correctly in " + Main.destino.fileName, msgErr, 1);
            else
                sincronizador.RespSync(done, msgErr, msgErr, 1);
        } else if (op == 2) {
            boolean done = false;
            try {
                // done becomes true as soon as this call returns without throwing.
                Util.DeleteRecursive(new File(Main.current.fileName));
                done = true;
                msgErr = "";
            } catch (Exception ex) {
                msgErr = "" + ex.getMessage();
            }
            if (done == true)
                sincronizador.RespSync(done, "File " + Main.current.fileName + " was Deleted Correctly", msgErr, 2);
            else
                sincronizador.RespSync(done, msgErr, msgErr, 2);
        } else if (op == 7) {
            boolean done = false;
            try {
                if (!new File(Main.itemPaste.fileName + "/" + Main.origen.titulo).exists()) {
                    Util.copyDirectoryOneLocationToAnotherLocation(new File(Main.origen.fileName), new File(Main.itemPaste.fileName + "/" + Main.origen.titulo));
                    done = true;
                    msgErr = "";
                }
            } catch (Exception ex) {
                msgErr = "" + ex.getMessage();
            }
            // Reported with op 1, the same code as the op 1 copy.
            if (done == true)
                sincronizador.RespSync(done, "File " + Main.origen.fileName + " was Copied Correctly in " + Main.itemPaste.fileName, msgErr, 1);
            else
                sincronizador.RespSync(done, msgErr, msgErr, 1);
        }
    }

}
