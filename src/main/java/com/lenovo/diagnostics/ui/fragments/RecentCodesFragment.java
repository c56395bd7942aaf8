/*
 * Lists rows of the recent_codes table in a RecyclerView through a cursor adapter, with an empty
 * view shown when there are no rows. A serial argument, if present, limits rows to those whose
 * system column equals it. Tapping a row opens EventDetailsActivity with the row id, and swiping
 * left deletes the row and requeries. The database is opened in onCreate and closed in onDestroy.
 * Each view's cursor is replaced when the fragment becomes visible again or a row is deleted, and
 * is released when the view is destroyed.
 */
package com.lenovo.diagnostics.ui.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.ui.DeleteAnimationDecoration;
import com.lenovo.diagnostics.ui.DeleteSwipeTouchHelper;
import com.lenovo.diagnostics.ui.EventDetailsActivity;
import com.lenovo.diagnostics.ui.adapters.ItemClickIDListener;
import com.lenovo.diagnostics.ui.adapters.SimpleCursorRecyclerAdapter;
import com.lenovo.diagnostics.ui.views.RecyclerViewEmptySupport;
import com.lenovo.diagnostics.util.DiagDBHelper;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link RecentCodesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RecentCodesFragment extends Fragment implements ItemClickIDListener {

  /**
   * Argument key for the serial filter; a null value means all rows are listed.
   */
  private static final String SN = "_SN";

  /**
   * Each column pairs by position with a view id given to the adapter: _id to rc_id, system to
   * rc_system, code to rc_code, ts to rc_timestamp.
   */
  private static final String[] dbcolumns = {"_id", "system", "code", "ts"};

  private RecyclerViewEmptySupport mRecyclerView;
  private SimpleCursorRecyclerAdapter scra;
  private DiagDBHelper dbHelper;
  private SQLiteDatabase db;
  private String serial;

  public RecentCodesFragment() {
    // Required empty public constructor
  }


  /**
   * Passes null, so getDBCursor takes the unfiltered branch.
   */
  public static RecentCodesFragment newInstance() {
    return newInstance(null);
  }

  public static RecentCodesFragment newInstance(String serialno) {
    RecentCodesFragment fragment = new RecentCodesFragment();
    Bundle args = new Bundle();
    args.putString(SN, serialno);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if(getArguments() != null) {
      serial = getArguments().getString(SN);
    }
    // Held open for the fragment's whole life, across view recreation, so every cursor and delete
    // uses this one connection.
    dbHelper = new DiagDBHelper(getContext());
    db = dbHelper.getReadableDatabase();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Inflate the layout for this fragment
    View v = inflater.inflate(R.layout.fragment_recent_codes, container, false);

    Cursor dbCursor = getDBCursor();
    scra = new SimpleCursorRecyclerAdapter(R.layout.recent_code_row, dbCursor, dbcolumns, new int[]{
        R.id.rc_id, R.id.rc_system, R.id.rc_code, R.id.rc_timestamp
    });
    mRecyclerView = v.findViewById(R.id.recycler_view);
    mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    mRecyclerView.setAdapter(scra);
    mRecyclerView.setEmptyView(v.findViewById(R.id.empty));
    mRecyclerView.addItemDecoration(new DeleteAnimationDecoration());
    scra.setItemClickIDListener(this);
    setUpItemTouchHelper();

    return v;
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // This can be called before the view exists; the isResumed check keeps it from using scra
    // before onCreateView sets it. Requerying here shows rows added while the fragment was off
    // screen.
    if(isVisibleToUser && isResumed()) {
      Cursor dbCursor = getDBCursor();
      scra.changeCursor(dbCursor);
    }
  }

  private Cursor getDBCursor() {
    // No ordering is given, so rows come in whatever order SQLite returns. With serial "X" the
    // query becomes system=? with X bound.
    if(serial == null) {
      return(db.query("recent_codes", dbcolumns, null, null, null, null, null));
    } else {
      return(db.query("recent_codes", dbcolumns, "system=?", new String[]{serial},
          null, null, null));
    }
  }

  private void removeId(SimpleCursorRecyclerAdapter rca, int position) {
    // The row id comes from the adapter at the swiped position, not from the position itself.
    long id = rca.getItemId(position);
    // NO_ID is treated as no row, so nothing is deleted.
    if(id != RecyclerView.NO_ID) {
      int count = db.delete("recent_codes", "_id=?", new String[]{String.valueOf(id)});
      // A count of zero means the row was already gone, so the current cursor is kept.
      if(count > 0) {
        // reload the list after the row was deleted
        rca.changeCursor(getDBCursor());
      }
    }
  }

  @Override
  public void onDestroyView() {
    // The next view gets a new adapter and cursor, so this one's cursor is closed.
    scra.changeCursor(null);
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    db.close();
    dbHelper.close();
    super.onDestroy();
  }


  @Override
  public void onClick(long id, boolean isLongPress) {
    // isLongPress is ignored: short and long presses both open the details for this row id under
    // "_ID".
    Intent i = new Intent(getActivity(), EventDetailsActivity.class);
    i.putExtra("_ID", id);
    startActivity(i);
  }

  private void setUpItemTouchHelper() {
    // swipe left deletes a row, no drag support
    DeleteSwipeTouchHelper mIth = new DeleteSwipeTouchHelper(getContext(),
        0, ItemTouchHelper.LEFT) {

      @Override
      public void handleDelete(int position, RecyclerView.ViewHolder viewHolder) {
        // The adapter is read from the RecyclerView at swipe time rather than from scra.
        SimpleCursorRecyclerAdapter adapter = (SimpleCursorRecyclerAdapter) mRecyclerView.getAdapter();
        removeId(adapter, position);
      }

    };
    ItemTouchHelper itemTouchHelper = new ItemTouchHelper(mIth);
    itemTouchHelper.attachToRecyclerView(mRecyclerView);
  }

}
