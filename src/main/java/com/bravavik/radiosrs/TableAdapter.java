/*
 * Extends SimpleAdapter only to stripe rows: the parent binds each row's map values to views, then
 * getView paints even rows near-white and odd rows light grey.
 */
package com.bravavik.radiosrs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

public class TableAdapter extends SimpleAdapter {
    public TableAdapter(Context context, List<? extends HashMap<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int rowIndex, View convertView, ViewGroup parent) {
        View view = super.getView(rowIndex, convertView, parent);
        // The colour is set on every call, so a recycled convertView never keeps the other row's
        // stripe.
        if (rowIndex % 2 == 0) {
            view.setBackgroundColor(0xFFFFFAFA);
        }
        else {
            view.setBackgroundColor(0xFFDDDDDD);
        }

        return view;
    }
}
