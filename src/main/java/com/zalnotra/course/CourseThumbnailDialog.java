/*
 * Shows a side dialog that lists thumbnails for every page of the whiteboard's current document
 * and jumps to a page when a thumbnail is tapped. The caller builds arguments with setBundle,
 * resolveBundle reads them back, initView wires the title, the close button and the list, and
 * initData sizes the window, fills the list and installs the click handler. A tap on a dynamic PPT
 * skips through WhiteBoardConfig, resuming the page's stored step if one exists. A tap on any
 * other document either publishes a ShowPage message to all participants once class has begun, or
 * updates the current page locally and redraws the whiteboard.
 */
package com.zalnotra.course;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.bean.ShareDoc;
import com.talmeno.bean.ShowPageBean;
import com.talmeno.common.Packager;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.SharePadMgr;
import com.talmeno.manage.WBSession;
import com.talmeno.manage.WhiteBoardConfig;
import com.talmeno.manage.WhiteBoardManager;
import com.talmeno.utils.WhiteBoardChangeBgUtil;
import com.zalnotra.R;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.ui.dialog.BaseFragmentDialog;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;

public class CourseThumbnailDialog extends BaseFragmentDialog implements View.OnClickListener {
    public static final String KEY_X = "key_x";
    public static final String KEY_Y = "key_Y";
    public static final String KEY_GRAVITY = "key_gravity";
    public static final String KEY_ROOT_HEIGHT = "key_root_height";
    public static final String KEY_DOC_RATIO = "key_doc_ratio";

    private RecyclerView recyclerView;
    private final ArrayList<DocThumbnailBean> docThumbnailBeans = new ArrayList<>();
    private CourseThumbnailAdapter courseAdapter;
    private ShareDoc shareDoc;
    private int rootViewHeight;
    private double docRatio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.tk_course_thumbnail_dialog;
    }

    @Override
    protected void initView(View view) {
        ScreenScale.scaleView(view,"CourseDialog"+view.getId());
        TextView tvCourseTitle = view.findViewById(R.id.tk_tv_course_name);
        tvCourseTitle.setText(WhiteBoardManager.getInstance().getCurrentFileDoc().getFilename());
        view.findViewById(R.id.tk_iv_close).setOnClickListener(v -> dismiss());
        recyclerView = view.findViewById(R.id.tk_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    protected void resolveBundle(Bundle bundle) {
        // showX, showY and gravity are inherited fields. Each argument falls back to 0 when its
        // key is missing.
        showX = bundle.getInt(KEY_X, 0);
        showY = bundle.getInt(KEY_Y, 0);
        gravity = bundle.getInt(KEY_GRAVITY, 0);
        rootViewHeight = bundle.getInt(KEY_ROOT_HEIGHT, 0);
        docRatio=bundle.getDouble(KEY_DOC_RATIO,0);
    }

    @Override
    protected void initData() {
        // Width scales 236 px on a 1024-px-wide screen to the real screen width. For example, 2048
        // px gives 472 px. Height is the root height passed in.
        getDialog().getWindow().setLayout((int) (ScreenScale.getScreenWidth(mContext) / 1024f * 236f), rootViewHeight);
        getView().getLayoutParams().height = rootViewHeight;
        shareDoc = WhiteBoardManager.getInstance().getCurrentFileDoc();
        docThumbnailBeans.clear();
        // Pages are one-based, so the list holds pages 1 through getPagenum(), each with its own
        // thumbnail.
        for (int i = 1;i<shareDoc.getPagenum()+1;i++){
            docThumbnailBeans.add(new DocThumbnailBean(shareDoc.getDocThumb(i),i));
        }
        // Base width is 192 px per 1024 px of screen, and height is that width divided by the
        // document ratio. Example: a 1024 screen gives 192, and a ratio of about 1.78 gives 108. A
        // zero ratio falls back to 16:9, which also gives 192*9/16 = 108.
        int docHeight = (int) (ScreenScale.getScreenWidth(mContext) / 1024f * 192f);
        if(docRatio !=0){
            docHeight = (int) (docHeight / docRatio);
        }else {
            docHeight = docHeight*9/16;
        }
        courseAdapter = new CourseThumbnailAdapter(getContext(),docThumbnailBeans,docHeight);
        recyclerView.setAdapter(courseAdapter);
        // Converts the document's one-based current page to the adapter's zero-based position.
        courseAdapter.setCurrentPosition(shareDoc.getCurrentPage()-1);
        courseAdapter.notifyDataSetChanged();
        courseAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The adapter reports a zero-based position, while the whiteboard calls expect
            // one-based page numbers.
            int tempPage = position + 1;
            if (shareDoc.isDynamicPPT()) {
                // The step map is keyed by page number. A page with a recorded step resumes at
                // that step.
                Integer nextStep = (Integer) WhiteBoardManager.getInstance().getDocStepMap().get(tempPage);
                if (nextStep != null) {
                    WhiteBoardConfig.getsInstance().skipToPageNum(tempPage, nextStep, true);
                } else {
                    WhiteBoardConfig.getsInstance().skipToPageNum(tempPage, true);
                }
            } else {
                ShowPageBean showPageBean = Packager.getShowPageBean(shareDoc);
                showPageBean.getFileData().setCurrpage(tempPage);
                // During class the page change is broadcast to everyone. Before class it is
                // applied only on this device: current page, current document, shared pad and
                // background are updated in that order.
                if (WBSession.isClassBegin) {
                    TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToAll(), showPageBean.toString(), true, null, null);
                } else {
                    ShareDoc currentFileDoc = WhiteBoardManager.getInstance().getCurrentFileDoc();
                    int currentPage = showPageBean.getFileData().getCurrpage();
                    currentFileDoc.setCurrentPage(currentPage);
                    WhiteBoardManager.getInstance().setCurrentFileDoc(currentFileDoc);
                    SharePadMgr.getInstance().showCourseSelectPage(showPageBean, true);
                    WhiteBoardChangeBgUtil.studentLocalChangeWB(showPageBean.getFileData().getCurrpage());
                }
            }
        });
        // If the list is taller than two thumbnails plus 20 dp, and the current page is not one of
        // the last two, it scrolls to the row after the current one so both stay in view. Example:
        // current page 3 of 10 scrolls to index 3 (page 4). Otherwise it scrolls to the current
        // row, but only when its index is above 0.
        if(rootViewHeight > (docHeight*2 + KeyBoardUtil.dp2px(mContext,20f)) && shareDoc.getCurrentPage()+1 < shareDoc.getPagenum() ){
            recyclerView.smoothScrollToPosition(shareDoc.getCurrentPage());
        }else {
            if(shareDoc.getCurrentPage()-1 > 0){
                recyclerView.smoothScrollToPosition(shareDoc.getCurrentPage()-1);
            }
        }
    }


    /**
     * Packs position, root height, document ratio and gravity under the keys that resolveBundle
     * reads back.
     */
    public Bundle setBundle(int x, int y, int rootHeight, double docRatio, int gravity) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_X, x);
        bundle.putInt(KEY_Y, y);
        bundle.putInt(KEY_GRAVITY, gravity);
        bundle.putInt(KEY_ROOT_HEIGHT, rootHeight);
        bundle.putDouble(KEY_DOC_RATIO, docRatio);
        return bundle;
    }

    @Override
    public void onClick(View v) {

    }
}
