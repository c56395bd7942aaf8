/*
 * Shows CodeSevDate items in a RecyclerView, inflating the layout id given to the constructor for
 * each row. Each LocalViewHolder finds its code, timestamp and severity views once and fills them
 * from an item in bind. A click or long click turns the row's position into the item's database id
 * through getItemId and passes that id, with a long-click flag, to the ItemClickIDListener. The
 * list is held by reference, so removeItem also removes the entry from the caller's list.
 */
package com.lenovo.diagnostics.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.models.CodeSevDate;
import com.lenovo.diagnostics.ui.views.DateTextView;
import com.lenovo.diagnostics.ui.views.SeverityImageView;

import java.util.List;

public class SystemCodesListAdapter extends RecyclerView.Adapter<SystemCodesListAdapter.LocalViewHolder> {
    private List<CodeSevDate> data;
    private int columnLayoutId;
    private ItemClickIDListener itemClickListener;


    class LocalViewHolder extends RecyclerView.ViewHolder {
        private TextView code;
        private DateTextView date;
        private SeverityImageView severity;

        LocalViewHolder(View itemView) {
            super(itemView);
            code = itemView.findViewById(R.id.rc_code);
            date = itemView.findViewById(R.id.rc_timestamp);
            severity = itemView.findViewById(R.id.rc_severity);
            itemView.setOnClickListener(v -> {
                // The listener is read when the click happens, so setting it after rows exist
                // still takes effect. A row tapped before the list is laid out again after a
                // change has no position yet, and the tap is ignored.
                if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) itemClickListener.onClick(SystemCodesListAdapter.this.getItemId(getAdapterPosition()), false);
            });
            itemView.setOnLongClickListener(v -> {
                if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) itemClickListener.onClick(SystemCodesListAdapter.this.getItemId(getAdapterPosition()), true);
                // Returning true marks the long press as handled, so the view does not also fire a
                // plain click.
                return true;
            });
        }

        void bind(CodeSevDate item) {
            code.setText(item.getCode());
            // The date is shown as String.valueOf of the value getDate returns.
            date.setText(String.valueOf(item.getDate()));
            // The severity value is used directly as a drawable resource id.
            severity.setImageResource(item.getSeverity());
        }
    }

    public SystemCodesListAdapter(int columnLayoutId, List<CodeSevDate> data) {
        // The list is kept, not copied; later changes the caller makes to it show up only after a
        // notify call.
        this.data = data;
        this.columnLayoutId = columnLayoutId;
    }

    @Override
    public LocalViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(columnLayoutId,
                parent, false);
        return new LocalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(LocalViewHolder holder, int position) {
        holder.bind(data.get(position));
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the items' database ids, not positions, so click listeners receive the id of the
        // stored record.
        return data.get(position).getDatabaseId();
    }

    public void removeItem(int pos) {
        // Every row is redrawn, and the items after pos each move up one position.
        data.remove(pos);
        notifyDataSetChanged();
    }

    public void setItemClickIdListener(ItemClickIDListener listener) {
        this.itemClickListener = listener;
    }
}
