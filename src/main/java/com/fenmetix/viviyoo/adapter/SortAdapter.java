/*
 * Renders the sorted city list with letter headers: every row shows its name, and the first row
 * with a given initial also shows that initial in its catalog view. getPositionForSection finds
 * that first row by a linear scan, and getView calls it for each row it draws.
 */
package com.fenmetix.viviyoo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenmetix.viviyoo.R;
import com.fenmetix.viviyoo.bean.SortModel;

import java.util.List;

/**
 * 按字母分组的城市列表，每个字母的第一行显示该字母
 */
public class SortAdapter extends SearchResultAdapter {

    public SortAdapter(Context mContext, List<SortModel> list) {
        super(mContext, list);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_sort, parent, false);
        }
        SortModel sortModel = list.get(position);
        TextView catalog = (TextView) view.findViewById(R.id.catalog);
        // Example: rows with letters B, B, C have first positions 0, 0, 2, so rows 0 and 2 show a
        // header and row 1 hides it; sortLetters must be non-empty.
        if (position == getPositionForSection(sortModel.sortLetters.charAt(0))) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(sortModel.sortLetters);
        } else {
            catalog.setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.name)).setText(sortModel.name);
        return view;
    }

    /**
     * 首字母为 section 的第一行的位置，没有则返回 -1
     */
    public int getPositionForSection(int section) {
        // Cost grows with the list length on each call; section is compared as a char code, so
        // passing 'N' works directly.
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).sortLetters.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
