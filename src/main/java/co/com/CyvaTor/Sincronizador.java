package co.com.CyvaTor;

public interface Sincronizador {
    /**
     * Result callback for Sync2. On failure, msgDone carries the error text.
     */
    void RespSync(boolean done, String msgDone, String msgErr, int op);//op = 1 Pegar, 2 Eliminar
}
