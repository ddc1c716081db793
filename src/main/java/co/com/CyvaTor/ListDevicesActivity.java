/*
 * Lists every interface of each USB device the system reports, one row per interface, and opens
 * ConsolaActivity for the row the user taps. listar rebuilds htDevicesInterfaces from UsbManager
 * and writes the device count into tvMensaje. pintar then copies the table into listado and
 * attaches a new adapter, so taps index the same list the screen shows. onResume and the attach
 * and detach broadcasts all call listar, and onCreate registers mUsbReceiver so those broadcasts
 * can arrive. The chosen entry reaches the next screen through the static Main.deviceInterface,
 * not through the Intent.
 */
package co.com.CyvaTor;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class ListDevicesActivity extends Activity
{

	AdView adView;
	ListViewDevicesAdapter adapter;
	/**
	 * Rows currently shown. Every pintar call replaces it, and the click handler reads it by
	 * position, so it has to match the adapter's data.
	 */
	ArrayList<DeviceInterface> listado;
	TextView tvMensaje;

    private UsbDevice mDevice;
    private UsbManager mManager;
    Vector<DeviceInterface> usbDevicesInterfaces;

    /**
     * Keyed by device id and interface index joined with "<>", so the second interface of device
     * 1003 is "1003<>1". listar swaps in a fresh table on each run, which is how unplugged devices
     * drop out.
     */
    Hashtable<String,DeviceInterface> htDevicesInterfaces;

    private UsbInterface mInterface;

    PendingIntent mPermissionIntent;

    private TextView mLog;

    private UsbDeviceConnection mDeviceConnection;

    /**
     * The same action string builds the PendingIntent and the receiver filter; if the two
     * differed, permission answers would not reach mUsbReceiver.
     */
    private static final String ACTION_USB_PERMISSION = "co.com.androiddebugbridge.USB_PERMISSION";

    public ListDevicesActivity()
    {
        usbDevicesInterfaces =new Vector<DeviceInterface>();
        htDevicesInterfaces= new  Hashtable<String, DeviceInterface>();

    }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.devices_activity);

        // Must follow setContentView, because addView looks up the banner container in that
        // layout.
        if (Main.muestraDenuncios){addView();};


		tvMensaje=(TextView)findViewById(R.id.tvMensaje);
		setListenerListView();

        // From API 31 a PendingIntent must state its mutability. It is made mutable so the system
        // can add the device and permission-granted extras to the broadcast it sends back.
        if(android.os.Build.VERSION.SDK_INT>=31)
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(
                    ACTION_USB_PERMISSION),PendingIntent.FLAG_MUTABLE );
        else
            mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(
                    ACTION_USB_PERMISSION), 0);

        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        registerReceiver(mUsbReceiver, filter);

        // Attach and detach reach the same receiver through a second filter; onReceive tells the
        // three actions apart by the intent's action.
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter2.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        registerReceiver(mUsbReceiver, filter2);

	}

//-------------------------------------------------------------------------------------------------------------------------
	BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		// Handles permission results, attaches and detaches; a denial is only reported, and the
		// answer to a request comes back through the registration made in onCreate.
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
				synchronized (this) {
					if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
					{
						Toast.makeText(ListDevicesActivity.this, "Device Permission Denied", Toast.LENGTH_SHORT).show();
						Toast.makeText(ListDevicesActivity.this, "Device not have Permission", Toast.LENGTH_SHORT).show();
					}
				}
			}
			else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action))
			{
				UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// mManager is assigned only in listar, so this relies on onResume having listed
				// once. A device without permission brings up the system prompt through
				// mPermissionIntent and is still listed right away.
				if (!mManager.hasPermission(device))
				{
					UsbManager mUsbManager2= (UsbManager) getSystemService(Context.USB_SERVICE);
					mUsbManager2.requestPermission(device, mPermissionIntent);

					Toast.makeText(ListDevicesActivity.this, "Device not have Permission", Toast.LENGTH_SHORT).show();
				}
				listar();

			}
			else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action))
			{
				UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
				// Rebuilding the whole table is how the detached device's rows disappear; the
				// device extra itself is not read further.
				listar();

			}
		}
	};

    /**
     * Handles only the permission action: a denial shows a toast, and a grant shows nothing.
     */
    BroadcastReceiver mUsbReceiver2 = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (ACTION_USB_PERMISSION.equals(action))
            {
                synchronized (this)
                {
                    UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (!intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                    {
                        Toast.makeText(ListDevicesActivity.this, "Device Permission Denied", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };



//-------------------------------------------------------------------------------------------------------------------------
	@Override
    protected void onResume(){
        super.onResume();

        // Relisting here picks up devices plugged in or removed while the screen was not in front.
        listar();
    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver for both filters registered in onCreate.
		unregisterReceiver(mUsbReceiver);
	}

//-------------------------------------------------------------------------------------------------------------------------
	public void listar()
	{
		// This also sets the mManager field that the attach handler uses.
		mManager = (UsbManager) getSystemService(Context.USB_SERVICE);

		htDevicesInterfaces = new Hashtable<String,DeviceInterface>();

		Collection<UsbDevice> usbDevices =mManager.getDeviceList().values();

		int cont=0;
		for(UsbDevice device : usbDevices)
		{
			
			// cont counts devices, not rows: one device with two interfaces gives "Found: 1" but
			// two list entries.
			cont++;
			DeviceInterface deviceInterface;
			int interfaceC = device.getInterfaceCount();
			
			for(int index=0;index<interfaceC ;index++)
			{
				UsbInterface usbInterface =device.getInterface(index);
				deviceInterface =new DeviceInterface();
				deviceInterface.usbDevice=device;
				deviceInterface.usbInterface=usbInterface;

							
				deviceInterface.titulo="Device Name: "+device.getDeviceName()+"\n"+ "Device Id: "+device.getDeviceId() +"\nProduct Id: "+device.getProductId()+"\nVendor Id: "+device.getVendorId();
				deviceInterface.subTitulo="Interface Count: "+device.getInterfaceCount()+"\nInterface Id: "+(index)+ "Device class: "+ device.getDeviceClass();
				
				htDevicesInterfaces.put(device.getDeviceId()+"<>"+index ,  deviceInterface);
			}	
			
		}

		// The message follows the device collection, so a device with zero interfaces still counts
		// as found while adding no rows.
		if(usbDevices.size()==0)
		{
			tvMensaje.setText("No USB Serial\nDevices Found\nPlease connect a device via OTG\n"+("------------"));
			tvMensaje.setTextColor(Color.RED);
		}
		else{
		tvMensaje.setText("USB/Serial Devices Found: "+cont);
		tvMensaje.setTextColor(Color.GREEN);
		}
		
		pintar();
	}
	
	public void pintar()
	{

		// Hashtable enumeration does not keep insertion order, so rows may not follow device or
		// interface order.
		listado = new ArrayList<DeviceInterface>() ;
		Enumeration<DeviceInterface> em = htDevicesInterfaces.elements();
		
		while (em.hasMoreElements())
			listado.add(em.nextElement());
		
		// Each call builds a new adapter and replaces the old one rather than notifying it of
		// changes.
		adapter = new ListViewDevicesAdapter(this, listado, R.mipmap.device,3040685);
		
		ListView lst=(ListView)findViewById(R.id.listViewDevices);
		lst.setAdapter(adapter);

	}


	public void setListenerListView()
	{
		ListView listView = (ListView) findViewById(R.id.listViewDevices);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				try {


                    // Turns the banner switch back on for the screens that follow.
                    Main.muestraDenuncios=true;


					UsbManager mUsbManager= (UsbManager) getSystemService(Context.USB_SERVICE);


					DeviceInterface di=listado.get(position);


					// Both branches store the entry in Main.deviceInterface, start ConsolaActivity
					// and finish this screen, whatever the permission state.
					if (!mUsbManager.hasPermission(di.usbDevice))
					{
					    Intent activityC= new Intent(ListDevicesActivity.this, ConsolaActivity.class);
						Main.deviceInterface=di;
						startActivity(activityC);
						finish();
					}
					else
					{
						
						Intent activityC= new Intent(ListDevicesActivity.this, ConsolaActivity.class);
						Main.deviceInterface=di;
						startActivity(activityC);
						finish();
					}
				} 
				catch (Exception e)
				{
					// Any exception in the tap handling ends up in a long toast with its message.
					String error = e.getMessage();
					Toast.makeText(getBaseContext(), "Error: " + error,Toast.LENGTH_LONG).show();
				}

				
			}});

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	     // Back is consumed and closes the screen through salir, so the default key handling does
	     // not run.
	     if (keyCode == KeyEvent.KEYCODE_BACK)
	     {
	    	 salir();
	          return true;
	     }
	     return super.onKeyDown(keyCode, event);
	}

	public void salir()
	{
		finish();
	}

    public void addView()
    {


        adView= new AdView(this);

        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adView.setAdSize(AdSize.BANNER);
        // The banner goes into the lypropaganda container of devices_activity and requests its
        // first ad straight away.
        LinearLayout ly=(LinearLayout) findViewById(R.id.lypropaganda);
        ly.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

    }



}
