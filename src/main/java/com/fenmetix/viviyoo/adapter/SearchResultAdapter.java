/*
 * Shows the name of each SortModel in a list of item_city TextViews, and updateListView swaps in a
 * new list and redraws. The fields are protected so SortAdapter can reuse the list and context
 * with its own row layout.
 */
package com.fenmetix.viviyoo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenmetix.viviyoo.R;
import com.fenmetix.viviyoo.bean.SortModel;

import java.util.List;

/**
 * 城市搜索结果
 */
public class SearchResultAdapter extends BaseAdapter {

    protected List<SortModel> list;
    protected Context mContext;

    public SearchResultAdapter(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

    /**
     * Stores the caller's list as is; a null list would fail at the next getCount.
     */
    public void updateListView(List<SortModel> list) {
        this.list = list;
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

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_city, parent, false);
        }
        ((TextView) view).setText(list.get(position).name);
        return view;
    }
}
