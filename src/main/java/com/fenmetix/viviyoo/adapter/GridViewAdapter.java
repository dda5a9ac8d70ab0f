/*
 * Feeds plain strings into a grid, one item_city TextView per string, and hides the surrounding
 * layout whenever the list is empty. The constructor and updateListView both go through the same
 * visibility check, so the layout state is right from construction and after every replacement.
 */
package com.fenmetix.viviyoo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmetix.viviyoo.R;

import java.util.List;

/**
 * 历史记录、热门城市的表格；所在的布局只在有数据时显示
 */
public class GridViewAdapter extends BaseAdapter {

    private List<String> list;
    private Context mContext;
    private LinearLayout layout;

    public GridViewAdapter(Context mContext, List<String> list, LinearLayout layout) {
        this.mContext = mContext;
        this.layout = layout;
        updateListView(list);
    }

    /**
     * The list must not be null, since isEmpty is called on it; the reference is kept, not copied,
     * so later edits by the caller show on the next notify.
     */
    public void updateListView(List<String> list) {
        this.list = list;
        layout.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses the recycled view when one is given; the cast requires the root of item_city to be a
     * TextView.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false);
        }
        ((TextView) view).setText(list.get(position));
        return view;
    }
}
