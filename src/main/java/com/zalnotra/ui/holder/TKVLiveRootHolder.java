/*
 * Holds direct references to the controls of a live-classroom screen so other code can reach them
 * without repeated lookups. The constructor stores the given root view and immediately calls
 * findView, which fills the view fields by resource id from that root. The dialog and popup fields
 * are not filled here and start as null. Any view field whose id is absent from the inflated
 * layout is left null, so callers must check it before use.
 */
package com.zalnotra.ui.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.ui.vlive.TKLiveSignDialog;
import com.zalnotra.ui.vlive.anwser.TKAnswerDialog;
import com.zalnotra.viewutils.InputWindowPop;
import com.quarero.view.TKChatView;

public class TKVLiveRootHolder {

    public ImageView            vRoomVideoCloseIv;
    public ImageView            vRoomCloseIv;                 //关闭按钮
    public ImageView            vRoomNoteIv;
    public TextView             vRoomTitleTv;                 //标题
    public TextView             vRoomIdTv;                 //房间号
    public TextView             vRoomTimeTv;                  //时间
    public ImageView            vRoomCameraIv;
    public ImageView            vRoomLinkIv;
    public ImageView            vRoomClearIv;

    public FrameLayout          vRoomWbFragment;              //白板Fragment
    public FrameLayout          vRoomFaceFragment;
    public FrameLayout          vRoomStudentVideoFl;
    public RelativeLayout       vRoomStudentVideoContainerRl;  //学生视频布局容器
    public RelativeLayout       vRoomStudentVideoHiddenRl;
    public RelativeLayout       vRoomVideoFullscreenRl;
    public ImageView            vRoomStudentVideoShowIv;
    public FrameLayout          vRoomTeacherVideoFl;
    public RelativeLayout       vRoomTeacherVideoContainerRl;
    public RelativeLayout       vRoomTeacherVideoHiddenRl;
    public ImageView            vRoomTeacherVideoShowIv;

    public LinearLayout         vRoomChatLl;
    public RelativeLayout       vRoomRootViewRl;
    public LinearLayout         vRoomTitleContainerRl;
    public RelativeLayout       vRoomWhiteboardRl;
    public ImageView iv_hand_up;
    public TextView txt_hand_up;
    public RelativeLayout rl_hand_up;
    public TKChatView  tkChatView;
    /**
     * findView does not set this field; it stays null until another class assigns it.
     */
    public InputWindowPop mInputWindowPop;

    /**
     * Neither dialog is assigned by this class; they start null and hold only what outside code
     * stores here.
     */
    public TKLiveSignDialog		    signDialog  ;
    public TKAnswerDialog 			answerDialog ;

    protected View mRootView;

    /**
     * findView is called from the constructor, so a subclass override runs before that subclass's
     * own field initializers and must not depend on them.
     */
    public TKVLiveRootHolder (View view) {
        this.mRootView = view;
        findView();
    }

    /**
     * Each lookup is cast to a fixed widget type. If the layout declares a different type for an
     * id, the cast throws ClassCastException, while a missing id simply yields null.
     */
    protected void findView () {
        vRoomRootViewRl = (RelativeLayout) mRootView.findViewById(R.id.vRoomRootViewRl);
        vRoomWhiteboardRl = (RelativeLayout) mRootView.findViewById(R.id.vRoomWhiteboardRl);
        // The title container is cast to LinearLayout, so the layout must declare this id as a
        // LinearLayout or a subclass of it.
        vRoomTitleContainerRl = (LinearLayout) mRootView.findViewById(R.id.vRoomTitleContainerRl);
        vRoomTitleTv = (TextView) mRootView.findViewById(R.id.vRoomTitleTv);
        vRoomIdTv = (TextView) mRootView.findViewById(R.id.vRoomIdTv);
        vRoomTimeTv = (TextView) mRootView.findViewById(R.id.vRoomTimeTv);
        vRoomCloseIv = (ImageView) mRootView.findViewById(R.id.vRoomCloseIv);
        vRoomNoteIv = (ImageView) mRootView.findViewById(R.id.vRoomNoteIv);

        // The whiteboard containers use ids that differ from the field names: wb_container backs
        // vRoomWbFragment and wb_protogenesis backs vRoomFaceFragment.
        vRoomWbFragment = (FrameLayout) mRootView.findViewById(R.id.wb_container);
        vRoomFaceFragment = (FrameLayout) mRootView.findViewById(R.id.wb_protogenesis);
        vRoomTeacherVideoContainerRl = (RelativeLayout) mRootView.findViewById(R.id.vRoomTeacherVideoContainerRl);
        vRoomStudentVideoContainerRl = (RelativeLayout) mRootView.findViewById(R.id.vRoomStudentVideoContainerRl);

        vRoomTeacherVideoFl = (FrameLayout) mRootView.findViewById(R.id.vRoomTeacherVideoFl);
        vRoomTeacherVideoShowIv = (ImageView) mRootView.findViewById(R.id.vRoomTeacherVideoShowIv);
        vRoomStudentVideoFl = (FrameLayout) mRootView.findViewById(R.id.vRoomStudentVideoFl);
        vRoomStudentVideoShowIv = (ImageView) mRootView.findViewById(R.id.vRoomStudentVideoShowIv);
        vRoomTeacherVideoHiddenRl = (RelativeLayout) mRootView.findViewById(R.id.vRoomTeacherVideoHiddenRl);
        vRoomStudentVideoHiddenRl = (RelativeLayout) mRootView.findViewById(R.id.vRoomStudentVideoHiddenRl);
        vRoomVideoFullscreenRl = (RelativeLayout) mRootView.findViewById(R.id.vRoomVideoFullscreenRl);

        vRoomChatLl = (LinearLayout) mRootView.findViewById(R.id.vRoomChatLl);
        vRoomCameraIv = (ImageView) mRootView.findViewById(R.id.vRoomCameraIv);
        vRoomVideoCloseIv = (ImageView) mRootView.findViewById(R.id.vRoomVideoCloseIv);
        vRoomLinkIv = (ImageView) mRootView.findViewById(R.id.vRoomLinkIv);
        vRoomClearIv = (ImageView) mRootView.findViewById(R.id.vRoomClearIv);
        // These four lookups use the generic findViewById, which infers the target type from the
        // field, so no cast appears; lin_bottom_chat must still be a TKChatView.
        tkChatView = mRootView.findViewById(R.id.lin_bottom_chat);
        txt_hand_up = mRootView.findViewById(R.id.txt_hand_up);
        rl_hand_up = mRootView.findViewById(R.id.rl_hand_up);
        iv_hand_up = mRootView.findViewById(R.id.iv_hand_up);
    }
}
