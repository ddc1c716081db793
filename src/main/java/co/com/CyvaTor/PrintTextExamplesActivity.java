/*
 * Shows seven fixed demo entries. When one is tapped, it loads the matching raw text resource into
 * Main.textoImprimir, opens ListDevicesActivity and finishes this screen. Other methods scan
 * external storage for .txt and .csv files into the same listFiles list, delete file trees, and
 * print over a Bluetooth RFCOMM socket on background threads. Worker threads report back through
 * two Handlers: handlerFinish cancels progressDialog, and handlerError shows whatever text the
 * shared field mensaje holds. selectedPosition, set by the click listener, is what imprimirPrueba
 * reads later to pick the text it sends.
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
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class PrintTextExamplesActivity extends Activity {
    /**
     * Index of the last tapped row, read by the click listener and later by imprimirPrueba on its
     * worker thread to choose among text1 to text7.
     */
    int selectedPosition;
    AdView adView;
    private LinearLayout view;
    /**
     * Accumulator for getfile, which never clears it, so each call appends to whatever earlier
     * calls left here.
     */
    private ArrayList<File> fileList = new ArrayList<File>();
    private ListViewPrinterAdapter adapter;
    private File root;
    ProgressDialog progressDialog;
    ProgressDialog progressDialogLoadInfo;
    /**
     * Backing data for the list view: onCreate fills it with the demo entries and
     * refrescarInformacion replaces it with the results of walk.
     */
    public ArrayList<ItemListView> listFiles = null;
    /**
     * Field initializers run on the thread creating the activity, so this Handler and handlerError
     * handle worker-thread messages on that thread.
     */
    private Handler handlerFinish = new Handler() {
        public void handleMessage(Message msg) {
            if (progressDialog != null)
                progressDialog.cancel();
        }
    };
    /**
     * Text shown by handlerError; worker threads write it just before sending to that handler.
     */
    String mensaje;
    /**
     * Builds a non-cancelable dialog with a single "Aceptar" button and the current mensaje,
     * cancels any progress dialog, then shows the dialog.
     */
    private Handler handlerError = new Handler() {
        public void handleMessage(Message msg) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PrintTextExamplesActivity.this);
            builder.setCancelable(false).setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int id) {
                    dialog.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.setMessage(mensaje);
            if (progressDialog != null)
                progressDialog.cancel();
            dialog.show();
        }
    };
    Thread splashTread;
    /**
     * Milliseconds Imprimiendo waits before writing to the socket.
     */
    protected int _splashTime = 4000;
    /**
     * Name of the SharedPreferences file; the four constants after it are keys inside that file.
     */
    public static final String CONFIG_IMPRESORA = "PRINTER";
    public static final String MAC_IMPRESORA = "MAC";
    public static final String LABEL_IMPRESORA = "LABEL";
    public static final String TIPO_PAPEL = "PAPEL";
    public static final String CONECTIVIDAD = "CONECTIVIDAD";
    ItemListView currentItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.examples);
        // The banner is added only when Main.muestraDenuncios is true.
        if (Main.muestraDenuncios)
            addView();

        // The order of these seven entries must match the position checks in setListenerListView,
        // where row 0 maps to text1 and row 6 maps to text7.
        listFiles = new ArrayList<>();
        ItemListView item = new ItemListView();
        item.titulo = " Example 1";
        item.subTitulo = "Demo Text Print";
        listFiles.add(item);

        item = new ItemListView();
        item.titulo = " Example 2";
        item.subTitulo = "Demo Text Print";
        listFiles.add(item);

        item = new ItemListView();
        item.titulo = " Example 3";
        item.subTitulo = "Demo Text Print";
        listFiles.add(item);

        item = new ItemListView();
        item.titulo = " Example 4";
        item.subTitulo = "Demo Text Print";
        listFiles.add(item);

        item = new ItemListView();
        item.titulo = " Example 5";
        item.subTitulo = "Demo Text Print";
        listFiles.add(item);

        item = new ItemListView();
        item.titulo = " Example 6";
        item.subTitulo = "Demo Text Print";
        listFiles.add(item);
        
        item = new ItemListView();
        item.titulo = " Example 7";
        item.subTitulo = "Demo Text Print";
        listFiles.add(item);

        adapter = new ListViewPrinterAdapter(this, listFiles, R.mipmap.file, 3040685);
        ((ListView)findViewById(R.id.listViewDevices)).setAdapter(adapter);
        // The click listener goes on the same ListView; refrescarInformacion repeats the adapter
        // and listener steps after a rescan.
        setListenerListView();
    }

    /**
     * Depth-first: each directory is added itself and then descended into, while a regular file is
     * added only if its name ends in ".txt" or ".csv", case-sensitive. A null or empty listing
     * adds nothing. The shared fileList is returned, so it still holds the results of earlier
     * calls.
     */
    public ArrayList<File> getfile(File dir) {
        File listFile[] = dir.listFiles();
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    fileList.add(listFile[i]);
                    getfile(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(".txt") || listFile[i].getName().endsWith(".csv")) {
                        fileList.add(listFile[i]);
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * Children are deleted first because File.delete on a non-empty directory does nothing; the
     * boolean result of delete is not checked.
     */
    public static void DeleteRecursive(File fileOrDirectory) {
        File[] children = fileOrDirectory.listFiles();
        if (fileOrDirectory.isDirectory() && children != null)
            for (File child : children)
                DeleteRecursive(child);

        fileOrDirectory.delete();
    }

    /**
     * Looks only at the direct children of folder, not at subfolders. The extension is the text
     * after the last dot, upper-cased, so "a.b.Txt" gives "TXT". A name without a dot gives
     * lastIndexOf -1, so the substring starts at 0 and a file named "txt" also matches.
     */
    public void getFilesRecursive(File folder) {
        File[] files = folder.listFiles();
        if (folder.isDirectory() && files != null) {
            for (File ff : files) {
                String extension = ff.getName().substring(ff.getName().lastIndexOf(".") + 1, ff.getName().length()).toUpperCase();
                if (extension.equals("TXT")) {
                    ItemListView item = new ItemListView();
                    item.titulo = ff.getName();
                    item.subTitulo = ff.getAbsolutePath();
                    listFiles.add(item);
                }
            }
        }
    }

    /**
     * Walks every subdirectory recursively and adds files whose extension is TXT or CSV,
     * case-insensitive, setting extension to ".txt" or ".csv". A null listing ends that branch.
     */
    public void walk(File searcher_path) {
        File[] list = searcher_path.listFiles();
        if(list!=null)
            for (File ff : list){
                if(ff.isDirectory())
                    walk(ff);
                else{
                    String extension = ff.getName().substring(ff.getName().lastIndexOf(".") + 1, ff.getName().length()).toUpperCase();
                    if (extension.equals("TXT")) {
                        ItemListView item = new ItemListView();
                        item.titulo = ff.getName();
                        item.subTitulo = ff.getAbsolutePath();
                        item.extension = ".txt";
                        listFiles.add(item);
                    }
                    // Same value as computed above, so a name can match at most one of the two
                    // checks.
                    extension = ff.getName().substring(ff.getName().lastIndexOf(".") + 1, ff.getName().length()).toUpperCase();
                    if (extension.equals("CSV")) {
                        ItemListView item = new ItemListView();
                        item.titulo = ff.getName();
                        item.subTitulo = ff.getAbsolutePath();
                        item.extension = ".csv";
                        listFiles.add(item);
                    }
                }
            }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refrescarInformacion() {
        // Any earlier loading dialog is dismissed first so only one is ever open.
        if (progressDialogLoadInfo != null)
            progressDialogLoadInfo.dismiss();

        progressDialogLoadInfo = new ProgressDialog(PrintTextExamplesActivity.this, AlertDialog.THEME_HOLO_LIGHT);
        progressDialogLoadInfo.setMessage("Listing files please wait a moment...");
        progressDialogLoadInfo.show();

        final Thread thread = new Thread() {
            public void run() {
                try {
                    // wait() requires holding this thread object's monitor, hence the synchronized
                    // block; nothing calls notify on it.
                    synchronized (this) {
                        // The scan starts after 700 ms, which gives the dialog time to appear, and
                        // runs on this thread; only the new adapter is set on the UI thread.
                        wait(700);
                        root = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                        // walk appends into listFiles, so a new list is assigned first to drop
                        // earlier entries.
                        listFiles = new ArrayList<>();
                        walk(root);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter = new ListViewPrinterAdapter(PrintTextExamplesActivity.this, PrintTextExamplesActivity.this.listFiles, R.mipmap.file, 3040685);
                                ((ListView) findViewById(R.id.listViewDevices)).setAdapter(adapter);
                                setListenerListView();
                                if (progressDialogLoadInfo != null)
                                    progressDialogLoadInfo.dismiss();
                            }
                        });
                    }
                } catch (InterruptedException ex) {
                    // An interrupt during the wait skips the scan and the runOnUiThread block, so
                    // the loading dialog is not dismissed on this path.
                    ex.printStackTrace();
                }
            }
        };
        thread.start();
    }

    public void setListenerListView() {
        ListView lv = (ListView) findViewById(R.id.listViewDevices);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                selectedPosition = position;
                SharedPreferences settings = getSharedPreferences(CONFIG_IMPRESORA,
                        Context.MODE_PRIVATE);
                settings.getString(MAC_IMPRESORA, "-");
                settings.getString(LABEL_IMPRESORA, "-");
                settings.getString(CONECTIVIDAD, "");
                // The position picks the raw resource; a position outside 0 to 6 leaves
                // Main.textoImprimir unchanged.
                if (selectedPosition == 0)
                    Main.textoImprimir = obtenerRecursoComoCadena(R.raw.text1);
                if (selectedPosition == 1)
                    Main.textoImprimir = obtenerRecursoComoCadena(R.raw.text2);
                if (selectedPosition == 2)
                    Main.textoImprimir = obtenerRecursoComoCadena(R.raw.text3);
                if (selectedPosition == 3)
                    Main.textoImprimir = obtenerRecursoComoCadena(R.raw.text4);
                if (selectedPosition == 4)
                    Main.textoImprimir = obtenerRecursoComoCadena(R.raw.text5);
                if (selectedPosition == 5)
                    Main.textoImprimir = obtenerRecursoComoCadena(R.raw.text6);
                if (selectedPosition == 6)
                    Main.textoImprimir = obtenerRecursoComoCadena(R.raw.text7);

                // The activity finishes right after starting ListDevicesActivity, so it is removed
                // from the back stack.
                Intent intent = new Intent(PrintTextExamplesActivity.this, ListDevicesActivity.class);
                startActivity(intent);
                PrintTextExamplesActivity.this.finish();

            }
        });
    }

    /*
        Conecta por Bluetooth con la impresora indicada e imprime el ejemplo seleccionado;
        muestra un mensaje de error si la impresion falla
     */
    private void imprimirPrueba(final String macPrinter) {
        // Runs on a new thread because connect and the sleeps below block.
        new Thread(new Runnable() {
            public void run() {
                BluetoothSocket socket = null;
                try {
                    // Gives this new thread its own Looper, which is quit at the end of the
                    // success path.
                    Looper.prepare();
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    if (adapter != null) {
                        // Bluetooth switched off, like a missing adapter, is reported through
                        // handlerError.
                        if (!adapter.isEnabled())
                            throw new Exception("Bluetooth is off");

                        // getRemoteDevice throws IllegalArgumentException for a malformed address,
                        // and the catch below turns that into an error message.
                        BluetoothDevice device = adapter.getRemoteDevice(macPrinter);
                        if (device == null)
                            return;

                        // RFCOMM socket for the service record with this UUID; connect blocks
                        // until it connects or throws.
                        socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                        if (socket != null) {
                            socket.connect();
                            Thread.sleep(1500);

                            // Imprimiendo returns at once after starting its own thread, which
                            // then owns the socket and closes it; this thread goes straight on to
                            // its 500 ms sleep.
                            if (selectedPosition == 0)
                                Imprimiendo(socket, obtenerRecursoComoCadena(R.raw.text1));
                            if (selectedPosition == 1)
                                Imprimiendo(socket, obtenerRecursoComoCadena(R.raw.text2));
                            if (selectedPosition == 2)
                                Imprimiendo(socket, obtenerRecursoComoCadena(R.raw.text3));
                            if (selectedPosition == 3)
                                Imprimiendo(socket, obtenerRecursoComoCadena(R.raw.text4));
                            if (selectedPosition == 4)
                                Imprimiendo(socket, obtenerRecursoComoCadena(R.raw.text5));
                            if (selectedPosition == 5)
                                Imprimiendo(socket, obtenerRecursoComoCadena(R.raw.text6));
                            if (selectedPosition == 6)
                                Imprimiendo(socket, obtenerRecursoComoCadena(R.raw.text7));
                        }
                        else
                            handlerError.sendEmptyMessage(0);

                        // handlerFinish fires about 500 ms after Imprimiendo starts, while that
                        // thread still waits _splashTime (4000 ms) before writing, so the progress
                        // dialog is cancelled before the text is sent.
                        Thread.sleep(500);
                        handlerFinish.sendEmptyMessage(0);
                        Looper.myLooper().quit();
                    }
                    else
                        throw new Exception("Bluetooth is not available");
                } catch (Exception e) {
                    // With no exception message, the dialog says just "Failed Print"; otherwise a
                    // "Motivo:" line is added, e.g. "Bluetooth is off".
                    String msg = e.getMessage();
                    mensaje = "Failed Print";
                    if (msg != null)
                        mensaje += "\n\nMotivo: " + msg;

                    handlerError.sendEmptyMessage(0);
                    // The socket is closed here only on failure, and errors from close are
                    // ignored.
                    try {
                        if (socket != null)
                            socket.close();
                    } catch (Exception ex) {
                    }
                }
            }
        }).start();
    }

    //funcion que obtiene un archivo de la carpeta raw y devuelve su contenido como un string
    private String obtenerRecursoComoCadena(int idRecurso) {
        // Stays empty if opening or reading throws, because the catch swallows the exception.
        String texto = "";
        try {
            // Abre el archivo de datos del paquete especificado como un InputStream
            // Usamos resources.openRawResource para conseguirlo .
            //  Devuelve un objeto InputStream que se podría usar para leer los datos
            InputStream inputStream = getResources().openRawResource(idRecurso);

            // Envolturas como InputStream como BufferedReader, trabajar con Strings es más fácil para que
            // Podemos usar readLine ()
            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

            String linea = "";
            String contenido = "";

            // readLine strips line endings, and each line, the last included, is re-ended with CR
            // LF, so "a\nb" becomes "a\r\nb\r\n".
            while ( (linea = in.readLine()) != null)
                contenido += linea + enter();

            in.close();
            texto = contenido;

        } catch (Exception e) {
        }

        return texto.toString ();
    }

    // Espera _splashTime antes de enviar el texto a la impresora
    public void Imprimiendo(BluetoothSocket socket, final String text) {
        // Each call starts a separate thread; splashTread holds only the latest one.
        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    synchronized (this) {
                        // Timed wait on the thread's own monitor. An interrupt ends it early, and
                        // the finally block still writes.
                        wait(_splashTime);
                    }
                } catch (InterruptedException e) {
                } finally {
                    try {
                        OutputStream os = socket.getOutputStream();
                        // getBytes() encodes with the platform default charset.
                        os.write(text.getBytes ());
                        // Waits 1500 ms between the write and flush/close. The socket is closed in
                        // every case, and a failed write is reported through handlerError.
                        sleep(1500);
                        os.flush();
                        os.close();
                        // Success is signalled to handlerFinish, which cancels progressDialog on
                        // the handler's thread.
                        handlerFinish.sendEmptyMessage(0);
                        if (progressDialog != null)
                            progressDialog.dismiss();

                    } catch (Exception e) {
                        // A null exception message is concatenated as the text "null".
                        mensaje = "Failed Print\n\nMotivo: " + e.getMessage();
                        handlerError.sendEmptyMessage(0);
                    } finally {
                        // The socket is closed on every path; on success its stream has already
                        // been closed.
                        try {
                            if (socket != null)
                                socket.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }
        };
        splashTread.start();
    }

    /**
     * Returns CR (13) followed by LF (10), the line ending obtenerRecursoComoCadena puts after
     * every line.
     */
    public static String enter() {
        return String.valueOf ((char) 13) + String.valueOf ((char) 10);
    }

    /**
     * Adds a banner AdView to the lypropaganda layout and loads one request. It needs
     * setContentView to have run first, since it looks that layout up.
     */
    public void addView() {
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(AdSize.BANNER);
        LinearLayout linear = (LinearLayout) findViewById(R.id.lypropaganda);
        linear.addView(adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
    }

}
