/*
 * Extends the large-class room with stream playback through TxVideoViewCatchUtils and a slide-out
 * chat and Q&A panel. Room callbacks drive playback. onRemotePubMsg stores each stream's pull URL
 * and starts share or camera playback. onRemoteDelMsg closes those same streams.
 * onUserPropertyChanged pauses or resumes a tile by publish state, and onInfo with code 1506
 * replays every stored URL. setUpStageChatQaView computes the panel width mChatViewWith, and the
 * show and hide animations reuse it as their slide distance.
 */
package com.zalnotra.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmeno.manage.WBSession;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomMediaManager;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.NewMessageReminderPopWindow;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.tools.Tools;
import com.zalnotra.tools.TxVideoViewCatchUtils;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.live.TKLiveChatQAContainer;
import com.zalnotra.utils.ChatManager;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLiveBaseListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveTxVideoRoomActivity extends LargeClassRoomActivity {

    /**
     * Arrow button on the panel edge. The animations swap its icon between the arrow and the
     * new-message drawable and toggle its visibility.
     */
    private ImageView                mQaHideIv;
    /**
     * Gate for the ShowPage case; while it is false, each ShowPage message sets
     * WBSession.isStopFileList.
     */
    private boolean                  isStopFileList;
    /**
     * Created lazily, and only for room layouts 3 and 12. It stays null otherwise, which is why
     * onMessageReceived checks it first.
     */
    private TKLiveChatQAContainer    tkLiveChatQAContainer;
    /**
     * Starts as a quarter of wid (for example 1920 gives 480) and is overwritten by
     * setUpStageChatQaView. It is also the distance both panel animations slide.
     */
    private int                      mChatViewWith = wid / 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String txLicenceUrl = FunctionSetManage.getInstance().getTxLicenceUrl();
        String txLicenceKey = FunctionSetManage.getInstance().getTxLicenceKey();
        // The Tencent licence is applied only when both the URL and the key are non-empty. The
        // load result is only uploaded to the log and does not change control flow.
        if(!TextUtils.isEmpty(txLicenceUrl) && !TextUtils.isEmpty(txLicenceKey)){
            // 腾讯云sdk licence sdk初始化
            TXLiveBase.setListener(new TXLiveBaseListener() {
                @Override
                public void onLicenceLoaded(int result, String reason) {
                    TKLog.uploadLog("onLicenceLoaded: result:" + result + ", reason:" + reason);
                }
            });
            TXLiveBase.getInstance().setLicence(this, txLicenceUrl,txLicenceKey );
        }
        // Binds mQaHideIv, which setUpStageChatQaView needs when the room is joined.
        initView();
    }

    private void initView(){
        mQaHideIv =findViewById(R.id.iv_qa_hide);
    }

    /**
     * 进入教室
     */
    @Override
    public void onRoomJoin() {
        super.onRoomJoin();

        // 3 is the fallback if reading the layout throws ClassCastException or
        // NumberFormatException, so a failed read still gets the chat/Q&A panel.
        int roomLayout = 3;
        try {
            roomLayout = Integer.parseInt(TKRoomManager.getInstance().getRoomEntity().getRoomLayout());
        } catch (ClassCastException | NumberFormatException e) {
            e.printStackTrace();
        }
        //第三套
        if (3 == roomLayout || 12 == roomLayout) {
            setUpStageChatQaView(mRootHolder.rel_control_layout,mRootHolder.tkChatView);
        }
        do1vsnStudentVideoLayout();

        // In layout 9 a placeholder shows until class begins. The ClassBegin case of
        // onRemotePubMsg hides it again.
        if (9 == roomLayout) {
            if (mRootHolder.videoNotStart != null && !RoomSession.isClassBegin) {
                mRootHolder.videoNotStart.setVisibility(View.VISIBLE);
            }
        }

        if(TKUserUtil.mySelf_isPatrolAndParent()){
            titleBarView.cb_setting.setVisibility(View.GONE);
        }

    }

    /**
     * 问答+聊天
     *
     */
    public void setUpStageChatQaView(RelativeLayout rel_control_layout, RelativeLayout rel_chat_layout) {
        // The whole setup is skipped when the IM list is disabled, leaving mChatViewWith at its
        // default.
        if(RoomControler.isShowImList()){
            //平板要单独处理
            if(!Tools.isPad()){
                //视频布局的宽度
                int videoWidth = (((hid - toolBarHeight - allMargin * 4 + marginNewHid) / 2 - marginNewHid) * 4 / 3) + marginNewWid;
                //留作于”聊天“或“问答”的宽度
                mChatViewWith = (mScreenValueWidth - videoWidth - (isHaiping ? heightStatusBar * 2 : 0)) / 2;
            }else {
                mChatViewWith = wid /5;
            }

            // The control layout takes the computed width. Its left and right alignment rules are
            // dropped so that only its remaining rules place it.
            RelativeLayout.LayoutParams chatViewContainerLp = (RelativeLayout.LayoutParams) rel_control_layout.getLayoutParams();
            chatViewContainerLp.width = mChatViewWith;

            chatViewContainerLp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            chatViewContainerLp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            

            // A view can have only one parent, and addView throws if the child is still attached.
            // The chat view is therefore detached before being re-added below.
            ViewParent parent = rel_chat_layout.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(rel_chat_layout);
            }
            
            JSONObject roomProperties = TKRoomManager.getInstance().getRoomProperties();
            // The layout number here comes from the room properties key "roomlayout", separate
            // from the entity value read in onRoomJoin.
            int roomLayout = roomProperties != null ? roomProperties.optInt("roomlayout") : 0;
            if (roomProperties != null && (3 == roomLayout || 12 == roomLayout)) {

                // Reused across calls so repeated setups keep one container.
                if (tkLiveChatQAContainer == null) {
                    tkLiveChatQAContainer = new TKLiveChatQAContainer(this);
                    tkLiveChatQAContainer.setBackgroundResource(R.color.color_CC202020);
                }
    
                tkLiveChatQAContainer.setImView(mRootHolder.tkChatView.rvChat);

                // The chat view is attached inside the container only when the chat list is
                // enabled.
                if(RoomControler.isShowChatList()){
                    tkLiveChatQAContainer.setChatView(rel_chat_layout);
                    rel_chat_layout.setEnabled(true);
                }
    
                // The container is detached from any earlier parent so a second setup call can add
                // it again without throwing.
                ViewParent viewParent = tkLiveChatQAContainer.getParent();
                if (viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(tkLiveChatQAContainer);
                }
    
                rel_control_layout.addView(tkLiveChatQAContainer);
            } else {
                // In other layouts the chat view sits directly in the control layout, with no Q&A
                // container.
                if(RoomControler.isShowChatList()){
                    rel_control_layout.addView(rel_chat_layout);
                }
            }

            //处理问答展开收起动画
            if (tkLiveChatQAContainer != null) tkLiveChatQAContainer.getIv_message().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showQaAnimation();
                }
            });

            mQaHideIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideQaAnimation();
                }
            });

            //平板不显示问答隐藏按钮
            if(!Tools.isPad()){
                mQaHideIv.setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 滑出问答动画
     */
    private void showQaAnimation(){
        //问答平移动画
        Animation mShowQaTranslateAnimation = new TranslateAnimation(-mChatViewWith, 0, 0, 0);
        mShowQaTranslateAnimation .setDuration(500);
        mShowQaTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                RoomSession.chatDataCache.clear();
                tkLiveChatQAContainer.onHideView(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tkLiveChatQAContainer.startAnimation(mShowQaTranslateAnimation);

        //隐藏问答图标平移动画
        Animation mHideBtnTranslateAnimation = new TranslateAnimation(-mChatViewWith, 0, 0, 0);
        mHideBtnTranslateAnimation.setDuration(500);
        mHideBtnTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mQaHideIv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mQaHideIv.setImageResource(R.drawable.icon_qa_hide_arrow);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mQaHideIv.startAnimation(mHideBtnTranslateAnimation);
    }

    /**
     * 收起问答动画
     */
    private void hideQaAnimation(){
        //问答平移动画
        Animation mHideQaTranslateAnimation = new TranslateAnimation(0,  -mChatViewWith, 0, 0);
        mHideQaTranslateAnimation.setDuration(500);
        mHideQaTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tkLiveChatQAContainer.onHideView(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        tkLiveChatQAContainer.startAnimation(mHideQaTranslateAnimation);

        Animation mHideBtnTranslateAnimation = new TranslateAnimation(0,  -mChatViewWith, 0, 0);
        mHideBtnTranslateAnimation.setDuration(500);
        mHideBtnTranslateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mQaHideIv.setVisibility(View.GONE );
                mQaHideIv.setImageResource(R.drawable.icon_new_message);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mQaHideIv.startAnimation(mHideBtnTranslateAnimation);

    }

    /**
     * 发布，取消发布音视频
     *
     * @param roomUser
     */
    @Override
    public void onUserPropertyChanged(RoomUser roomUser, Map<String, Object> tkStream, String extendsData) {
        // Acts only when the changed properties include publishstate.
        super.onUserPropertyChanged(roomUser, tkStream, extendsData);
        VideoItemToMany currentItem = null;
        if (tkStream.containsKey("publishstate")) {
            // Keeps the last tile whose peer id matches this user.
            for (VideoItemToMany item : videoItems) {
                if (item.peerid.equals(roomUser.getPeerId())) {
                    currentItem = item;
                }
            }

            if (currentItem != null) {
                //已经发布了
                if (roomUser.getPublishState() == 2 || roomUser.getPublishState() == 3) {
                    RoomMediaManager.getInstance().onResumeLiveVideo(currentItem);
                    if(roomUser.getPublishState()==3){
                        RoomMediaManager.getInstance().playAudio(roomUser.getPeerId());//播放音频
                    }

                    if(roomUser.getPublishState()==2){
                        RoomMediaManager.getInstance().unPlayAudio(roomUser.getPeerId());
                    }
                } else if (roomUser.getPublishState() == 4 || roomUser.getPublishState() == 1) {
                    if (currentItem != null) {
                        RoomMediaManager.getInstance().onPauseVideo(roomUser.getPeerId());//停止视频

                        if(roomUser.getPublishState()==4){
                            RoomMediaManager.getInstance().unPlayAudio(roomUser.getPeerId());
                            return ;
                        }

                        if(roomUser.getPublishState()==1){
                            RoomMediaManager.getInstance().playAudio(roomUser.getPeerId());//播放音频
                            return ;
                        }
                    }
                } else {
                    // Any other state removes the tile. If the peer is the local spectator, the
                    // photo button is hidden and its audio is stopped.
                    RoomMediaManager.getInstance().unPlayVideo(roomUser.getPeerId());//停止视频
                    if (currentItem != null) {
                        TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(currentItem.parent);

                    }
                    videoItems.remove(currentItem);

                    if (roomUser.getPeerId().equals(TKUserUtil.mySelf().getPeerId())) {
                        if (TKUserUtil.mySelf_isSpectator()) {
                            titleBarView.cb_choose_photo.setVisibility(View.GONE);
                            doUnPlayAudio(roomUser.getPeerId());
                        }
                    }
                }
            }

        }
    }

    //屏幕共享，文件共享，视频共享
    @Override
    public void onRemoteDelMsg(String name, Object data, boolean inList, long ts, String fromID) {
        super.onRemoteDelMsg(name, data, inList, ts, fromID);
        JSONObject array;
        String streamType;
        switch (name) {
            // Deleting ClassBegin means the class has ended.
            case "ClassBegin":
                acceptSignalingClassOver();
                break;
            case "OnPushStream": //推流拉流
                try {
                    array = new JSONObject(data.toString());
                    JSONArray streamList = array.optJSONArray("streamlist");

                    int length = streamList.length();
                    Map<String, Object> attribute;

                    for (int i = 0; i < length; i++) {
                        final String sessionId = ((JSONObject) streamList.get(i)).optString("userid");
                        final String extensionId = ((JSONObject) streamList.get(i)).optString("extensionid");
                        
                        // An extension id that differs from the user id marks a share stream. The
                        // stream type is the extension id with the user id removed, e.g.
                        // "u1:screen" with user "u1" leaves ":screen".
                        if (!sessionId.equals(extensionId)) {
                                JSONObject options = ((JSONObject) streamList.get(i)).optJSONObject("options");
                                streamType = extensionId.replace(sessionId, "");
                                attribute = new HashMap<String, Object>();
                                JSONObject jsonObject1 = options.optJSONObject("attributes");
                                
                                Iterator it5 = jsonObject1.keys();
                                while (it5.hasNext()) {
                                    String key5 = (String) it5.next();
                                    attribute.put(key5, jsonObject1.opt(key5));
                                }
                                // An ended media share is reported as paused, and both MP3 and MP4
                                // publish flags are cleared.
                                if (streamType.contains("media")) {
                                    attribute.put("video", true);
                                    attribute.put("pause", true);
                                    RoomSession.isPublishMp4 = false;
                                    RoomSession.isPublishMp3 = false;
                                    onShareMediaState(extensionId, 0, attribute);
                                } else if (streamType.contains("screen")) {
                                    onShareScreenState(extensionId, 0);
                                } else if (streamType.contains("file")) {
                                    onShareFileState(extensionId, 0, attribute);
                                }
                            // The share's player is closed whichever share type matched.
                            TxVideoViewCatchUtils.getmInstance().onCloseVideo(extensionId);
                        } else {
                            // A camera stream with a tile has its player closed, its tile reset
                            // and removed, and the student layout redone.
                            for (final VideoItemToMany item : videoItems) {
                                if (item.peerid.equals(sessionId)) {
                                    TxVideoViewCatchUtils.getmInstance().onCloseVideo(sessionId);
                                    resetVideoitemMoved(item);
                                    resetVideoitem(item);
                                    mRootHolder.rel_students.removeView(item.parent);
                                    videoItems.remove(item);
                                    do1vsnStudentVideoLayout();
                                    break;
                                }
                            }
                            // Any player still registered under that user id is closed too.
                            Iterator iterator = TxVideoViewCatchUtils.getmInstance().getRendererArrayList().keySet().iterator();
                            while (iterator.hasNext()) {
                                final String userId = (String) iterator.next();
                                if (userId.equals(sessionId)) {
                                    TxVideoViewCatchUtils.getmInstance().onCloseVideo(sessionId);
                                    break;
                                }
                            }
        
                        }
                        
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    //屏幕共享，文件共享，视频共享
    @Override
    public void onRemotePubMsg(String id, String name, long ts, Object data, boolean inList, String fromID) {
        super.onRemotePubMsg(id,name,ts,data,inList,fromID);
        JSONObject obj;
        switch (name) {
            case "OnPushStream":
                try {
                    obj = new JSONObject(data.toString());
                    JSONArray streamList = obj.optJSONArray("streamlist");
                    

                    int length = streamList.length();
                    Map<String, Object> attribute;
    
                    for (int i = 0; i < length; i++) {
                        // Entries with an empty pullurl object are skipped.
                        JSONObject pullUrl = ((JSONObject) streamList.get(i)).optJSONObject("pullurl");

                        if(pullUrl.length()==0){
                            continue;
                        }

                        final String sessionId = ((JSONObject) streamList.get(i)).optString("userid");
                        final String extensionId = ((JSONObject) streamList.get(i)).optString("extensionid");

                        // The stored pull URL prefers the webrtc entry, then rtmp, otherwise the
                        // value under the first key.
                        if (pullUrl.has("webrtc")){
                            TxVideoViewCatchUtils.getmInstance().setRoomTxVideoUrl(extensionId, pullUrl.optString("webrtc"));
                        }else if(pullUrl.has("rtmp")){
                            TxVideoViewCatchUtils.getmInstance().setRoomTxVideoUrl(extensionId, pullUrl.optString("rtmp"));
                        }else{
                            String mediaKey = pullUrl.keys().next();
                            TxVideoViewCatchUtils.getmInstance().setRoomTxVideoUrl(extensionId, pullUrl.get(mediaKey).toString());//获取拉流地址
                        }
                        
                        if (!sessionId.equals(extensionId)) {
                            JSONObject options = ((JSONObject) streamList.get(i)).optJSONObject("options");
                            String streamType = extensionId.replace(sessionId, "");
                            attribute = new HashMap<String, Object>();
                            JSONObject jsonObject1 = options.optJSONObject("attributes");

                            Iterator it5 = jsonObject1.keys();
                            while (it5.hasNext()) {
                                String key5 = (String) it5.next();
                                attribute.put(key5, jsonObject1.opt(key5));
                            }
                            // A started media share is reported unpaused. The options' video flag
                            // decides whether the MP4 or the MP3 publish flag is set.
                            if (streamType.contains("media")) {
                                attribute.put("video", true);
                                attribute.put("pause", false);
                                if (options.has("video") && options.optBoolean("video")) {
                                    RoomSession.isPublishMp4 = true;
                                } else {
                                    RoomSession.isPublishMp3 = true;
                                }
                                onShareMediaState(extensionId, 1, attribute);
                            } else if (streamType.contains("screen")) {
                                onShareScreenState(extensionId, 1);
                            } else if (streamType.contains("file")) {
                                onShareFileState(extensionId, 1, attribute);
                            }
                        } else {
                            // Only live camera publishes (not entries from the initial list)
                            // create a tile here. Playback then starts for that user if their
                            // publish state is 1 to 3 and a URL is stored, skipping the local
                            // user.
                            if (!inList && TKRoomManager.getInstance().getUser(sessionId) != null) {
                                do1vsnStudentPlayVideo(TKRoomManager.getInstance().getUser(sessionId),null,null);
                                for (VideoItemToMany videoItem : videoItems) {
                                    RoomUser user = TKRoomManager.getInstance().getUser(videoItem.peerid);
                                    if (user == null) continue;
                                    if (sessionId.equals(TKUserUtil.mySelf().getPeerId())){
                                        continue;
                                    }
                                    if (sessionId.equals(user.getPeerId())) {
                                        
                                        if (user.getPublishState() > 0 && user.getPublishState() < 4) {
                                            if (TxVideoViewCatchUtils.getmInstance().getUrlArrayList().containsKey(videoItem.peerid)) {
                                                TxVideoViewCatchUtils.getmInstance().onPlayVideo(this, videoItem, videoItem.peerid);
                                                break;
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case "ShowPage":
                if (!isStopFileList) {
                    // Each ShowPage message sets the whiteboard's file-list flag while
                    // isStopFileList is false.
                    WBSession.isStopFileList = true;
                }
                break;
            case "ClassBegin":
                if (mRootHolder.videoNotStart != null) {
                    mRootHolder.videoNotStart.setVisibility(View.GONE);
                }
                break;
        }
        // After every published message, whatever its id, the MP3 seek bar and play button are
        // hidden.
        if(mRootHolder.mp3ControlView.lin_audio_seek!=null){
            mRootHolder.mp3ControlView.lin_audio_seek.setVisibility(View.GONE);
        }
        if(mRootHolder.mp3ControlView.img_play_mp3!=null){
            mRootHolder.mp3ControlView.img_play_mp3.setVisibility(View.GONE);
        }

    }

    @Override
    public void onUserJoined(RoomUser user, boolean inList) {
        super.onUserJoined(user,inList);
        // Users already in the room when joining (inList) who are publishing get a tile and state
        // sync. This is skipped when initTxVideo returns false.
        if (inList) {
            //有人正在发布
            if (user.getPublishState() > 0) {
                if (!RoomMediaManager.getInstance().initTxVideo()) return;
                do1vsnStudentPlayVideo(user,null,null);
                changeUserState(user);
            }
        }
    }
    
    @Override
    public void onRoomLeave() {
        super.onRoomLeave();
        // Releases all stream players when the room is left.
        TxVideoViewCatchUtils.getmInstance().onRelease();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onInfo(int what, String msg) {
        super.onInfo(what, msg);

        Map<String, Object> attribute;

        // For info code 1506, every stored pull URL is replayed. Keys without ":" are user
        // cameras, played again if the user is not the local user and has publish state 1 to 3.
        // Keys with ":" are shares, rebuilt from their stored media options.
        if (what == 1506) {
            Iterator iterator = TxVideoViewCatchUtils.getmInstance().getUrlArrayList().keySet().iterator();
            while (iterator.hasNext()) {
                final String userId = (String) iterator.next();
                if(!userId.contains(":")){
                    for (VideoItemToMany videoItem : videoItems) {
                        RoomUser user = TKRoomManager.getInstance().getUser(videoItem.peerid);
                        if (user == null) continue;
                        if (userId.equals(TKUserUtil.mySelf().getPeerId())){
                            continue;
                        }
                        if (userId.equals(user.getPeerId())) {

                            if (user.getPublishState() > 0 && user.getPublishState() < 4) {
                                if (TxVideoViewCatchUtils.getmInstance().getUrlArrayList().containsKey(videoItem.peerid)) {
                                    TxVideoViewCatchUtils.getmInstance().onPlayVideo(this, videoItem, videoItem.peerid);
                                }
                            }
                        }
                    }
                }else{
                    JSONObject options = (JSONObject) TxVideoViewCatchUtils.getmInstance().getMediaOptions().get(userId);
                    if(options == null){
                        continue;
                    }

                    // The stream type is the text after the first colon, e.g. "abc:screen" gives
                    // "screen". Shares with no stored options are skipped.
                    String streamType = userId.substring(userId.indexOf(":") + 1);
                    attribute = new HashMap<String, Object>();
                    JSONObject jsonObject1 = options.optJSONObject("attributes");

                    Iterator it5 = jsonObject1.keys();
                    while (it5.hasNext()) {
                        String key5 = (String) it5.next();
                        attribute.put(key5, jsonObject1.opt(key5));
                    }

                    if (streamType.contains("media")) {
                        attribute.put("video", true);
                        attribute.put("pause", false);
                        if (options.has("video") && options.optBoolean("video")) {
                            RoomSession.isPublishMp4 = true;
                        } else {
                            RoomSession.isPublishMp3 = true;
                        }
                        onShareMediaState(userId,1, attribute);
                    }else if (streamType.contains("screen")) {
                        onShareScreenState(userId, 1);
                    } else if (streamType.contains("file")) {
                        onShareFileState(userId, 1, attribute);
                    }
                }
            }
        }
    }

    @Override
    public void onMessageReceived(RoomUser user, JSONObject obj) {
        super.onMessageReceived( user,  obj);
        // Only messages from other users are counted, and only while the container exists and its
        // message icon is visible.
        if (!user.getPeerId().equals(TKUserUtil.mySelf().getPeerId()
        )) {
            if(tkLiveChatQAContainer!=null && tkLiveChatQAContainer.getIv_message().getVisibility()==View.VISIBLE){
                RoomSession.chatDataCache.add(ChatManager.getInstance().getChatData(user, null, obj)); // unread until the panel opens
                // The unread badge shows the full size of the chat cache.
                setNoReadChatMessage(RoomSession.chatDataCache.size());

                if(RoomControler.hideNewMessageReminder()){
                    return;
                }

                NewMessageReminderPopWindow.getInstance().showPopupWindow(LiveTxVideoRoomActivity.this, tkLiveChatQAContainer.getIv_message(),user,obj);
                // Tapping the reminder popup closes it and slides the panel in.
                NewMessageReminderPopWindow.getInstance().setPopClick(() -> {
                    NewMessageReminderPopWindow.getInstance().dissmis();
                    showQaAnimation();
                });
            }
        }
    }

    private void setNoReadChatMessage(int numberLeft) {
        // Callers must ensure tkLiveChatQAContainer is non-null, as onMessageReceived does.
        tkLiveChatQAContainer.setNoReadChatMessage(numberLeft);
    }

}
