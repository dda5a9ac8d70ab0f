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
 * 按字母分组的城市列表，每个字母的第一行显示该字母
 */
public class SortAdapter extends BaseAdapter {

    private List<SortModel> list;
    private Context mContext;

    public SortAdapter(Context mContext, List<SortModel> list) {
        this.mContext = mContext;
        this.list = list;
    }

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
            view = LayoutInflater.from(mContext).inflate(R.layout.item_sort, parent, false);
        }
        SortModel sortModel = list.get(position);
        TextView catalog = (TextView) view.findViewById(R.id.catalog);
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
        for (int i = 0; i < getCount(); i++) {
            if (list.get(i).sortLetters.charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
