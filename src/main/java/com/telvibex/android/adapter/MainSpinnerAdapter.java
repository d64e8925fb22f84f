/*
 * Supplies spinner rows. The closed spinner shows a fixed title over the selected item: either the
 * gallery title or a user gallery title formatted with a given name. Drop-down rows hide that
 * title and show only the item text. The item layout must contain both R.id.title and
 * android.R.id.text1.
 */
package com.telvibex.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telvibex.R;

public class MainSpinnerAdapter extends ArrayAdapter<String> {
	private String title;
	private int size;

    public MainSpinnerAdapter(Context context, int resource,
                              int textViewResourceId, String[] objects, String title) {
        super(context, resource, textViewResourceId, objects);
        // The string resource must hold a format specifier that takes the given name.
        this.title = String.format(context.getString(R.string.gallery_user_title), title);
		size = objects.length;

	}

	public MainSpinnerAdapter(Context context, int resource,
			int textViewResourceId, String[] objects) {
		super(context, resource, textViewResourceId, objects);
		title = context.getString(R.string.gallery_title);
        size = objects.length;
	}

    @Override
	public int getCount() {
		// Returns the array length fixed at construction.
		return size;
	}

    @Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = super.getView(position, convertView, parent);

        // Set title
        ((TextView) view.findViewById(R.id.title)).setText(title);

		return view;
	}

    @Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		View view = super.getDropDownView(position, convertView, parent);

		// Hide title
		view.findViewById(R.id.title).setVisibility(View.GONE);

		// Set text without title
		view.findViewById(android.R.id.text1).setPadding(16, 24, 16, 24);
        ((TextView) view.findViewById(android.R.id.text1)).setTextSize(16);

		return view;
	}
}
