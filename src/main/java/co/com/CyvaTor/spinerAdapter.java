/*
 * Supplies spinner rows from a fixed String array, drawing each row from the spinner_personalizado
 * layout and placing a system menu icon to the right of known action labels. The closed spinner
 * and its drop-down list both go through getView, so they look the same, and getItem reads the
 * same array the constructor stored.
 */
package co.com.CyvaTor;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class spinerAdapter extends ArrayAdapter<String> {
    /**
     * Held so that getView and getItem can index the array directly by position.
     */
    private String[] objects;
    public spinerAdapter(Context context, int textViewResourceId,
                          String[] objects) {
        super(context, textViewResourceId, objects);
        this.objects = objects;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused when one is given; inflating with a null parent means the
        // layout_ params from the row's XML root are not applied.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.spinner_personalizado,
                    null);
        }
        // A position outside the array throws ArrayIndexOutOfBoundsException, and a null entry
        // would throw at the equals checks below.
        String list_items = objects[position];

        // An empty label clears every compound drawable, so a recycled row does not keep the icon
        // of the item it showed before.
        if (list_items.equals("")) {
            TextView tv = (TextView) convertView
                    .findViewById(R.id.textViewSpinnerItem);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            tv.setText(list_items);
            tv.setPadding(0, 15, 0, 15);
            tv.setGravity(Gravity.CENTER_VERTICAL);
        }

        // Open, Copy, Paste, Delete, Rename and Share each get their own right-hand icon, with 15
        // px of top and bottom padding and vertical centring.
        if (list_items.equals("Open")) {
            TextView tv = (TextView) convertView
                    .findViewById(R.id.textViewSpinnerItem);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    android.R.drawable.ic_menu_upload, 0);
            tv.setText(list_items);
            tv.setPadding(0, 15, 0, 15);
            tv.setGravity(Gravity.CENTER_VERTICAL);
        }

        if (list_items.equals("Copy")) {
            TextView tv = (TextView) convertView
                    .findViewById(R.id.textViewSpinnerItem);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    android.R.drawable.ic_menu_save, 0);
            tv.setText(list_items);
            tv.setPadding(0, 15, 0, 15);
            tv.setGravity(Gravity.CENTER_VERTICAL);
        }

        if (list_items.equals("Paste")) {
            TextView tv = (TextView) convertView
                    .findViewById(R.id.textViewSpinnerItem);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    android.R.drawable.ic_menu_add, 0);
            tv.setText(list_items);
            tv.setPadding(0, 15, 0, 15);
            tv.setGravity(Gravity.CENTER_VERTICAL);
        }

        if (list_items.equals("Delete")) {
            TextView tv = (TextView) convertView
                    .findViewById(R.id.textViewSpinnerItem);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    android.R.drawable.ic_menu_delete, 0);
            tv.setText(list_items);
            tv.setPadding(0, 15, 0, 15);
            tv.setGravity(Gravity.CENTER_VERTICAL);
        }

        if (list_items.equals("Rename")) {
            TextView tv = (TextView) convertView
                    .findViewById(R.id.textViewSpinnerItem);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    android.R.drawable.ic_menu_edit, 0);
            tv.setText(list_items);
            tv.setPadding(0, 15, 0, 15);
            tv.setGravity(Gravity.CENTER_VERTICAL);
        }

        if (list_items.equals("Share")) {
            TextView tv = (TextView) convertView
                    .findViewById(R.id.textViewSpinnerItem);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    android.R.drawable.ic_menu_share, 0);
            tv.setText(list_items);
            tv.setPadding(0, 15, 0, 15);
            tv.setGravity(Gravity.CENTER_VERTICAL);
        }

        // A label that matches none of the checks gets no setText call, so the row keeps whatever
        // text and icon the layout or the recycled view already held.
        return convertView;
    }
    @Override
    public String getItem(int position) {
        return objects[position];
    }
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Reusing getView gives drop-down rows the same layout, icon and padding as the selected
        // row.
        return getView(position, convertView, parent);
    }
}
