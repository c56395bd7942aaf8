/*
 * Shows Code objects in a ListView, keeping them in ArrayAdapter's own storage. getView inflates
 * code_list_row only when no recycled row is passed in. It then fills in the code's id, its
 * category text and a severity image, where UICommon turns the code's cat and sev values into the
 * text and the image resource.
 */
package com.lenovo.diagnostics.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.models.Code;
import com.lenovo.diagnostics.ui.UICommon;

import java.util.List;

/**
 * Implementation of the Code List Adapter
 */
public class CodeListAdapter extends ArrayAdapter<Code> {
    public CodeListAdapter(Context context, int resource, List<Code> codes) {
        super(context, resource, codes);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // Get the data item for this position
        Code code = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.code_list_row, parent, false);
        }
        // The three views are looked up again on every call because no holder is cached on the
        // row.
        TextView vCode = convertView.findViewById(R.id.cd_code);
        TextView vCategory = convertView.findViewById(R.id.cd_category);
        ImageView vSeverity = convertView.findViewById(R.id.cd_severity);
        vCode.setText(code.id);
        vCategory.setText(UICommon.getCategoryText(getContext(), code.cat));
        vSeverity.setImageResource(UICommon.getSeverityImageId(code.sev));
        return convertView;
    }
}
