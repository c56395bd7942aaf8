/*
 * Shows code/date rows in a ListView from a list of CodeDate items that the adapter holds by
 * reference. setCodes swaps in a new list and clear empties the current one, and both then ask the
 * list view to redraw; getCount and getItem read whatever list is held at that moment. getView
 * inflates the code_date_row layout only when no recycled row is offered. It caches the row's two
 * text views in a ViewHolder stored as the row's tag, and on reuse reads that holder back instead
 * of searching the row again.
 */
package com.lenovo.diagnostics.ui.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.models.CodeDate;

import java.util.ArrayList;

/**
 * Implementation of the code/date row-oriented list view adapter
 */
public class CodeDateListViewAdapter extends BaseAdapter {
    /**
     * List items
     */
    private ArrayList<CodeDate> list;
    /**
     * Activity
     */
    private Activity activity;
    /**
     * Constructor
     *
     * @param activity the activity
     */
    public CodeDateListViewAdapter(Activity activity) {
        this.activity = activity;
        list = new ArrayList<>();
    }
    /**
     * Returns the held list itself, so changes made through it bypass notifyDataSetChanged and the
     * list view is not told to redraw.
     */
    public ArrayList<CodeDate> getCodes() {
        return list;
    }
    /**
     * The given list is kept, not copied, so the caller and the adapter then share one list.
     */
    public void setCodes(ArrayList<CodeDate> codes) {
        this.list = codes;
        notifyDataSetChanged();
    }
    /**
     * Empties the shared list in place, which also empties the list that was last passed to
     * setCodes.
     */
    public void clear() {
        list.clear();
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
        // The row's position serves as its id.
        return position;
    }
    private static class ViewHolder {
        TextView cd;
        TextView dt;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View rowView = convertView;
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.code_date_row, null);
            holder.cd = rowView.findViewById(R.id.row_code);
            holder.dt = rowView.findViewById(R.id.row_date);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CodeDate codeDate = list.get(position);
        holder.cd.setText(codeDate.getCode());
        // The date is shown as String.valueOf of whatever getDate returns, with no date
        // formatting.
        holder.dt.setText(String.valueOf(codeDate.getDate()));
        return rowView;
    }
} //CodeDateListViewAdapter
