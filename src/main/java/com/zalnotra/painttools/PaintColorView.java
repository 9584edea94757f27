/*
 * A palette panel with eight preset colors split across two radio groups, a four-column grid of
 * saved custom colors, and a "more colors" entry that opens a color picker popup. Each way of
 * choosing a color (preset button, grid tap, picker result) does the same things when a listener
 * is set. It writes selectedColor and selectedColorString, reports the color through the
 * ToolsPaintListener, sets isChangeColor, and redraws the preset highlights through setBackground.
 * Custom colors live in the shared static PaintToolsResourceData.customColorList, and their check
 * flags drive the grid highlight. setData must run before the picker entry responds, and before
 * any choice is reported, because the listener starts out null.
 */
package com.zalnotra.painttools;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.adapter.CustomColorAdapter;
import com.zalnotra.customcolor.CustomPickerPopupWindow;
import com.zalnotra.customcolor.OnColorPickerListener;
import com.zalnotra.entity.CustomColorBean;
import com.zalnotra.utils.ColorConversionUtil;

public class PaintColorView extends FrameLayout implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup rg_top, rg_buttom;
    private RadioButton rb_black, rb_white, rb_red, rb_orange, rb_yellow, rb_green, rb_blue, rb_purple;
    private ToolsPaintPopupWindow.ToolsPaintListener listener;
    private Context context;
    private LinearLayout ll_more_color, ll_custom_color;
    private RecyclerView rv_custom_color;
    /**
     * Guard for re-entry. It is raised while selected() clears a radio group, because that clear
     * fires onCheckedChanged again with id -1, and the nested call must do nothing.
     */
    private boolean isSelect = false;
    private CustomColorAdapter customColorAdapter;
    private String selectedColorString = "#000000";
    /**
     * 画笔是否改变颜色
     */
    public boolean isChangeColor = false;
    /**
     * Starts as opaque black but is replaced from PaintToolsResourceData in initView and again in
     * setData.
     */
    private int selectedColor = Color.parseColor("#000000");
    private View outView;
    private View rootView;
    private boolean showLeft;

    /**
     * Converts the int color rather than returning selectedColorString, so the result always
     * matches getSelectedColor().
     */
    public String getSelectedColorString() {
        return ColorConversionUtil.colorTo16(selectedColor);
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public PaintColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public PaintColorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    /**
     * Stores the host views and listener, reloads the stored color, and installs the picker
     * handler. The handler captures the rootView, outView and showLeft parameters, so a later
     * setData call replaces it with one using the new values.
     */
    public void setData(View rootView, View outView, boolean showLeft, ToolsPaintPopupWindow.ToolsPaintListener listener) {
        this.listener = listener;
        this.rootView = rootView;
        this.outView = outView;
        this.selectedColor=PaintToolsResourceData.getSelectColor();
        ll_more_color.setOnClickListener(v -> {
            // Detaches any anchor left by an earlier tap before building a new one, so repeated
            // taps do not pile up invisible views in the window root.
            if (anchorView != null) {
                if (anchorView.getParent() != null) ((ViewGroup) anchorView.getParent()).removeView(anchorView);
                anchorView = null;
            }
            anchorView = new View(context);
            ((ViewGroup) outView.getRootView()).addView(anchorView);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) anchorView.getLayoutParams();
            // The anchor covers the full measured width of rootView and its top half. For example,
            // an 800x600 root gives an 800x300 anchor placed at the root's screen position.
            layoutParams.width = rootView.getMeasuredWidth();
            layoutParams.height = rootView.getMeasuredHeight() / 2;
            anchorView.setLayoutParams(layoutParams);
            int[] location = new int[2];
            rootView.getLocationOnScreen(location);
            anchorView.setX(location[0]);
            anchorView.setY(location[1]);
            // The picker's chosen color comes back through mOnColorPickerListener below.
            CustomPickerPopupWindow.getInstance().setPopVisibility(context, anchorView, true, context.getResources().getColor(R.color.tk_colorPrimary), mOnColorPickerListener, showLeft);
            supportAlpha = !supportAlpha;
        });
    }

    private void initView() {
        // Inflates the layout directly into this FrameLayout, so every findViewById below searches
        // the panel's own children.
        View view = inflate(context, R.layout.tk_item_paint_color, this);

        ll_more_color = view.findViewById(R.id.ll_more_color);
        ll_custom_color = view.findViewById(R.id.ll_custom_color);
        rv_custom_color = view.findViewById(R.id.rv_custom_color);

        initRadio(view);
        // Reads the static field directly, while setData uses getSelectColor().
        selectedColor=PaintToolsResourceData.selectColor;
        if(listener!=null){
            listener.selectedColor(selectedColor);
        }
        if(customColorAdapter==null){
            // Anonymous adapter subclass. A tap makes the tapped entry the only checked one:
            // tapping position 2 in a five-entry list checks index 2 and unchecks 0, 1, 3 and 4.
            customColorAdapter = new CustomColorAdapter(context) {
                @Override
                public void onClickItem(int position) {
                    for (int i = 0; i < PaintToolsResourceData.customColorList.size(); i++) {
                        if (position == i) {
                            PaintToolsResourceData.customColorList.get(i).setCheck(true);
                        } else {
                            PaintToolsResourceData.customColorList.get(i).setCheck(false);
                        }
                    }
                    customColorAdapter.notifyDataSetChanged();
                    // Without a listener the tap only moves the highlight, and selectedColor keeps
                    // its old value.
                    if (listener != null) {
                        selectedColor = PaintToolsResourceData.customColorList.get(position).getColor();
                        selectedColorString = ColorConversionUtil.colorTo16(PaintToolsResourceData.customColorList.get(position).getColor());
                        listener.selectedColor(selectedColor);
                        isChangeColor = true;
                    }
                    // -1 matches no case in setBackground, so all eight presets return to their
                    // default drawable once a custom color is chosen.
                    setBackground(-1);
                }
            };
        }

        GridLayoutManager customLayoutManager = new GridLayoutManager(context, 4);

        rv_custom_color.setLayoutManager(customLayoutManager);
        rv_custom_color.setAdapter(customColorAdapter);
        // showPopColor() gives the preset index to highlight. When it is not -1, every custom
        // entry is unchecked so only one highlight shows across both areas.
        setBackground(PaintToolsResourceData.showPopColor());
        if (PaintToolsResourceData.showPopColor() != -1) {
            for (int i = 0; i < PaintToolsResourceData.customColorList.size(); i++) {
                PaintToolsResourceData.customColorList.get(i).setCheck(false);
            }
            customColorAdapter.notifyDataSetChanged();
        }
    }


    /**
     * 初始化自定义颜色列表
     */
    public void initCustomColor() {
        // Only ever shows the custom area. With a null or empty list, visibility stays as it was.
        if (PaintToolsResourceData.customColorList != null && PaintToolsResourceData.customColorList.size() > 0) {
            ll_custom_color.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 显示或隐藏更多颜色与自定义颜色
     * @param isShow
     */
    public void showOrHideCustomColor(boolean isShow) {
        // The custom area appears only when isShow is true and the list has entries, and it is
        // hidden in every other case.
        ll_more_color.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow && PaintToolsResourceData.customColorList != null && PaintToolsResourceData.customColorList.size() > 0) {
            ll_custom_color.setVisibility(View.VISIBLE);
        } else {
            ll_custom_color.setVisibility(View.GONE);
        }
        // Re-marks the custom entry matching the stored color, then redraws the preset highlight
        // from the stored index.
        setCustomColorListCheck(PaintToolsResourceData.getSelectColor());
        setBackground(PaintToolsResourceData.showPopColor());
    }

    /**
     * Unchecks every custom entry and refreshes the grid. With a null or empty list it does
     * nothing, not even the refresh.
     */
    private void setCustomColorListCheckFalse() {
        if (PaintToolsResourceData.customColorList != null && PaintToolsResourceData.customColorList.size() > 0) {
            for (CustomColorBean bean : PaintToolsResourceData.customColorList) {
                bean.setCheck(false);
            }
            customColorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sets the check on every entry whose color equals the argument, including duplicates. It
     * never clears entries that don't match, so earlier checks stay.
     */
    private void setCustomColorListCheck(int color) {
        if (PaintToolsResourceData.customColorList != null && PaintToolsResourceData.customColorList.size() > 0) {
            for (CustomColorBean bean : PaintToolsResourceData.customColorList) {
                if (bean.getColor() == color) {
                    bean.setCheck(true);
                }
            }
            customColorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * An overload taking an index, separate from View.setBackground(Drawable). It first resets all
     * eight buttons to their default drawable, then marks one button as selected. Indexes 0 to 7
     * mean black, white, red, orange, yellow, green, blue, purple, and any other value, such as
     * -1, leaves every button at default.
     */
    public void setBackground(int index) {

        rb_black.setBackground(context.getResources().getDrawable(R.drawable.black_default));
        rb_white.setBackground(context.getResources().getDrawable(R.drawable.white_default));
        rb_red.setBackground(context.getResources().getDrawable(R.drawable.red_default));
        rb_orange.setBackground(context.getResources().getDrawable(R.drawable.orange_default));
        rb_yellow.setBackground(context.getResources().getDrawable(R.drawable.yellow_default));
        rb_green.setBackground(context.getResources().getDrawable(R.drawable.green_default));
        rb_blue.setBackground(context.getResources().getDrawable(R.drawable.blue_default));
        rb_purple.setBackground(context.getResources().getDrawable(R.drawable.purple_default));

        // These indexes match the defaultColorArray positions used in selected(), so button, color
        // and highlight stay aligned.
        switch (index) {
            case 0:
                rb_black.setBackground(context.getResources().getDrawable(R.drawable.black_selected));
                break;
            case 1:
                rb_white.setBackground(context.getResources().getDrawable(R.drawable.white_selected));
                break;
            case 2:
                rb_red.setBackground(context.getResources().getDrawable(R.drawable.red_selected));
                break;
            case 3:
                rb_orange.setBackground(context.getResources().getDrawable(R.drawable.orange_selected));
                break;
            case 4:
                rb_yellow.setBackground(context.getResources().getDrawable(R.drawable.yellow_selected));
                break;
            case 5:
                rb_green.setBackground(context.getResources().getDrawable(R.drawable.green_selected));
                break;
            case 6:
                rb_blue.setBackground(context.getResources().getDrawable(R.drawable.blue_selected));
                break;
            case 7:
                rb_purple.setBackground(context.getResources().getDrawable(R.drawable.purple_selected));
                break;
        }
    }

    private void initRadio(View root) {
        rg_top = root.findViewById(R.id.rg_top);
        rg_buttom = (RadioGroup) root.findViewById(R.id.rg_buttom);
        // Both groups report to this view, which tells them apart by id in onCheckedChanged.
        rg_top.setOnCheckedChangeListener(this);
        rg_buttom.setOnCheckedChangeListener(this);

        rb_black = root.findViewById(R.id.rb_black);
        rb_white = root.findViewById(R.id.rb_white);
        rb_red = root.findViewById(R.id.rb_red);
        rb_orange = root.findViewById(R.id.rb_orange);
        rb_yellow = root.findViewById(R.id.rb_yellow);
        rb_green = root.findViewById(R.id.rb_green);
        rb_blue = root.findViewById(R.id.rb_blue);
        rb_purple = root.findViewById(R.id.rb_purple);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        int groupId = radioGroup.getId();
        if (groupId == R.id.rg_top) {
            selected(radioGroup, i, rg_top);
        } else if (groupId == R.id.rg_buttom) {
            selected(radioGroup, i, rg_buttom);
        }
    }

    /**
     * The clearCheck call re-enters this method through onCheckedChanged with -1. The isSelect
     * flag turns that nested call into a no-op, while i still holds the id of the tapped button.
     */
    private void selected(RadioGroup radioGroup, int i, RadioGroup radioGroup2) {
        if (!isSelect) {
            isSelect = true;
            radioGroup2.clearCheck();
            isSelect = false;
            // A preset choice replaces any custom choice, so all grid checks are dropped. This
            // loop does not check for a null list.
            for (int j = 0; j < PaintToolsResourceData.customColorList.size(); j++) {
                PaintToolsResourceData.customColorList.get(j).setCheck(false);
            }
            customColorAdapter.notifyDataSetChanged();

            // Each branch parses the hex string at its button's index in defaultColorArray. For
            // example, rb_red uses index 2 for the color and setBackground(2) for the highlight.
            // Color.parseColor throws IllegalArgumentException on a malformed string.
            if (i == R.id.rb_black) {
                if (listener != null) {
                    selectedColor = Color.parseColor(PaintToolsResourceData.defaultColorArray[0]);
                    selectedColorString = PaintToolsResourceData.defaultColorArray[0];
                    listener.selectedColor(selectedColor);
                    isChangeColor = true;
                }
                setBackground(0);
            } else if (i == R.id.rb_white) {
                if (listener != null) {
                    selectedColorString = PaintToolsResourceData.defaultColorArray[1];
                    selectedColor = Color.parseColor(PaintToolsResourceData.defaultColorArray[1]);
                    listener.selectedColor(Color.parseColor(PaintToolsResourceData.defaultColorArray[1]));
                    isChangeColor = true;
                }
                setBackground(1);
            } else if (i == R.id.rb_red) {
                if (listener != null) {
                    selectedColorString = PaintToolsResourceData.defaultColorArray[2];
                    selectedColor = Color.parseColor(PaintToolsResourceData.defaultColorArray[2]);
                    listener.selectedColor(Color.parseColor(PaintToolsResourceData.defaultColorArray[2]));
                    isChangeColor = true;
                }
                setBackground(2);
            } else if (i == R.id.rb_orange) {
                if (listener != null) {
                    selectedColorString = PaintToolsResourceData.defaultColorArray[3];
                    selectedColor = Color.parseColor(PaintToolsResourceData.defaultColorArray[3]);
                    listener.selectedColor(Color.parseColor(PaintToolsResourceData.defaultColorArray[3]));
                    isChangeColor = true;
                }
                setBackground(3);
            } else if (i == R.id.rb_yellow) {
                if (listener != null) {
                    selectedColorString = PaintToolsResourceData.defaultColorArray[4];
                    selectedColor = Color.parseColor(PaintToolsResourceData.defaultColorArray[4]);
                    listener.selectedColor(Color.parseColor(PaintToolsResourceData.defaultColorArray[4]));
                    isChangeColor = true;
                }
                setBackground(4);
            } else if (i == R.id.rb_green) {
                if (listener != null) {
                    selectedColorString = PaintToolsResourceData.defaultColorArray[5];
                    selectedColor = Color.parseColor(PaintToolsResourceData.defaultColorArray[5]);
                    listener.selectedColor(Color.parseColor(PaintToolsResourceData.defaultColorArray[5]));
                    isChangeColor = true;
                }
                setBackground(5);
            } else if (i == R.id.rb_blue) {
                if (listener != null) {
                    selectedColorString = PaintToolsResourceData.defaultColorArray[6];
                    selectedColor = Color.parseColor(PaintToolsResourceData.defaultColorArray[6]);
                    listener.selectedColor(Color.parseColor(PaintToolsResourceData.defaultColorArray[6]));
                    isChangeColor = true;
                }
                setBackground(6);
            } else if (i == R.id.rb_purple) {
                if (listener != null) {
                    selectedColorString = PaintToolsResourceData.defaultColorArray[7];
                    selectedColor = Color.parseColor(PaintToolsResourceData.defaultColorArray[7]);
                    listener.selectedColor(Color.parseColor(PaintToolsResourceData.defaultColorArray[7]));
                    isChangeColor = true;
                }
                setBackground(7);
            }

        }
    }

    /**
     * Resets only the change flag; the selected color and highlights are kept.
     */
    public void cleanDefaultColor() {
        isChangeColor = false;
    }

    /**
     * 自定义画笔颜色选择弹出
     */
    private View anchorView;
    private boolean supportAlpha;

    /**
     * Receives the picker's result and moves that color to the head of the custom list as the only
     * checked entry.
     */
    private OnColorPickerListener mOnColorPickerListener = new OnColorPickerListener() {
        @Override
        public void onColorChange(CustomPickerPopupWindow popupWindow, int newColor) {
            // Entries equal to newColor are removed before the new bean is inserted at index 0.
            for (int i = 0; i < PaintToolsResourceData.customColorList.size(); i++) {
                if (PaintToolsResourceData.customColorList.get(i).getColor() == newColor) {
                    PaintToolsResourceData.customColorList.remove(i);
                }
            }
            // For example, picking B from [A, B] gives [A], then [B checked, A unchecked] after
            // the insert and the loop from index 1.
            CustomColorBean bean = new CustomColorBean(newColor, true);
            if (PaintToolsResourceData.customColorList != null)
                PaintToolsResourceData.customColorList.add(0, bean);
            for (int i = 1; i < PaintToolsResourceData.customColorList.size(); i++) {
                PaintToolsResourceData.customColorList.get(i).setCheck(false);
            }
            // Reveals the custom area, which may have been hidden while the list was empty.
            if (PaintToolsResourceData.customColorList != null && PaintToolsResourceData.customColorList.size() > 0)
                ll_custom_color.setVisibility(View.VISIBLE);
            customColorAdapter.notifyDataSetChanged();
            if (listener != null) {
                selectedColor = newColor;
                selectedColorString = ColorConversionUtil.colorTo16(newColor);
                listener.selectedColor(selectedColor);
                isChangeColor = true;
            }
            // -1 clears every preset highlight because a custom color is now active.
            setBackground(-1);
            // The list is saved after every pick, so the reordered and deduplicated list persists.
            PaintToolsResourceData.saveCustomColorList(context);
        }

    };
}
