/*
 * Wraps an inflated layout of a text field and a counter label, capping input at 50 characters.
 * The view registers itself as the field's text watcher. onTextChanged cuts any longer text back
 * to its first 50 characters and shows a toast. afterTextChanged then writes the remaining length
 * as "n/50".
 */
package com.zalnotra.toolcase.answer;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.tools.TKToast;

public class TKCustomEditText extends FrameLayout implements TextWatcher {

    private Context context;

    private View view;
    private EditText tk_edt_input_desc;
    private TextView tk_tv_number;

    public TKCustomEditText(Context context) {
        super(context);
        this.context = context;
        setContentView();
    }

    public TKCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setContentView();
    }

    public TKCustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setContentView();
    }

    /**
     * Every constructor calls this. Inflating with this frame as parent attaches the layout to it,
     * so the two lookups find the attached children.
     */
    public void setContentView() {
        view = LayoutInflater.from(context).inflate(R.layout.tk_custom_edittext_layout, this);
        tk_edt_input_desc = view.findViewById(R.id.tk_edt_input_desc);
        tk_tv_number = view.findViewById(R.id.tk_tv_number);
        tk_edt_input_desc.addTextChangedListener(this);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s == null)
            return;
        // Example: pasting 60 characters keeps the first 50. setText fires this watcher again with
        // length 50, so no second toast appears. setSelection moves the cursor to the end.
        if (s.length() > 50) {
            TKToast.showToast(context, "字符长度定为50，超出后则不支持输");
            tk_edt_input_desc.setText(s.subSequence(0, 50));
            tk_edt_input_desc.setSelection(50);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after any cut, so the counter shows the final length, at most 50.
        tk_tv_number.setText(tk_edt_input_desc.length() + "/50");
    }

}
