package com.bravavik.radiosrs;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * The games list: each row shows round, date, minute, the teams and the score ("-" for a game
 * not played yet), in the table's alternating colours.
 */
public class GamesAdapter extends TableAdapter {
    public GamesAdapter(Context context, List<? extends HashMap<String, ?>> data, int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
