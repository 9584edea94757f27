package com.zalnotra.ui.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 表单搜索框：单行输入，软键盘回车键为"搜索"（IME_ACTION_SEARCH），由调用方监听 onEditorAction
 */
public class SearchFormDataEditText extends AppCompatEditText {

    public SearchFormDataEditText(Context context) {
        this(context, null);
    }

    public SearchFormDataEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SearchFormDataEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_TEXT);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    }
}
