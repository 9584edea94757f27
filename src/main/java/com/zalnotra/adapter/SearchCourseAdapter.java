/*
 * Binds a list of shared course documents and folders to rows of a searchable course list: each
 * row shows a name with the search key highlighted, a type label, an "in use" marker, a thumbnail
 * and a more button. The in-use marker is worked out from the whiteboard manager's current file
 * document and open folder list, the locally tracked media id, and the optional used id passed to
 * setUsedFileId. Tapping a file row either hands the document to the use-course listener or, for
 * media already playing, drives playback directly, then rebinds every row so the markers follow
 * the new choice. Tapping a folder row goes to the base item-click listener. The setters store
 * state that onBindData reads on every bind, so their values take effect on the next bind.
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

import com.talmeno.bean.ShareDoc;
import com.talmeno.manage.SharePadMgr;
import com.talmeno.manage.WhiteBoardManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.talmeno.tools.VersionJudgeUtil;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.RoundBitmapTransformation;
import com.zalnotra.tools.TKToast;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.dialog.CourseDialog;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchCourseAdapter extends BaseRecyclerViewAdapter<ShareDoc> {
    private String searchKey;
    private CourseDialog.OnUpdateUseUiListener listener;
    private String localfileid = "-1";// 当前正在使用的音视频资料的id
    private boolean isShowCb = false;
    private boolean osShowCb = false;
    private Map<String, Object> shareMediaAttrs;
    private Bitmap whiteBrodFileName;
    /**
     * Together with selectedType 0, a secondary page hides the more button on every row.
     */
    private boolean isSecondaryPage;
    private int selectedType;
    //服务储存的已使用课件Id
    private String usedFileId;
    /**
     * When true, only the current whiteboard file and the local media id decide the in-use marker.
     * When false, a non-empty usedFileId decides it, and an empty one falls back to the older
     * rule, which also counts open folders.
     */
    private boolean hasUsedFileId;
    /**
     * Glide options for fileprop 2 thumbnails: the default preview is the placeholder and the
     * error image, and the picture is centre-cropped with rounded corners.
     */
    private final RequestOptions options;

    public void setSecondaryPage(boolean secondaryPage) {
        isSecondaryPage = secondaryPage;
    }

    /**
     * Neither value refreshes the list here, so the in-use markers change only on the next bind.
     */
    public void setUsedFileId(boolean hasUsedFileId, String usedFileId) {
        this.hasUsedFileId = hasUsedFileId;
        this.usedFileId = usedFileId;
    }

    /**
     * 该文件夹是否正在使用
     */
    private boolean isUseFileFolder(String fileid){
        // True only when the manager's folder id list exists, is non-empty and contains this id,
        // so a null list means not in use.
        ArrayList<String> folders = WhiteBoardManager.getInstance().getFileFolderIdList();
        return folders!=null && !folders.isEmpty() && folders.contains(fileid);
    }

    public void setSelectedType(int selectedType) {
        this.selectedType = selectedType;

    }

    /**
     * Seeds localfileid from the media document the whiteboard manager currently holds, so that
     * item shows as in use on first bind; otherwise it stays -1.
     */
    public SearchCourseAdapter(Context context, List<ShareDoc> data, int layoutItemId) {
        super(context, data, layoutItemId);
        if (WhiteBoardManager.getInstance().getCurrentMediaDoc() != null) {
            localfileid = WhiteBoardManager.getInstance().getCurrentMediaDoc().getFileid();
        }

        options = new RequestOptions()
                .placeholder(R.drawable.tk_course_pre_default)
                .error(R.drawable.tk_course_pre_default)
                .transforms(new CenterCrop(), new RoundBitmapTransformation(4, 4));
    }


    @Override
    protected void onBindData(RecyclerViewHolder holder, ShareDoc shareDoc, int position) {
        // Rows are recycled, so the preview, the file size label and the scale type are reset
        // before each bind, and later branches override the preview image.
        holder.getImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_cloud_course_file_default);
        holder.getTextView(R.id.tk_tv_file_size).setVisibility(View.GONE);
        holder.getImageView(R.id.tk_iv_course_pre).setScaleType(ImageView.ScaleType.FIT_XY);
        // The type label is hidden for not-existing placeholder documents and for documents with
        // no file type.
        holder.getTextView(R.id.tk_tv_course_type).setVisibility(shareDoc.isNotExists() || TextUtils.isEmpty(shareDoc.getFiletype()) || TextUtils.isEmpty(shareDoc.getFiletype().toUpperCase()) ? View.GONE : View.VISIBLE);
        if (shareDoc.isFile()) {
            // A not-existing file row stands for the shared pad and shows its fixed label instead
            // of a file name.
            if (shareDoc.isNotExists()) {
                holder.getTextView(R.id.tk_tv_course_name).setText(R.string.share_pad);
            } else {
                // With an empty search key the raw name is shown; otherwise onSetKeyColor colours
                // the first match.
                if (TextUtils.isEmpty(searchKey)) {
                    holder.getTextView(R.id.tk_tv_course_name).setText(shareDoc.getFilename());
                } else {
                    holder.getTextView(R.id.tk_tv_course_name).setText(onSetKeyColor(shareDoc.getFilename()));
                }
            }
        } else {
            // Folder rows use the title instead of a file name, with the same highlighting rule.
            if (TextUtils.isEmpty(searchKey)) {
                holder.getTextView(R.id.tk_tv_course_name).setText(shareDoc.getTitle());
            } else {
                holder.getTextView(R.id.tk_tv_course_name).setText(onSetKeyColor(shareDoc.getTitle()));
            }
        }
        // The type is shown uppercased, so "pdf" becomes "PDF"; fileprop 4 later overwrites it
        // with TEST.
        if (shareDoc.getFiletype() != null)
            holder.getTextView(R.id.tk_tv_course_type).setText(shareDoc.getFiletype().toUpperCase());
        if (hasUsedFileId) {//服务器存储了已使用课件
            // && binds tighter than ||, so this reads: a file equal to the whiteboard's current
            // file, or a media item whose id equals localfileid. A match gets the label with a
            // transparent background and the accent colour.
            if (shareDoc.isFile() && TextUtils.equals(shareDoc.getFileid(), WhiteBoardManager.getInstance().getCurrentFileDoc().getFileid()) || shareDoc.getIsMedia() && TextUtils.equals(shareDoc.getFileid(), localfileid)) {
                //是文档&该文档正在使用，要显示正在使用
                holder.getTextView(R.id.tk_tv_course_state).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tk_tv_course_state).setText(R.string.tk_tv_course_inuse);
                holder.getTextView(R.id.tk_tv_course_state).setBackgroundColor(0);
                holder.getTextView(R.id.tk_tv_course_state).setTextColor(mContext.getResources().getColor(R.color.tk_course_state));
            } else {
                holder.getTextView(R.id.tk_tv_course_state).setVisibility(View.GONE);
            }
        } else {//利用之前的使用课件逻辑
            if (TextUtils.isEmpty(usedFileId)) {
                // Same rule as the server branch, plus a folder row counts as in use when the
                // whiteboard manager lists its id as an open folder.
                if (shareDoc.isFile() && TextUtils.equals(shareDoc.getFileid(), WhiteBoardManager.getInstance().getCurrentFileDoc().getFileid()) || !shareDoc.isFile() && isUseFileFolder(shareDoc.getFileid()) || shareDoc.getIsMedia() && TextUtils.equals(shareDoc.getFileid(), localfileid)) {
                    //是文档&该文档正在使用，要显示正在使用
                    holder.getTextView(R.id.tk_tv_course_state).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.tk_tv_course_state).setText(R.string.tk_tv_course_inuse);
                    holder.getTextView(R.id.tk_tv_course_state).setBackgroundColor(0);
                    holder.getTextView(R.id.tk_tv_course_state).setTextColor(mContext.getResources().getColor(R.color.tk_course_state));
                } else {
                    holder.getTextView(R.id.tk_tv_course_state).setVisibility(View.GONE);
                }
            } else {
                // With a usedFileId set, only the folder row whose id equals it is marked; file
                // and media rows are never marked in this branch.
                if (!shareDoc.isFile() && shareDoc.getFileid().equals(usedFileId)) {
                    holder.getTextView(R.id.tk_tv_course_state).setVisibility(View.VISIBLE);
                    holder.getTextView(R.id.tk_tv_course_state).setText(R.string.tk_tv_course_inuse);
                    holder.getTextView(R.id.tk_tv_course_state).setBackgroundColor(0);
                    holder.getTextView(R.id.tk_tv_course_state).setTextColor(mContext.getResources().getColor(R.color.tk_course_state));
                } else {
                    holder.getTextView(R.id.tk_tv_course_state).setVisibility(View.GONE);
                }
            }
        }

        if (shareDoc.isFile()) {
            String courseImageUrl = "";
            // Video types build a first-frame image URL, audio and zip get fixed icons, and every
            // other type is decided by fileprop.
            switch (shareDoc.getFiletype()) {
                case "mp4":
                case "wav":
                case "wmv":
                    // The URL is the swf path up to its first dot plus -1.jpg, so /doc/a.mp4
                    // becomes /doc/a-1.jpg. It is then prefixed with https and the document server
                    // address, and suffixed with the tailor query or a default 276x160 centre
                    // crop. mContext must be a TKBaseActivity, and loading is skipped once it is
                    // destroyed.
                    if (shareDoc.getSwfpath().contains(".")) {
                        if (!((TKBaseActivity) mContext).isDestroyed()) {
                            courseImageUrl = shareDoc.getSwfpath().split("\\.")[0] + "-1" + ".jpg";
                            courseImageUrl = "https://" + SharePadMgr.getInstance().getDocServerAddr() + courseImageUrl + (TextUtils.isEmpty(shareDoc.getTailor()) ? "?imageMogr2/gravity/center/crop/276x160" : "?" + shareDoc.getTailor());
                            Glide.with(mContext).load(courseImageUrl).into(holder.getImageView(R.id.tk_iv_course_pre));
                        }
                    }
                    break;
                case "mp3":
                    holder.getImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_course_mp3);
                    break;
                case "zip":
                    holder.getImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_course_zip);
                    break;
                default:
                    // fileprop 2 shows the zip icon centred as a fallback while the thumbnail from
                    // getDocThumb(1) loads with the rounded options. fileprop 4 marks test
                    // courseware and relabels the type, and fileprop 3 uses the zip icon.
                    if (shareDoc.getFileprop() == 2) {
                        holder.getImageView(R.id.tk_iv_course_pre).setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        holder.getImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_course_zip);
                        courseImageUrl = shareDoc.getDocThumb(1);
                        TKLog.i("courseImageUrl", courseImageUrl);
                        Glide.with(mContext).load(courseImageUrl).apply(options).into(holder.getImageView(R.id.tk_iv_course_pre));
                    } else if (shareDoc.getFileprop() == 4) {
                        holder.getTextView(R.id.tk_tv_course_type).setText("TEST");
                        holder.getImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_test_courseware);
                    } else if (shareDoc.getFileprop() == 3) {
                        holder.getImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_course_zip);
                    } else if (shareDoc.isNotExists()) {
                        holder.getImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_round_4_fff);
                    } else {
                        // Same URL scheme as the video case, but the first two dot-separated parts
                        // are kept, so /doc/b.png becomes /doc/b-1.png.
                        if (shareDoc.getSwfpath().contains(".")) {
                            if (!((TKBaseActivity) mContext).isDestroyed()) {
                                String[] image_kuo = shareDoc.getSwfpath().split("\\.");
                                courseImageUrl = image_kuo[0] + "-1" + "." + image_kuo[1];
                                courseImageUrl = "https://" + SharePadMgr.getInstance().getDocServerAddr() + courseImageUrl + (TextUtils.isEmpty(shareDoc.getTailor()) ? "?imageMogr2/gravity/center/crop/276x160" : "?" + shareDoc.getTailor());
                                Glide.with(mContext).load(courseImageUrl).into(holder.getImageView(R.id.tk_iv_course_pre));
                            }
                        }
                    }
                    break;

            }
        } else {
            holder.getImageView(R.id.tk_iv_course_pre).setImageResource(R.drawable.tk_cloud_disk_folder);
        }

        // The transformation state area is hidden on every row.
        holder.itemView.findViewById(R.id.tk_ll_course_transformation_state).setVisibility(View.GONE);
        // The more button is hidden for patrol/parent users, auditors and not-existing documents,
        // and on a secondary page whose selectedType is 0.
        holder.getImageView(R.id.tk_iv_course_more).setVisibility(TKUserUtil.mySelf_isPatrolAndParent()||TKUserUtil.mySelf_isAuditors() || shareDoc.isNotExists() || isSecondaryPage && selectedType == 0
                ? View.GONE : View.VISIBLE);
        // The position tag tells the adapter's own click handler, registered next, which row's
        // more button was tapped.
        holder.getImageView(R.id.tk_iv_course_more).setTag(position);
        holder.getImageView(R.id.tk_iv_course_more).setOnClickListener(this);
        holder.RootView.setOnClickListener(v -> {
            if (shareDoc.isFile()) { //文件
                if (shareDoc.isTestH5Document() && TKUserUtil.mySelf_isTeacher() &&
                        !VersionJudgeUtil.allStudentUpdateNewVersion(16)) {//学生低版本时，老师不可以使用课件功能。
                    TKToast.customToast(holder.itemView.getContext(), holder.itemView.getContext().getString(R.string.tk_tip_student_version_too_low));
                    return;
                }
                // Patrol/parent users get no response, and neither do users without draw
                // permission once class has begun.
                if (TKUserUtil.mySelf_isPatrolAndParent() ||  (!TKUserUtil.mySelf().isCanDraw() && RoomSession.isClassBegin)) {
                    return;
                }
                if (shareDoc.getIsMedia()) { //判断是文档还是音视频
                    // When the tapped media is the one already tracked, missing media attributes
                    // end the tap. While mp3 publishing is active, playMedia is called with the
                    // stored pause flag instead of sending the document again; a missing flag
                    // counts as false.
                    if (TextUtils.equals(shareDoc.getFileid(), localfileid)) {
                        if (shareMediaAttrs == null) {
                            return;
                        }
                        if (RoomSession.isPublishMp3) {
                            boolean isPause = shareMediaAttrs.get("pause") != null && (Boolean) shareMediaAttrs.get("pause");
                            TKRoomManager.getInstance().playMedia(isPause);
                            return;
                        }
                    }
                    if (listener != null) {
                        listener.onUseCourse(shareDoc);
                    }
                    // localfileid changes even when no listener is set, so the next bind marks
                    // this media as in use.
                    localfileid = shareDoc.getFileid();
                } else {
                    // Tapping the document already on the whiteboard does nothing.
                    if (TextUtils.equals(shareDoc.getFileid(), WhiteBoardManager.getInstance().getCurrentFileDoc().getFileid())) {
                        return;
                    }
                    if (listener != null) {
                        listener.onUseCourse(shareDoc);
                    }
                }
                // Rebinds all rows so the in-use markers follow the new selection.
                notifyDataSetChanged();
                return;
            }
            // Only folder rows reach this point.
            if (mListener != null)
                mListener.onItemClick(this, v, position);
        });
        // Patrol/parent users never see the state label, whatever the in-use branches above
        // decided.
        if (TKUserUtil.mySelf_isPatrolAndParent())
            holder.getTextView(R.id.tk_tv_course_state).setVisibility(View.GONE);
    }

    //关键字高亮显示
    public SpannableString onSetKeyColor(String result) {
        // Only the first occurrence is coloured: for "math notes" with key "notes" the span runs
        // from 5 to 10. searchKey must be non-null, and onBindData ensures this by checking for an
        // empty key first.
        if (!result.contains(searchKey)) {
            return new SpannableString(result);
        }
        SpannableString spannableString = new SpannableString(result);
        ForegroundColorSpan m1 = new ForegroundColorSpan(mContext.getResources().getColor(R.color.tk_course_state));
        spannableString.setSpan(m1, result.indexOf(searchKey), result.indexOf(searchKey) + searchKey.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public void setSearchKey(String key) {
        // This does not refresh the list, so the new highlighting appears on the next bind.
        this.searchKey = key;
    }

    //课件使用监听
    public void setOnUpdateUseUiListener(CourseDialog.OnUpdateUseUiListener listener) {
        this.listener = listener;
    }

    //设置媒体控制属性
    public void setShareMediaAttrs(Map<String, Object> attrs) {
        // Only the "pause" entry is read, and only when the media already being played is tapped
        // again.
        shareMediaAttrs = attrs;
    }

    public void setLocalFileId(String localfileid) {
        // -1 means no media. For any other id, the first matching row becomes the whiteboard
        // manager's current media document; with no match the manager is left unchanged.
        if (!TextUtils.equals("-1", localfileid)) {
            for (ShareDoc shareDocument : mData) {
                if (shareDocument != null && TextUtils.equals(shareDocument.getFileid(), localfileid)) {
                    WhiteBoardManager.getInstance().setCurrentMediaDoc(shareDocument);
                    break;
                }
            }
        }
        this.localfileid = localfileid;
        notifyDataSetChanged();
    }

    public String getLocalFileId() {
        return this.localfileid;
    }

    public void setWhiteBroad(Bitmap filename) {
        this.whiteBrodFileName = filename;
        // Clears the download path of the first row, if there is one and it is non-null, before
        // rebinding every row.
        if (!mData.isEmpty() && null != mData.get(0)) {
            mData.get(0).setDownloadpath("");
        }
        notifyDataSetChanged();
    }
}
