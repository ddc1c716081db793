/*
 * Turns each DeviceInterface into a list row that shows its titulo and subTitulo beside one icon
 * shared by all rows. The four-argument constructor uses list_itemm and the five-argument one uses
 * the layout it is given. getView inflates that layout anew on every call and ignores convertView.
 * getItem reads the same list handed to ArrayAdapter, so positions agree with
 * ListDevicesActivity's listado.
 */
package co.com.CyvaTor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListViewDevicesAdapter extends ArrayAdapter<DeviceInterface>
{

	Activity context;
	ArrayList<DeviceInterface> listItems;
	int icono, colorTitulo;

	/**
	 * Default row layout. The five-argument constructor overwrites it, and getView inflates
	 * whatever this holds.
	 */
	int layout_list_item= R.layout.list_itemm;


	ListViewDevicesAdapter(Activity context, ArrayList<DeviceInterface> listItems, int icono, int colorTitulo)
	{
		super(context, R.layout.list_itemm, listItems);
		this.listItems=listItems;
		this.context = context;
		this.icono=icono;
		this.colorTitulo=colorTitulo;



	}

	ListViewDevicesAdapter(Activity context, ArrayList<DeviceInterface> listItems, int icono, int colorTitulo, int layout_list_item)
	{
		super(context, layout_list_item, listItems);
		this.layout_list_item= layout_list_item;
		this.listItems=listItems;
		this.context = context;
		this.icono=icono;
		this.colorTitulo=colorTitulo;



	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		View item = context.getLayoutInflater().inflate(layout_list_item, null);
		TextView lblTitulo = (TextView) item.findViewById(R.id.lblTitulo);    
		lblTitulo.setText(listItems.get(position).titulo);

		TextView lblSubTitulo = (TextView) item.findViewById(R.id.lblSubTitulo);    
		lblSubTitulo.setText(listItems.get(position).subTitulo);		


		ImageView imagen = (ImageView)item.findViewById(R.id.iconListView);    

		// icono comes from the constructor, so every row shows the same picture.
		imagen.setImageResource(icono);


		return (item);
	}

	@Override
	public DeviceInterface getItem(int arg0) {
		return listItems.get(arg0);
	}

}
