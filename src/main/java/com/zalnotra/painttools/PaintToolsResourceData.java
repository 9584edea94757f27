/*
 * Holds the paint toolbar's shared state in static fields: the selected color, a list of up to 20
 * custom colors, and one saved position per tool for pen, font, shape and eraser widths. The load
 * methods read this state from one SharedPreferences file through SharePreferencesHelper, and the
 * save methods write it back, so callers should load before reading the state. Parallel arrays of
 * drawable ids, tool types and width values are paired by index into PaintTypeBean lists for the
 * type and width pickers.
 */
package com.zalnotra.painttools;

import android.content.Context;
import android.graphics.Color;

import com.talmeno.common.ToolsType;
import com.zalnotra.R;
import com.zalnotra.entity.CustomColorBean;
import com.zalnotra.utils.ColorConversionUtil;
import com.zalnotra.utils.SharePreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PaintToolsResourceData {

    public static final String SAVE_SP_PATH = "tk_save_paint";
    public static final String SAVE_PAINT_COLOR = "tk_paint_color";
    public static final String SAVE_PAINT_CUSTOM_COLOR_LIST = "tk_paint_custom_color_list";
    public static final String SAVE_PEN_WIDTH = "tk_pen_width";
    public static final String SAVE_FONT_WIDTH = "tk_font_width";
    public static final String SAVE_FORM_WIDTH = "tk_form_width";
    public static final String SAVE_ERASER_WIDTH = "tk_eraser_width";

    /**
     * Current color as an ARGB int, loaded by getCustomColorList and compared against the palette
     * and the custom list by the check methods; a stored 0 is read as nothing saved.
     */
    static public int selectColor;

    static public int getSelectColor() {
        return selectColor;
    }

    /**
     * True when the selected color equals one of the eight palette entries, using the index lookup
     * in showPopColor.
     */
    static public boolean isDefaultCheck() {
        return showPopColor() != -1;
    }

    /**
     * Scans only the first 20 entries, the same cap used when saving and loading the list; an
     * empty list yields false.
     */
    static public boolean isCustomCheck() {
        if (customColorList == null || customColorList.isEmpty()) return false;
        for (int i = 0; i < Math.min(20, customColorList.size()); i++)
            if (customColorList.get(i).getColor() == selectColor)
                return true;
        return false;
    }

    static public String getSelectColorString() {
        return ColorConversionUtil.colorTo16(selectColor);
    }

    static public String getSelectColorString(int color) {
        return ColorConversionUtil.colorTo16(color);
    }

    /**
     * Index i of the default icons, the selected icons and toolsPenTypes describe the same tool,
     * and getPenTypeData reads all three arrays at the same index.
     */
    static public int[] resourcePenTypeDefault = {
            R.drawable.tk_tools_pen_default,
            R.drawable.tk_frame_icon_yingguangbi_default,
            R.drawable.tk_frame_icon_line_default,
            R.drawable.tk_frame_icon_jiantou_default
    };

    static public int[] resourcePenTypeSelect = {
            R.drawable.tk_tools_pen_selected,
            R.drawable.tk_frame_icon_yingguangbi_selected,
            R.drawable.tk_frame_icon_line_selected,
            R.drawable.tk_frame_icon_jiantou_selected

    };
    static public ToolsPaintType[] toolsPenTypes = {
            ToolsPaintType.fountainPen,
            ToolsPaintType.nitePen,
            ToolsPaintType.line,
            ToolsPaintType.arrows
    };

    /**
     * Same index pairing as the pen arrays, read by getFormTypeData together with
     * resourceFormTypeDefault and resourceFormTypeSelect.
     */
    static public ToolsPaintType[] toolsFormTypes = {
            ToolsPaintType.hollow_rectangle,
            ToolsPaintType.solid_rectangle,
            ToolsPaintType.hollow_circle,
            ToolsPaintType.solid_circle
    };

    static public int[] resourceFormTypeDefault = {
            R.drawable.tk_frame_icon_hollow_rectangle_default,
            R.drawable.tk_frame_icon_solie_rectangle_default,
            R.drawable.tk_frame_icon_hollow_circle_default,
            R.drawable.tk_frame_icon_solie_circle_default
    };

    static public int[] resourceFormTypeSelect = {
            R.drawable.tk_frame_icon_hollow_rectangle_selected,
            R.drawable.tk_frame_icon_solie_rectangle_selected,
            R.drawable.tk_frame_icon_hollow_circle_selected,
            R.drawable.tk_frame_icon_solie_circle_selected
    };

    static public int[] resourceTextWidth = {
            R.drawable.tk_img_font_1,
            R.drawable.tk_img_font_2,
            R.drawable.tk_img_font_3,
            R.drawable.tk_img_font_4
    };

    static public int[] resourcePenWidth = {
            R.drawable.tk_img_pen_1,
            R.drawable.tk_img_pen_2,
            R.drawable.tk_img_pen_3,
            R.drawable.tk_img_pen_4
    };

    static public int[] resourceEraserWidth = {
            R.drawable.tk_img_eraser_1,
            R.drawable.tk_img_eraser_2,
            R.drawable.tk_img_eraser_3,
            R.drawable.tk_img_eraser_4
    };


    /**
     * Widths are picked by position, so index 1 gives 4 here and 45 in paintTextWidthValues. Pen
     * and shape width lists use the first array, and font and eraser width lists use the second.
     */
    static public int[] paintWidthValues = {2, 4, 8, 15};
    static public int[] paintTextWidthValues = {18, 45, 65, 85};
    static public final String[] defaultColorArray = {

            //黑色，白色
            "#000000", "#FFFFFF",
            //红色，橙色，黄色
            "#FF0000", "#FF7500", "#FFF600",
            //绿色，湖蓝，品红
            "#2EA937", "#40C3FF", "#E352FF"
    };
    /**
     * Custom colors in insertion order; getCustomColorList replaces the contents from preferences,
     * and only the first 20 are saved or checked.
     */
    static public ArrayList<CustomColorBean> customColorList = new ArrayList<>();

    /**
     * These hold picker positions from 0 to 3, not widths; the default 1 selects the second entry,
     * e.g. a pen width of 4.
     */
    public static int saveWidthPenPos = 1;

    public static int saveWidthFontPos = 1;

    public static int saveWidthFormPos = 1;

    public static int saveWidthEraserPos = 1;

    /**
     * Persists only the position for the given tool; any other ToolsType value writes nothing.
     */
    public static void savePaintWidth(Context context, ToolsType toolsType) {
        switch (toolsType) {
            case pen:
                SharePreferencesHelper.putInt(context, SAVE_SP_PATH, SAVE_PEN_WIDTH, saveWidthPenPos);
                break;

            case font:
                SharePreferencesHelper.putInt(context, SAVE_SP_PATH, SAVE_FONT_WIDTH, saveWidthFontPos);
                break;

            case form:
                SharePreferencesHelper.putInt(context, SAVE_SP_PATH, SAVE_FORM_WIDTH, saveWidthFormPos);
                break;

            case eraser:
                SharePreferencesHelper.putInt(context, SAVE_SP_PATH, SAVE_ERASER_WIDTH, saveWidthEraserPos);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the raw ARGB int; getCustomColorList later treats a stored 0 as unset.
     */
    public static void savePaintColor(Context context) {
        SharePreferencesHelper.putInt(context, SAVE_SP_PATH, SAVE_PAINT_COLOR, selectColor);
    }

    // Random pick among the default colors, skipping black and white
    public static int getDefaultRandomColor() {
        // nextInt(6) returns 0 to 5, so adding 2 gives an index from 2 to 7; a roll of 3 picks
        // index 5.
        return Color.parseColor(defaultColorArray[new Random().nextInt(6) + 2]);
    }

    /**
     * Writes up to 20 colors as decimal ints, each followed by '&', so black then white become
     * "-16777216&-1&".
     */
    public static void saveCustomColorList(Context context) {
        int size = Math.min(20, customColorList.size());
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            stringBuilder.append(customColorList.get(i).getColor()).append("&");
        }
        SharePreferencesHelper.putString(context, SAVE_SP_PATH, SAVE_PAINT_CUSTOM_COLOR_LIST, stringBuilder.toString());
    }

    /**
     * Loads all four positions at once and falls back to 1 for any key not yet saved.
     */
    public static void getPaintSaveWidth(Context context) {
        saveWidthPenPos = SharePreferencesHelper.getInt(context, SAVE_SP_PATH, SAVE_PEN_WIDTH, 1);
        saveWidthFontPos = SharePreferencesHelper.getInt(context, SAVE_SP_PATH, SAVE_FONT_WIDTH, 1);
        saveWidthFormPos = SharePreferencesHelper.getInt(context, SAVE_SP_PATH, SAVE_FORM_WIDTH, 1);
        saveWidthEraserPos = SharePreferencesHelper.getInt(context, SAVE_SP_PATH, SAVE_ERASER_WIDTH, 1);
    }

    /**
     * Reads the saved color without changing selectColor. When nothing is saved, a new random
     * palette color is drawn, so repeated calls can return different strings.
     */
    public static String getDefaultColorString(Context context) {
        int color = SharePreferencesHelper.getInt(context, SAVE_SP_PATH, SAVE_PAINT_COLOR, 0);
        if (color == 0) {
            color = getDefaultRandomColor();
        }
        return getSelectColorString(color);
    }

    /**
     * Also loads selectColor, so call this before isDefaultCheck, isCustomCheck or showPopColor.
     * An empty saved string leaves customColorList as it was instead of clearing it.
     */
    public static void getCustomColorList(Context context) {
        String color = SharePreferencesHelper.getString(context, SAVE_SP_PATH, SAVE_PAINT_CUSTOM_COLOR_LIST, "");
        selectColor = SharePreferencesHelper.getInt(context, SAVE_SP_PATH, SAVE_PAINT_COLOR, 0);
        if (selectColor == 0) {
            selectColor = getDefaultRandomColor();
        }

        if (color != null && !color.isEmpty()) {
            // split drops the trailing empty piece, so "-16777216&-1&" yields two entries; a
            // non-numeric piece makes Integer.parseInt throw NumberFormatException.
            String[] colorString = color.split("&");
            customColorList.clear();
            int size = Math.min(20, colorString.length);
            for (int i = 0; i < size; i++) {
                // Each bean is flagged as selected when its color equals the selectColor loaded
                // just above.
                CustomColorBean customColorBean = new CustomColorBean(Integer.parseInt(colorString[i]), selectColor == Integer.parseInt(colorString[i]));
                customColorList.add(customColorBean);
            }
        }
    }

    /**
     * Builds new beans on every call. Type beans carry both icons, a tool type and
     * isBackGroundSelect false, while the width beans below carry one icon, a width and
     * isBackGroundSelect true.
     */
    static public List<PaintTypeBean> getPenTypeData() {
        List<PaintTypeBean> paintTypeBeans = new ArrayList<>();
        for (int i = 0; i < resourcePenTypeDefault.length; i++) {
            PaintTypeBean paintTypeBean = new PaintTypeBean();
            paintTypeBean.drawableDefault = resourcePenTypeDefault[i];
            paintTypeBean.drawableSelect = resourcePenTypeSelect[i];
            paintTypeBean.isBackGroundSelect = false;
            paintTypeBean.toolsPaintType = toolsPenTypes[i];
            paintTypeBeans.add(paintTypeBean);
        }
        return paintTypeBeans;
    }

    static public List<PaintTypeBean> getFormTypeData() {
        List<PaintTypeBean> paintTypeBeans = new ArrayList<>();
        for (int i = 0; i < resourceFormTypeDefault.length; i++) {
            PaintTypeBean paintTypeBean = new PaintTypeBean();
            paintTypeBean.drawableDefault = resourceFormTypeDefault[i];
            paintTypeBean.drawableSelect = resourceFormTypeSelect[i];
            paintTypeBean.isBackGroundSelect = false;
            paintTypeBean.toolsPaintType = toolsFormTypes[i];
            paintTypeBeans.add(paintTypeBean);
        }
        return paintTypeBeans;
    }


    /**
     * Pairs resourcePenWidth icons with paintWidthValues, so position 2 gives a width of 8.
     */
    static public List<PaintTypeBean> getPenWidthData() {
        List<PaintTypeBean> paintTypeBeans = new ArrayList<>();
        for (int i = 0; i < resourcePenTypeDefault.length; i++) {
            PaintTypeBean paintTypeBean = new PaintTypeBean();
            paintTypeBean.drawableDefault = resourcePenWidth[i];
            paintTypeBean.isBackGroundSelect = true;
            paintTypeBean.width = paintWidthValues[i];
            paintTypeBeans.add(paintTypeBean);
        }
        return paintTypeBeans;
    }

    static public List<PaintTypeBean> getFontWidthData() {
        List<PaintTypeBean> paintTypeBeans = new ArrayList<>();
        for (int i = 0; i < resourceTextWidth.length; i++) {
            PaintTypeBean paintTypeBean = new PaintTypeBean();
            paintTypeBean.drawableDefault = resourceTextWidth[i];
            paintTypeBean.isBackGroundSelect = true;
            paintTypeBean.width = paintTextWidthValues[i];
            paintTypeBeans.add(paintTypeBean);
        }
        return paintTypeBeans;
    }

    /**
     * Shape widths reuse the pen icons and paintWidthValues, so each position gives the same width
     * as in the pen picker.
     */
    static public List<PaintTypeBean> getFormWidthData() {
        List<PaintTypeBean> paintTypeBeans = new ArrayList<>();
        for (int i = 0; i < resourcePenWidth.length; i++) {
            PaintTypeBean paintTypeBean = new PaintTypeBean();
            paintTypeBean.drawableDefault = resourcePenWidth[i];
            paintTypeBean.isBackGroundSelect = true;
            paintTypeBean.width = paintWidthValues[i];
            paintTypeBeans.add(paintTypeBean);
        }
        return paintTypeBeans;
    }

    /**
     * Eraser widths come from paintTextWidthValues, so position 0 is 18 and position 3 is 85.
     */
    static public List<PaintTypeBean> getEraserWidthData() {
        List<PaintTypeBean> paintTypeBeans = new ArrayList<>();
        for (int i = 0; i < resourceEraserWidth.length; i++) {
            PaintTypeBean paintTypeBean = new PaintTypeBean();
            paintTypeBean.drawableDefault = resourceEraserWidth[i];
            paintTypeBean.isBackGroundSelect = true;
            paintTypeBean.width = paintTextWidthValues[i];
            paintTypeBeans.add(paintTypeBean);
        }
        return paintTypeBeans;
    }

    /**
     * Returns the index in defaultColorArray of the selected color, or -1 if it matches none.
     * Color.parseColor returns fully opaque values, so a color that differs only in alpha, such as
     * 0, gives -1.
     */
    static public int showPopColor() {
        if (selectColor == Color.parseColor("#000000")) {
            return 0;
        }
        if (selectColor == Color.parseColor("#FFFFFF")) {
            return 1;
        }
        if (selectColor == Color.parseColor("#FF0000")) {
            return 2;
        }
        if (selectColor == Color.parseColor("#FF7500")) {
            return 3;
        }
        if (selectColor == Color.parseColor("#FFF600")) {
            return 4;
        }
        if (selectColor == Color.parseColor("#2EA937")) {
            return 5;
        }
        if (selectColor == Color.parseColor("#40C3FF")) {
            return 6;
        }
        if (selectColor == Color.parseColor("#E352FF")) {
            return 7;
        }
        return -1;
    }

}
