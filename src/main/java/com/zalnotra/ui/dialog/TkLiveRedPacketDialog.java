/*
 * Presents a red-packet popup through one shared dialog instance. Callers set the id, blessing,
 * sender name and role through chained setters, then show it. Building the view resets it to the
 * closed-packet face and makes the dialog the response target of the shared request helper.
 * Tapping open sends the grab request and spins the button; the spin repeats until onSuccess has
 * run, then the record list replaces the packet face. With the detail flag set, the detail request
 * goes out at once and the record view shows without animation. Dismiss or cancel clears the flags
 * for the next show.
 */
package com.zalnotra.ui.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.adapter.RedpacketRecordAdapter;
import com.zalnotra.entity.RedpacketRecordBean;
import com.zalnotra.net.RedpacketRequestUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.viewutils.XRotateAnimation;

import java.util.ArrayList;
import java.util.List;

public class TkLiveRedPacketDialog extends DialogFragment implements View.OnClickListener, Animation.AnimationListener, RedpacketRequestUtil.onResponseCall {

    /**
     * The shared instance; volatile plus the double-checked lock in getInstance ensure only one is
     * created even when threads race.
     */
    private static volatile TkLiveRedPacketDialog mInstance = null;
    private TextView tvOpen, tk_desc_redpacket, tk_number_redpacket, tk_title_redpacket, tk_redpacket_state;
    private TextView tk_redpacket_blessing, tk_redpacket_title, tk_num_desc;
    private ImageView ivClose;
    private RedpacketRecordAdapter recordAdapter;
    private ArrayList<RedpacketRecordBean> recordBeans;
    private RecyclerView rvListRedpacket;
    private ConstraintLayout rlRedpacketDetail;
    private RelativeLayout rlOpenRedpacket;
    private String redpacketId;
    /**
     * isOpenDetail makes onCreateView skip straight to the record view; isRequestCallback records
     * that a success response arrived, which ends the looping open animation.
     */
    private boolean isOpenDetail, isRequestCallback;
    /**
     * Held while the open spin runs; cleared when the spin finishes after a response, or when the
     * dialog closes.
     */
    private XRotateAnimation animation;
    private OnCallBackListener onCallBackListener;
    private String redpacket_blessing, nickName;
    private int role;
    private LinearLayout llView;

    /**
     * 获取单例引用
     *
     * @return TkLiveRedPacketDialog
     */
    public static TkLiveRedPacketDialog getInstance() {
        if (mInstance == null) {
            synchronized (TkLiveRedPacketDialog.class) {
                if (mInstance == null) {
                    mInstance = new TkLiveRedPacketDialog();
                }
            }
        }
        return mInstance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tk_fragment_redpacket_dialog, container, false);
        getDialog().getWindow().setWindowAnimations(R.style.tk_dialog_open);
        tvOpen = view.findViewById(R.id.tk_open_redpacket);
        ivClose = view.findViewById(R.id.tk_close_redpacket);
        rlOpenRedpacket = view.findViewById(R.id.tk_rl_open_redpacket);
        tk_num_desc = view.findViewById(R.id.tk_num_desc);

        tk_title_redpacket = view.findViewById(R.id.tk_title_redpacket);
        tk_desc_redpacket = view.findViewById(R.id.tk_desc_redpacket);
        tk_number_redpacket = view.findViewById(R.id.tk_number_redpacket);
        tk_redpacket_state = view.findViewById(R.id.tk_redpacket_state);
        tk_redpacket_blessing = view.findViewById(R.id.tk_redpacket_blessing);
        tk_redpacket_title = view.findViewById(R.id.tk_redpacket_title);
        llView = view.findViewById(R.id.ll_view1);

        rlRedpacketDetail = view.findViewById(R.id.tk_rl_redpacket_detail);
        rvListRedpacket = view.findViewById(R.id.tk_list_redpacket);
        rvListRedpacket.setLayoutManager(new LinearLayoutManager(getContext()));
        recordBeans = new ArrayList<>();
        recordAdapter = new RedpacketRecordAdapter(getContext(), recordBeans, R.layout.tk_item_redpacket);
        rvListRedpacket.setAdapter(recordAdapter);
        // Needs the adapter and every text view looked up above, so it must run after them; it
        // puts the dialog back on the packet face.
        onReStart();
        // Routes the helper's responses into onSuccess and onFailure of this instance, for both
        // the detail request below and the grab request in onClick.
        RedpacketRequestUtil.getmInstance().setOnResponseCall(this);
        ivClose.setOnClickListener(this);
        tvOpen.setOnClickListener(this);
        ScreenScale.scaleView(view, TkLiveRedPacketDialog.class.getName());
        // Placed after onReStart so the detail view overrides the packet face that the reset just
        // showed.
        if (isOpenDetail) {
            RedpacketRequestUtil.getmInstance().onRequestRedpacketDetail(redpacketId);
            rlOpenRedpacket.setVisibility(View.GONE);
            rlRedpacketDetail.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        getDialog().setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0;
        if (Tools.isPad()) {
            // Example: on a 768 px tall pad the height is 586; on a 1000 px phone it is 800, and
            // the width keeping the 470:586 ratio is 800*470/586 = 641 after integer division.
            params.height = ScreenScale.getScreenHeight(getActivity()) * 586 / 768;
        } else {
            params.height = ScreenScale.getScreenHeight(getActivity()) * 4 / 5;
        }
        params.width = params.height * 470 / 586;
        params.gravity = Gravity.CENTER;
        // Assigned rather than OR'd, so this replaces any other window flags; the dialog window
        // does not take input focus.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        window.setAttributes(params);
    }


    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        try {
            // The shared instance may still be attached, so it is removed before being shown
            // again; any exception from either step is printed and the show is skipped.
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Resetting after dismissal makes a later show start on the packet face unless
        // onOpenDetail is called again.
        super.dismiss();
        isOpenDetail = false;
        isRequestCallback = false;
        animation = null;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        isOpenDetail = false;
        isRequestCallback = false;
        animation = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tvOpen.getId()) {
            // The request goes out before the spin starts; its success response sets the flag that
            // onAnimationEnd checks.
            RedpacketRequestUtil.getmInstance().onRequestRedpacket(redpacketId);
            animation = new XRotateAnimation();
            animation.setAnimationListener(this);
            tvOpen.startAnimation(animation);
        } else if (v.getId() == ivClose.getId()) {
            dismiss();
        }
    }

    /**
     * Empties the record list and restores the packet face, filling both titles and both blessing
     * texts from the current setter values. Role 0 labels the sender as teacher and any other
     * value as assistant; for example, name "A" with role 1 passes "A " plus the assistant string
     * into the title format.
     */
    public void onReStart() {
        recordBeans.clear();
        recordAdapter.notifyDataSetChanged();
        rlOpenRedpacket.setVisibility(View.VISIBLE);
        rlRedpacketDetail.setVisibility(View.GONE);
        tk_redpacket_title.setText(getString(R.string.tk_redpacket_title, nickName + " " + (getString(role == 0 ? R.string.teacher : R.string.assistant))));
        tk_title_redpacket.setText(getString(R.string.tk_redpacket_title, nickName + " " + (getString(role == 0 ? R.string.teacher : R.string.assistant))));
        tk_redpacket_blessing.setText(redpacket_blessing);
        tk_desc_redpacket.setText(redpacket_blessing);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // While no success response has arrived, the animation restarts at each end; onFailure
        // does not set the flag, so the spin keeps looping in that case.
        if (!isRequestCallback) {
            animation.reset();
            animation.start();
            return;
        }
        rlOpenRedpacket.setVisibility(View.GONE);
        rlRedpacketDetail.setVisibility(View.VISIBLE);
        this.animation = null;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    public OnCallBackListener getOnCallBackListener() {
        return onCallBackListener;
    }

    public void setOnCallBackListener(OnCallBackListener onCallBackListener) {
        this.onCallBackListener = onCallBackListener;
    }

    /**
     * Setters only store values that the next onCreateView reads, and return the shared instance
     * rather than this.
     */
    public TkLiveRedPacketDialog onOpenDetail(boolean isOpenDetail) {
        this.isOpenDetail = isOpenDetail;
        return mInstance;
    }

    public TkLiveRedPacketDialog setRedpacketId(String id) {
        this.redpacketId = id;
        return mInstance;
    }

    public TkLiveRedPacketDialog setBlessing(String blessing) {
        this.redpacket_blessing = blessing;
        return mInstance;
    }

    public TkLiveRedPacketDialog setRedUser(String nickName) {
        this.nickName = nickName;
        return mInstance;
    }

    public TkLiveRedPacketDialog setRedUserRole(int role) {
        this.role = role;
        return mInstance;
    }

    @Override
    public void onSuccess(int state, int remainCount, int totalCount, int totalAmount, List<RedpacketRecordBean> bean) {
        // Lets the next end of the open animation swap to the record view.
        isRequestCallback = true;
        tk_number_redpacket.setText(String.valueOf(remainCount));
        recordBeans.clear();
        recordBeans.addAll(bean);
        recordAdapter.notifyDataSetChanged();
        // Reports state 1 for every success, whatever state the response carries.
        onCallBackListener.onCallRedState(redpacketId, 1);
        // state: 2 = all taken, 3 = expired, 1 = still available
        if (state == 2) {
            tk_number_redpacket.setVisibility(View.GONE);
            tk_redpacket_state.setText(R.string.tk_redpacket_finish);
        } else if (state == 3) {
            tk_number_redpacket.setVisibility(View.GONE);
            tk_redpacket_state.setText(R.string.tk_redpacket_outtime);
        } else if (state == 1) {
            tk_number_redpacket.setVisibility(View.VISIBLE);
            tk_redpacket_state.setText(R.string.redpacket_piece);
        }
        // Only teacher, patrol/parent or assistant users go on to the totals line; others stop
        // here, with the list and state already shown.
        if (!TKUserUtil.mySelf_isTeacher() && !TKUserUtil.mySelf_isPatrolAndParent() && !TKUserUtil.mySelf_isAssistant()) {
            return;
        }
        //全员红包记录


        int amount = 0;
        for (int i = 0; i < bean.size(); i++) {
            // Sums packetNum over the returned records; for example, "5" and "3" give 8. A
            // non-numeric value throws NumberFormatException.
            int c_amount = Integer.parseInt(bean.get(i).getPacketNum());
            amount += c_amount;
        }

        tk_num_desc.setVisibility(View.VISIBLE);
        llView.setVisibility(View.GONE);
        // Format arguments in order: the number of records received, totalCount, the summed
        // amount, and totalAmount. The line shows in place of llView, which is hidden.
        tk_num_desc.setText(String.format(tk_num_desc.getContext().getString(R.string.opened), bean.size(), totalCount, amount, totalAmount));
    }

    @Override
    public void onFailure(String msg) {

    }

    /**
     * Lets the owner learn which packet id a response belonged to, together with a state code.
     */
    public interface OnCallBackListener {
        void onCallRedState(String id, int state);
    }
}
