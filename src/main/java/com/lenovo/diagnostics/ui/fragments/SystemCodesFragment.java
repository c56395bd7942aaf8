/*
 * Shows the diagnostic codes saved for one system serial in a swipe-to-delete list and can email
 * them as an HTML report. onCreate reads the serial from the arguments and opens a database
 * connection that onDestroy closes. onCreateView fills the list through getData, which pairs each
 * stored code with DiagnosticCodeController's details and skips codes the controller does not
 * know. A left swipe deletes a row from recent_codes by its _id and then from the adapter, and a
 * tap opens EventDetailsActivity with that id. The email menu action builds its body from codeList
 * and from the model and mtm of the matching systems row.
 */
package com.lenovo.diagnostics.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lenovo.diagnostics.LenovoPCDiagnostics;
import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.controllers.DiagnosticCodeController;
import com.lenovo.diagnostics.models.Code;
import com.lenovo.diagnostics.models.CodeSevDate;
import com.lenovo.diagnostics.ui.DeleteAnimationDecoration;
import com.lenovo.diagnostics.ui.DeleteSwipeTouchHelper;
import com.lenovo.diagnostics.ui.EventDetailsActivity;
import com.lenovo.diagnostics.ui.UICommon;
import com.lenovo.diagnostics.ui.adapters.ItemClickIDListener;
import com.lenovo.diagnostics.ui.adapters.SystemCodesListAdapter;
import com.lenovo.diagnostics.ui.views.RecyclerViewEmptySupport;
import com.lenovo.diagnostics.util.DiagDBHelper;
import com.lenovo.diagnostics.util.HTMLBuilder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SystemCodesFragment extends Fragment implements ItemClickIDListener {
    /**
     * Bundle key under which newInstance stores the serial and onCreate reads it back.
     */
    private static final String SN = "_SN";
    /**
     * Request code passed with the email chooser to startActivityForResult.
     */
    private static final int EMAIL_ACTIVITY_REQUEST = 1111;
    private RecyclerViewEmptySupport recyclerView;
    /**
     * Rows handed to the adapter, assigned in onCreateView; getEmailBody returns null while this
     * is null or empty.
     */
    private List<CodeSevDate> codeList;
    private String serial;
    /**
     * Only rows whose system column equals the serial are read. The bound serial comes from the
     * fragment arguments; a missing one is bound as the text "null", as CodeSaveActivity does,
     * and matches no row.
     */
    private static final String DBQUERY = "SELECT _id, code, ts FROM recent_codes WHERE system=?";
    /**
     * Opened in onCreate and closed in onDestroy; it serves both the queries and the swipe delete.
     */
    private SQLiteDatabase db;
    private DiagDBHelper dbHelper;

    /**
     * Use this factory method to create a new instance of
     * this fragment without a serial number.
     *
     * @return A new instance of fragment SystemCodesFragment.
     */
    public static SystemCodesFragment newInstance() {
        // Stores a null serial in the arguments.
        return newInstance(null);
    }
    public static SystemCodesFragment newInstance(String serial) {
        SystemCodesFragment pageFragment = new SystemCodesFragment();
        Bundle args = new Bundle();
        // A null serial is stored as a null value under SN, so onCreate reads back null.
        args.putString(SN, serial);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu is not invoked and the email action never
        // appears.
        setHasOptionsMenu(true);
        // When there are no arguments, serial stays null.
        if(getArguments()!=null) {
            this.serial = getArguments().getString(SN);
        }
        dbHelper = new DiagDBHelper(this.getContext());
        db = dbHelper.getReadableDatabase();
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.event_details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the email action is handled here; any other item goes to the superclass.
        switch(item.getItemId()) {
            case R.id.action_email:
                sendEmail();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_system_codes,container, false);

        // Loads on the UI thread each time the view is created, and reassigns codeList so the
        // email reflects the rows now shown.
        codeList = getData();
        SystemCodesListAdapter adapter = new SystemCodesListAdapter(R.layout.system_code_row, codeList);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The empty view is shown in place of the list when the adapter has no rows.
        recyclerView.setEmptyView(rootView.findViewById(R.id.empty));
        recyclerView.addItemDecoration(new DeleteAnimationDecoration());
        // The listener routes taps to onClick with each row's stored _id.
        adapter.setItemClickIdListener(this);
        setUpItemTouchHelper();
        setUpAnimationDecoratorHelper();

        return rootView;
    }

    private List<CodeSevDate> getData() {
        // Supplies the code details used both to filter rows and to choose each severity icon.
        DiagnosticCodeController dcc = LenovoPCDiagnostics.getController(DiagnosticCodeController.class);
        ArrayList<CodeSevDate> list = new ArrayList<CodeSevDate>();
        Cursor cur = null;
        try {
            cur = db.rawQuery(DBQUERY, new String[] {String.valueOf(serial)});

            // Column indexes are resolved by name once, so the loop does not depend on the column
            // order in DBQUERY.
            int codeIdx = cur.getColumnIndex("code");
            int dateIdx = cur.getColumnIndex("ts");
            int idIdx = cur.getColumnIndex("_id");

            // On an empty result, moveToFirst returns false and the empty list is returned.
            if (cur.moveToFirst()) {
                int sev;
                long date;
                long id;
                String id_str;
                Code code;
                do {
                    date = cur.getLong(dateIdx);
                    id = cur.getLong(idIdx);
                    id_str = cur.getString(codeIdx);
                    // Unknown codes come back null and their rows are skipped; for example, three
                    // stored rows with one unknown code yield two list items.
                    code = dcc.getCode(id_str);
                    if (code != null) {
                        // Converts the code's severity into a drawable resource id for the row
                        // icon.
                        sev = UICommon.getSeverityImageId(code.sev);
                        // The table _id travels with the item, so removeId and onClick can address
                        // the database row.
                        list.add(new CodeSevDate(id, id_str, sev, date));
                    }

                } while (cur.moveToNext());
            }
        } finally {
            // Runs even if the query or getCode throws; an error from close is swallowed so that
            // it cannot replace the exception already in flight.
            if (cur != null) {
                try {
                    cur.close();
                } catch (Throwable tt) {
                    // ignore, might mask original exception
                }
            }
        }
        return list;
    }

    private void removeId(SystemCodesListAdapter adapter, int position) {
        // Yields RecyclerView.NO_ID when the adapter has no id for the position, and then nothing
        // is deleted.
        long id = adapter.getItemId(position);
        if (id != RecyclerView.NO_ID) {
            final String id_str = String.valueOf(id);
            // The item is removed from the adapter only when the database row was deleted, so the
            // list and the table stay in step; a count of 0 leaves the item shown.
            if (db.delete("recent_codes", "_id=?", new String[] { id_str }) > 0) {
                adapter.removeItem(position);
            }
        }
    }

    @Override
    public void onDestroy() {
        // The database is closed before its helper.
        db.close();
        dbHelper.close();
        super.onDestroy();
    }

    private void setUpAnimationDecoratorHelper() { }

    @Override
    public void onClick(long id, boolean longClick) {
        // Taps and long taps open the same screen; the long id is sent as the "_ID" extra.
        final Activity activity = getActivity();
        final Intent intent = new Intent(activity, EventDetailsActivity.class);
        intent.putExtra("_ID", id);
        startActivity(intent);
    }

    private void setUpItemTouchHelper() {
        // Zero drag directions and LEFT as the swipe direction, so rows can only be swiped left,
        // never dragged.
        ItemTouchHelper.Callback callback = new DeleteSwipeTouchHelper(getContext(), 0, ItemTouchHelper.LEFT) {
            @Override
            public void handleDelete(int swipedPosition, RecyclerView.ViewHolder viewHolder) {
                // The adapter is looked up at swipe time, and the swiped position is passed
                // straight through to removeId.
                final SystemCodesListAdapter adapter = (SystemCodesListAdapter)recyclerView.getAdapter();
                removeId(adapter, swipedPosition);
            }
        };
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }

    private void sendEmail() {
        // A send intent typed message/rfc822 asks the chooser for apps that handle email messages.
        final Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Lenovo PC Diagnostics");
        // The body is styled text, and it is null when there are no rows.
        emailIntent.putExtra(Intent.EXTRA_TEXT, getEmailBody());
        emailIntent.setType("message/rfc822");
        startActivityForResult(Intent.createChooser(emailIntent, "Email"), EMAIL_ACTIVITY_REQUEST);
    }

    private Spanned getEmailBody() {
        // Returns null when nothing is listed, so the email carries no body text.
        if(codeList == null || codeList.size() < 1)
            return null;

        final StringBuilder body = new StringBuilder("<div>");
        Cursor cur = null;
        try {
            // Looks up model and mtm for the serial; only the first matching row is used.
            cur = db.query("systems", new String[] {"model", "mtm"}, "sn=?", new String[] {serial}, null, null, null);
            if (cur.moveToFirst()) {
                // The system block is written only when a systems row matches; otherwise the body
                // holds only the events.
                body.append("<div><hr />");
                final int modelCol = cur.getColumnIndex("model");
                final int mtmCol = cur.getColumnIndex("mtm");

                String model = cur.getString(modelCol);
                String mtm = cur.getString(mtmCol);

                body.append(HTMLBuilder.heading(2, getResources().getString(R.string.system)));
                // The serial is printed exactly as stored in the fragment.
                body.append(HTMLBuilder.p(HTMLBuilder.strong(getResources().getString(R.string.serial_entry)) + this.serial));
                // Model and mtm lines are left out when those columns are NULL.
                if (model != null)
                    body.append(HTMLBuilder.p(HTMLBuilder.strong(getResources().getString(R.string.model_entry)) + model));
                if (mtm != null)
                    body.append(HTMLBuilder.p(HTMLBuilder.strong(getResources().getString(R.string.mtm_entry)) + mtm));
                body.append("<hr /></div>");
            }
        }
        finally {
            if(cur!=null) {
                try {
                    cur.close();
                } catch (Throwable tt) { /* ignore mask possible new exception */ }
            }
        }

        final DiagnosticCodeController dcc = LenovoPCDiagnostics.getController(DiagnosticCodeController.class);
        if(!codeList.isEmpty()) {
            body.append(HTMLBuilder.heading(2, getResources().getString(R.string.diagnostic_events)));
        }
        for (CodeSevDate csd : codeList) {
            // Looks each code up again; when the controller returns null, only the code and its
            // timestamp are written.
            Code dc = dcc.getCode(csd.getCode());
            body.append(HTMLBuilder.p(HTMLBuilder.strong(getResources().getString(R.string.code_entry)) + csd.getCode()));

            // The ts value is taken as milliseconds since the epoch, then formatted as a short
            // date with a medium time in the device locale.
            Date ts = new Date(csd.getDate());
            final String date = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.MEDIUM).format(ts);
            body.append(HTMLBuilder.p(HTMLBuilder.strong(getResources().getString(R.string.timestamp_entry))  + date));
            if(dc != null) {
                body.append(HTMLBuilder.p(HTMLBuilder.strong(getResources().getString(R.string.severity_entry))  + dc.sevDescription));
                body.append(HTMLBuilder.p(HTMLBuilder.strong(getResources().getString(R.string.category_entry)) + dc.catDescription));
                body.append(HTMLBuilder.p(HTMLBuilder.strong(getResources().getString(R.string.description_entry)) + dc.description));

                body.append(HTMLBuilder.p(HTMLBuilder.strong(getResources().getString(R.string.implications_entry))));
                // The srcs list always follows the implications heading, while the actions heading
                // appears only when reps has at least one entry.
                body.append(HTMLBuilder.list(dc.srcs));
                if (dc.reps != null && dc.reps.length > 0) {
                    body.append(HTMLBuilder.p(HTMLBuilder.strong(getResources().getString(R.string.actions_entry))));
                    body.append(HTMLBuilder.list(dc.reps));
                }
            }
            body.append("</div>");
        }
        body.append("</div>");

        // Turns the HTML string into a Spanned, so headings and bold labels survive in the
        // EXTRA_TEXT.
        return Html.fromHtml(body.toString());
    }
}
