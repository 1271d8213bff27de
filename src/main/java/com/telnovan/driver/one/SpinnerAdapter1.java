/*
 * Same row-building pattern as SpinnerAdapter, but for plain strings and with no placeholder
 * handling. getView shows the string at a position in the closed-spinner layout, and
 * getDropDownView shows it in the drop-down layout, both in the bold app typeface.
 */
package com.telnovan.driver.one;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovan.utils.AppUtility;

import java.util.ArrayList;

/**
 * - Drop Down Adapter for a list of plain strings
 */
public class SpinnerAdapter1 extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context context;
    private ArrayList<String> list_spinner;


    public SpinnerAdapter1(Context context, ArrayList<String> list_spinner) {
        this.context = context;
        // The list is kept by reference, so changes the caller makes to it show up in getCount and
        // in the rows.
        this.list_spinner = list_spinner;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list_spinner.size();
    }

    @Override
    public Object getItem(int position) {
        return list_spinner.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a fresh view. A position outside the list
        // throws from get.
        View itemView = mLayoutInflater.inflate(R.layout.layout_spinner_get_view1, parent, false);
        TextView mTextItem = (TextView) itemView.findViewById(R.id.lyt_spinner_txt_item);
        mTextItem.setTypeface(AppUtility.APP_BOLD_TF);
        mTextItem.setText(list_spinner.get(position));
        return itemView;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        View itemView = null;

        itemView = mLayoutInflater.inflate(R.layout.layout_spinner_get_drop_down_view, parent, false);
        TextView mTextItem = (TextView) itemView.findViewById(R.id.lyt_spinner_txt_item_drop_down);
        mTextItem.setTypeface(AppUtility.APP_BOLD_TF);
        mTextItem.setText(list_spinner.get(position));


        return itemView;
    }

}
