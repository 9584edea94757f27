/*
 * Shows a draggable audio player panel with a disk GIF, a play button, progress and volume bars,
 * elapsed and total time and the file name, and passes user actions to the room's media sharing
 * calls. After inflation the host calls initViewSize and bindMediaListener. After that,
 * onShareMediaState and onUpdateAttributeStream supply the play state, the current time and
 * attributes such as "pause", "duration" and "filename". The click and seek listeners share
 * isPlayMp3, vol, isMediaMute, mediaAttrs and gifDrawable with those callbacks. onTouchEvent
 * stores a dragged position as ratios of the parent's free space, so onLayout can place the panel
 * again when the parent's bounds change.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmeno.bean.ShareDoc;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoardConfig;
import com.talmeno.manage.WhiteBoardManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.dialog.CourseDialog;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * 播放控制视图
 */
public class Mp3ControlView extends LinearLayout {

    /**
     * Remembered volume as a fraction of full volume, shown on the volume bar as vol * 100, so 0.5
     * becomes progress 50; unmuting restores it.
     */
    private double vol = 0.5;
    /**
     * Flipped by each click on the volume icon; while true, the next click restores vol instead of
     * sending 0.
     */
    private boolean isMediaMute = false;
    /**
     * True while the stream reports playing; lets onUpdateAttributeStream act only on state
     * changes, and stops a GIF that finishes loading while nothing plays.
     */
    private boolean isPlayMp3;
    /**
     * Peer whose remote audio volume the volume controls set; replaced on every attribute update.
     */
    private String mediaPeerId;
    private Context mContext;

    public ImageView img_disk;
    public TextView txt_mp3_time;
    public TextView txt_mp3_name;
    public SeekBar sek_mp3;
    public ImageView img_play_mp3;
    public FrameLayout fl_play_disk;
    public SeekBar sek_voice_mp3;
    public ImageView img_voice_mp3;
    public ImageView img_close_mp3;
    public LinearLayout lin_audio_seek;

    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Gap in pixels kept from the parent's edges while dragging, also used as the right margin of
     * the default layout; set in initData.
     */
    int margin = 0;
    private ViewGroup parentView;

    /**
     * Attributes of the current shared media; while null the play button does nothing and seeking
     * is skipped.
     */
    private Map<String, Object> mediaAttrs;

    public void setMediaPeerId(String mediaPeerId) {
        this.mediaPeerId = mediaPeerId;
    }

    public void setMediaMute(boolean mediaMute) {
        isMediaMute = mediaMute;
    }

    public void setMediaAttrs(Map<String, Object> mediaAttrs) {
        this.mediaAttrs = mediaAttrs;
    }

    public Mp3ControlView(Context context) {
        this(context, null);
    }

    public Mp3ControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Mp3ControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With attachToRoot true the layout's children are added to this view, so the lookups
        // below must run here, before initViewSize or bindMediaListener touch the fields.
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_mp3_play_control, this, true);

        fl_play_disk = inflate.findViewById(R.id.fl_play_disk);
        img_disk = inflate.findViewById(R.id.img_disk);
        img_play_mp3 = inflate.findViewById(R.id.img_play);
        lin_audio_seek = inflate.findViewById(R.id.lin_audio_seek);
        txt_mp3_name = inflate.findViewById(R.id.txt_media_name);
        txt_mp3_time = inflate.findViewById(R.id.txt_media_time);
        sek_mp3 = inflate.findViewById(R.id.sek_media);

        img_voice_mp3 = inflate.findViewById(R.id.img_media_voice);
        sek_voice_mp3 = inflate.findViewById(R.id.sek_media_voice);
        img_close_mp3 = inflate.findViewById(R.id.img_close_mp3);
        initData();
    }

    private void initData() {
        // Scales 5 on tablets and 4 otherwise by screen width.
        margin = Tools.isPad() ?
                ScreenScale.getScaleValueByWidth(mContext, 5) :
                ScreenScale.getScaleValueByWidth(mContext, 4);
    }

    /**
     * 初始化盘符外观尺寸
     */
    public void initViewSize() {
        FrameLayout.LayoutParams lin_aud_layoutParams = (FrameLayout.LayoutParams) lin_audio_seek.getLayoutParams();
        // Panel is 4/11 of the screen width and 29/194 of its height; a 1100x1940 screen gives
        // 400x290.
        lin_aud_layoutParams.width = (ScreenScale.getScreenWidth(mContext) * 4 / 11);
        lin_aud_layoutParams.height = ScreenScale.getScreenHeight(mContext) * 29 / 194;
        lin_audio_seek.setLayoutParams(lin_aud_layoutParams);
        // Left padding equals the disk frame's side set below (290 * 24 / 25 = 278), leaving room
        // for the square disk inside the same FrameLayout.
        int left_padding = lin_aud_layoutParams.height * 24 / 25;
        lin_audio_seek.setPadding(left_padding, 0, 0, 0);
        FrameLayout.LayoutParams play_disk_Params = (FrameLayout.LayoutParams) fl_play_disk.getLayoutParams();
        play_disk_Params.height = lin_aud_layoutParams.height * 24 / 25;
        play_disk_Params.width = play_disk_Params.height;
        fl_play_disk.setLayoutParams(play_disk_Params);

        int pad = KeyBoardUtil.dp2px(mContext, 10);
        sek_mp3.setPadding(pad, 0, pad, 0);
        sek_voice_mp3.setProgress((int) (vol * 100));
        sek_voice_mp3.setPadding(pad, 0, pad, 0);
        try {
            // Glide loads the animated disk into img_disk; the listener keeps the GifDrawable so
            // the play-state callbacks can start and stop it.
            Glide.with(this).asGif().load(R.drawable.tk_play_mp3_gif).addListener(new RequestListener<GifDrawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<GifDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GifDrawable resource, Object model, Target<GifDrawable> target, DataSource dataSource, boolean isFirstResource) {
                    gifDrawable = resource;
                    // Returning false lets Glide put the drawable on the view; the posted check
                    // runs after that and stops a GIF that arrived while not playing.
                    img_disk.post(() -> {
                        if (!isPlayMp3) {
                            gifDrawable.stop();
                        }
                    });
                    return false;
                }
            }).into(img_disk);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定交互事件
     */
    public void bindMediaListener() {
        // Closing stops the share, passes "-1" to the course dialog's media doc and hides the
        // panel.
        img_close_mp3.setOnClickListener(v -> {
            CourseDialog.getInstance().updateMediaDoc("-1");
            TKRoomManager.getInstance().stopShareMedia();
            lin_audio_seek.setVisibility(View.GONE);
            fl_play_disk.setVisibility(View.GONE);
        });

        img_play_mp3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaAttrs != null) {
                    // If this client already publishes audio, playMedia is passed the current
                    // pause flag, with a missing flag read as false; otherwise sharing of the
                    // current media document starts.
                    if (RoomSession.isPublishMp3) {
                        TKRoomManager.getInstance().playMedia(mediaAttrs.get("pause") != null && (Boolean) mediaAttrs.get("pause"));
                    } else {
                        ShareDoc mediaDoc = WhiteBoardManager.getInstance().getCurrentMediaDoc();
                        String swfpath = mediaDoc.getSwfpath();
                        if (swfpath != null) {
                            // Inserts "-1" before the extension: "/f/song.mp3" becomes
                            // "/f/song-1.mp3".
                            int splitIndex = swfpath.lastIndexOf('.');
                            String firstPart = swfpath.substring(0, splitIndex);
                            String lastPart = swfpath.substring(splitIndex);

                            String filePath = String.format("%s-%d%s", firstPart, 1, lastPart);

                            String mediaPath = "https://" + WhiteBoardConfig.getsInstance().getFileServerUrl() +
                                    ":" + WhiteBoardConfig.getsInstance().getFileServerPort() + filePath;

                            HashMap<String, Object> attributeMap = new HashMap<>();
                            attributeMap.put("filename", mediaDoc.getFilename());
                            attributeMap.put("fileid", mediaDoc.getFileid());

                            // During class the share goes to the id from getToExauditor, otherwise
                            // to this user's own peer id; filename and fileid travel as
                            // attributes.
                            TKRoomManager.getInstance().startShareMedia(mediaPath, false, RoomSession.isClassBegin ? RoomPubMsgToIdUtil.getInstance().getToExauditor() : TKUserUtil.mySelf().getPeerId(), attributeMap);
                        }
                    }
                }
            }
        });

        sek_mp3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Keeps the last user-set progress so one seek is sent when the drag ends, not one per
            // step.
            int pro = 0;
            boolean isfromUser = false;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    pro = progress;
                    isfromUser = fromUser;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isfromUser && mediaAttrs != null && mediaAttrs.get("duration") != null) {
                    // Maps progress to an absolute time in the duration's units: progress 30 of
                    // max 100 with duration 200000 gives 60000.
                    double d = pro / (double) seekBar.getMax() * (int) mediaAttrs.get("duration"); // 换算成时间 获得seek的绝对位置
                    TKRoomManager.getInstance().seekMedia((long) d);
                }
            }
        });

        img_voice_mp3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMediaMute) {
                    // Unmuting sends the remembered vol; the setProgress call below also fires
                    // onProgressChanged, which sends the volume again and sets the icon.
                    TKRoomManager.getInstance().setRemoteAudioVolume(vol, mediaPeerId, 2);
                    img_voice_mp3.setImageResource(R.drawable.tk_icon_voice);
                    sek_voice_mp3.setProgress((int) (vol * 100));
                } else {
                    TKRoomManager.getInstance().setRemoteAudioVolume(0, mediaPeerId, 2);
                    img_voice_mp3.setImageResource(R.drawable.tk_icon_no_voice);
                    // setProgress here is not from the user, so onProgressChanged leaves vol
                    // unchanged and unmuting can still restore it.
                    sek_voice_mp3.setProgress(0);
                }
                isMediaMute = !isMediaMute;
            }
        });

        sek_voice_mp3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Fraction of the bar, e.g. 25 of 100 gives 0.25; sent to the peer on every
                // change, including ones made by code.
                double d = (float) progress / seekBar.getMax();
                if (d > 0) {
                    img_voice_mp3.setImageResource(R.drawable.tk_icon_voice);
                } else {
                    img_voice_mp3.setImageResource(R.drawable.tk_icon_no_voice);
                }
                TKRoomManager.getInstance().setRemoteAudioVolume(d, mediaPeerId, 2);
                // Only drags change the remembered volume, so muting to 0 does not overwrite it.
                if (fromUser) {
                    vol = d;
                }
            }
        });
    }

    /**
     * 初始化播放状态
     */
    public void onShareMediaState(String id, int state, Map<String, Object> attrs, boolean isPause) {
        img_disk.setVisibility(View.VISIBLE);
        fl_play_disk.setVisibility(View.VISIBLE);

        // Non-teachers during class see only the disk; otherwise the seek row and play button
        // appear unless paused.
        if (!TKUserUtil.mySelf_isTeacher() && RoomSession.isClassBegin) {
            if (!isPause) {
                fl_play_disk.setVisibility(View.VISIBLE);
            }
            lin_audio_seek.setVisibility(View.GONE);
            img_play_mp3.setVisibility(View.GONE);
        } else {
            if (!isPause) {
                lin_audio_seek.setVisibility(View.VISIBLE);
                img_play_mp3.setVisibility(View.VISIBLE);
                fl_play_disk.setVisibility(View.VISIBLE);
            }
        }

        // A true "pause" stops the GIF and clears isPlayMp3; false starts it only when state is 1;
        // with no "pause" key the GIF starts.
        if (attrs.containsKey("pause")) {
            if ((boolean) attrs.get("pause")) {
                isPlayMp3 = false;
                if (gifDrawable != null) {
                    gifDrawable.stop();
                }
            } else if (gifDrawable != null && state == 1) {
                gifDrawable.start();
            }
        } else if (gifDrawable != null) {
            gifDrawable.start();
        }

        // Each new share resets the volume to half.
        vol = 0.5;
        sek_voice_mp3.setProgress((int) (vol * 100));

        if (attrs.containsKey("duration")) {
            int sercond = (int) attrs.get("duration");
            // 3600000 ms is one hour: 185000 formats as "03:05 " and 3725000 as "01:02:05 ".
            SimpleDateFormat formatter = new SimpleDateFormat(sercond >= 3600000 ? "HH:mm:ss " : "mm:ss ");
            // 时长按毫秒格式化，不受本地时区偏移影响
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            String hms = formatter.format(new Date(sercond));
            // Elapsed time starts at 00:00 until the first attribute update.
            txt_mp3_time.setText("00:00/" + hms);
        }
        if (null != txt_mp3_name && attrs.containsKey("filename")) {
            txt_mp3_name.setText((String) attrs.get("filename"));
        }
    }

    /**
     * 监听播放媒体流属性改变
     */
    public void onUpdateAttributeStream(String peerId, long currentTime, boolean pause, Map<String, Object> attrs) {
        this.mediaPeerId = peerId;
        if (sek_mp3 != null) {
            // Progress is the percentage of the duration: 30000 of 120000 gives 25; attrs must
            // hold "duration".
            int seekProgress = (int) (currentTime / (double) (int) attrs.get("duration") * 100);
            sek_mp3.setProgress(seekProgress);
        }
        if (img_play_mp3 != null) {
            // Acts only on transitions: paused to playing calls playMedia(true), shows the play
            // icon and starts the GIF; playing to paused shows the pause icon and stops it;
            // repeated updates in the same state change nothing.
            if (!pause && !isPlayMp3) {
                TKRoomManager.getInstance().playMedia(true);
                isPlayMp3 = true;
                img_play_mp3.setImageResource(R.drawable.tk_play);
                if (gifDrawable != null) {
                    gifDrawable.start();
                }
            } else if (pause && isPlayMp3) {
                isPlayMp3 = false;
                img_play_mp3.setImageResource(R.drawable.tk_pause);
                if (gifDrawable != null) {
                    gifDrawable.stop();
                }
            }
        }
        if (txt_mp3_time != null) {
            // Both times use the pattern picked from the duration, so a track under an hour shows
            // mm:ss on both sides.
            SimpleDateFormat formatter = new SimpleDateFormat((int) attrs.get("duration") >= 3600000 ? "HH:mm:ss " : "mm:ss ");
            // 时长按毫秒格式化，不受本地时区偏移影响
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            /*获得播放的位置*/
            Date m_currentPosition = new Date(currentTime);
            /*获得歌曲的长度*/
            Date m_maxPosition = new Date((int) attrs.get("duration"));
            String current = formatter.format(m_currentPosition);
            String total = formatter.format(m_maxPosition);
            txt_mp3_time.setText(current + "/" + total);
        }
        if (txt_mp3_name != null) {
            txt_mp3_name.setText((String) attrs.get("filename"));
        }
    }

    /**
     * Stops the disk animation and hides the panel; a later onShareMediaState shows it again.
     */
    public void release() {
        if (img_disk != null) {
            img_disk.clearAnimation();
            if (gifDrawable != null) {
                gifDrawable.stop();
            }
        }
        lin_audio_seek.setVisibility(View.GONE);
        fl_play_disk.setVisibility(View.GONE);
    }

    /**
     * 设置默认布局
     */
    public void setDefaultLayout() {
        // Requires a RelativeLayout parent; anchors the panel bottom-centre until a drag removes
        // these rules.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.rightMargin = margin;
        setLayoutParams(lp);
    }

    private int tempRawX;
    private int tempRawY;
    private int downX = 0, downY = 0;
    /**
     * Position as a fraction of the parent's free space (parent size minus this view's size), set
     * by dragging and reused in onLayout.
     */
    float ratioW;
    float ratioH;
    int width, height;
    int left, top, right, bottom;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        final ViewGroup viewGroup = (ViewGroup) getParent();
        // Bounds start at 0, so the first layout counts as a change; the reposition is posted so
        // new layout params are not set during the layout pass. With ratioW 0.5, parent width 1000
        // and view width 200, leftMargin becomes 400.
        if (left != viewGroup.getLeft() || top != viewGroup.getTop() || right != viewGroup.getRight() || bottom != viewGroup.getBottom()) {
            post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
                    params.leftMargin = (int) ((viewGroup.getRight() - viewGroup.getLeft() - width) * ratioW);
                    params.topMargin = (int) ((viewGroup.getBottom() - viewGroup.getTop() - height) * ratioH);
                    setLayoutParams(params);
                }
            });
        }
        // Saved so the next layout can tell whether the parent moved or resized.
        left = viewGroup.getLeft();
        top = viewGroup.getTop();
        right = viewGroup.getRight();
        bottom = viewGroup.getBottom();
    }

    /**
     * 处理视图拖动事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Parent cached on the first touch and reused by setLayoutParams(int, int).
        if (parentView == null) {
            parentView = (ViewGroup) getParent();
        }
        int gw1 = parentView.getWidth();
        int gh1 = parentView.getHeight();
        int rawX = (int) event.getRawX(); // 更新移动的位置
        int rawY = (int) event.getRawY();
        // Masking drops the pointer index; only the first pointer's DOWN and MOVE are handled.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) // 检测触摸事件
        {
            case MotionEvent.ACTION_MOVE:
                // Offset since the previous event, added to the current left and top.
                int dx = rawX - tempRawX; // 移动的偏移量
                int dy = rawY - tempRawY;
                int left = getLeft() + dx;
                int top = getTop() + dy;
                tempRawX = rawX; // 更新临时位置
                tempRawY = rawY;
                // Keeps the panel margin pixels inside the parent; the right and bottom clamps run
                // last and win when the view does not fit. With parent width 1000, view 300 and
                // margin 5, left ranges 5 to 695.
                if (left <= margin) {
                    left = margin;
                }
                if (top <= margin) {
                    top = margin;
                }
                if ((top + getHeight()) >= (gh1 - margin)) {
                    top = gh1 - getHeight() - margin;
                }
                if ((left + getWidth()) >= (gw1 - margin)) {
                    left = gw1 - getWidth() - margin;
                }
                setLayoutParams(left, top);
                break;
            case MotionEvent.ACTION_DOWN:
                tempRawX = (int) event.getRawX();
                tempRawY = (int) event.getRawY();
                downX = tempRawX;
                downY = tempRawY;
                break;
        }
        // Consuming every event, including DOWN, keeps the following MOVE events coming to this
        // view.
        return true;
    }

    /**
     * Turns a pixel position into ratios for onLayout, then places the view with margins; the
     * bottom and centre rules are removed because they would otherwise override the left and top
     * margins.
     */
    private void setLayoutParams(int left, int top) {
        if (parentView == null) {
            parentView = (ViewGroup) getParent();
        }
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // Left 400 with parent width 1000 and view width 200 gives ratioW 0.5.
        ratioW = left / (float) (parentView.getRight() - parentView.getLeft() - width);
        ratioH = top / (float) (parentView.getBottom() - parentView.getTop() - height);

        layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(left, top, 0, 0);
        setLayoutParams(layoutParams);
    }

    /**
     * Null until Glide delivers the GIF, hence the null checks before each start and stop.
     */
    private GifDrawable gifDrawable;
}
