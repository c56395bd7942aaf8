/*
 * Hosts a code entry field above a child container (R.id.fragview) that switches between a
 * filtered code list and a single-code detail view. Each edit to the field updates current_code
 * and then refilters, re-shows or recreates the list fragment, which reads the filter string back
 * through getSearchCode. Picking a code in the list writes its id into the field, hides the soft
 * keyboard and replaces the container with the detail fragment. current_code is carried across
 * recreation in the saved-state bundle, while the child fragment manager restores the child
 * fragments on its own.
 */
package com.lenovo.diagnostics.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.models.Code;

public class AllCodesFragment extends Fragment implements CodeListFragment.CodeListener {
    /**
     * Tags let the text watcher find the list fragment again with findFragmentByTag and label
     * whichever fragment currently fills R.id.fragview.
     */
    private static final String CODE_LIST_FRAGMENT = "CLFRAG";
    private static final String CODE_VIEW_FRAGMENT = "CVFRAG";
    /**
     * Bundle key under which onSaveInstanceState stores current_code and onCreateView reads it
     * back.
     */
    private static final String CURRENT_CODE = "_CC_";

    /**
     * Search text shared with the child list: set by typing or by selecting a code, returned by
     * getSearchCode and used there as the filter string.
     */
    private String current_code;
    private EditText code_entry;

    public AllCodesFragment() {
        // Required empty public constructor
    }


    public static AllCodesFragment newInstance() {
        AllCodesFragment fragment = new AllCodesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_all_codes, container, false);


        // Only a first creation adds the list fragment; on recreation the child fragment manager
        // brings back whichever child was showing, so adding another here would stack a second
        // list in the container.
        if (savedInstanceState == null) {
            current_code = "";
            CodeListFragment fragment = CodeListFragment.newInstance();
            getChildFragmentManager().beginTransaction().add(R.id.fragview, fragment, CODE_LIST_FRAGMENT).commit();
        } else {
            // getString returns null if the key is missing, and the list then calls clearCode to
            // reset the field to "".
            current_code = savedInstanceState.getString(CURRENT_CODE);
        }

        code_entry = rootView.findViewById(R.id.man_code);
        code_entry.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The equality check avoids a redundant reassignment when the text is already
                // current, for example when onCodeSelected sets current_code before calling
                // setText.
                if (s != null && !s.toString().equals(current_code)) {
                    current_code = s.toString();
                }
                // Three cases follow: a tagged list that exists but is not visible is put back
                // into the container, a visible one is refiltered against current_code, and if
                // none is found a new list replaces whatever the container holds, such as the
                // detail view.
                Fragment currentFragment = getChildFragmentManager().findFragmentByTag(CODE_LIST_FRAGMENT);
                if (null != currentFragment) {
                    if (!currentFragment.isVisible()) {
                        getChildFragmentManager().beginTransaction().replace(R.id.fragview, currentFragment, CODE_LIST_FRAGMENT).commit();
                    } else {
                        ((CodeListFragment) currentFragment).UpdateList();
                    }
                } else {
                    CodeListFragment fragment = CodeListFragment.newInstance();
                    getChildFragmentManager().beginTransaction().replace(R.id.fragview, fragment, CODE_LIST_FRAGMENT).commit();


                }

            }
        });
        return rootView;
    }

    public void setCode(String code) {

        // setText fires the text watcher, so setting a code here also updates current_code and
        // refilters or restores the list.
        this.code_entry.setText(code);
    }


    public String getCode() {

        // Reads the field directly; after the watcher has run this matches current_code.
        return code_entry.getText().toString();
    }


    @Override
    public void onSaveInstanceState(Bundle icicle) {
        // The value is stored before calling super so the bundle is complete when the framework
        // saves it.
        icicle.putString(CURRENT_CODE, current_code);
        super.onSaveInstanceState(icicle);
    }


    @Override
    public void onCodeSelected(Code code) {
        View view = getView();
        if (view != null) {
            if (null != code) {
                // current_code is updated before setText so the watcher sees no change to the
                // search text. The watcher still queues its own list transaction, which runs
                // before the detail replace below, so the detail view ends up showing.
                if (!code.id.equals(current_code)) {

                    current_code = code.id;
                    TextView code_entry = getView().findViewById(R.id.man_code);
                    code_entry.setText(current_code);
                }
            }
            // The keyboard is hidden so the detail view is not covered after a pick.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        // This runs even for a null code, because CodeViewFragment accepts a null code and then
        // leaves its fields unset.
        getChildFragmentManager().beginTransaction().replace(R.id.fragview, CodeViewFragment.newInstance(code), CODE_VIEW_FRAGMENT).commit();
    }

    @Override
    public void didScrollList() {

    }

    @Override
    public String getSearchCode() {
        // Returns "" on first creation, or the restored value after recreation.
        return current_code;
    }

    @Override
    public void clearCode() {
        // The watcher then sets current_code to "" and refilters with the empty string.
        code_entry.setText("");
    }
}
