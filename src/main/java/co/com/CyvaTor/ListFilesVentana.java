/*
 * Browses device folders and passes a chosen .txt or .csv file on for printing over Bluetooth. The
 * current folder and its depth below the root are stored in the "persistencia" preferences under
 * "path" and "pos". onCreate resets them to the root, procesar and the back handlers rewrite them,
 * and listFiles_ reads them back to rebuild the list, which listFiles schedules behind a progress
 * dialog. Rows of items2 and listFiles line up by position, so a tapped row maps to its file
 * object. print opens an RFCOMM socket on a worker thread, writes text built by readFromFile or
 * readFromFile2, and reports to the UI thread through handlerFinish and handlerError.
 */
package co.com.CyvaTor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;
import java.util.Vector;

/**
 * The Sincronizador callback RespSync is implemented with an empty body, so results delivered
 * through it change nothing on this screen.
 */
public class ListFilesVentana extends Activity implements Sincronizador{

	/**
	 * Created only when Main.muestraDenuncios is true; otherwise it stays null.
	 */
	AdView adView;


	/**
	 * Name of the preferences file with the printer settings; MAC_IMPRESORA, LABEL_IMPRESORA and
	 * CONECTIVIDAD below are keys looked up in that file.
	 */
	public static final String CONFIG_IMPRESORA="PRINTER";
	public static final String TIPO_PAPEL="PAPEL";
	public static final String MAC_IMPRESORA="MAC";
	public static final String LABEL_IMPRESORA="LABEL";
	public static final String CONECTIVIDAD="CONECTIVIDAD";

	/**
	 * Preferences file that holds the browse state: "path" is the folder shown and "pos" the depth
	 * below the root.
	 */
	private final String persistencia="persistencia";
	/**
	 * Depth below the root listing: 0 means the root, procesar adds one per folder entered, and
	 * the back handlers take one away.
	 */
	int pos=0;
	private String path;
	/**
	 * Row-aligned with items2: element i describes the same entry as items2[i], and both are
	 * replaced together by listFiles_.
	 */
	Vector<FileObject> listFiles;
	Item[] items2;
	Vector<Item> items;
	/**
	 * Guards the layout listener in listFiles_ so it is attached once, not on every relisting.
	 */
	boolean primerVez=true;
	long tiempoClick1=0;
	EditText txtTitulo;
	ListViewFiles adapter = null;
	/**
	 * First visible row, saved by listFiles before each relisting and restored with setSelection
	 * when the new adapter is set.
	 */
	int posicionGlobal = 0;
	int positionPress;
	ItemListView currentItem;
	Item itemPaste;
	ProgressDialog progressDialog;
	ListView listviewFiles;
	HorizontalScrollView scroll;
	Dialog dialogoNewFolder;
	Dialog dialogoNewFolder2;
	Dialog dialogRenombrar;
	AutoCompleteTextView txtSearch;
	Thread splashTread;
	Dialog dialogEditar;
	Button btnNewFolder;
	/**
	 * Set before printing and read later by the worker threads in imprimirPrueba to pick the
	 * reader and the file path.
	 */
	FileObject fileObjectToPrint;
	/**
	 * Written by worker threads and read by handlerError when it builds its alert, so a worker
	 * assigns it before sending the message.
	 */
	String mensaje="";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.ventana);
		if( Main.muestraDenuncios ) addView();
		// Resets the stored location before any listing, so each new instance starts at "/" with
		// depth 0; the listing itself happens in onResume.
		inicializar();

		txtTitulo=(EditText)findViewById(R.id.txtTitulo);
		txtSearch=(AutoCompleteTextView)findViewById(R.id.txtBusqueda);
		scroll=(HorizontalScrollView)findViewById(R.id.scrollFacturasCierreMasivo);
		listener();
	}


	@Override
	public void RespSync(boolean sincronizado, String mensaje, String contenido,
			int id) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		txtTitulo=(EditText)findViewById(R.id.txtTitulo);
		txtSearch=(AutoCompleteTextView)findViewById(R.id.txtBusqueda);
		scroll=(HorizontalScrollView)findViewById(R.id.scrollFacturasCierreMasivo);
		// Relists on every resume, including the return from ListDevicesActivity, so the list
		// reflects any change to the folder.
		listFiles();
		SetListenerListView();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void listFiles_(){
		// The stored preferences decide the folder, overwriting the path and pos fields, so
		// callers must commit before a listing runs.
		SharedPreferences pref=getSharedPreferences(persistencia,MODE_PRIVATE);
		path=pref.getString("path", "/");
		pos=pref.getInt("pos", 0);

		runOnUiThread(new Runnable() {
			public void run() {

				// Both branches hide the search box, so it stays hidden at every depth.
				if(pos==0){
					txtSearch.setVisibility(View.GONE);
				} else {
					txtSearch.setVisibility(View.GONE);
				}
			}
		});

		Vector<Item> items=new Vector<Item>();

		// Fills the local items vector and returns the matching file objects; those two results
		// are what keeps items2 and listFiles aligned by row.
		listFiles=Util.listarArchivos(pos,path,"",items,ListFilesVentana.this,txtTitulo,scroll,txtSearch);
		// With no rows, items2 becomes empty and any old file objects are removed, so a stale row
		// cannot be reached through either array.
		if(items.size()>0){
			items2=new Item[items.size()];
			items.copyInto(items2);
		} else {
			items2=new Item[0];
			if(listFiles!=null) listFiles.removeAllElements();
		}

		runOnUiThread(new Runnable() {
			public void run() {
				// A new adapter is built for each listing instead of updating the old one, and the
				// saved row is restored right after.
				adapter=new ListViewFiles(ListFilesVentana.this, items2, R.layout.list_item_file2);
				listviewFiles=(ListView)findViewById(R.id.listFiles);
				listviewFiles.setLongClickable(true);
				listviewFiles.setClickable(true);
				listviewFiles.setAdapter(adapter);
				listviewFiles.setSelection(posicionGlobal);
				adapter.notifyDataSetChanged();


				// Keeps the title scroller at its right end after each layout; added on the first
				// listing only.
				if(primerVez) scroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					public void onGlobalLayout() {
						scroll.fullScroll(View.FOCUS_RIGHT);
					}
				});
				primerVez=false;

				// Closes the dialog that listFiles opened before scheduling this listing.
				if (progressDialog != null) {
					progressDialog.cancel();
				}

			}
		});
	}

	public void listFiles(){

		// Keep the current scroll position of the list
		if(listviewFiles!=null) posicionGlobal=listviewFiles.getFirstVisiblePosition();
		else posicionGlobal=0;

		// Closes a dialog left from an earlier listing so only one is on screen.
		if (progressDialog!=null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

		progressDialog=ProgressDialog.show(ListFilesVentana.this, "", "Listing Databases. Please Wait a Moment..", true);
		progressDialog.show();

		Thread hilo=new Thread(){
			public void run(){

				// The sleep happens off the UI thread, letting the dialog show before listFiles_
				// takes over the UI thread; runOnUiThread then runs listFiles_ there.
				int retardo=200;
				try {
					sleep(retardo);
				} catch (Exception e) { }
				runOnUiThread(new Runnable(){
					public void run(){

						listFiles_();

					}
				});

			}
		};
		hilo.start();



	}

	public void SetListenerListView(){
		ListView list=(ListView)findViewById(R.id.listFiles);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				// The tapped row index is used for both items2 and listFiles inside procesar.
				procesar(position);
			}
		});
	}

	/**
	 * Returns the type the platform map knows for the file's extension, or null when it knows
	 * none. Example: "/sdcard/Notes.TXT" gives ".TXT", then ".txt", then "txt", then "text/plain".
	 */
	public static String getMimeType(String url) {
		 String mType = "";
		 try{
			 // With no dot, lastIndexOf gives -1 and substring throws; the catch leaves mType
			 // empty, which yields no extension and a null result.
			 mType = url.substring(url.lastIndexOf('.')); 
		 } catch(Exception e){ }
		 // Lowercasing lets an upper-case extension such as ".PDF" find the same entry as ".pdf".
		 mType=mType.toLowerCase();

	     String type = null;
	     String extension = MimeTypeMap.getFileExtensionFromUrl(mType);
	     
	     if (extension != null) {
	         type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	     }
	     return type;
	}

	public void inicializar(){
		SharedPreferences pref=getSharedPreferences(persistencia,MODE_PRIVATE);
		SharedPreferences.Editor editor=pref.edit();
		editor.putString("path", "/");
		editor.putInt("pos", 0);
		// commit writes synchronously, so the reset values are stored before onResume reads them.
		editor.commit();		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// At the root Back closes the screen; deeper, it moves one level up and relists.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			if(pos==0) this.finish();
			else {
				SharedPreferences pref=getSharedPreferences(persistencia,MODE_PRIVATE);
				SharedPreferences.Editor editor=pref.edit();
				File file=new File(path);
				pos--;
				// Stepping back from depth 1 stores "/" instead of the parent path, because depth
				// 0 always lists the root. Example: path "/a/b" with pos 2 becomes "/a" with pos
				// 1.
				if(pos==0){
					editor.putString("path", "/");
					editor.putInt("pos", 0);
					editor.commit();
				} else {
					editor.putString("path", file.getParent()+"");

					editor.putInt("pos", pos);
					editor.commit();
				}
				listFiles();
			}
			// Returning true consumes the key, so the default Back handling does not also finish
			// the screen.
			return true;
		}
		return super.onKeyDown(keyCode,event);	
	}

	public void onClickNewFolder(View view) {
		SharedPreferences pref=getSharedPreferences(persistencia,MODE_PRIVATE);
		// Reloads path and pos from preferences so the check below uses the stored location.
		path=pref.getString("path", "/");
		pos=pref.getInt("pos", 0);

		// At the root there is no single folder to write into, so the first listed drive is used.
		if(pos==0){
			mostrarDialogoNewFolder2();

		} else {
			// Creating a folder is offered only where the current folder reports it can be
			// written.
			if(new File(path).canWrite()) mostrarDialogoNewFolder();
			else Util.MostrarAlertDialog(ListFilesVentana.this, "Can not Create a Folder in this Location");
		}
	}

	public void onClick(View view) {
	}

	public void procesar(int position){
		// Remembers the tapped item; the same index then selects its file object from listFiles.
		itemPaste=items2[position];				
		FileObject file=listFiles.elementAt(position);
		String urlFile="";
		// Joins path and name with exactly one separator. Example: "/sdcard/" + "a" and "/sdcard"
		// + "a" both give "/sdcard/a".
		if(path.endsWith(File.separator)){
			urlFile=path+file.name;
		} else {
			urlFile=path+File.separator+file.name;
		}
		File arch=new File(urlFile);
		if(arch.isDirectory()){
			// File.list() gives null when a folder cannot be read; an empty but readable folder
			// gives an empty array and is still entered.
			if(arch.list()==null){
				Util.MostrarAlertDialog(ListFilesVentana.this, "The Folder is Empty");
				return;
			}
			SharedPreferences pref=getSharedPreferences(persistencia,MODE_PRIVATE);
			txtSearch.setText("");

			SharedPreferences.Editor editor=pref.edit();
			editor.putString("path", urlFile);

			// pos is raised and committed with the new path before listFiles, whose delayed
			// listing reads both back from preferences.
			pos++;
			editor.putInt("pos", pos);
			editor.commit();
			listFiles();
			// This runs before the delayed listing, so the 0 replaces the row saved inside
			// listFiles and the new folder opens at its top.
			posicionGlobal=0;
		} else {
			SharedPreferences pref=getSharedPreferences(CONFIG_IMPRESORA,MODE_PRIVATE);
			pref.getString(MAC_IMPRESORA, "----------");
			pref.getString(LABEL_IMPRESORA, "----------");
			pref.getString(CONECTIVIDAD, "");
			
			fileObjectToPrint=listFiles.elementAt(position);
			// The extension check ignores case; .txt is read as plain lines and .csv is laid out
			// as a table. Any other extension leaves Main.textoImprimir as it was.
			if(fileObjectToPrint.ext.toLowerCase().equals(".txt")){
				Main.textoImprimir=readFromFile(fileObjectToPrint.path+"/"+fileObjectToPrint.name);
			}
			if(fileObjectToPrint.ext.toLowerCase().equals(".csv")){
				Main.textoImprimir=readFromFile2(fileObjectToPrint.path+"/"+fileObjectToPrint.name);
			}
			
			// The device list opens for every non-folder row, whatever its extension.
			startActivity(new Intent(this, ListDevicesActivity.class));
		}
	}

	public void SetListenerListView2(){
		ListView list=(ListView)findViewById(R.id.listFiles);
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> p, View v, int position, long id) {
				// Records the pressed row so later actions know which entry they apply to.
				positionPress=position;
				Item item=items2[position];
				itemPaste=item;
				mostrarDialogoDeEditar_(true, item.showIconCopy, item.showIconPaste, item.showIconDelete, item.showIconRenameFolder);
				
				// Returning true marks the long press as handled, so no ordinary click follows it.
				return true;
			}
		});
	}

	/**
	 * Can be called from any thread; the dialog is cancelled on the UI thread.
	 */
	public void RespSync2(boolean sincronizado){
		runOnUiThread(new Runnable() {
			public void run() {
				if (progressDialog != null) {
					progressDialog.cancel();
				}
			}
		});
	}

	/**
	 * At the root the new folder goes into the first drive listed, the phone's internal storage.
	 */
	public void mostrarDialogoNewFolder2(){
		// Needs at least one row: elementAt(0) throws on an empty list.
		dialogoNewFolder2=dialogoCrearCarpeta(listFiles.elementAt(0).name);
	}
	public void mostrarDialogoDeEditar(int position, int caseMenu, int showIconNewFolder, int showIconPaste, int showIconDelete){};
	public void mostrarDialogoDeEditar_(boolean showIconNewFolder, boolean showIconCopy, boolean showIconPaste, boolean showIconDelete, boolean showIconRenameFolder){};
	public void About(){}
	public void paste(){};
	public void vibrar(){}
	public void mostrarDialogoNewFolder(){
		// Uses the path field, which the callers refresh from preferences just before.
		dialogoNewFolder=dialogoCrearCarpeta(path);
	}

	/**
	 * Asks for the folder's name, creates it inside carpeta and lists again so it shows.
	 */
	private Dialog dialogoCrearCarpeta(final String carpeta){
		// The text field is the dialog's only content; its text becomes the new folder's name.
		final EditText txtNombre=new EditText(this);
		return new AlertDialog.Builder(this)
				.setTitle("New Folder")
				.setView(txtNombre)
				.setCancelable(false)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
						// mkdir makes one level and returns false if the folder exists or its
						// parent is missing. Example: "Docs" in "/sdcard" makes "/sdcard/Docs".
						// The list is rebuilt only when it succeeds.
						if(new File(carpeta, txtNombre.getText().toString()).mkdir()) listFiles();
						else Util.MostrarAlertDialog(ListFilesVentana.this, "The Folder could not be Created");
					}
				})
				.setNegativeButton("Cancel", null)
				.show();
	}
	public void mostrarDialogoRenombrar(Item item){};
	public void listener(){
		txtSearch.addTextChangedListener(new CustomTextWatcher(txtSearch));
	}
	public void listener2(){
		txtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> p, View v, int position, long id) {
				// Only the first suggestion is handled; its text is matched against item titles.
				if(position==0){
					String palabra=((TextView)v).getText().toString();
					for (int i = 0; i < items2.length; i++) {
						Item item=items2[i];				
						// The match ignores case, and the first matching row wins.
						if(item.titulo.toUpperCase().equals(palabra.toUpperCase())){
							ListView list=(ListView)findViewById(R.id.listFiles);
							int position_=i;
							// Simulates a tap on that row, so it goes through procesar like a real
							// tap.
							list.performItemClick(list, position_, list.getItemIdAtPosition(position_));
							return;
						}
					}
				}
			}
		});
	}
	private class CustomTextWatcher implements TextWatcher {

		private EditText mEditText;

		public CustomTextWatcher(EditText e) {
			mEditText = e;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit of the search text relists, except at the root.
			if(pos!=0) listFiles();					
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Runs listFiles_ off the UI thread; listFiles_ passes its view work to the UI thread itself.
	 */
	private class tareaAsyncrona extends AsyncTask<Void, Boolean, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			if (isCancelled()) {
				return null;
			}
			Boolean[] estado=new Boolean[1];
			estado[0]=true;
			publishProgress(estado);

			listFiles_();
			estado[0]=false;
			publishProgress(estado);

			return null;
		}

		@Override
		protected void onProgressUpdate(Boolean... values) {
			// The false sent after listing is what closes the dialog; the true sent first leaves
			// it showing.
			if(values[0]==false){
				if(progressDialog!=null) progressDialog.cancel();
			}
		}
	}

	public class proceso extends Thread{
	}

	public void newFolder() {
		SharedPreferences pref=getSharedPreferences(persistencia,MODE_PRIVATE);
		// Same steps as onClickNewFolder: reload the stored location, then pick the root or
		// writable-folder case.
		path=pref.getString("path", "/");
		pos=pref.getInt("pos", 0);

		if(pos==0){
			mostrarDialogoNewFolder2();

		} else {
			if(new File(path).canWrite()) mostrarDialogoNewFolder();
			else Util.MostrarAlertDialog(ListFilesVentana.this, "Can not Create a Folder in this Location");
		}	
	}

	/**
	 * Same steps as the Back key in onKeyDown, for callers that are not key events.
	 */
	public void back() {
		if(pos==0) this.finish();
		else {
			SharedPreferences pref=getSharedPreferences(persistencia,MODE_PRIVATE);
			SharedPreferences.Editor editor=pref.edit();
			File file=new File(path);
			pos--;
			if(pos==0){
				editor.putString("path", "/");
				editor.putInt("pos", 0);
				editor.commit();
			} else {
				editor.putString("path", file.getParent()+"");

				editor.putInt("pos", pos);
				editor.commit();
			}
			listFiles();
		}
	}

	/**
	 * Shares one file with a chooser; folders are refused with a centered toast.
	 */
	public void shareImage(int position) {
		FileObject file=listFiles.elementAt(position);
		String urlFile="";
		if(path.endsWith(File.separator)){
			urlFile=path+file.name;
		} else {
			urlFile=path+File.separator+file.name;
		}
		File arch=new File(urlFile);
		if(arch.isDirectory()){
			Toast toast=Toast.makeText(this, "Please Select a Single File", Toast.LENGTH_LONG);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();		
		} else {
			String mimeType = getMimeType(new File(urlFile).getAbsolutePath());
			// No known type for the extension; row 0 gets a different message from the other rows.
			if(mimeType==null){
				if(position==0) Util.MostrarAlertDialog(ListFilesVentana.this, "Not Available");
				else Util.MostrarAlertDialog(ListFilesVentana.this, "There is no Application to open the File");
			} else {		
				try{
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType(mimeType);
					// The file is sent as a file URI; any failure to start the chooser ends in the
					// alert below.
					shareIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(new File(urlFile).getAbsolutePath())));
					startActivity(Intent.createChooser(shareIntent, "Share"));
				} catch(Exception ex){
					Util.MostrarAlertDialog(ListFilesVentana.this, "Can not Share this Type of File");		
				}
			}
		}
	}

	/**
	 * The dialog is shown on the calling thread before the worker starts; handlerFinish or
	 * handlerError closes it later.
	 */
	public void print(int position) {
		fileObjectToPrint=listFiles.elementAt(position);
		progressDialog=new ProgressDialog(ListFilesVentana.this,ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setMessage("connecting.....");
		progressDialog.show();
		SharedPreferences pref=getSharedPreferences(CONFIG_IMPRESORA,MODE_PRIVATE);
		// With no printer saved, the default string reaches getRemoteDevice, which rejects it as
		// an address.
		String MAC_IMPRESORA_ =pref.getString(MAC_IMPRESORA, "----------");
		pref.getString(LABEL_IMPRESORA, "----------");

		imprimirPrueba(MAC_IMPRESORA_);
	}

	/**
	 * Reads a file from the app's private files folder and joins its lines with no separator.
	 * Example: lines "a" and "b" give "ab". A missing file gives "".
	 */
	public String readFileAsString(String archivo){
		Context context=getApplicationContext();
		StringBuilder  builder = new StringBuilder();
		
		try {
			BufferedReader bufferedReader = new BufferedReader(new FileReader(new File(context.getFilesDir(), archivo)));				
			String line = null;
			
			while ((line = bufferedReader.readLine()) != null) {
				builder.append(line );				
			}
		} catch (IOException e) {

		}
		return builder.toString();
	}
	
	/**
	 * Reads the file at an absolute path, ending each line with "\n"; if anything fails, the text
	 * read so far is kept.
	 */
	private String readFromFile(String archivo){
        String ret = "";

        try {
        	File myFile= new File(archivo);

			FileInputStream fis = new FileInputStream(myFile);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));				
			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				ret+=line+"\n";
			}
			bufferedReader.close();
			
        } catch (Exception e) {

        }

        // Adds three CRLF line breaks before and four after. Example: a file holding "Hi" gives
        // "\r\n\r\n\r\nHi\n\r\n\r\n\r\n\r\n".
        ret=enter()+enter()+enter()+ret.toString()+enter()+enter()+enter()+enter();
        return ret;
    }
	
	/**
	 * Created while the activity is constructed on the main thread, so its messages are handled
	 * there even when sent by workers.
	 */
	private Handler handlerFinish = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	if (progressDialog!=null) progressDialog.cancel();					
        }    	
	};
	
	/**
	 * Also bound to the main thread; it reads mensaje only when the message is handled.
	 */
	private Handler handlerError = new Handler(){
        @Override
        public void handleMessage(Message msg) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ListFilesVentana.this);
            builder.setCancelable(false)
   	               .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() 
   	            {
   	                   public void onClick(DialogInterface dialog, int id)
   	                   {
   	                        dialog.cancel();
   	                   }
   	               });
   	               AlertDialog alert = builder.create();
   	        // The dialog is cancelled before the alert shows, so the alert is what remains on
   	        // screen.
   	        alert.setMessage(mensaje);
   	    	if (progressDialog!=null) progressDialog.cancel();					
   	        alert.show();	
        }    	
	};
	
	/**
	 * Connects over RFCOMM on a worker thread. Looper.prepare lets code that needs a Looper run
	 * here. getRemoteDevice throws for a malformed address, such as the "----------" default, and
	 * that, a missing adapter and Bluetooth switched off are reported through handlerError; the
	 * socket is then closed.
	 */
	private void imprimirPrueba(final String MAC){
        // Runs off the UI thread because connect and the sleeps block.
        Thread t = new Thread(new Runnable() {
            public void run() {                                                    
                BluetoothSocket socket = null;
                try
                   {
                	Looper.prepare();
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if(bluetoothAdapter == null) {
                         throw new Exception("Bluetooth is not available");
                    }
                    if(!bluetoothAdapter.isEnabled())
                    {
                         throw new Exception("Bluetooth is off");
                    }
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(MAC);
                    if(device == null) {
                         return;
                    }
            		
                    // Serial Port Profile UUID
                    socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                    
                    if(socket != null)
                    {
                         // connect blocks until the link is up or throws, which lands in the catch
                         // below.
                         socket.connect();
                         // Waits 1.5 s after connecting before handing the socket to Imprimiendo.
                         Thread.sleep(1500);
						// Only .txt and .csv are written; for other extensions the socket stays
						// connected and nothing is sent.
						if(fileObjectToPrint.ext.toLowerCase().equals(".txt")) Imprimiendo(socket, readFromFile(fileObjectToPrint.path+"/"+fileObjectToPrint.name));
						if(fileObjectToPrint.ext.toLowerCase().equals(".csv")) Imprimiendo(socket, readFromFile2(fileObjectToPrint.path+"/"+fileObjectToPrint.name));
                    }
                    else
                    {
                    	handlerError.sendEmptyMessage(0);
                    }
                    Thread.sleep(500);
                    // Imprimiendo returns as soon as its thread starts, so this finish message
                    // arrives about 500 ms later, while that thread is still in its 4000 ms wait.
                    handlerFinish.sendEmptyMessage(0);
                    Looper.myLooper().quit();
                   } catch (Exception e) {
                	   // Builds the alert text, adding the reason when the exception carries one.
                	   // Example: "Bluetooth is off" gives "No se pudo Imprimir.\n\nMotivo:
                	   // Bluetooth is off".
                	   String mensaje_=e.getMessage();
                	   mensaje="No se pudo Imprimir.";
                	   if(mensaje_!=null){
                		   mensaje+="\n\nMotivo: "+mensaje_;
                	   }
                	   
                	   handlerError.sendEmptyMessage(0);
                	   try {
                		   if(socket != null) socket.close();
                	   } catch (Exception ex) { }
                   }
            }
        });
        t.start();        
   }
	
    /**
     * Milliseconds the print thread waits before writing; 4000 is 4 s.
     */
    protected int _splashTime = 4000;
    /**
     * Waits _splashTime ms on the thread's own monitor before writing. The write sits in finally,
     * so it also runs if the wait is interrupted. A failed write is reported through handlerError
     * and the socket closed.
     */
    public void Imprimiendo(final BluetoothSocket socket, final String textoImprimir){
        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                        synchronized(this){
                                wait(_splashTime);
                        }
                        
                    } catch(InterruptedException e) {} 
                       finally{
                        try{
                                // getBytes() uses the platform's default charset, so the printer
                                // receives those bytes.
                                OutputStream os=socket.getOutputStream();
                                os.write(textoImprimir.getBytes());
                                // Sleeps 1.5 s after the write before flushing and closing.
                                sleep(1500);
                                os.flush();
                                os.close();
                                if(socket!= null){
                                       socket.close();
                               }
                        handlerFinish.sendEmptyMessage(0);
                        if (progressDialog!=null) progressDialog.dismiss();
                        }
                        catch(Exception ee){
                                mensaje="No se pudo Imprimir.\n\nMotivo: "+ee.getMessage();
                                handlerError.sendEmptyMessage(0);
                                try { socket.close(); } catch (Exception e) { }
                        }
                }
            }
        };
        splashTread.start();
	}
	
	/**
	 * Lays a CSV file out as a table of centered columns, one row per line, separated by CRLF.
	 */
	private String readFromFile2(String archivo){
        String ret = "";

        try {
        	File myFile= new File(archivo);

			FileInputStream fis = new FileInputStream(myFile);
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fis));				
			String line = null;
			String resultado="";
			Vector<String> lineas=new Vector<String>();
			String sep=";";
			// The counts add up the fields each separator gives across all lines. Example: "a,b,c"
			// gives 3 for "," and 1 for ";", so sep becomes ","; equal counts keep ";".
			int cantListaComa=0;
			int cantListaPuntoComa=0;
			while ((line = bufferedReader.readLine()) != null) {
				cantListaComa+=line.split(",").length;
				cantListaPuntoComa+=line.split(";").length;
				lineas.add(line);
			}
			bufferedReader.close();
			
			// Use whichever separator yields fewer fields; ";" wins ties
			if(cantListaPuntoComa<cantListaComa) sep=",";

			Vector<Vector<String>> filas=new Vector<Vector<String>>();
			// Widest cell seen in each column, for at most 100 columns; a wider line throws and
			// the catch leaves ret empty.
			int[] cantCaracteres=new int[100];
			
			for (int i=0;i<lineas.size();i++) {
				String linea=lineas.elementAt(i);
				Vector<String> fila=new Vector<String>();
				int contCol=0;
				// split drops trailing empty fields. Example: "a;b;;" with ";" yields two cells,
				// so rows can have different lengths.
				for (String palabra : linea.split(sep)){
					fila.add(palabra);
					if(cantCaracteres[contCol]<palabra.length()){
						cantCaracteres[contCol]=palabra.length();
					}
					contCol++;
				}
				filas.add(fila);
			}

			for (int i=0;i<filas.size();i++) {
				Vector<String> fila=filas.elementAt(i);
				for (int j = 0; j < fila.size(); j++) {
					// Each cell is padded to its column's widest cell plus one space. Example:
					// widths 3 and 2 turn "ab,c" into " ab" + " " + " c" + " ".
					resultado+=CentrarLinea(fila.elementAt(j),cantCaracteres[j])+" ";
				}
				resultado+=enter();
			}				
			
			resultado=enter()+enter()+resultado+enter()+enter();
			ret=resultado;
			
        } catch (Exception e) {

        }

        ret=enter()+enter()+ret.toString()+enter()+enter()+enter();
        return ret;
    }
	
	/**
	 * Cuts cadena to longitud, pads its left to center it, then pads its right to longitud; the
	 * result is at least longitud characters.
	 */
	public static String CentrarLinea(String cadena, int longitud) {
		String res = "";
		String relleno = "";
		
		int longitudCadena=cadena.length();
		
		if(longitudCadena>longitud) cadena=cadena.substring(0, longitud);

		int largoPantalla = longitud;
		
		int cadenaLen = cadena.length();
		
		// calcular la mitad
		
		if((cadenaLen/2)%2!=0){
			// When half the length is odd, the length is raised to the next multiple of four.
			// Example: lengths 2 and 3 both become 4, so centro is 2.
			cadenaLen=cadenaLen/2;
			cadenaLen++;
			cadenaLen=cadenaLen*2;
		}
		
		// A negative comienzo adds no left padding. Example: "abc" in width 3 gives comienzo
		// 1-2=-1, so "abc" is returned unchanged.
		int centro = cadenaLen / 2;
		// calcular dónde comienza la palabra, para
		// alinearse al centro
		int comienzo = ((largoPantalla / 2) - centro);
		// poner tantos espacios en blanco delante de la cadena
		for (int i = 0; i < comienzo; i++) {
			relleno += " ";
		}
		res = relleno + cadena;
		// Example: "ab" in width 6 gets comienzo 3-2=1, becomes " ab", then is padded to " ab   ".
		for (int i = res.length(); i < longitud; i++) {
			res += " ";
		}
		
		return res;

	}
	
		/**
		 * Adds a banner to the lypropaganda layout and requests an ad; it must run after
		 * setContentView so that layout exists.
		 */
		public void addView() {
			adView = new AdView(this);
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");   

			adView.setAdSize(AdSize.BANNER);
			LinearLayout layout = (LinearLayout) findViewById(R.id.lypropaganda);
			layout.addView(adView); // Add an adView to lypropaganda view

			// construct an AdRequest
			AdRequest adRequest = new AdRequest.Builder().build();

			adView.loadAd(adRequest); // Load adView with the ad request.
		}
		
		/**
		 * The CRLF line break used in all text sent to the printer.
		 */
		public static String enter() {
			return "\r\n";
		}
	
}
