/*
 * Shows a red packet during a live session as a dialog with two faces: a front face with the
 * sender title, the blessing and an open button, and a detail face with a count, a status line and
 * a list of records. One shared instance is set up through chained setters before show.
 * onCreateView builds the views, resets them through onReStart and registers itself with the
 * request utility so its responses come back to onSuccess. Tapping open sends a request and spins
 * the button, and onAnimationEnd swaps to the detail face once onSuccess has set
 * isRequestCallback. Dismiss and cancel clear the flags so the next showing starts on the front
 * face.
 */
package com.zalnotra.ui.dialogFragment;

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

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.adapter.RedpacketRecordAdapter;
import com.zalnotra.entity.RedpacketRecordBean;
import com.zalnotra.net.RedpacketRequestUtil;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.viewutils.XRotateAnimation;

import java.util.ArrayList;
import java.util.List;

public class TkLiveRedPacketDialog extends DialogFragment implements View.OnClickListener, Animation.AnimationListener, RedpacketRequestUtil.onResponseCall {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile TkLiveRedPacketDialog mInstance;
    private String redpacketId, redpacket_blessing, nickName;
    private ImageView ivClose;
    private TextView tvOpen;
    /**
     * isRequestCallback is set by onSuccess and read by onAnimationEnd to end the spin;
     * isOpenDetail makes onCreateView skip the front face.
     */
    private boolean isRequestCallback, isOpenDetail;
    private XRotateAnimation animation;
    private RecyclerView rvListRedpacket;
    /**
     * Cleared and refilled in place, never replaced, because the adapter was built around this
     * same list.
     */
    private ArrayList<RedpacketRecordBean> recordBeans;
    private RedpacketRecordAdapter recordAdapter;
    private TextView tk_title_redpacket, tk_desc_redpacket, tk_number_redpacket, tk_redpacket_state,tk_num_desc, tk_redpacket_blessing, tk_redpacket_title;
    private RelativeLayout rlOpenRedpacket;
    private ConstraintLayout rlRedpacketDetail;
    private OnCallBackListener onCallBackListener;
    /**
     * A value of 0 picks the teacher label in onReStart, and any other value picks the assistant
     * label.
     */
    private int role;
    private LinearLayout llView;

    /**
     * Checks for null without the lock first, then again inside it, so only the first callers pay
     * for synchronization and only one instance is made.
     */
    public static TkLiveRedPacketDialog getInstance() {
        if (null == mInstance) {
            synchronized (TkLiveRedPacketDialog.class) {
                if (null == mInstance) {
                    mInstance = new TkLiveRedPacketDialog();
                }
            }
        }

        return mInstance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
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
        // Must run after the list, the adapter and the views are bound, and it reads the setter
        // values, so the setters have to be called before show.
        onReStart();

        // Registered each time the view is created, so responses reach this dialog and not an
        // earlier registrant.
        RedpacketRequestUtil.getmInstance().setOnResponseCall(this);

        ivClose.setOnClickListener(this);
        tvOpen.setOnClickListener(this);
        ScreenScale.scaleView(view, TkLiveRedPacketDialog.class.getName());

        // When opened straight into the detail face, the records are requested without the spin,
        // and onSuccess fills the face that is already visible.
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
        // A transparent background and a zero dim amount leave only the layout visible over the
        // live view.
        getDialog().setCanceledOnTouchOutside(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams layoutParams = window.getAttributes();

        layoutParams.dimAmount = 0f;
        if (Tools.isPad(getContext())) {
            // The height is a fraction of the screen, and the width keeps a 470:586 ratio. On a
            // phone with a screen height of 1080, the height is 864 and the width is 864*470/586,
            // which is 692 after integer division.
            layoutParams.height = ScreenScale.getScreenHeight() * 586 / 768;
        } else {
            layoutParams.height = ScreenScale.getScreenHeight() * 4 / 5;
        }
        layoutParams.width = layoutParams.height * 470 / 586;
        layoutParams.gravity = Gravity.CENTER;
        // Assigning the flag replaces the existing flags, and the window does not take key focus.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        window.setAttributes(layoutParams);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            //在每个add事务前增加一个remove事务，防止连续的add
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Resetting the flags makes the next show open on the front face and makes the spin wait
        // for a fresh response.
        isOpenDetail = false;
        isRequestCallback = false;
        animation = null;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        isOpenDetail = false;
        isRequestCallback = false;
        animation = null;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == tvOpen.getId()) {
            // The request and the spin start together, and the spin repeats in onAnimationEnd
            // until onSuccess has answered.
            RedpacketRequestUtil.getmInstance().onRequestRedpacket(redpacketId);

            animation = new XRotateAnimation();
            animation.setAnimationListener(this);
            tvOpen.startAnimation(animation);
        } else if (v.getId() == ivClose.getId()) {
            dismiss();
        }
    }

    /**
     * Empties the records, shows the front face and rebuilds both title views from nickName plus
     * the role label, and both blessing views from the blessing.
     */
    public void onReStart() {
        recordBeans.clear();
        recordAdapter.notifyDataSetChanged();
        rlOpenRedpacket.setVisibility(View.VISIBLE);
        rlRedpacketDetail.setVisibility(View.GONE);

        tk_redpacket_title.setText(getString(R.string.tk_redpacket_title,
                nickName + " " + getString(role == 0 ? R.string.teacher : R.string.assistant)));
        tk_title_redpacket.setText(getString(R.string.tk_redpacket_title,
                nickName + " " + getString(role == 0 ? R.string.teacher : R.string.assistant)));

        tk_redpacket_blessing.setText(redpacket_blessing);
        tk_desc_redpacket.setText(redpacket_blessing);
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // keep spinning until the request has answered
        if (!isRequestCallback) {
            animation.reset();
            animation.start();
        } else {
            // Once answered, the spin ends and the detail face replaces the front face, which
            // onSuccess has already filled.
            rlOpenRedpacket.setVisibility(View.GONE);
            rlRedpacketDetail.setVisibility(View.VISIBLE);
            this.animation = null;
        }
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
     * The setters return the shared mInstance rather than this, so chaining works when the object
     * came from getInstance.
     */
    public TkLiveRedPacketDialog onOpenDetail(boolean openDetail) {
        isOpenDetail = openDetail;
        return mInstance;
    }

    public TkLiveRedPacketDialog setRedpacketId(String redpacketId) {
        this.redpacketId = redpacketId;
        return mInstance;
    }

    public TkLiveRedPacketDialog setBlessing(String blessing) {
        redpacket_blessing = blessing;
        return mInstance;
    }

    public TkLiveRedPacketDialog setRedUser(String user) {
        nickName = user;
        return mInstance;
    }

    public TkLiveRedPacketDialog setRedUserRole(int role) {
        this.role = role;
        return mInstance;
    }

    @Override
    public void onSuccess(int redStatus, int usedNum, int length, int totalNum, List<RedpacketRecordBean> list) {
        // Set before the views are filled, so the next end of the spin swaps to the detail face.
        isRequestCallback = true;

        tk_number_redpacket.setText(String.valueOf(usedNum));
        recordBeans.clear();
        recordBeans.addAll(list);
        recordAdapter.notifyDataSetChanged();

        // Reports status 1 for this packet id to the host, so a listener has to be set before a
        // response arrives.
        onCallBackListener.onCallRedState(redpacketId, 1);

        // Status 2 shows the finished text and 3 the timed-out text, and both hide the count; 1
        // shows the count. Any other value leaves the state text as it was.
        if (redStatus == 2) {
            tk_number_redpacket.setVisibility(View.GONE);
            tk_redpacket_state.setText(R.string.tk_redpacket_finish);
        } else if (redStatus == 3) {
            tk_number_redpacket.setVisibility(View.GONE);
            tk_redpacket_state.setText(R.string.tk_redpacket_outtime);
        } else if (redStatus == 1) {
            tk_number_redpacket.setVisibility(View.VISIBLE);
            tk_redpacket_state.setText(R.string.redpacket_piece);
        }

        // Teacher, patrol and assistant users get a summary line in place of the personal view.
        if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isPatrol() || TKUserUtil.mySelf_isAssistant()) {
            int receiveNum = 0;
            for (int i = 0; i < list.size(); i++) {
                // Each record's packet number is parsed and summed, so records of "2" and "3" give
                // 5. A value that is not numeric throws NumberFormatException.
                receiveNum += Integer.parseInt(list.get(i).getPacketNum());
            }
            tk_num_desc.setVisibility(View.VISIBLE);
            llView.setVisibility(View.GONE);
            // The format arguments are, in order, the record count, length, the summed packet
            // numbers and totalNum.
            tk_num_desc.setText(String.format(tk_num_desc.getContext().getString(R.string.opened),list.size(),length,receiveNum,totalNum));
        }
    }

    @Override
    public void onFailure(String msg) {

    }


    /**
     * Implemented by the host so it can learn the state of a packet after it has been opened.
     */
    public interface OnCallBackListener {
        void onCallRedState(String redpacketId, int status);
    }
}
