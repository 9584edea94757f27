/*
 * A full-screen popup that lists the names of a given IdentityBean list in an IdentityPicker. It
 * pre-selects the first bean marked isSelected. Each wheel change is reported to
 * OnSelectedListener as the index into that bean list; cancel, confirm and the top area only
 * dismiss. showAtScreenBottom dims the host activity's window to half alpha. The dismiss listener
 * it installs restores full alpha and then calls OnDisListener. So the dimming and the dismiss
 * callback only happen when the popup is opened through showAtScreenBottom.
 */
package com.zalnotra.ui.view.identity;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;

import java.util.ArrayList;
import java.util.List;

public class IdentitySelectedPopWindow extends PopupWindow {

    private TextView tv_title, tv_cancel, tv_confirm;
    private Activity activity;
    private String title;
    private View viewtop;
    private IdentityPicker identity_picker;
    /**
     * Built in the same order as identityBeanList, so a wheel position is also an index into the
     * bean list.
     */
    private List<String> nameList;
    private List<IdentityBean> identityBeanList;

    public OnDisListener onDisListener;

    public void setOnDisListener( OnDisListener onDisListener ) {
        this.onDisListener = onDisListener;
    }

    public OnSelectedListener onSelectedListener;

    public void setOnSelectedListener( OnSelectedListener onSelectedListener ) {
        this.onSelectedListener = onSelectedListener;
    }

    /**
     * identityBeanList must be non-null, because its size and items are read during construction.
     */
    public IdentitySelectedPopWindow( Activity activity, String title, List<IdentityBean> identityBeanList ) {
        this.activity = activity;
        this.title = title;
        this.identityBeanList = identityBeanList;
        initView();
    }

    private void initView() {
        View contentView = LayoutInflater.from( activity ).inflate( R.layout.tk_identity_selected, null );
        tv_title = (TextView) contentView.findViewById( R.id.tv_title );
        viewtop = (View) contentView.findViewById( R.id.view );
        tv_cancel = (TextView) contentView.findViewById( R.id.tv_cancel );
        tv_confirm = (TextView) contentView.findViewById( R.id.tv_confirm );
        identity_picker = (IdentityPicker) contentView.findViewById( R.id.identity_picker );
        // With a null title the layout's own title text stays.
        if ( title != null ) {
            tv_title.setText( title );
        }
        initDentity();
        tv_cancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                dismiss();
            }
        } );
        tv_confirm.setOnClickListener( new View.OnClickListener() {
            // Confirm only closes the popup. Selections were already reported to
            // onSelectedListener while the wheel moved.
            @Override
            public void onClick( View v ) {
                dismiss();
            }
        } );
        // viewtop is a separate tappable area of the layout, and tapping it closes the popup like
        // cancel does.
        viewtop.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                dismiss();
            }
        } );
        // The popup fills the whole screen, so its layout covers every part of it.
        this.setWidth( ViewGroup.LayoutParams.MATCH_PARENT );
        this.setHeight( ViewGroup.LayoutParams.MATCH_PARENT );
        this.setContentView( contentView );
    }

    private void initDentity() {
        nameList = new ArrayList<>();
        for ( int i = 0; i < identityBeanList.size(); i++ ) {
            nameList.add( identityBeanList.get( i ).name );
        }

        // The wheel must get its data before a position is set, or the index would point into the
        // default entries.
        identity_picker.setInitDate( nameList );
        // Only the first bean with isSelected wins. With none marked, no position is set here.
        for ( int i = 0; i < nameList.size(); i++ ) {
            if ( identityBeanList.get( i ).isSelected ) {
                identity_picker.setCurrentPosition( i );
                break;
            }
        }
        identity_picker.setOnTimeSelectedListener( new IdentityPicker.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected( String day, int position ) {
                if ( onSelectedListener != null ) {
                    // position maps straight to identityBeanList, for example position 2 is
                    // identityBeanList.get(2).
                    onSelectedListener.onSelectedClick( position );
                }
            }

        } );
    }

    public void showAtScreenBottom( View rootView ) {
        // Anchored to the bottom centre with no offset. The dimming is applied after the popup is
        // shown.
        showAtLocation( rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0 );
        popOutShadow();
    }

    private void popOutShadow() {
        // Kept final so the dismiss listener can restore the same window it dimmed.
        final Window window = activity.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = 0.5f;
        window.setAttributes( params );

        /** 当 popupWindow 消失时，恢复其为原来的颜色 */
        setOnDismissListener( new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Full alpha is restored before the outside callback runs, so the callback sees an
                // undimmed window.
                WindowManager.LayoutParams params = window.getAttributes();
                params.alpha = 1.0f;
                window.setAttributes( params );
                if ( onDisListener != null ) {
                    onDisListener.onDis();
                }
            }
        } );
    }

    public interface OnDisListener {
        void onDis();
    }

    public interface OnSelectedListener {
        void onSelectedClick( int position );
    }
}
