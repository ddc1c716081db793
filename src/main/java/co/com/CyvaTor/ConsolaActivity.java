/*
 * Opens a USB interface handed over through Main.deviceInterface, sends the console text to its
 * bulk OUT endpoint once on start, and shows everything read from its bulk IN endpoint. A
 * background ListenThread blocks on bulk reads, copies each packet into trancatedBytes and signals
 * mHandler. mHandler starts a Task whose only job is to post procesar back to the UI thread, and
 * procesar appends one numbered line in decimal or hex, according to the spinner. abrirConexion
 * must run before write or the request helpers, since it fills the connection and endpoint fields;
 * onDestroy stops the read loop and releases the interface.
 */
package co.com.CyvaTor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConsolaActivity extends Activity
{

    String mSerial;
    private ByteBuffer mMessageBuffer;
    private ByteBuffer mDataBuffer;

    private UsbEndpoint mEndpointIn;
    private UsbEndpoint mEndpointOut;
    private UsbDevice mDevice;
    private UsbInterface mInterface;
    private UsbDeviceConnection mDeviceConnection;

    byte[] bytes;
    /**
     * ListenThread writes this with exactly the bytes of the latest read, and procesar reads it on
     * the UI thread.
     */
    byte[] trancatedBytes;
    String textoRecivido = "";
    String textoMostrar = "";
    String textoMostrar2 = "";
    boolean primerVez = true;
    StringBuffer textoRecibido1;
    StringBuffer textoRecibido2;
    int contador = 0;
    int posSelected = 0;
    boolean procesando = false;
    EditText etConsola;
    int iteracion = 0;
    public boolean mostrar = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity2);
        try
        {
            textoRecibido1 = new StringBuffer();
            textoRecibido2 = new StringBuffer();
            etConsola = (EditText) findViewById(R.id.etConsola);
            ((Spinner) findViewById(R.id.spFormato)).setOnItemSelectedListener(listenerFormato);
            // When no text was handed over, a fixed sample text is used, so the automatic write
            // below still has something to send.
            if (Main.textoImprimir.equals("")) {
                Main.textoImprimir = "Hello World\nThis is a test1\nHello World\nThis is a test2\nHello World\nThis is a test3\nHello World\nThis is a test\nHello World4\nThis is a test5\n";
            }
            etConsola.setText(Main.textoImprimir);
            // A null device interface calls finish(), but onCreate keeps running; the calls that
            // follow then run with that null.
            deviceInterface = Main.deviceInterface;
            if (deviceInterface == null) {
                finish();
            }
            // The OUT endpoint is only known once abrirConexion has run, so the automatic write
            // must come after it; without an OUT endpoint, a non-cancelable dialog closes the
            // activity instead.
            abrirConexion();
            if (mEndpointOut != null) {
                write();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setMessage("USB End Point Out is Null\nplease try again");
                alert.setTitle("Message");
                alert.show();
            }
        }
        catch (Exception ex) {
        }
    }

    @Override
    public void onAttachedToWindow()
    {
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }


    /**
     * This is the same object as Main.deviceInterface, so clearing its usbDevice and usbInterface
     * here also clears them for any other holder of that object.
     */
    DeviceInterface deviceInterface;
    private UsbManager mManager;

    /**
     * Opens and claims the interface only when the user has granted permission for the device;
     * each failure shows a non-cancelable dialog whose Ok button finishes the activity.
     */
    public void abrirConexion() {
        try {
            mManager = (UsbManager) getSystemService(USB_SERVICE);
            if (mManager.hasPermission(deviceInterface.usbDevice)) {
                // An earlier connection is released and closed before reopening, and the shared
                // device and interface references are cleared along with it.
                if (mDeviceConnection != null) {
                    if (deviceInterface.usbInterface != null) {
                        mDeviceConnection.releaseInterface(deviceInterface.usbInterface);
                        deviceInterface.usbInterface = null;
                    }
                    mDeviceConnection.close();
                    deviceInterface.usbDevice = null;
                    mDeviceConnection = null;
                }
                if (deviceInterface.usbDevice != null && deviceInterface.usbInterface != null) {
                    UsbDeviceConnection connection = mManager.openDevice(deviceInterface.usbDevice);
                    if (connection != null) {
                        // The second argument forces the claim, detaching a kernel driver that may
                        // hold the interface.
                        if (connection.claimInterface(deviceInterface.usbInterface, true)) {
                            mDevice = deviceInterface.usbDevice;
                            mDeviceConnection = connection;
                            mInterface = deviceInterface.usbInterface;
                            mSerial = connection.getSerial();
                            UsbEndpoint epOut = null;
                            UsbEndpoint epIn = null;
                            // Only bulk endpoints are kept; if the interface has several endpoints
                            // in one direction, the loop keeps the last one it finds.
                            for (int i = 0; i < mInterface.getEndpointCount(); i++) {
                                UsbEndpoint ep = mInterface.getEndpoint(i);
                                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                                    if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                                        epOut = ep;
                                    } else {
                                        epIn = ep;
                                    }
                                }
                            }
                            mEndpointOut = epOut;
                            mEndpointIn = epIn;
                            // The read thread starts only when an IN endpoint exists; a device
                            // with only an OUT endpoint can still be written to, but nothing is
                            // read back.
                            if (mEndpointIn != null) {
                                mRunning = true;
                                new ListenThread().start();
                            }
                        } else {
                            // The connection is closed here because a failed claim leaves it
                            // unstored, so nothing else would close it.
                            connection.close();
                            AlertDialog.Builder builder = new AlertDialog.Builder(ConsolaActivity.this);
                            builder.setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int id)
                                        {
                                            dialog.cancel();
                                            finish();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.setMessage("Claim Interface Fail\nplease try again");
                            alert.setTitle("Message");
                            alert.show();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ConsolaActivity.this);
                        builder.setCancelable(false)
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.setMessage("Connection is Null\nplease try again");
                        alert.setTitle("Message");
                        alert.show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConsolaActivity.this);
                    builder.setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                    finish();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.setMessage("Error\nplease try again");
                    alert.setTitle("Message");
                    alert.show();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(ConsolaActivity.this);
                builder.setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.cancel();
                                finish();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setMessage("Permission fail\nplease try again");
                alert.setTitle("Message");
                alert.show();
            }
        }
        catch (Exception ex)
        {
            // Any exception is shown as a long toast; a null message shows as the text "null"
            // because of the string concatenation.
            Toast.makeText(getBaseContext(), ex.getMessage() + "", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a UsbRequest bound to the IN endpoint; mDeviceConnection and mEndpointIn must already
     * be set by abrirConexion.
     */
    public UsbRequest getInRequest()
    {
        UsbRequest request = new UsbRequest();
        request.initialize(mDeviceConnection, mEndpointIn);
        return request;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the flag ends ListenThread only after its current blocking read returns.
        mRunning = false;
        if (mDeviceConnection != null)
        {
            if (deviceInterface.usbInterface != null)
            {
                // The interface is released before the connection is closed, the reverse of the
                // order it was claimed in.
                mDeviceConnection.releaseInterface(deviceInterface.usbInterface);
                deviceInterface.usbInterface = null;
            }
            mDeviceConnection.close();
            deviceInterface.usbDevice = null;
            mDeviceConnection = null;
        }
    }

    /**
     * Same as getInRequest, but bound to the OUT endpoint set by abrirConexion.
     */
    public UsbRequest getOutRequest()
    {
        UsbRequest request = new UsbRequest();
        request.initialize(mDeviceConnection, mEndpointOut);
        return request;
    }

    // Sum of all bytes treated as unsigned values
    private static int checksum(byte[] bytes)
    {
        int sum = 0;
        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so 0xFF arrives as -1 and is shifted to 255; for {-1, 2}, the
            // sum is 255 + 2 = 257.
            int b = bytes[i];
            if (b < 0) b += 256;
            sum += b;
        }
        return sum;
    }

    /**
     * Restarts the line counter, so the next received packet is numbered 1 again.
     */
    public void clearText()
    {
        textoRecibido1 = new StringBuffer();
        textoRecibido2 = new StringBuffer();
        iteracion = 0;
        etConsola.setText("");
    }

    public void saveText() {

        // hh is a 12-hour clock field, so two saves exactly twelve hours apart on the same day get
        // the same name, and the append-mode writer then adds the later text to the earlier file.
        String fileName = new SimpleDateFormat("yyyy_MM_dd_hh_mm_ss").format(new Date()) + ".txt";

        try {
            // The LOGS folder sits under USBHOST_HDI_READ at the root of external storage, and
            // mkdirs creates any missing parent folders.
            File direct = new File(Environment.getExternalStorageDirectory() + File.separator + "USBHOST_HDI_READ", "LOGS");

            if (!direct.exists()) {
                direct.mkdirs();
            }

            File outputFile = new File(direct, fileName);

            FileWriter writer = new FileWriter(outputFile, true);
            try {
                writer.append(etConsola.getText().toString());
                writer.flush();
            } finally {
                writer.close();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.setMessage("Data has been written: " + outputFile.getAbsolutePath());
            alert.setTitle("Message");
            alert.show();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public void onAttachedToWindow1()
    {
        openOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Ids 1 and 2 are the values onOptionsItemSelected matches; that method returns true for
        // every item, including unknown ids.
        menu.add(Menu.NONE, 1, Menu.NONE, "Save");
        menu.add(Menu.NONE, 2, Menu.NONE, "Clear");
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == 1) {
            saveText();
        } else if (item.getItemId() == 2) {
            clearText();
        }
        return true;
    }

    /**
     * Takes a View so it can serve as a click handler; it opens the Save/Clear options menu.
     */
    public void onClicOpenOptions(View v)
    {
        openOptionsMenu();
    }

    public void onClicOpenOptions2(View v)
    {
        openOptionsMenu();
    }

    private class ListenThread extends Thread
    {
        public void run()
        {
            while (mRunning)
            {
                try
                {
                    // A fresh buffer sized to the endpoint's maximum packet size is made on each
                    // pass, so no pass reuses the array from an earlier read.
                    bytes = new byte[mEndpointIn.getMaxPacketSize()];
                    // A timeout of 0 makes the read wait until data arrives; results of 0 or below
                    // are skipped without signalling the UI.
                    int bytesread = mDeviceConnection.bulkTransfer(mEndpointIn, bytes, bytes.length, 0);
                    if (bytesread > 0)
                    {
                        // Only the first bytesread bytes are copied, so procesar reports the real
                        // count: with a 64-byte buffer and a 5-byte read, trancatedBytes has
                        // length 5.
                        trancatedBytes = new byte[bytesread];
                        for (int i = 0; i < bytesread; i++) {
                            trancatedBytes[i] = bytes[i];
                        }
                        // Message 0 carries no data; it only tells mHandler that trancatedBytes
                        // was refreshed.
                        mHandler.sendEmptyMessage(0);
                    }
                }
                catch (Exception e){}
            }
        }
    }

    /**
     * Set true only when an IN endpoint is found, and set false in onDestroy; ListenThread checks
     * it only between reads.
     */
    boolean mRunning;

    /**
     * Position 0 selects decimal output in procesar, and any other position selects hex.
     */
    AdapterView.OnItemSelectedListener listenerFormato=new AdapterView.OnItemSelectedListener()
    {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
        {
            // procesar reads this value on each packet, so a new choice affects only lines
            // appended after it.
            posSelected = position;
            // The selected view is cast to TextView and restyled with size 11 white text each time
            // a choice is made.
            TextView tx = (TextView)view;
            tx.setTextSize(11);
            tx.setTextColor(Color.WHITE);
        }
        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    };

    // Appends the last received bytes to the console, in decimal or hex depending on the selection
    public void procesar()
    {
        procesando = true;
        textoMostrar = "";
        textoMostrar2 = "";
        iteracion++;
        // Both strings start with the counter and byte count; for a third read of {-1, 10}, the
        // decimal line is "3). Bytes Read: 2 -1 10".
        textoMostrar = iteracion + "). Bytes Read: " + trancatedBytes.length;
        textoMostrar2 = iteracion + "). Bytes Read: " + trancatedBytes.length;
        for (int i = 0; i < trancatedBytes.length; i++)
        {
            textoMostrar += " " + trancatedBytes[i];
            // %02x prints a negative byte as its unsigned two-digit value, so the hex line for the
            // same read ends "ff 0a".
            textoMostrar2 += " " + String.format("%02x", trancatedBytes[i]);
        }
        textoMostrar += "\n";
        textoMostrar2 += "\n";
        if (posSelected == 0)
        {
            etConsola.append(textoMostrar, 0, textoMostrar.length());
        }
        else
        {
            etConsola.append(textoMostrar2, 0, textoMostrar2.length());
        }
        procesando = false;
    }

    public void onClickPrintFile(View view)
    {
        write();
    }

    boolean primerVezz = true;
    String mesag = "";
    /**
     * Shows mesag as a long toast on the main thread whenever it handles a message, and ignores
     * the message contents.
     */
    Handler mHandler2 = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Toast.makeText(getBaseContext(), mesag, Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
        }
    };
    /**
     * Holds the result of the last OUT transfer, as bytes sent or a negative value on failure; it
     * keeps its previous value when write sends nothing.
     */
    int bitesWrites = 0;

    /**
     * Runs on the main looper; each signal from ListenThread starts a new Task, which then posts
     * procesar to the UI thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Task task = new Task();
                    // The single empty-string argument is never read by doInBackground.
                    String[] parametrize = {""};
                    task.execute(parametrize);
                }
            });
        }
    };

    private class Task extends AsyncTask<String, Integer, Long>
    {

        @Override
        protected Long doInBackground(String... message) {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    procesar();
                }
            });
            return 0l;
        }

        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Long Long) {

        }
    }

    int contadorr = 1;
    /**
     * Sends the whole console text, encoded with the platform default charset, to the OUT endpoint
     * in one bulk transfer; nothing is sent when the text is empty or when abrirConexion left no
     * connection or OUT endpoint.
     */
    public void write()
    {
        // Counts calls; it starts at 1, so it holds 2 after the first write.
        contadorr++;
        if (!etConsola.getText().toString().equals(""))
        {
            byte[] bytes = etConsola.getText().toString().getBytes();
            if (mDeviceConnection != null)
            {
                if (mEndpointOut != null)
                {
                    try {
                        // This runs on the UI thread, so a printer that takes no data is given up
                        // after 3000 ms. The result is the number of bytes sent, or negative on
                        // failure or timeout.
                        bitesWrites = mDeviceConnection.bulkTransfer(mEndpointOut, bytes, bytes.length, 3000);
                    }
                    catch (Exception ex)
                    {
                        // A transfer exception is shown as a long toast, and bitesWrites keeps its
                        // earlier value.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(getBaseContext(), "Error " + ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }
        }
    }
}
