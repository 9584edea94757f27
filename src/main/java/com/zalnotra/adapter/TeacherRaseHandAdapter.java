/*
 * Binds one row per room user, showing a stage-status label and three controls (stage, audio and
 * pen). Icons and enabled state follow the user's publish state and the "candraw" and
 * "totalauthority" properties. onBindData sets the icons, then initOnClick wires the buttons; the
 * buttons send new publish states through DoubleShotUtils and change user properties for all users
 * through TKRoomManager. The view fields are overwritten on every bind and so hold only the last
 * bound row, while each listener uses the parameters passed in. Capacity checks read RoomSession
 * static state, refreshed by getUserPublishStateList just before each check.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.List;

public class TeacherRaseHandAdapter extends BaseRecyclerViewAdapter<RoomUser> {

    /**
     * Used for resource lookups and toasts.
     */
    private Context context;
    private List<RoomUser> data;
    /**
     * Replaced on every bind, so these fields only hold the most recently bound row.
     */
    private RoomUser roomUser;
    private TextView status;
    private TextView name;
    private ImageView audioButton;
    private ImageView up;
    private ImageView pen;

    public TeacherRaseHandAdapter(Context context, List<RoomUser> data, int layoutResId) {
        super(context, data, layoutResId);
        this.context = context;
        this.data = data;
    }

    @Override
    protected void onBindData(BaseRecyclerViewAdapter<RoomUser>.RecyclerViewHolder recyclerViewHolder, RoomUser roomUser, int position) {
        this.roomUser = roomUser;
        status = recyclerViewHolder.getTextView(R.id.teacher_rase_hand_adapter_status);
        name = recyclerViewHolder.getTextView(R.id.teacher_rase_hand_adapter_name);
        up = recyclerViewHolder.getImageView(R.id.teacher_rase_hand_adapter_up);
        pen = recyclerViewHolder.getImageView(R.id.teacher_rase_hand_adapter_pen);
        audioButton = recyclerViewHolder.getImageView(R.id.teacher_rase_hand_adapter_adiuo);
        name.setText(roomUser.getNickName());

        // Publish states 0 and 5 show the off-the-stage label; users for whom istotalauthority is
        // true get a disabled icon that cannot be clicked.
        if (roomUser.getPublishState() == 0 || roomUser.getPublishState() == 5) {
            if (istotalauthority(roomUser)) {
                up.setImageResource(R.drawable.tk_button_xiajiangtai_disable);
                up.setEnabled(false);
            } else {
                up.setImageResource(R.drawable.tk_button_xiajiangtai);
                up.setEnabled(true);
            }
            status.setText(R.string.off_the_stage);
            status.setTextColor(context.getResources().getColor(R.color.white));
            status.setBackground(context.getResources().getDrawable(R.drawable.tk_shape_3997f8_br_tl_r4));
        } else {
            if (istotalauthority(roomUser)) {
                up.setImageResource(R.drawable.tk_button_shangjiangtai_disable);
                up.setEnabled(false);
            } else {
                up.setImageResource(R.drawable.tk_button_shangjiangtai);
                up.setEnabled(true);
            }
            status.setText(R.string.on_the_stage);
            status.setBackground(context.getResources().getDrawable(R.drawable.bg_53bc70_4));
        }
        // States 0, 2 and 4 show the closed-audio icon; every other state shows the open one.
        if (roomUser.getPublishState() == 0 || roomUser.getPublishState() == 2 || roomUser.getPublishState() == 4) {
            audioButton.setImageResource(R.drawable.tk_button_close_audio);
        } else {
            audioButton.setImageResource(R.drawable.tk_button_open_audio);
        }

        // A missing "candraw" property is drawn the same way as a false one.
        if (!roomUser.getProperties().containsKey("candraw")) {
            if (istotalauthority(roomUser)) {
                pen.setImageResource(R.drawable.tk_button_close_draw_disable);
                pen.setEnabled(false);
            } else {
                pen.setImageResource(R.drawable.tk_button_close_draw);
                pen.setEnabled(true);
            }
        } else {
            if (Tools.isTure(roomUser.getProperties().get("candraw"))) {
                if (istotalauthority(roomUser)) {
                    pen.setImageResource(R.drawable.tk_button_open_draw_disable);
                    pen.setEnabled(false);
                } else {
                    pen.setImageResource(R.drawable.tk_button_open_draw_member);
                    pen.setEnabled(true);
                }
            } else {
                if (istotalauthority(roomUser)) {
                    pen.setImageResource(R.drawable.tk_button_close_draw_disable);
                    pen.setEnabled(false);
                } else {
                    pen.setImageResource(R.drawable.tk_button_close_draw);
                    pen.setEnabled(true);
                }
            }
        }

        // While a discussion is running and RoomSession.memberList is non-empty, every control is
        // switched to a disabled icon, overriding the choices above. The loop body does not use i,
        // so any number of members gives the same result as one pass.
        if (StartGroupingDataUtil.isDiscussioning) {
            for (int i = 0; i < RoomSession.memberList.size(); i++) {
                pen.setImageResource(R.drawable.tk_button_close_draw_disable);
                pen.setEnabled(false);
                if (this.roomUser.getPublishState() == 1 || this.roomUser.getPublishState() == 3) {
                    audioButton.setImageResource(R.drawable.tk_button_open_audio_disable);
                } else {
                    audioButton.setImageResource(R.drawable.tk_button_close_audio_disable);
                }
                audioButton.setEnabled(false);
                if (this.roomUser.getPublishState() == 0 || this.roomUser.getPublishState() == 5) {
                    up.setImageResource(R.drawable.tk_button_xiajiangtai_disable);
                } else {
                    up.setImageResource(R.drawable.tk_button_shangjiangtai_disable);
                }
                up.setEnabled(false);
            }
        }

        // Listeners are set again on each bind; a control disabled above does not receive clicks.
        initOnClick(roomUser, up, audioButton, pen);
    }


    /**
     * True only when the key is present and Tools.isTure accepts its value; a missing key means
     * false.
     */
    private boolean istotalauthority(RoomUser roomUser) {
        /* roomUser 是否包含 key:totalauthority 如果包含 并且对于 ture 表示不让上 */
        return roomUser.getProperties().containsKey("totalauthority")
                && Tools.isTure(roomUser.getProperties().get("totalauthority"));
    }

    private void initOnClick(RoomUser roomUser, ImageView up, ImageView audioButton, ImageView pen) {
        up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stage changes are ignored until class has begun.
                if (RoomSession.isClassBegin) {
                    RoomSession.getInstance().getUserPublishStateList();
                    // Refuses only bringing up a state-0 user while the publish list is already at
                    // the room's maximum video count; for example, with a maximum of 6 and 6
                    // publishers, a state-0 user is refused.
                    if (RoomSession.publishState.size() >= RoomInfo.getInstance().getMaxVideo() && roomUser.getPublishState() == 0) {
                        TKToast.showToast(context, R.string.member_overload,Toast.LENGTH_SHORT);
                        return;
                    }
                    // Users with role 1 are only acted on when RoomControler.isShowAssistantAV()
                    // is true.
                    if (roomUser.getRole() != 1 || RoomControler.isShowAssistantAV()) {
                        if (roomUser.getPublishState() == 0) {
                            if (roomUser.getProperties().containsKey("isInBackGround")) {
                                // A state-0 user whose "isInBackGround" property is true is not
                                // brought up; a toast with their nickname is shown instead.
                                if (Tools.isTure(roomUser.getProperties().get("isInBackGround"))) {
                                    TKToast.showToast(context, roomUser.getNickName() + context.getResources().getString(R.string.select_back_hint),Toast.LENGTH_LONG);
                                    return;
                                }
                            }
                        }

                        // Any state other than 1 is sent to 1 in audio-only rooms or when the
                        // camera is closed, and to 3 otherwise, also clearing "raisehand"; state 1
                        // is sent to 0.
                        if (roomUser.getPublishState() != 1) {
                            int operation;
                            if (RoomSession.isOnlyAudioRoom || RoomControler.isClosecamera()) {
                                operation = 1;
                            } else {
                                operation = 3;
                            }
                            DoubleShotUtils.getInstance()
                                    .pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), operation);
                            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                                    RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
                        } else {
                            DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 0);
                            // 下讲台时关闭角色为2的用户的画笔权限
                            if (roomUser.getRole() == 2) {
                                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                                        RoomPubMsgToIdUtil.getInstance().getToAll(),
                                        "candraw",
                                        false);
                            }
                        }
                    }

                }
            }
        });

        audioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the stage button, this does not wait for class to begin, but it applies
                // the same capacity check.
                RoomSession.getInstance().getUserPublishStateList();
                if (RoomSession.publishState.size() >= RoomInfo.getInstance().getMaxVideo() && roomUser.getPublishState() == 0) {
                    TKToast.showToast(context, R.string.member_overload,Toast.LENGTH_SHORT);
                    return;
                }
                // Requests 1 from states 0 and 4, 4 from 1, 3 from 2 and 2 from 3; "raisehand" is
                // cleared when moving from 0, 4 or 2. State 5 triggers no request.
                if (roomUser.getPublishState() == 0 || roomUser.getPublishState() == 4) {
                    DoubleShotUtils.getInstance()
                            .pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 1);
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                            RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
                }
                if (roomUser.getPublishState() == 1) {
                    DoubleShotUtils.getInstance()
                            .pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 4);
                }

                if (roomUser.getPublishState() == 2) {
                    DoubleShotUtils.getInstance()
                            .pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 3);
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                            RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
                }

                if (roomUser.getPublishState() == 3) {
                    DoubleShotUtils.getInstance()
                            .pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 2);

                }


            }
        });

        pen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The version check only shows a warning; the property change still proceeds.
                boolean istrue = VersionJudgeUtil.versionTip(roomUser, "3");
                if (!istrue) {
                    TKToast.showToast(context, R.string.old_version_up_and_page_tip,Toast.LENGTH_LONG);
                }
                if (roomUser.getProperties().containsKey("candraw")) {
                    // Taking the pen away needs no capacity check; granting it does.
                    if (Tools.isTure(roomUser.getProperties().get("candraw"))) {
                        pen.setImageResource(R.drawable.tk_button_close_draw);
                        TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                                RoomPubMsgToIdUtil.getInstance().getToAll(), "candraw", false);
                    } else {
                        RoomSession.getInstance().getUserPublishStateList();
                        // Granting is refused when the publish list is at the maximum and the
                        // user's state is 1 or lower.
                        if (RoomSession.publishState.size() >= RoomInfo.getInstance().getMaxVideo() && roomUser.getPublishState() <= 1) {
                            TKToast.showToast(context, R.string.member_overload,Toast.LENGTH_SHORT);
                            return;
                        }
                        // Granting the pen to a state-0 user also requests state 4, unless
                        // RoomControler.isOnlyCanDraw() is true.
                        if (roomUser.getPublishState() == 0 && !RoomControler.isOnlyCanDraw()) {
                            DoubleShotUtils.getInstance()
                                    .pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 4);
                        }
                        // The icon is updated locally right away, alongside the property change
                        // sent to all users.
                        pen.setImageResource(R.drawable.tk_button_open_draw_member);
                        TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                                RoomPubMsgToIdUtil.getInstance().getToAll(), "candraw", true);
                    }
                } else {
                    // A user without a "candraw" property is handled exactly like one whose value
                    // is false.
                    RoomSession.getInstance().getUserPublishStateList();
                    if (RoomSession.publishState.size() >= RoomInfo.getInstance().getMaxVideo() && roomUser.getPublishState() <= 1) {
                        TKToast.showToast(context, R.string.member_overload,Toast.LENGTH_SHORT);
                        return;
                    }
                    if (roomUser.getPublishState() == 0 && !RoomControler.isOnlyCanDraw()) {
                        DoubleShotUtils.getInstance()
                                .pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 4);
                    }
                    pen.setImageResource(R.drawable.tk_button_open_draw_member);
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                            RoomPubMsgToIdUtil.getInstance().getToAll(), "candraw", true);
                }

            }
        });
    }
}
