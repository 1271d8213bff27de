/*
 * Supplies rows for a spinner of nominated drivers, backed by the NominatedDriverBean list it is
 * given. The constructor can insert a placeholder bean at index 0 and set a flag. getView shows
 * the driver name of every item in the closed spinner, including the placeholder. getDropDownView
 * reads the flag to draw row 0 with an empty drop-down layout and every other row with its driver
 * name.
 */
package com.telnovan.driver.one;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telnovan.objModel.NominatedDriverBean;
import com.telnovan.utils.AppUtility;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    private Context context;
    private ArrayList<NominatedDriverBean> list_spinner;
    /**
     * Set only by the constructor when a placeholder was inserted; tells getDropDownView that
     * position 0 is not a real driver.
     */
    private boolean isAddStringOnTop = false;

    public SpinnerAdapter(Context context, ArrayList<NominatedDriverBean> list_spinner, String addStringONTop) {
        this.context = context;
        this.list_spinner = list_spinner;
        // Any non-null, non-empty text turns on the placeholder; the text itself is never shown.
        // The insert goes into the caller's own list, so with 3 drivers the list and getCount
        // become 4, and the drivers move to positions 1 to 3.
        if (addStringONTop != null && !addStringONTop.equalsIgnoreCase("")) {
            this.list_spinner.add(0, new NominatedDriverBean("", "Please Select"));
            isAddStringOnTop = true;
        }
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
        // convertView is ignored, so a new row view is inflated on every call.
        View itemView = mLayoutInflater.inflate(R.layout.layout_spinner_get_view, parent, false);
        TextView mTextItem = (TextView) itemView.findViewById(R.id.lyt_spinner_txt_item);
        mTextItem.setTypeface(AppUtility.APP_BOLD_TF);
        mTextItem.setText(list_spinner.get(position).getDriverName());
        return itemView;
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        View itemView = null;
        // With the placeholder, position 0 gets a layout without the text view. Without it,
        // position 0 is a real driver and is drawn like the rest.
        if (isAddStringOnTop) {
            if (position == 0) {
                itemView = mLayoutInflater.inflate(R.layout.layout_spinner_get_empty_drop_down_view, parent, false);
            } else {
                itemView = mLayoutInflater.inflate(R.layout.layout_spinner_get_drop_down_view, parent, false);
                TextView mTextItem = (TextView) itemView.findViewById(R.id.lyt_spinner_txt_item_drop_down);
                mTextItem.setTypeface(AppUtility.APP_BOLD_TF);
                mTextItem.setText(list_spinner.get(position).getDriverName());
            }
        } else {
            itemView = mLayoutInflater.inflate(R.layout.layout_spinner_get_drop_down_view, parent, false);
            TextView mTextItem = (TextView) itemView.findViewById(R.id.lyt_spinner_txt_item_drop_down);
            mTextItem.setTypeface(AppUtility.APP_BOLD_TF);
            mTextItem.setText(list_spinner.get(position).getDriverName());
        }

        return itemView;
    }
}
