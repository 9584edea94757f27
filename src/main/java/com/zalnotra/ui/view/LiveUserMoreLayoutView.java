/*
 * Builds a panel of per-user controls (chat, file upload, video publishing and a "totalauthority"
 * grant) and hides itself when a touch is released outside its inner box. setUser reads the user's
 * property map and publish state to set each label and icon, then attaches click handlers. The
 * handlers reread the same RoomUser when clicked and send changes through
 * TKRoomManager.changeUserProperty or DoubleShotUtils.pushNewState, addressed to everyone. The
 * video and grant handlers check the count in the shared RoomSession.publishState against
 * RoomInfo's maximum, and the grant path first revokes the grant from every member in
 * RoomSession.memberList.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.interfaces.OnMultiClickListener;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.SharePreferenceUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.HashMap;

/**
 * All three constructors end in initView, so child views are bound before any call to setUser.
 */
public class LiveUserMoreLayoutView extends ConstraintLayout {

    /**
     * Inner box whose bounds decide whether a released touch keeps the panel open.
     */
    private ConstraintLayout cllayout1;
    private ImageView ivVideo, ivSpeak, ivUploadFile,ivSpeaker;
    private TextView tvVideo, tvSpeak, tvUploadFile, tvSpeaker, tvEquipment;
    private TextView tvUserName;
    /**
     * Used for string lookups, toasts and the preference write in the chat handler.
     */
    private Context mContext;
    private View contentView;

    public LiveUserMoreLayoutView(Context context) {
        this(context, null);
    }

    public LiveUserMoreLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiveUserMoreLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Inflating with a non-null root attaches the layout to this view and returns the root, so
        // contentView is this view itself.
        contentView = LayoutInflater.from(context).inflate(R.layout.tk_layout_user_more, this);
        ScreenScale.scaleView(contentView,"LiveUserMoreLayoutView");
        cllayout1 = contentView.findViewById(R.id.tk_cl_layout1);
        tvSpeak = contentView.findViewById(R.id.tk_tv_speak);
        tvUploadFile = contentView.findViewById(R.id.tk_tv_upload_file);
        tvVideo = contentView.findViewById(R.id.tk_tv_video);
        tvSpeaker = contentView.findViewById(R.id.tk_tv_speaker);
        tvEquipment = contentView.findViewById(R.id.tv_student_equipment);
        tvUserName = contentView.findViewById(R.id.tv_student_name);

        ivVideo = contentView.findViewById(R.id.tk_iv_video);
        ivSpeak = contentView.findViewById(R.id.tk_iv_speak);
        ivUploadFile = contentView.findViewById(R.id.tk_iv_upload_file);
        ivSpeaker = contentView.findViewById(R.id.tk_iv_speaker);

    }

    /**
     * The panel is hidden without consuming the event, so the view under the finger still receives
     * its ACTION_UP.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                if (!Tools.isInView(ev, cllayout1)) {
                    setVisibility(GONE);
                }
                break;
        }
        // Runs for every action, including the ACTION_UP that hid the panel.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only a user whose role is 2 changes the panel; for any other role every view keeps its
     * earlier state and its earlier listeners.
     */
    public void setUser(final RoomUser user) {
        if (user.getRole() == 2) {
            tvUserName.setText(user.getNickName());
            boolean disabChat = false;
            if (user.getProperties().containsKey("devicetype")) {
                String devicetype;
                // A String devicetype is shown as is. Any other type is shown in its string form.
                if (user.getProperties().get("devicetype") instanceof String){
                    devicetype = (String) user.getProperties().get("devicetype");
                }else {
                    devicetype = String.valueOf(user.getProperties().get("devicetype"));
                }
                tvEquipment.setText(devicetype);
            }
            if (user.getProperties().containsKey("disablechat")) {
                // The cast needs "disablechat" to hold a Boolean, as a null or other type fails
                // here.
                final boolean status = (boolean) user.getProperties().get("disablechat");
                ivSpeak.setImageResource(status ? R.drawable.tk_button_not_speak : R.drawable.tk_button_can_speak);
                ivSpeak.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        // The state is reread at click time, so the panel toggles from the current
                        // property value and not from the value captured when setUser ran.
                        boolean realStatus;
                        if (user.getProperties().containsKey("disablechat") && user.getProperties().get("disablechat") instanceof Boolean) {
                            realStatus = (boolean) user.getProperties().get("disablechat");
                        } else {
                            realStatus = false;
                        }

                        if (realStatus) {
                            TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "disablechat", false);
                            // Records "yes" when chat is re-enabled and "no" when it is disabled.
                            SharePreferenceUtil.putString(mContext,"selfIsOrNotChat","yes");
                        } else {
                            TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "disablechat", true);
                            SharePreferenceUtil.putString(mContext,"selfIsOrNotChat","no");
                        }
                        // realStatus is the state before the click, so the icon and text show the
                        // state just requested; for example, realStatus true sends false and shows
                        // the can-speak icon.
                        ivSpeak.setImageResource(realStatus ? R.drawable.tk_button_can_speak : R.drawable.tk_button_not_speak);
                        tvSpeak.setText(mContext.getString(!realStatus ? R.string.speak : R.string.popup_student_name_title_forbidden_speak));

                    }
                });
                // disabChat stays false when the key is absent, so the label then uses the
                // forbidden-speak string.
                disabChat = status;
            } else {
                // Without the key the icon is shown disabled and any earlier listener is removed.
                ivSpeak.setImageResource(R.drawable.tk_button_speak_disable);
                ivSpeak.setOnClickListener(null);
            }
            tvSpeak.setText(mContext.getString(disabChat ? R.string.speak : R.string.popup_student_name_title_forbidden_speak));
            // The label uses Tools.isTure, but the click handler below accepts only a Boolean, so
            // a non-Boolean value that isTure treats as true is read as false when clicked.
            boolean status = user.getProperties().containsKey("canupload") ? Tools.isTure(user.getProperties().get("canupload"))
                    : false;
            tvUploadFile.setText(mContext.getString(status ? R.string.up_file : R.string.not_up_file));
            ivUploadFile.setImageResource(status ? R.drawable.tk_button_not_up_file : R.drawable.tk_button_up_file);

            // The listener sits on the text, not on ivUploadFile.
            tvUploadFile.setOnClickListener(new OnMultiClickListener() {
                @Override
                public void onMultiClick(View v) {
                    boolean state2;
                    if (user.getProperties().containsKey("canupload")
                            && user.getProperties().get("canupload") instanceof Boolean) {
                        state2 = (boolean) user.getProperties().get("canupload");
                    } else {
                        state2 = false;
                    }
                    if (state2) {
                        TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "canupload", false);
                    } else {
                        TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "canupload", true);
                    }
                    // !state2 is the newly requested state, mirroring the mapping used when the
                    // panel was filled.
                    tvUploadFile.setText(mContext.getString(!state2 ? R.string.up_file : R.string.not_up_file));
                    ivUploadFile.setImageResource(!state2 ? R.drawable.tk_button_not_up_file : R.drawable.tk_button_up_file);
                }
            });


            // Video controls are disabled and their listener removed before class begins or in an
            // audio-only room.
            if ((user.getRole() == 1 && !RoomControler.isShowAssistantAV()) || !RoomSession.isClassBegin || RoomSession.isOnlyAudioRoom) {
                tvVideo.setText(mContext.getString(R.string.video_off));
                ivVideo.setImageResource(R.drawable.tk_button_close_video_disable);
                ivVideo.setEnabled(false);
                tvVideo.setOnClickListener(null);
            } else {
                // Publish states 2 and 3 show the video-on text and icon; 0, 1 and 4 show
                // video-off.
                tvVideo.setText(mContext.getString((user.getPublishState() == 2 || user.getPublishState() == 3) ? R.string.video_on : R.string.video_off));
                ivVideo.setImageResource((user.getPublishState() == 2 || user.getPublishState() == 3) ? R.drawable.tk_button_open_video : R.drawable.tk_button_close_video);
                tvVideo.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        // Rechecked at click time because the room flag is static and may change
                        // after setUser.
                        if (RoomSession.isOnlyAudioRoom) {
                            return;
                        }
                        // Refreshes RoomSession.publishState so the limit check below counts
                        // current publishers.
                        RoomSession.getInstance().getUserPublishStateList();
                        // At the limit, only a user already above state 1 may proceed; with a
                        // maximum of 6 and 6 entries, a user in state 0 gets the overload toast.
                        if (RoomSession.publishState.size() >= RoomInfo.getInstance().getMaxVideo()) {
                            if (user.getPublishState() > 1) {
                            } else {
                                TKToast.showToast(mContext, R.string.member_overload, Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                        // The checks run in sequence and each rereads getPublishState, giving 0 or
                        // 4 to 2, 1 to 3, 2 to 4 and 3 to 1.
                        if (user.getPublishState() == 0 || user.getPublishState() == 4) {
                            DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(), 2);
                        }
                        // Every click that passes the limit also clears the user's raised hand.
                        TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
                        if (user.getPublishState() == 1) {
                            DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(), 3);
                        }
                        if (user.getPublishState() == 2) {
                            DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(), 4);
                        }
                        if (user.getPublishState() == 3) {
                            DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(), 1);
                        }

                        // Uses the reverse of the initial mapping, so a user read as state 2 or 3
                        // is now labelled video-off.
                        tvVideo.setText(mContext.getString((user.getPublishState() == 2 || user.getPublishState() == 3) ? R.string.video_off : R.string.video_on));
                        ivVideo.setImageResource((user.getPublishState() == 2 || user.getPublishState() == 3) ? R.drawable.tk_button_close_video : R.drawable.tk_button_open_video);
                    }
                });

            }
            // The grant control only works after class begins; before that it is disabled with its
            // own icon.
            if (RoomSession.isClassBegin) {
                tvSpeaker.setEnabled(true);
                if (user.getProperties().containsKey("totalauthority")) {
                    boolean isSpeaker = Tools.isTure(user.getProperties().get("totalauthority"));

                    ivSpeaker.setImageResource(isSpeaker ?  R.drawable.tk_speaker_selected : R.drawable.tk_speaker_default);
                } else {
                    ivSpeaker.setImageResource(R.drawable.tk_speaker_default);
                }

                tvSpeaker.setOnClickListener(new OnMultiClickListener() {
                    @Override
                    public void onMultiClick(View v) {
                        // This check uses publishState as last loaded, with no refresh. At the
                        // limit it blocks only granting to a user whose publish state is 0 or 1.
                        boolean holdsGrant = user.getProperties().containsKey("totalauthority")
                                && Tools.isTure(user.getProperties().get("totalauthority"));
                        // Example: with a maximum of 4, four entries and a user in state 1 without
                        // the grant, the toast is shown and nothing is sent.
                        if (!holdsGrant && user.getPublishState() <= 1
                                && RoomSession.publishState.size() >= RoomInfo.getInstance().getMaxVideo()) {
                            TKToast.showToast(mContext, R.string.member_overload, Toast.LENGTH_SHORT);
                            return;
                        }

                        HashMap<String, Object> map = new HashMap<>();
                        // A held grant is revoked together with drawing and upload; a missing or
                        // false one is granted, which also turns them on.
                        if (user.getProperties().containsKey("totalauthority")) {
                            if (Tools.isTure(user.getProperties().get("totalauthority"))) {
                                map.put("totalauthority", false);
                                map.put("candraw", false);
                                map.put("canupload", false);
                                TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), map);
                            } else {
                                // Revokes the grant from every current holder before this user
                                // receives it.
                                initStatue();
                                // Publish state 3 is added only when the user is not already in
                                // it.
                                if (user.getPublishState() != 3) {
                                    map.put("totalauthority", true);
                                    map.put("candraw", true);
                                    map.put("canupload", true);
                                    map.put("publishstate", 3);
                                    TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), map);
                                } else {
                                    map.put("totalauthority", true);
                                    map.put("candraw", true);
                                    map.put("canupload", true);
                                    TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), map);
                                }
                            }
                        } else {
                            // With no "totalauthority" key the publish list is refreshed and the
                            // limit checked again before granting.
                            RoomSession.getInstance().getUserPublishStateList();
                            if (RoomSession.publishState.size() >= RoomInfo.getInstance().getMaxVideo()) {
                                if (user.getPublishState() > 1) {
                                } else {
                                    TKToast.showToast(mContext, R.string.member_overload, Toast.LENGTH_SHORT);
                                    return;
                                }
                            }
                            initStatue();
                            if (user.getPublishState() != 3) {
                                map.put("totalauthority", true);
                                map.put("candraw", true);
                                map.put("canupload", true);
                                map.put("publishstate", 3);
                                TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), map);
                            } else {
                                map.put("totalauthority", true);
                                map.put("candraw", true);
                                map.put("canupload", true);
                                TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), map);
                            }
                        }
                    }
                });
            } else {
                // The listener attached on an earlier call is left on the text here.
                tvSpeaker.setEnabled(false);
                ivSpeaker.setImageResource(R.drawable.tk_speaker_disable);
            }
        }
    }

    /**
     * Sends one revoke per member whose "totalauthority" reads true through Tools.isTure, turning
     * off drawing and upload as well; members without the key are skipped.
     */
    private void initStatue() {
        for (int i = 0; i < RoomSession.memberList.size(); i++) {
            RoomUser u = RoomSession.memberList.get(i);
            // Only members in the local memberList are checked, so the result depends on that list
            // being current.
            if (u.getProperties().containsKey("totalauthority") && Tools.isTure(u.getProperties().get("totalauthority"))) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("totalauthority", false);
                map.put("candraw", false);
                map.put("canupload", false);
                TKRoomManager.getInstance().changeUserProperty(u.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), map);

            }
        }
    }


}
