package com.bravavik.radiosrs;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.HashMap;
import java.util.List;

/**
 * The games list: each row shows round, date, minute, the teams and the score ("-" for a game
 * not played yet), in alternating colours like the table.
 */
public class GamesAdapter extends SimpleAdapter {
    public GamesAdapter(Context context, List<? extends HashMap<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }

    @Override
    public View getView(int rowIndex, View convertView, ViewGroup parent) {
        View view = super.getView(rowIndex, convertView, parent);
        view.setBackgroundColor(rowIndex % 2 == 0 ? 0xFFFFFAFA : 0xFFDDDDDD);
        return view;
    }
}
