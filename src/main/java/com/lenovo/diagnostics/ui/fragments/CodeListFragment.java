/*
 * Lists every code from DiagnosticCodeController in a ListView and narrows it through the
 * adapter's filter using the search string that the listener supplies. The listener is resolved in
 * onAttach, checking the parent fragment first and then the host activity, and attaching fails
 * with an exception if neither implements CodeListener. A tap on a row forwards the Code to the
 * listener, and the start of a touch scroll calls didScrollList. UpdateList runs at onStart and
 * whenever the parent asks, and it does nothing until the view, and with it the adapter, exists.
 */
package com.lenovo.diagnostics.ui.fragments;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.lenovo.diagnostics.LenovoPCDiagnostics;
import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.controllers.DiagnosticCodeController;
import com.lenovo.diagnostics.models.Code;
import com.lenovo.diagnostics.ui.adapters.CodeListAdapter;
import com.lenovo.diagnostics.util.DiagDBHelper;

import java.util.List;

public class CodeListFragment extends Fragment {

    /**
     * Created in onCreateView; UpdateList relies on it being non-null once getView() is non-null.
     */
    private CodeListAdapter codeArrayAdapter;
    private DiagDBHelper dbHelper;
    private SQLiteDatabase db;
    private CodeListener mListener;

    public CodeListFragment() {
        // Required empty public constructor
    }

    public static CodeListFragment newInstance() {
        CodeListFragment fragment = new CodeListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DiagDBHelper(getContext());
        // Opened in onCreate and closed in onDestroy, so the database and helper share the
        // fragment's lifetime.
        db = dbHelper.getReadableDatabase();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_code_list, container, false);


        final ListView listView = rootView.findViewById(R.id.code_list);
        // Rows are read back from the adapter by position; a null item is ignored instead of being
        // passed on.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Code selectedCode = (Code) parent.getItemAtPosition(position);
            if (null != selectedCode) {
                onCodeSelected(selectedCode);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Only a finger drag reports a scroll; flings and the return to idle are ignored.
                if (SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                    mListener.didScrollList();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {

            }
        });
        // The empty view shows whenever the adapter holds no rows, including when a filter matches
        // nothing.
        listView.setEmptyView(rootView.findViewById(android.R.id.empty));

        // The full list is loaded each time the view is created, and filtering then narrows it by
        // the current search string.
        List<Code> codes = LenovoPCDiagnostics.getController(DiagnosticCodeController.class).getCodes();


        codeArrayAdapter = new CodeListAdapter(this.getContext(), R.layout.code_list_row, codes);
        listView.setAdapter(codeArrayAdapter);

        return rootView;
    }

    @Override
    public void onStart() {
        // onCreateView has already run before onStart, so the view and adapter exist and the saved
        // or typed search is applied on every start.
        UpdateList();
        super.onStart();
    }

    public void UpdateList() {
        View view = getView();
        System.out.print("Called");
        if (null != view) {
            // With no listener the filter is "", which matches everything.
            String current_search = mListener == null ? "" : mListener.getSearchCode();
            // Traced cases: a search of "2" filters with "2"; a missing listener filters with "";
            // a null search calls clearCode, which in AllCodesFragment sets the field to "" and
            // makes its watcher call back here with "".
            if (current_search != null) {
                codeArrayAdapter.getFilter().filter(current_search);
            } else {
                if (mListener != null) {
                    mListener.clearCode();
                }
            }
        }
    }

    private void onCodeSelected(Code c) {
        if (null != mListener) {
            mListener.onCodeSelected(c);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is checked before the activity so that, when nested inside
        // AllCodesFragment, the parent receives the callbacks.
        Fragment parentFrag = getParentFragment();
        if (parentFrag instanceof CodeListener) {
            mListener = (CodeListener) parentFrag;
        } else  if (context instanceof CodeListener) {
            mListener = (CodeListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement CodeListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that selection and UpdateList stop calling a host that is gone; both check
        // for null first.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        // The database is closed before the helper that opened it.
        db.close();
        dbHelper.close();
        super.onDestroy();

    }

    /**
     * Contract for the host: the selected code, the current filter text (null means the host
     * should reset its input), a reset request, and a notice when the user starts dragging the
     * list.
     */
    public interface CodeListener {
        void onCodeSelected(Code c);

        String getSearchCode();

        void clearCode();

        void didScrollList();
    }

}
