/*
 * Lists stored systems from the systems table through a cursor adapter. A left swipe deletes a
 * system together with its recent_codes rows, and a tap opens SystemDetailsActivity. onCreate
 * opens the fragment's database, which onDestroy closes. Each onCreateView queries a fresh cursor
 * and starts WarrantyLookupTask, which on a worker thread and with its own connection fills in
 * warranty, mtm and model for rows whose warranty is 0. The adapter's cursor is replaced with a
 * new query when that task changed rows, when the page becomes visible again, and after a delete.
 */
package com.lenovo.diagnostics.ui.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.models.SystemInfo;
import com.lenovo.diagnostics.network.ESupportClient;
import com.lenovo.diagnostics.ui.DeleteAnimationDecoration;
import com.lenovo.diagnostics.ui.DeleteSwipeTouchHelper;
import com.lenovo.diagnostics.ui.SystemDetailsActivity;
import com.lenovo.diagnostics.ui.adapters.ItemClickIDListener;
import com.lenovo.diagnostics.ui.adapters.SimpleCursorRecyclerAdapter;
import com.lenovo.diagnostics.ui.views.RecyclerViewEmptySupport;
import com.lenovo.diagnostics.util.DiagDBHelper;

public class SystemsFragment extends Fragment implements ItemClickIDListener {
    /**
     * Paired by position with tocolumns (_id to sys_id, sn to sys_system, mtm to sys_model,
     * warranty to sys_wnty), so both arrays must keep the same length and order; removeId also
     * relies on sn being index 1.
     */
    private final static String[] dbcolumns = new String[] {"_id", "sn", "mtm", "warranty"};
    /**
     * doInBackground reads these by index: 0 is _id, 1 is sn, 2 is warranty.
     */
    private final static String[] dbwarcolumns = new String[] {"_id", "sn",  "warranty"};
    private final static int[] tocolumns = new int[] {R.id.sys_id, R.id.sys_system, R.id.sys_model, R.id.sys_wnty};
    private RecyclerViewEmptySupport mRecyclerView;
    private SimpleCursorRecyclerAdapter scra;
    private SQLiteDatabase db;
    private DiagDBHelper dbHelper;

    public static SystemsFragment newInstance() {
        SystemsFragment pageFragment = new SystemsFragment();
        Bundle args = new Bundle();
        // The fragment needs no arguments, so the bundle stays empty.
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DiagDBHelper(this.getContext());
        db = dbHelper.getReadableDatabase();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_systems, container, false);
        // The adapter takes this cursor; later queries replace it through changeCursor.
        Cursor ccur = db.query("systems", dbcolumns, null, null, null, null, null);

        scra = new SimpleCursorRecyclerAdapter(R.layout.system_row, ccur, dbcolumns, tocolumns);

        mRecyclerView = rootView.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setEmptyView(rootView.findViewById(R.id.empty));
        mRecyclerView.setAdapter(scra);
        mRecyclerView.addItemDecoration(new DeleteAnimationDecoration());
        scra.setItemClickIDListener(this);
        setUpItemTouchHelper();

        // A new lookup starts each time the view is created and runs alongside the UI.
        new WarrantyLookupTask().execute();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Requeries only when the page is shown while resumed; a hint that arrives before
        // onCreateView has set scra is ignored.
        if (isVisibleToUser && isResumed()) {
            Cursor ccur = db.query("systems", dbcolumns, null, null, null, null, null);
            scra.changeCursor(ccur);
        }
    }
    private void removeId(SimpleCursorRecyclerAdapter adapter, int position) {
        // NO_ID means the adapter has no row id for the position, and then nothing is deleted.
        long id = adapter.getItemId(position);
        if (id != RecyclerView.NO_ID) {
            final String id_str = String.valueOf(id);
            Cursor cur = adapter.getCursor();
            // Index 1 is the sn column in dbcolumns.
            String sn = cur.getString(1);
            // Codes are deleted by serial text before the system row, and whether or not the
            // system delete then succeeds.
            db.delete("recent_codes", "system=?", new String[] { sn });
            // Requeries only when a systems row was actually removed.
            if (db.delete("systems", "_id=?", new String[] { id_str }) > 0) {
                adapter.changeCursor(db.query("systems", dbcolumns, null, null, null, null, null));
            }
        }
    }


    @Override
    public void onClick(long id, boolean longClick) {
        final Activity activity = getActivity();
        final Intent intent = new Intent(activity, SystemDetailsActivity.class);
        intent.putExtra("_ID", id);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        // The next view gets a new adapter and cursor, so this one's cursor is closed.
        scra.changeCursor(null);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // After this, db.isOpen() is false, which onPostExecute checks before it queries.
        db.close();
        dbHelper.close();
        super.onDestroy();
    }

    private void setUpItemTouchHelper() {
        ItemTouchHelper.Callback callback =
                new DeleteSwipeTouchHelper(getContext(), 0, ItemTouchHelper.LEFT) {
                    @Override
                    public void handleDelete(int swipedPosition, RecyclerView.ViewHolder viewHolder) {
                        final SimpleCursorRecyclerAdapter adapter =
                                (SimpleCursorRecyclerAdapter)mRecyclerView.getAdapter();
                        removeId(adapter, swipedPosition);
                    }
                };
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * The Integer result counts the rows updated, and onPostExecute uses it to decide whether to
     * refresh.
     */
    private class WarrantyLookupTask extends AsyncTask<Void, Void, Integer> {
        /**
         * The task's own connection, as the lookup may still run after the fragment has closed
         * its database.
         */
        private final DiagDBHelper helper = new DiagDBHelper(getContext());

        /** The system calls this to perform work in a worker thread and
         * delivers it the parameters given to AsyncTask.execute() */
        @Override
        protected Integer doInBackground(Void... params) {
            // Writable because matched rows are updated in place.
            SQLiteDatabase db = helper.getWritableDatabase();
            Cursor cur = db.query("systems", dbwarcolumns, null, null, null, null, null);
            int updates = 0;
            // The count check keeps the do-while loop from reading an empty cursor.
            if(cur!=null && cur.getCount()>0) {
                cur.moveToFirst();
                do {
                    long val = cur.getLong(2);
                    // Only rows whose warranty column is 0 are looked up; the other rows are left
                    // unchanged.
                    if (val==0) {
                        // One blocking lookup per row, keyed by the serial in column 1, with a new
                        // client for each row.
                        SystemInfo si = new ESupportClient().getSystemInfo(cur.getString(1));
                        // A lookup that still returns 0 writes nothing, so that row is tried again
                        // on the next run.
                        if(si.getWarrantyEnd()!=val) {
                            ContentValues cv = new ContentValues();
                            cv.put("warranty", si.getWarrantyEnd());
                            // Warranty is written whatever the outcome, but mtm and model only
                            // when the lookup reports success.
                            if(si.getSuccess()) {
                                cv.put("mtm", si.getMTM());
                                cv.put("model", si.getModel());
                            }
                            // The row is matched by the _id in column 0.
                            db.update("systems", cv, "_id=?", new String[] { cur.getString(0) });
                            updates++;
                        }
                    }
                } while(cur.moveToNext());
            }
            if(cur!=null) cur.close();
            helper.close();
            return updates;
        }

        /** The system calls this to perform work in the UI thread and delivers
         * the result from doInBackground() */
        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread and replaces the cursor only when rows changed, and while the
            // fragment's database is still open.
            if(result.intValue()>0 && db.isOpen()) {
                // Queries through the fragment's database, because the task's helper was closed at
                // the end of doInBackground.
                Cursor ccur = db.query("systems", dbcolumns, null, null, null, null, null);
                scra.changeCursor(ccur);
            }
        }
    }

}
