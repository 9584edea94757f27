/*
 * Binds each course-library entry (ShareDoc) to one list row: its name with an optional search
 * highlight, a type badge, an in-use label, a preview image, a more button and a conversion-status
 * strip. Tapping a row switches what is in use. A media tap records its file id in localfileid,
 * and setLocalfileid pushes that entry into WhiteBoardConfig as the current media doc. A document
 * tap is passed to the listener and the list is re-sorted. The adapter keeps the list reference it
 * is given, not a copy. notifyDataChangeOnlyAudioRoom replaces that list from WhiteBoardConfig,
 * and changDocData swaps one entry in place.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeno.Config;
import com.talmeno.bean.ShareDoc;
import com.talmeno.manage.SharePadMgr;
import com.talmeno.manage.WhiteBoardConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.talmeno.utils.SortFileUtil;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.RoundBitmapTransformation;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.dialogFragment.CourseDialog;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import java.util.List;
import java.util.Map;

/**
 * 课件库每个item的适配器
 */

public class CourseAdapter extends BaseRecyclerViewAdapter<ShareDoc> {

    /**
     * Id of the media file in use here; -1 means none is selected, and setLocalfileid then skips
     * the WhiteBoardConfig lookup.
     */
    private long localfileid = -1;
    private List<ShareDoc> docArrayList;
    private Context context;
    /**
     * Shared by every Glide load: the same default image is shown while loading and on error, and
     * each image is center-cropped and then given rounded corners of 4.
     */
    private final RequestOptions options;
    private CourseDialog.OnUpdateUseUiListener listener;//正在使用状态自动刷新（改变课件）
    /**
     * Read only on a tap of the media already selected, to get its "pause" value.
     */
    private Map<String, Object> shareMediaAttrs;
    /**
     * When null or empty, names are shown as plain text; otherwise onSetKeyColor highlights the
     * key.
     */
    private String searchKey;
    /**
     * Only stored by setWhiteBroad; nothing in this adapter reads it back.
     */
    private Bitmap whiteBrodFileName;
    /**
     * These four view fields are overwritten on each bind, so they hold the views of the most
     * recently bound row.
     */
    private LinearLayout linearLayout;
    private ImageView tk_iv_course_transformation_state;
    private TextView tk_tv_course_transformationing;
    private TextView tk_tv_course_transformation_fail;


    public CourseAdapter(Context context, List<ShareDoc> data, int layoutId) {
        super(context, data, layoutId);
        this.docArrayList = data;
        this.context = context;
        options = new RequestOptions()
                .placeholder(R.drawable.tk_course_pre_default)
                .error(R.drawable.tk_course_pre_default)
                .transforms(new CenterCrop(), new RoundBitmapTransformation(4, 4));


    }

    @Override
    protected void onBindData(final RecyclerViewHolder holder, final ShareDoc fileDoc, final int position) {
        if (fileDoc == null) {
            return;
        }
        // The holder is not recycled, so an asynchronous Glide load below cannot land in a view
        // that has since been reused for another entry.
        holder.setIsRecyclable(false);
        holder.getTextView(R.id.tk_tv_course_name).setText(TextUtils.isEmpty(searchKey) ? fileDoc.getFilename() : onSetKeyColor(fileDoc.getFilename()));
        // The type badge is hidden for the whiteboard entry (file id 0) and for an empty type;
        // a null type is treated as empty.
        holder.getTextView(R.id.tk_tv_course_type).setVisibility(fileDoc.getFileid() == 0 || TextUtils.isEmpty(fileDoc.getFiletype()) ? View.GONE : View.VISIBLE);
        // File id 0 is the whiteboard entry; its label replaces the name even when a search key is
        // set.
        if (0L == fileDoc.getFileid()) {
            holder.getTextView(R.id.tk_tv_course_name).setText(R.string.share_pad);
        }

        if (fileDoc.getFiletype() != null) {
            holder.getTextView(R.id.tk_tv_course_type).setText(fileDoc.getFiletype().toUpperCase());

        }

        // The current board document is checked first. A media entry matching localfileid gets the
        // same in-use label, and every other row hides the label.
        if (fileDoc.getFileid() == WhiteBoardConfig.getsInstance().getCurrentFileDoc().getFileid()) {//正在使用
            holder.getTextView(R.id.tk_tv_course_state).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.tk_tv_course_state).setText(R.string.tk_tv_course_inuse);
            holder.getTextView(R.id.tk_tv_course_state).setBackgroundColor(0);
            holder.getTextView(R.id.tk_tv_course_state).setTextColor(context.getResources().getColor(R.color.tk_course_state));

        } else if (fileDoc.isMedia() && fileDoc.getFileid() == localfileid) {
            holder.getTextView(R.id.tk_tv_course_state).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.tk_tv_course_state).setText(R.string.tk_tv_course_inuse);
            holder.getTextView(R.id.tk_tv_course_state).setBackgroundColor(0);
            holder.getTextView(R.id.tk_tv_course_state).setTextColor(context.getResources().getColor(R.color.tk_course_state));
        } else {
            holder.getTextView(R.id.tk_tv_course_state).setVisibility(View.GONE);
        }

        // The preview is chosen in order: media that is not mp4 gets the audio icon, mp4 gets a
        // frame image from the server, fileprop 3 gets the zip icon, file id 0 a blank rounded
        // tile, and anything else its document thumbnail.
        if (fileDoc.isMedia()) {
            if (!Tools.isMp4(fileDoc.getFiletype())) {
                holder.getImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_course_mp3);
            } else {
                if (fileDoc.getDownloadpath() != null) {
                    if (fileDoc.getDownloadpath().contains(".")) {
                        // Glide rejects loads started for a destroyed activity, so the load is
                        // skipped then. This cast requires the adapter's context to be a
                        // TKBaseActivity.
                        if (!((TKBaseActivity) mContext).isDestroyed()) {
                            // Everything from the first dot on is cut. For example
                            // "/upload/abc.mp4" gives "/upload/abc-1.jpg", but a dot earlier in
                            // the path would cut there instead.
                            String videoPath = fileDoc.getDownloadpath().split("\\.")[0] + "-1.jpg";
                            // The URL is the request header, then the doc server address, then the
                            // frame path. A non-empty tailor becomes the query after "?";
                            // otherwise the default query centre-crops the image to 276x160.
                            String url = Config.REQUEST_HEADERS+ SharePadMgr.getInstance().getDocServerAddr() + videoPath + (TextUtils.isEmpty(fileDoc.getTailor()) ? "?imageMogr2/gravity/center/crop/276x160" : ("?" + fileDoc.getTailor()));
                            Glide.with(mContext)
                                    .load(url)
                                    .apply(options)
                                    .into(holder.getImageView(R.id.tk_iv_course_pre));
                        }
                    }
                }
            }
        } else if (fileDoc.getFileprop() == 3) {
            holder.getImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_course_zip);
        } else if (fileDoc.getFileid() == 0) {

            holder.getImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_round_4_fff);

        } else {
            // The default image shows until Glide finishes, and it stays if the load fails.
            holder.getImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_course_pre_default);

            String courseImageUrl = fileDoc.getDocThumb(1);
            TKLog.i("courseImageUrl", courseImageUrl);
            Glide.with(mContext)
                    .load(courseImageUrl)
                    .apply(options)
                    .into(holder.getImageView(R.id.tk_iv_course_pre));
        }


        // Hidden for patrol users, auditors and the whiteboard entry. The position tag lets the
        // click handler set on the next line find the row's entry.
        holder.getImageView(R.id.tk_iv_course_more).setVisibility((TKUserUtil.mySelf_isPatrol() || TKUserUtil.mySelf_isAuditors() || fileDoc.getFileid() == 0) ? View.GONE : View.VISIBLE);
        holder.getImageView(R.id.tk_iv_course_more).setTag(position);
        holder.getImageView(R.id.tk_iv_course_more).setOnClickListener(this);

        holder.RootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {//点击切换

                // Guards run in order: patrol users cannot switch, unconverted files (status other
                // than 0) cannot be used, and during class a user without draw permission cannot
                // switch.
                if (TKUserUtil.mySelf_isPatrol()) {
                    return;
                }
                if (fileDoc.getConverStatus() != 0) {
                    return;
                }
                if (!TKUserUtil.mySelf().isCanDraw() && RoomSession.isClassBegin) {
                    return;
                }
                // Media items notify the listener here; documents notify it in their branch below.
                if (listener != null && fileDoc.isMedia()) {
                    listener.onUseCourse(fileDoc);
                }
                if (fileDoc.isMedia()) {//课件库切换音视频
                    // Tapping the media already selected only toggles playback while an mp3 is
                    // published, returning with the selection unchanged. If attrs were never set
                    // it does nothing; otherwise it falls through and reselects the file.
                    if (fileDoc.getFileid() == localfileid) {
                        if (shareMediaAttrs == null) {
                            return;
                        }
                        if (RoomSession.isPublishMp3) {
                            boolean auth = false;
                            // A missing "pause" entry defaults to false. The cast requires the
                            // stored value to be a Boolean.
                            if (shareMediaAttrs.get("pause") != null) {
                                auth = (boolean) shareMediaAttrs.get("pause");
                            }
                            TKRoomManager.getInstance().playMedia(auth);
                            return;

                        }

                    }
                    localfileid = fileDoc.getFileid();
                    // Besides storing the id, this makes the entry the current media doc and
                    // redraws every row, so the in-use label moves.
                    setLocalfileid(localfileid);
                } else {//课件库切换PPT
                    // Tapping the document already on the board is ignored, and the listener is
                    // not called.
                    if (fileDoc.getFileid() == WhiteBoardConfig.getsInstance().getCurrentFileDoc().getFileid()) {
                        return;
                    }

                    if (listener != null) {
                        listener.onUseCourse(fileDoc);
                    }
                    SortFileUtil.getInstance().toSort(1, false, docArrayList, true);
                }
            }
        });

        //巡课不显示使用状态
        if (TKUserUtil.mySelf_isPatrol()) {
            // This runs after the in-use logic above, so for patrol users it overrides any visible
            // in-use label.
            holder.getTextView(R.id.tk_tv_course_state).setVisibility(View.GONE);
        }


        //加载课件转换进度条
       linearLayout = (LinearLayout) holder.itemView.findViewById(R.id.tk_ll_course_transformation_state);
       tk_iv_course_transformation_state = (ImageView) holder.itemView.findViewById(R.id.tk_iv_course_transformation_state);
       tk_tv_course_transformationing = (TextView) holder.itemView.findViewById(R.id.tk_tv_course_transformationing);
           tk_tv_course_transformation_fail = (TextView) holder.itemView.findViewById(R.id.tk_tv_course_transformation_fail);
        // Status 0 (converted) hides the strip, 1 shows the converting image and text, and any
        // other value shows only the failure text.
        if (fileDoc.getConverStatus() == 0){//转换成功
            linearLayout.setVisibility(View.GONE);
        } else if (fileDoc.getConverStatus() ==1){//转换中
            linearLayout.setVisibility(View.VISIBLE);
            tk_iv_course_transformation_state.setVisibility(View.VISIBLE);
            tk_tv_course_transformationing.setVisibility(View.VISIBLE);
            tk_tv_course_transformation_fail.setVisibility(View.GONE);
        }else {//转换失败
            linearLayout.setVisibility(View.VISIBLE);
            tk_tv_course_transformation_fail.setVisibility(View.VISIBLE);
            tk_tv_course_transformationing.setVisibility(View.GONE);
            tk_iv_course_transformation_state.setVisibility(View.GONE);
        }
    }



    /**
     * 获取课件列表
     */
    public List<ShareDoc> getDocArrayList() {
        return docArrayList;
    }

    /**
     * 正在使用音视频的文件id
     */
    public void setLocalfileid(long localfileid) {
        // With -1 the lookup is skipped, so WhiteBoardConfig keeps its previous media doc.
        // Otherwise the first non-null entry with a matching id wins. Either way every row is
        // redrawn.
        if (localfileid != -1) {
            for (ShareDoc doc : docArrayList) {
                if (doc != null) {
                    if (doc.getFileid() == localfileid) {
                        WhiteBoardConfig.getsInstance().setCurrentMediaDoc(doc);
                        break;
                    }
                }
            }
        }

        this.localfileid = localfileid;
        notifyDataSetChanged();

    }

    /**
     * 获取目前使用音视频的文件id
     */
    public long getLocalfileid() {
        return localfileid;
    }

    /**
     * 共享媒体的一些属性
     */
    public void setShareMediaAttrs(Map<String, Object> shareMediaAttrs) {
        this.shareMediaAttrs = shareMediaAttrs;
    }


    /**
     * 设置回调，当点击课件时，刷新目前正在使用的课件的ui
     */
    public void setOnUpdateUseUiLisitener(CourseDialog.OnUpdateUseUiListener lisitener) {
        listener = lisitener;
    }


    /**
     * 刷新数据
     */
    public void notifyDataChangeOnlyAudioRoom() {//同步刷新数据

        // The list reference is replaced, not copied. In an audio-only room, entries whose type is
        // exactly "mp4" (case-sensitive) are removed. Walking from the end keeps the indexes of
        // unvisited entries unchanged after each removal.
        docArrayList = WhiteBoardConfig.getsInstance().getDocList();

        if (RoomSession.isOnlyAudioRoom) {
            if (docArrayList != null) {
                if (docArrayList.size() != 0) {
                    for (int i = docArrayList.size() - 1; i >= 0; i--) {
                        if ("mp4".equals(docArrayList.get(i).getFiletype())) {
                            docArrayList.remove(i);
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();

    }

    /**
     * 刷新转换中的文档
     */
    public void changDocData(ShareDoc changeDocData) {//同步更新docList集合中正在转化的文档

        // The first entry with a matching id is replaced at the same index, so the order is kept.
        // With no match, or with a null argument or list, nothing changes. The rows are not
        // refreshed here.
        if (docArrayList != null && changeDocData != null) {
            for (int i = 0; i < docArrayList.size(); i++) {
                // A null entry is skipped and the search goes on.
                if (docArrayList.get(i) == null) {
                    continue;
                }
                if (docArrayList.get(i).getFileid() == changeDocData.getFileid()) {
                    docArrayList.remove(i);
                    docArrayList.add(i, changeDocData);
                    return;
                }
            }
        }
    }


    /**
     * Only the first occurrence is coloured; for example, name "Math_Math.pdf" with key "Math"
     * colours characters 0 to 4. searchKey must be non-null, which onBindData ensures by calling
     * this only for a non-empty key.
     */
    public SpannableString onSetKeyColor(String fileDoc) {

        if (!fileDoc.contains(searchKey)) {

            return new SpannableString(fileDoc);
        } else {
            SpannableString styledText = new SpannableString(fileDoc);
            styledText.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.tk_course_state)), fileDoc.indexOf(searchKey), fileDoc.indexOf(searchKey) + searchKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return styledText;
        }
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    /**
     * The bitmap is only stored. The first list entry, if present and non-null, gets an empty
     * download path, and then all rows are redrawn.
     */
    public void setWhiteBroad (Bitmap bitmapName){
        whiteBrodFileName = bitmapName;
        if (docArrayList.size() > 0){
            if (docArrayList.get(0) != null){
                docArrayList.get(0).setDownloadpath("");
            }
        }
        notifyDataSetChanged();
    }

}
