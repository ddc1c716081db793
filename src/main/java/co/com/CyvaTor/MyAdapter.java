/*
 * Feeds the home menu list: each row is inflated from the given layout and filled with the name
 * and icon at the same index of two parallel lists. The lists are kept by reference and the row
 * count comes from names alone, so iconos needs at least as many entries as names.
 */
package co.com.CyvaTor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class MyAdapter extends BaseAdapter {

    private ArrayList<String> names;
    private ArrayList<Integer> iconos;
    private Context context;
    private int layout;

    public MyAdapter(Context context, int layout, ArrayList<String> names,ArrayList<Integer> iconos ) {
        this.context = context;
        this.layout = layout;
        this.names = names;
        this.iconos=iconos;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        // A fresh row is inflated on every call and the recycled view passed in is ignored, so
        // each visible row costs one inflation.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
            //Cargar un layout de un codigo xml
            view = layoutInflater.inflate(layout, null);
        //Rellenado de los valores del la vista a partir del layout que recibimos
        String currentName = names.get(position);
        TextView textView = (TextView)view.findViewById(R.id.textView);
        textView.setText(currentName);

        //Coger los iconos y meterlos al layout
        ImageView imageView = (ImageView)view.findViewById(R.id.imageView);
        imageView.setBackgroundResource(iconos.get(position));

        return view;
    }
}
