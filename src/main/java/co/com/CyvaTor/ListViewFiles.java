/*
 * Adapter for ListFilesVentana that draws each Item as a row with its name, a size text for files,
 * a folder or file icon and a spinner of actions. Copy remembers the row in Main.origen. Paste
 * records the target in Main.destino and starts Sync2 with op 1, and Delete, after a confirmation,
 * records Main.current and starts Sync2 with op 2. RespSync, the Sincronizador callback, clears
 * those three shared fields, then on the UI thread closes the progress dialog and lists the folder
 * again. Open and Share hand off to the owning window, and Rename opens its own dialog.
 */
package co.com.CyvaTor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.Vector;

public class ListViewFiles extends ArrayAdapter<Item> implements Sincronizador
{

    Item[] listItems;
	ListFilesVentana context;
	long tiempoClick1=0;
	/**
	 * One dialog serves both paste and delete; RespSync cancels whichever was shown last.
	 */
	ProgressDialog progressDialog;
	Dialog dialogRenombrar;
    /**
     * Kept as a field rather than a local, so getView resets it at the start of each row;
     * otherwise the previous row's size would show.
     */
    String txtSpaceFile="";

	private AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.8F);
	
	ListViewFiles(ListFilesVentana context, Item[] listItems) {
		super(context, R.layout.list_item_file2, listItems);
		this.listItems=listItems;
		this.context = context;


	}
	
	ListViewFiles(ListFilesVentana context, Item[] listItems, int layout) {
		super(context, R.layout.list_item_file2, listItems);
		this.listItems=listItems;
		this.context = context;

		
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

        final View item = context.getLayoutInflater().inflate(R.layout.list_item_file2, null);
		
		final TextView lblFilename = (TextView) item.findViewById(R.id.lblFilename);

        lblFilename.setText(""+listItems[position].titulo);


        txtSpaceFile="";
        if (listItems[position].isDirectory==false)
        {
            // The thresholds are 1024³, 1024² and 1024, compared with strict greater-than. A size
            // of 2,000,000 takes the MBytes branch, while exactly 1024 stays in Bytes.
            if(listItems[position].space>(1073741824))
                txtSpaceFile=txtSpaceFile+"Size: "+Util.RedondearFit(String.valueOf(listItems[position].space/1073741824),2)+" GBytes";
            else if(listItems[position].space>(1048576))
                txtSpaceFile=txtSpaceFile+"Size: "+Util.RedondearFit(String.valueOf(listItems[position].space/1048576),2) +" MBytes";
            else if(listItems[position].space>(1024))
                txtSpaceFile=txtSpaceFile+"Size: "+Util.RedondearFit(String.valueOf(listItems[position].space/1024),2)+" KBytes";
            else
                txtSpaceFile=txtSpaceFile+"Size: "+Util.RedondearFit(String.valueOf(listItems[position].space),2)+" Bytes";
        }
        else
        {
            // Drives get their usable space in GByte; directories that are not drives keep the
            // empty text.
            if (listItems[position].esUnidad==true){
                txtSpaceFile="Usable Size: "+Util.RedondearFit(String.valueOf(((double)(listItems[position].space/1073741824))),2) +" GByte";
            }
        }

		
        // Only file rows display the size text; every directory row, drive or not, hides the
        // label.
        if (listItems[position].isDirectory==false)
		    ( (TextView) item.findViewById(R.id.lblFileSpace)).setText(txtSpaceFile);
        else
		{
		    if (listItems[position].esUnidad==true)
		        item.findViewById(R.id.lblFileSpace).setVisibility(View.GONE);
		    else
			    item.findViewById(R.id.lblFileSpace).setVisibility(View.GONE);
		}

		ImageView imagen = (ImageView)item.findViewById(R.id.imgFile);

        if(listItems[position].isDirectory==true)
			imagen.setImageResource(R.mipmap.folderrr);
		else
			imagen.setImageResource(R.mipmap.filegrsi);


		Spinner spinner=(Spinner)item.findViewById(R.id.spOptions);
		ArrayAdapter<String> adaptador;
		
		Vector <String>opciones=new Vector<String>();
		// The blank first entry is the resting choice and matches no branch. After Open come the
		// options that the row's flags allow, and Share on every row.
		opciones.add("");
		opciones.add("Open");
		if (listItems[position].showIconCopy) opciones.add("Copy");
		if (listItems[position].showIconPaste) opciones.add("Paste");
		if (listItems[position].showIconDelete) opciones.add("Delete");
		if (listItems[position].showIconRenameFolder) opciones.add("Rename");
		opciones.add("Share");
		
		String []opciones2=new String[opciones.size()];
		opciones.copyInto(opciones2);
		
		adaptador= new spinerAdapter(context,R.layout.spinner_item_text, opciones2);
		adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adaptador);
		// Starts on the blank entry, so no action runs when the row first appears.
		spinner.setSelection(0);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,	int arg2, long arg3)
			{

                final  Spinner spinner=(Spinner)item.findViewById(R.id.spOptions);

				// The branch is chosen by the selected label's text, so these strings must match
				// the ones added to opciones.
				if (spinner.getSelectedItem().toString().equals("Open"))
				{
						context.procesar(position);
				}
				else if (spinner.getSelectedItem().toString().equals("Copy"))
				{
					// Only a readable source can be marked. Main.destino is cleared so that no old
					// target carries into the next paste.
					if (new File(listItems[position].fileName).canRead())
					{
						Main.origen=listItems[position];
						Main.destino=null;
						if (listItems[position].isDirectory)
							Util.MostrarAlertDialog2(context, "Directory ("+listItems[position].titulo+")  was copied. Please select destination to Paste.");
						else
							Util.MostrarAlertDialog2(context, "File ("+listItems[position].titulo+")  was copied. Please select destination to Paste.");
					}
					else
						Util.MostrarAlertDialog4(context, "This file can not be copied");
				}
				else if (spinner.getSelectedItem().toString().equals("Paste"))
				{
					// Paste needs a source from an earlier Copy on any row; Main.origen lasts
					// across relisting until RespSync or a Delete clears it.
					if (Main.origen!=null)
					{
						if (new File(listItems[position].fileName).canWrite())
						{
							// A source whose path and fileName both equal this row's is rejected,
							// so an item cannot be pasted onto itself.
							if (Main.origen.path.equals(listItems[position].path) && Main.origen.fileName.equals(listItems[position].fileName))
								Util.MostrarAlertDialog4(context, "Please. Choose Another Folder Location to Copy");
							else
							{
								Main.destino=listItems[position];


								// The dialog is shown before the thread starts, so it already
								// exists when RespSync goes to cancel it.
								progressDialog = new ProgressDialog(context);
								progressDialog.setMessage("Copying please wait a moment....");
								progressDialog.show();

								Sync2 sync2= new Sync2(ListViewFiles.this);
								sync2.op=1;
								sync2.start();
							
							}
							
						}
						else
							Util.MostrarAlertDialog4(context, "Can not be copied to this directory");
					}
					else
						Util.MostrarAlertDialog(context, "Please Select a File to Copy");
				}
				else if (spinner.getSelectedItem().toString().equals("Delete"))
				{
					if (new File(listItems[position].fileName).canWrite())
					{
						final AlertDialog.Builder builder = new AlertDialog.Builder(context);
						// Not cancelable, so the dialog closes only through Yes or No.
						builder.setCancelable(false);
						builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id)
							{
								dialog.cancel();
								Main.current = listItems[position];
								// Starting a delete drops any pending copy source and target.
								Main.origen = null;
								Main.destino = null;
								
								progressDialog = new ProgressDialog(context);
								progressDialog.setMessage("Delete please wait a moment......");
								progressDialog.show();
								
								Sync2 sync2= new Sync2(ListViewFiles.this);
								sync2.op=2;
								sync2.start();

							}
						});
						builder.setNegativeButton("No",	new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
						});
					
						final AlertDialog alert = builder.create();
						alert.setMessage("Delete this file?\n("+listItems[position].fileName+")");
						alert.requestWindowFeature(Window.FEATURE_LEFT_ICON);
						alert.setTitle("Message");
						alert.show();
					}
					else
						Util.MostrarAlertDialog4(context, "This File is not Writable");
				}
				else if (spinner.getSelectedItem().toString().equals("Rename"))
				{
					// Renaming needs write access to the item itself; the dialog then performs the
					// rename.
					if (new File(listItems[position].fileName).canWrite())
                    {
                        mostrarDialogoRenombrar(listItems[position]);
                    }
					else
						Util.MostrarAlertDialog4(context, "This Folder can not be Renamed");
				}
				else if (spinner.getSelectedItem().toString().equals("Share"))
				{
					context.shareImage(position);
				}
					
				// Going back to the blank entry lets the same action be picked again, because a
				// Spinner reports a selection only when it changes.
				spinner.setSelection(0);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		return(item);
	}
	

	@Override
	public Item getItem(int arg0) {
		return listItems[arg0];
		
	}
	
	public void buttonEffect(View button)
	{
        // Touch down tints the background and touch up clears it. Returning false leaves the
        // events to the view's own click handling.
        button.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						v.getBackground().setColorFilter(0x55883322,PorterDuff.Mode.SRC_ATOP);
						v.invalidate();
					break;
					}
					case MotionEvent.ACTION_UP: {
						v.getBackground().clearColorFilter();
						v.invalidate();
					break;
					}
				}
            return false;
			}
				});
    }

    public void onClick(View v)
    {
        // Fades the view from full opacity to 0.8 using the shared buttonClick animation.
        v.startAnimation(buttonClick);
    }

	@Override
	public void RespSync(boolean resp, String msgDone,final String mensaje, final int codRequest) {
		
		// The shared fields are cleared on the calling thread for every result, success or not, so
		// another paste needs a new Copy.
		Main.origen = null;
		Main.destino = null;
		Main.current = null;
		
		context.runOnUiThread(new Runnable() {
		public void run()
		{
			// 1 and 2 are the numbers given to Sync2.op for paste and delete; any other code
			// changes nothing on screen.
			if (codRequest==1) //copiar
			{
				if (progressDialog!=null)
					progressDialog.cancel();
				
				if (resp)
				{
					Util.MostrarAlertDialog2(context, "File was Copied Correctly");
					context.listFiles();
				}
				else
				{
					Util.MostrarAlertDialog4(context, "Error: "+ mensaje);
					// The folder is listed again whether or not the copy succeeded.
					context.listFiles();
				}
			}
			else if (codRequest==2)//eliminar
			{
				if (progressDialog!=null)
					progressDialog.cancel();
				
				if (resp)
				{
					Util.MostrarAlertDialog2(context, "File was Delete Correctly");
					context.listFiles();
				}
				else
				{
					Util.MostrarAlertDialog4(context, "Error: "+ mensaje);
					context.listFiles();
				}
			}
		}
		});
	
	}

    /**
     * Asks for the new name, renames the file or folder inside its own folder and lists again.
     */
    public void mostrarDialogoRenombrar(final Item item)
    {
        final EditText txtNombre = new EditText(context);
        txtNombre.setText(item.titulo);
        dialogRenombrar = new AlertDialog.Builder(context)
                .setTitle("Rename")
                .setView(txtNombre)
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                        // new File(item.path, name) keeps the item in its own folder. renameTo
                        // returns false when it fails, and then the error dialog appears.
                        if (new File(item.fileName).renameTo(new File(item.path, txtNombre.getText().toString())))
                            context.listFiles();
                        else
                            Util.MostrarAlertDialog4(context, "This File can not be Renamed");
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

}
