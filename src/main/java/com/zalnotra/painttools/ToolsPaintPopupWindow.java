/*
 * Builds and places a floating settings panel for a drawing board, with a grid of paint styles, a
 * grid of widths and a color picker, and shows or hides those rows according to the active tool.
 * Calling showPopPen displays it. That call reconfigures the grids for the tool, publishes the
 * current color as a user property and to the listener, then anchors the panel to one side of the
 * trigger view depending on the free space. Item taps go through clickPaintType and
 * clickPaintWidth, which report choices to the ToolsPaintListener and store width indices in
 * shared static fields of PaintToolsResourceData, so each tool reopens at its last width.
 * Dismissing the panel copies the picked color back into that shared data.
 */
package com.zalnotra.painttools;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.common.GlobalToolsType;
import com.talmeno.common.ToolsPenType;
import com.talmeno.common.ToolsType;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoardConfig;
import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import java.util.List;

public class ToolsPaintPopupWindow {


    private PopupWindow popupWindow;
    private ToolsPaintListener listener;
    /**
     * Tool the panel was last configured for; showPopPen compares against it to detect a tool
     * switch, and it selects which saved width index is read and written.
     */
    public ToolsType toolsType = ToolsType.pen;
    private Context mContext;
    private RecyclerView rvPaintType;
    private RecyclerView rvPaintWidth;
    private PaintToolsAdapter paintTypeAdapter;
    private PaintToolsAdapter paintWidthAdapter;
    private PaintColorView paintColorView;
    List<PaintTypeBean> paintTypeList;
    List<PaintTypeBean> paintWidthList;
    private TextView tvWidthDescribe;
    public ToolsPenType type = ToolsPenType.fountainPen;
    private View outView;
    /**
     * Reset to 0 when the tool changes and by cleanDate, so the first style is reapplied.
     */
    private int savePaintTypePos;//保存上次选择的画笔类型
    private RelativeLayout frame_ll;
    private View view_line;
    private boolean isSwitch;
    /**
     * True when the panel was placed on the left branch; handed to paintColorView.setData together
     * with the frame and the anchor.
     */
    private boolean showLeft;

    private int typeColor = Color.WHITE;
    /**
     * Builds the whole panel at once; color is stored in typeColor and isSelect is forwarded to
     * initView.
     */
    public ToolsPaintPopupWindow(Context context, boolean isColor, boolean isSelect, int color) {
        this.mContext = context;
        this.typeColor = color;
        initView(isSelect);
    }

    public void setOnToolsListener(ToolsPaintListener listener) {
        this.listener = listener;
    }

    /**
     * Inflates the layout once per instance and sets up the PopupWindow; the grids get their
     * adapters later, in initViewWithType.
     */
    private void initView(boolean isShowCustomColor) {
        View paintView = LayoutInflater.from(mContext).inflate(R.layout.tk_item_paint_pop, null, false);
        frame_ll = paintView.findViewById(R.id.frame_ll);
        ViewGroup.LayoutParams lp = frame_ll.getLayoutParams();
        // Fixed width for the frame, set before the layout is measured and passed to ScreenScale.
        lp.width = 206;
        frame_ll.setLayoutParams(lp);
        rvPaintType = paintView.findViewById(R.id.tk_rv_paint_type);
        // Both grids use four columns, so eight entries fill two rows.
        rvPaintType.setLayoutManager(new GridLayoutManager(mContext, 4));
        rvPaintWidth = paintView.findViewById(R.id.tk_rv_paint_width);
        rvPaintWidth.setLayoutManager(new GridLayoutManager(mContext, 4));

        tvWidthDescribe = paintView.findViewById(R.id.tk_tv_paint_width);
        paintColorView = paintView.findViewById(R.id.tk_paint_color_view);
        view_line = paintView.findViewById(R.id.tk_view_line_width);
        if (paintColorView != null) {
            paintColorView.setBackground(0);
        }

        // measure(0, 0) passes UNSPECIFIED specs, so the content reports its natural size.
        paintView.measure(0, 0);

        if (null == popupWindow) {
            popupWindow = new PopupWindow(mContext);
        }

        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(paintView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not focusable, so the screen underneath keeps input focus, and outside-touchable so a
        // tap outside the panel dismisses it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);

        ScreenScale.scaleView(paintView, "");
        paintColorView.initCustomColor();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (paintColorView != null){
                    // Writes the picker's color into the shared static, so the next show and any
                    // other reader start from it.
                    PaintToolsResourceData.selectColor = paintColorView.getSelectedColor();
                }
            }
        });

    }

    /**
     * Returns null when the layout has no color view; otherwise it delegates to that view.
     */
    public String getSelectedColorString(){
        if (paintColorView == null){
            return null;
        }
        return paintColorView.getSelectedColorString();
    }

    /**
     * v is the anchor, screenWidth the available width and right the free space used to choose a
     * side; nothing happens unless the anchor's Activity is alive and v is attached.
     */
    public void showPopPen(View v, int screenWidth, int right, ToolsType type) {

        outView = v;

        // Switching tools restarts the style index so the new tool begins at its first style.
        if (toolsType != type) {
            savePaintTypePos = 0;
        }

        isSwitch = toolsType !=type;

        toolsType = type;

        if (popupWindow != null) {
            // Rows are reconfigured before measuring, because hidden rows change the measured
            // height that the offsets use.
            initViewWithType(toolsType);
            int lengthWidth = v.getWidth();
            int highth = v.getHeight();
            // Example: screenWidth 1080 with an anchor 80 wide gives offset (1080 - 80) / 2 = 500.
            int offset = (screenWidth - lengthWidth) / 2;//得出 判断popwindow的值
            popupWindow.getContentView().measure(0, 0);
            int width = popupWindow.getContentView().getMeasuredWidth();
            int height = popupWindow.getContentView().getMeasuredHeight();


            // Publishes the shared selected color to the room as the primaryColor property of the
            // local user on every show.
            TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(), RoomPubMsgToIdUtil.getInstance().getToExauditor(), "primaryColor", PaintToolsResourceData.getSelectColorString());

            if (listener != null) {
                listener.selectedColor(PaintToolsResourceData.selectColor);
            }

            //求出相对的偏移
            if (right < width) {
                // Taken when the free space is smaller than the panel's measured width; the
                // positive x offset below puts the panel past the anchor.
                showLeft = false;
                // No window is added when the anchor's context is missing, or is an Activity that
                // is finishing, destroyed or has an inactive window; the cast requires that
                // context to be an Activity.
                if (null == v.getContext() ||
                        ((Activity) v.getContext()).isFinishing() ||
                        ((Activity) v.getContext()).isDestroyed() ||
                        ((Activity) v.getContext()).getWindow() == null ||
                        !((Activity) v.getContext()).getWindow().isActive())
                    return;

                if (v.isAttachedToWindow()) {
                    int wdith = 20;
                    // The x offset is offset + anchor width + a 20 gap, and the y offset lifts the
                    // panel so its centre lines up with the anchor's centre. Example: offset 500
                    // with an 80x80 anchor and a panel 400 high gives x = 600 and y = -(200 + 40)
                    // = -240.
                    popupWindow.showAsDropDown(v, offset + lengthWidth + wdith, -(height / 2 + highth / 2));
                }

            } else {  //左边
                showLeft = true;
                if (null == v.getContext() ||
                        ((Activity) v.getContext()).isFinishing() ||
                        ((Activity) v.getContext()).isDestroyed() ||
                        ((Activity) v.getContext()).getWindow() == null ||
                        !((Activity) v.getContext()).getWindow().isActive())
                    return;

                if (v.isAttachedToWindow()) {
                    int wdith = 20;
                    // Moves the panel left by its own width plus the same offset and gap; for
                    // example, width 206 and offset 500 give x = -726.
                    popupWindow.showAsDropDown(v, -(width + offset) - wdith, -(height / 2 + highth / 2));
                }
            }


            if (paintColorView != null){
                // Runs after placement, marking the color as changed and giving the view the
                // frame, the anchor, the chosen side and the listener.
                paintColorView.isChangeColor = true;
                paintColorView.setData(frame_ll, outView, showLeft, listener);
            }
        }
    }

    /**
     * Clears both lists, fills only those the tool uses and toggles the rows, then replays the
     * saved style and width so the listener hears the restored choices at once.
     */
    private void initViewWithType(ToolsType toolsType) {
        paintWidthList = null;
        paintTypeList = null;
        switch (toolsType) {
            case pen:
                paintTypeList = PaintToolsResourceData.getPenTypeData();
                rvPaintType.setVisibility(View.VISIBLE);

                // Students get no width row when the room fixes a default pen size; paintWidthList
                // then stays null and the fallback width of 12 is sent.
                if (TKUserUtil.mySelf_isStudent() && RoomControler.paintPenSizeDefault()) {
                    tvWidthDescribe.setVisibility(View.GONE);
                    rvPaintWidth.setVisibility(View.GONE);
                } else {
                    tvWidthDescribe.setVisibility(View.VISIBLE);
                    tvWidthDescribe.setText(mContext.getString(R.string.tk_paint_thickness));
                    rvPaintWidth.setVisibility(View.VISIBLE);
                    rvPaintWidth.setBackground(mContext.getDrawable(R.drawable.bg_ed303030_4));
                    paintWidthList = PaintToolsResourceData.getPenWidthData();
                }

                paintColorView.setVisibility(View.VISIBLE);
                paintColorView.showOrHideCustomColor(true);
                view_line.setVisibility(View.GONE);

                break;
            // Text has no style grid, and its width grid lists text sizes.
            case font:
                rvPaintType.setVisibility(View.GONE);

                tvWidthDescribe.setVisibility(View.VISIBLE);
                tvWidthDescribe.setText(mContext.getString(R.string.tk_text_size));
                paintWidthList = PaintToolsResourceData.getFontWidthData();

                paintColorView.setVisibility(View.VISIBLE);
                paintColorView.showOrHideCustomColor(true);

                rvPaintWidth.setVisibility(View.VISIBLE);
                rvPaintWidth.setBackground(null);

                view_line.setVisibility(View.VISIBLE);

                break;
            case form:
                paintTypeList = PaintToolsResourceData.getFormTypeData();
                rvPaintType.setVisibility(View.VISIBLE);

                tvWidthDescribe.setVisibility(View.VISIBLE);
                tvWidthDescribe.setText(mContext.getString(R.string.tk_border_thickness));
                paintWidthList = PaintToolsResourceData.getFormWidthData();

                paintColorView.setVisibility(View.VISIBLE);
                paintColorView.showOrHideCustomColor(true);

                rvPaintWidth.setVisibility(View.VISIBLE);
                rvPaintWidth.setBackground(mContext.getDrawable(R.drawable.bg_ed303030_4));

                view_line.setVisibility(View.VISIBLE);
                break;
            // The eraser shows widths only, with no style or color rows.
            case eraser:
                rvPaintType.setVisibility(View.GONE);
                tvWidthDescribe.setVisibility(View.GONE);
                paintColorView.setVisibility(View.GONE);
                paintWidthList = PaintToolsResourceData.getEraserWidthData();
                rvPaintWidth.setBackground(null);
                rvPaintWidth.setVisibility(View.VISIBLE);

                view_line.setVisibility(View.GONE);
                break;
            // Any other tool leaves both lists null, so only the fallback width is reported.
            default:
                break;
        }
        if (paintTypeList != null) {
            // Each adapter is created once and only refreshed afterwards, so its click listener is
            // attached a single time.
            if (paintTypeAdapter == null) {
                paintTypeAdapter = new PaintToolsAdapter(mContext, paintTypeList);
                rvPaintType.setAdapter(paintTypeAdapter);
                paintTypeAdapter.setCurrentPosition(savePaintTypePos);
                paintTypeAdapter.notifyDataSetChanged();
                paintTypeAdapter.setOnItemClickListener((adapter, view, position) -> {
                    savePaintTypePos = position;
                    clickPaintType(position);
                });
            } else {
                paintTypeAdapter.setCurrentPosition(savePaintTypePos);
                paintTypeAdapter.updateData(paintTypeList);
            }
            // Replays the saved style without a tap; clickPaintType ignores an index past the end
            // of the list.
            clickPaintType(savePaintTypePos);
        }

        if (paintWidthList != null) {
            if (paintWidthAdapter == null) {
                paintWidthAdapter = new PaintToolsAdapter(mContext, paintWidthList);
                rvPaintWidth.setAdapter(paintWidthAdapter);
                paintWidthAdapter.setCurrentPosition(getSaveWidthPos());
                paintWidthAdapter.notifyDataSetChanged();
                paintWidthAdapter.setOnItemClickListener((adapter, view, position) -> {
                    clickPaintWidth(position);
                });
            } else {
                paintWidthAdapter.setCurrentPosition(getSaveWidthPos());
                paintWidthAdapter.updateData(paintWidthList);
            }
            clickPaintWidth(getSaveWidthPos());
        } else {
            if (listener != null){
                // Fallback width sent when the tool has no width list.
                listener.paintWidth(12);
            }
        }

    }

    private void clickPaintType(int position) {
        // Guards against a stale index, such as 5 saved against a four-item list.
        if (paintTypeList == null || paintTypeList.size() <= position) {
            return;
        }
        PaintTypeBean bean = paintTypeList.get(position);
        if (listener != null) {
            listener.selectedPaintType(bean.toolsPaintType);
        }
    }

    private void clickPaintWidth(int position) {
        if (paintWidthList == null || paintWidthList.size() <= position) {
            return;
        }
        // Each tool keeps its own index in a shared static field, so pen, text, shape and eraser
        // widths are remembered separately.
        switch (toolsType) {
            case pen:
                PaintToolsResourceData.saveWidthPenPos = position;
                break;
            case font:
                PaintToolsResourceData.saveWidthFontPos = position;
                break;
            case form:
                PaintToolsResourceData.saveWidthFormPos = position;
                break;
            case eraser:
                PaintToolsResourceData.saveWidthEraserPos = position;
                break;
            default:
                break;
        }
        PaintTypeBean bean = paintWidthList.get(position);
        if (listener != null) {
            listener.paintWidth(bean.width);
        }
    }

    /**
     * Reads the per-tool field that clickPaintWidth writes; a tool outside the four cases gets 0.
     */
    private int getSaveWidthPos() {
        int resource = 0;
        switch (toolsType) {
            case pen:
                resource = PaintToolsResourceData.saveWidthPenPos;
                break;
            case font:
                resource = PaintToolsResourceData.saveWidthFontPos;
                break;
            case form:
                resource = PaintToolsResourceData.saveWidthFormPos;
                break;
            case eraser:
                resource = PaintToolsResourceData.saveWidthEraserPos;
                break;
            default:
                break;
        }
        return resource;
    }


    /**
     * Receives the panel's choices: the color int, the width value and the paint style.
     */
    public interface ToolsPaintListener {

        void setSelectedResource(int type);

        void selectedColor(int type);

        void paintWidth(int width);

        void selectedPaintType(ToolsPaintType type);
    }

    public void dismisspop() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }


    /**
     * Resets the pen kind to fountainPen in both the config singleton and the global field, and
     * shows custom colors again for the tools that have a color row.
     */
    public void setDefault() {
        WhiteBoardConfig.getsInstance().setmToolsPenType(ToolsPenType.fountainPen);
        GlobalToolsType.global_pentype = ToolsPenType.fountainPen;
        if (paintColorView != null) {
            if (toolsType == ToolsType.pen || toolsType == ToolsType.font || toolsType == ToolsType.form) {
                paintColorView.showOrHideCustomColor(true);
            }

        }
    }

    /**
     * Clears the color view's default color and restarts the style index at 0; the saved width
     * indices are left unchanged.
     */
    public void cleanDate() {
        if (paintColorView != null){
            paintColorView.cleanDefaultColor();
        }
        savePaintTypePos = 0;
    }

    /**
     * False when no color view exists; otherwise it returns the flag that showPopPen sets to true.
     */
    public boolean isChangeColor(){
        return paintColorView != null && paintColorView.isChangeColor;
    }

}
