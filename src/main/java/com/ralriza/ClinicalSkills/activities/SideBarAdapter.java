/*
 * Supplies side bar rows from a list of strings, where each row is a side_bar_item layout whose
 * sideButton text view shows one string. The same list is held by the ArrayAdapter and in items,
 * and getView reads items by position.
 */
package com.ralriza.ClinicalSkills.activities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralriza.ClinicalSkills.R;

import java.util.List;

/**
 * Adapter that builds the views of the side bar items
 */
public class SideBarAdapter extends ArrayAdapter<String> {

    List<String> items;
    Context context;

    public SideBarAdapter(Context context, int textViewResourceId,
                          List<String> items) {
        super(context, textViewResourceId, items);
        this.items = items;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)  context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is not reused, so each row's text
        // comes only from items at that position.
        View row = inflater.inflate(R.layout.side_bar_item, null);

        TextView title = row.findViewById(R.id.sideButton);
        title.setText(items.get(position));

        return row;
    }
}
