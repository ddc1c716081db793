/*
 * Lets the user type text and send it to a printer. A click rejects empty text, then reads the
 * saved connection settings. When the saved connectivity is "B", a worker thread connects over
 * Bluetooth and hands the socket to a second, delayed thread that writes the text. Otherwise the
 * text is stored in Main.textoImprimir and ListDevicesActivity is opened. Both threads report back
 * through two Handlers created on the main thread: handlerFinish closes the progress dialog and
 * handlerError shows mensaje in an alert, so mensaje is written on worker threads and must be set
 * before handlerError is signalled.
 */
package co.com.CyvaTor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.OutputStream;
import java.util.UUID;

public class printTextActivity extends Activity {

    // AdMob
    AdView adView;
    public static final String LABEL_IMPRESORA = "LABEL";
    public static final String MAC_IMPRESORA = "MAC";
    /**
     * Name of the private SharedPreferences file; the MAC, LABEL and CONECTIVIDAD constants are
     * keys that onClickPrint reads from it.
     */
    public static final String CONFIG_IMPRESORA = "PRINTER";
    public static final String TIPO_PAPEL = "PAPEL";
    public static final String CONECTIVIDAD = "CONECTIVIDAD";
    /**
     * Looked up in onResume rather than onCreate, so it is set again each time the activity
     * resumes; onClickPrint and formatoPrueba both read it.
     */
    EditText txtToSend;
    /**
     * Created for each Bluetooth print in onClickPrint and closed by either handler or by the
     * printing thread; it stays null until the first Bluetooth print.
     */
    ProgressDialog progressDialog;
    //Mensaje de error
    String mensaje;
    //Hilo de impresion
    Thread splashTread;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main2);
        // addView looks up R.id.lypropaganda, so it must run after setContentView; the banner is
        // added only when Main.muestraDenuncios is true.
        if(Main.muestraDenuncios)
            addView();
        // Keeps the soft keyboard hidden when the window first shows, even though the screen holds
        // a text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        txtToSend = (EditText)findViewById(R.id.txtToSend);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    public void onClickPrint(View button){
        if(txtToSend.getText().toString().equals("")){
            Util.MostrarAlertDialog(this, "Please Enter Text Print");
        }else{
            SharedPreferences settings = getSharedPreferences(CONFIG_IMPRESORA, Context.MODE_PRIVATE);
            // Defaults apply when no printer was saved; the dashed default MAC is not a valid
            // address, so getRemoteDevice throws on the worker thread and the error reaches
            // handlerError.
            String mac = settings.getString(MAC_IMPRESORA, "----------");
            String label = settings.getString(LABEL_IMPRESORA, "----------");
            String conect = settings.getString(CONECTIVIDAD, "");
            boolean conec;
            // Only the exact value "B" selects Bluetooth; an unset value ("") or any other value
            // takes the device-list path.
            if(conect.equals("B")) conec = true;//Bluetooth
            else conec = false;
            if (conec) {//Bluetooth
                //Progress Dialog
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("connecting.....");
                progressDialog.show();
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                imprimirPrueba(mac);
            } else {
                // The text travels through the static Main.textoImprimir, and this activity
                // finishes so that ListDevicesActivity carries out the print.
                Main.textoImprimir = txtToSend.getText().toString();
                Intent intent = new Intent(this, ListDevicesActivity.class);
                startActivity(intent);
                this.finish();
            }
        }//else
    }

    /**
     * Connects over RFCOMM to the device with this MAC and prints formatoPrueba(). Exceptions, a
     * missing adapter and Bluetooth switched off set mensaje and show it through handlerError, and
     * a socket that failed to connect is closed.
     */
    private void imprimirPrueba(final String mac) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                BluetoothSocket socket = null;
                try {
                    // Looper.prepare gives the worker thread its own Looper, which is released by
                    // the quit call at the end of the success path.
                    Looper.prepare();
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (bluetoothAdapter == null)
                        throw new Exception("Bluetooth is not available");
                    // Verifica si bluetooth esta encendido
                    if (!bluetoothAdapter.isEnabled())
                        throw new Exception("Bluetooth is off");
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(mac);
                    if (device == null)
                        return;
                    socket = device.createRfcommSocketToServiceRecord(UUID
                            .fromString("00001101-0000-1000-8000-" + "00805F9B34FB"));
                    if (socket != null) {
                        socket.connect();
                        // The socket is handed on after a 1500 ms pause, and Imprimiendo then
                        // waits _splashTime more, so the text goes out about 5.5 s after connect
                        // returns (1500 + 4000 ms).
                        Thread.sleep(1500);
                        Imprimiendo(socket, formatoPrueba());
                    } else {//Imprime el mensaje de error
                        handlerError.sendEmptyMessage(0);
                    }
                    Thread.sleep(500);
                    // This fires about 500 ms after the printing thread starts, so the progress
                    // dialog is cancelled while that thread is still waiting to write.
                    handlerFinish.sendEmptyMessage(0);
                    Looper.myLooper().quit();
                } catch (Exception e) {
                    String err = e.getMessage();
                    // mensaje is set before signalling because handlerError reads it later on the
                    // main thread; for example, Bluetooth being off gives "Could not
                    // print.\n\nMotivo: Bluetooth is off".
                    mensaje = "Could not print.";
                    if (err != null)
                        mensaje += "\n\nMotivo: " + err;
                    handlerError.sendEmptyMessage(0);
                    try {
                        // Closing here covers a failed connect; once Imprimiendo has been called,
                        // the printing thread closes the socket itself.
                        if (socket != null)
                            socket.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }).start();
    }

    public String formatoPrueba() {
        String msg = "";
        msg += "Hola Mundo" + enter();
        msg += "Hola Mundo1" + enter();
        msg += "Hola Mundo2" + enter();
        msg += "Hola Mundo3" + enter();
        msg += enter();
        // Solo se imprime el texto ingresado
        msg = enter();
        msg += enter();
        msg += enter();
        msg += txtToSend.getText().toString();
        msg += enter();
        msg += enter();
        msg += enter();
        msg += enter();
        return msg;
    }

    public static String formatoPruebaPapel2Pulgadas() {
        String msg = "";
        // The two-inch format builds no content and returns an empty string.
        return msg;
    }
    // Fin de linea
    public static String enter() {
        // CRLF ends each printed line; formatoPrueba uses it both for line breaks and for blank
        // feed lines.
        return "\r\n";
    }
    /**
     * Writes textoImprimir to the socket on a new thread kept in splashTread, after waiting
     * _splashTime ms (4000). The finally block also runs on interrupt, so an interrupt only
     * shortens the wait. An error during the write or close is shown through handlerError, and
     * the socket is closed.
     */
    public void Imprimiendo(final BluetoothSocket socket, final String textoImprimir){
        //Almacenamos la referencia del Thread:
        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized(this){
                        //Esperamos _splashTime milisegundos.
                        wait(_splashTime);
                    }
                } catch(InterruptedException ex){
                } finally {
                    try {
                        OutputStream os;
                        os = socket.getOutputStream();
                        // getBytes() uses the platform default charset, so that charset decides
                        // how non-ASCII text reaches the printer.
                        os.write(textoImprimir.getBytes());
                        sleep(1500);
                        // Limpiamos
                        os.flush();
                        os.close();
                        if (socket != null) {
                            socket.close();
                        }
                        handlerFinish.sendEmptyMessage(0);
                        if (progressDialog != null)
                            progressDialog.dismiss();
                    } catch (Exception ex) {
                        // Any failure in the write, flush or close sets mensaje before signalling
                        // handlerError; the socket is then closed again with any error ignored.
                        mensaje = "Could not print.\n\nMotivo: " + ex.getMessage();
                        handlerError.sendEmptyMessage(0);
                        try {
                            socket.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        };
        splashTread.start();
    }
    //Progress Dialog
    private Handler handlerFinish = new Handler() {
        // Runs on the main thread, because the Handler was created while the activity was
        // constructed there; it cancels the progress dialog only if one was created.
        @Override
        public void handleMessage(Message msg) {
            // Cerramos el Progress Dialog
            if (progressDialog != null) {
                progressDialog.cancel();
            }
        }
    };
    //Error handler
    private Handler handlerError = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Builds a non-cancelable alert, so only the button closes it, and shows mensaje as it
            // stands at the moment the message is handled.
            AlertDialog.Builder builder = new AlertDialog.Builder(printTextActivity.this);
            builder.setCancelable(false).setPositiveButton("Aceptar",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setMessage(mensaje);
            if (progressDialog != null)
                progressDialog.cancel();
            alert.show();
        }
    };
    public void addView() {
        // Create an ad.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(AdSize.BANNER);
        // Add the AdView to the view hierarchy.
        LinearLayout layout = (LinearLayout) findViewById(R.id.lypropaganda);
        layout.addView(adView);
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }
    // Espera antes de imprimir, en ms
    protected int _splashTime = 4000;
}
