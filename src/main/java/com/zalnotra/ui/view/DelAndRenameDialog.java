/*
 * Holds one shared delete-and-rename dialog fragment, built on demand by getInstance and scaled
 * when inflated. The show method first removes the fragment from the manager so the same object
 * can be shown again. Dismissing tolerates a saved host state, and onDestroy drops the shared
 * reference so the next getInstance makes a fresh dialog.
 */
package com.zalnotra.ui.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;

public class DelAndRenameDialog extends DialogFragment {
    private View view;
    private TextView tk_tv_course_delect,tk_tv_course_rename;
    private static volatile DelAndRenameDialog mInstance;

    /**
     * Double-checked locking on a volatile field builds at most one instance even when threads
     * race.
     */
    public static DelAndRenameDialog getInstance(){
        if (mInstance == null){
            synchronized (DelAndRenameDialog.class){
                if (mInstance == null){
                    mInstance = new DelAndRenameDialog();
                }

            }
        }
        return mInstance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Base_AlertDialog);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_del_rename,container,false);
        ScreenScale.scaleView(view,"DelAndRenameDialog"+ view.getId());
        tk_tv_course_delect = view.findViewById(R.id.tk_tv_course_delect);
        tk_tv_course_rename = view.findViewById(R.id.tk_tv_course_rename);
        return view;
    }

    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            // Removing first keeps a second show of an already added fragment from throwing; any
            // failure in either step is printed and swallowed.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Routes every dismiss through the state-loss variant, which does not throw once the host
        // has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        view = null;
        tk_tv_course_delect = null;
        tk_tv_course_rename = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (DelAndRenameDialog.class){
            // Only the current instance clears the field, so an older dialog destroyed late cannot
            // drop a newer one.
            if (mInstance == this){
                mInstance = null;
            }
        }
    }



}
