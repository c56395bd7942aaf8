/*
 * Shows the details of one diagnostic code: id, category text, severity image, description,
 * sources and remedies. The Code arrives as a Serializable argument, is read in onCreate and is
 * drawn into the layout in onCreateView. setCode looks the id up again in DiagnosticCodeController
 * and redraws if a view exists. setFields fills each widget only when both the widget and its
 * value are non-null, and records the shown id for getCode.
 */
package com.lenovo.diagnostics.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lenovo.diagnostics.LenovoPCDiagnostics;
import com.lenovo.diagnostics.R;
import com.lenovo.diagnostics.controllers.DiagnosticCodeController;
import com.lenovo.diagnostics.models.Code;
import com.lenovo.diagnostics.ui.UICommon;
import com.lenovo.diagnostics.util.StringUtil;

public class CodeViewFragment extends Fragment {
    private static final String CODE_PARAM = "_code";



    /**
     * Replaced by the controller's record whenever setCode runs.
     */
    private Code code;
    /**
     * Id last written to the screen; null until setFields shows a code with an id.
     */
    private String current_code;

    public CodeViewFragment() {
        // Required empty public constructor
    }


    public static CodeViewFragment newInstance(Code code) {
        CodeViewFragment fragment = new CodeViewFragment();
        Bundle args = new Bundle();
        // Should be null safe, passing a null or empty code is ok
        args.putSerializable(CODE_PARAM,code);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A null argument leaves code null, and onCreateView then shows the bare layout.
            code = (Code) getArguments().getSerializable(CODE_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_code_view, container, false);
        if(null!=code){
            setFields(rootView, code);
            // During onCreateView getView() is still null, so this call only swaps in the
            // controller's record; the fields drawn just above stay as they are.
            setCode(code.id);
        }
        return rootView;
    }

    public void setCode(String code) {
        // A lookup that returns null leaves the fields untouched, because setFields skips a null
        // code.
        this.code = LenovoPCDiagnostics.getController(DiagnosticCodeController.class).getCode(code);
        if(null!=getView()){
            setFields(getView(),this.code);
        }
    }

    private void setFields(View rootView,Code mcode){
        if(null!=mcode&&null!=rootView){
            TextView tv_code = rootView.findViewById(R.id.cv_code);
            if(null!=tv_code&&null!=mcode.id) {
                tv_code.setText(mcode.id);
                current_code = mcode.id;
            }
            TextView tv_cat = rootView.findViewById(R.id.cv_cat);
            // The category string is built from resources, so it also needs an attached context.
            if(null!=tv_cat&&null!=getContext() &&null!=mcode.cat) {
                tv_cat.setText(UICommon.getCategoryText(getContext(),mcode.cat));
            }
            ImageView tv_sev = rootView.findViewById(R.id.cv_sev);
            if(null!=tv_sev) {
                tv_sev.setImageResource(UICommon.getSeverityImageId(mcode.sev));
            }
            TextView tv_desc = rootView.findViewById(R.id.cv_desc);
            if(null!=tv_desc&&null!=mcode.description) {
                tv_desc.setText(mcode.description);
            }
            TextView tv_imp = rootView.findViewById(R.id.cv_imp);
            if(null!=tv_imp&&null!=mcode.srcs) {
                // The srcs and reps values are turned into display text by StringUtil.toString
                // before being set.
                tv_imp.setText(StringUtil.toString(mcode.srcs));
            }
            TextView tv_rem = rootView.findViewById(R.id.cv_rem);
            if(null!=tv_rem&&null!=mcode.reps) {
                tv_rem.setText(StringUtil.toString(mcode.reps));
            }

        }
    }






    public String getCode() {
        // Returns the id of the code that is displayed, not of the code that was last requested
        // through setCode.
        return current_code;
    }
}
