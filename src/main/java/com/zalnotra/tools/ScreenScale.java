/*
 * Scales views laid out for a 1024 by 768 design to the current display. scaleView collects every
 * descendant of a root view depth first, then rescales each one's padding, positive width and
 * height, margins and, for text views, text size. Screen width is taken as the larger display
 * dimension, and height as the smaller one plus a supplement from another helper. The overloads
 * without a Context read the application context stored by init, so init must run first.
 */
package com.zalnotra.tools;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalnotra.R;

import java.util.ArrayList;
import java.util.List;

public class ScreenScale {

    /**
     * Design width in pixels that layout values were written for. The width scale is screen width
     * over this, e.g. a 1920 long side gives 1.875.
     */
    private final static float BASE_SCREEN_WIDTH = 1024f;
    private final static float BASE_SCREEN_HEIGHT = 768f;
    private static Context sContext; // set by init, used by the calls without a Context

    /**
     * Must be called before any of the Context-free overloads below, which otherwise pass a null
     * Context into getSystemService.
     */
    public static void init(Application application) { sContext = application; }
    public static int getScreenWidth() { return getScreenWidth(sContext); }
    public static int getScreenHeight() { return getScreenHeight(sContext); }
    public static int getScaleValueByWidth(int px) { return getScaleValueByWidth(sContext, px); }
    public static int getdptopx(int dp) { return KeyBoardUtil.dp2px(sContext, dp); }

    /**
     * Scales only the descendants, not cv itself. Each call multiplies the current values again,
     * so running it twice on the same tree scales twice. The text argument is not read, and every
     * view goes through mode 1.
     */
    public static void scaleView(View cv, String text) {
        List<View> allChildViews = getAllChildViews(cv);
        for (View view : allChildViews) {
            scaleViewSize(view, 1);
        }
    }

    public static void scaleView(View cv) {
        scaleView(cv, cv.getClass().getSimpleName());
    }

    /**
     * With i == 0, vertical padding, height and margins use the height scale. Any other value uses
     * the width scale for them too, keeping proportions. Horizontal values always use the width
     * scale.
     */
    private static void scaleViewSize(View view, int i) {

        if(view.getId() == R.id.tool_default)
        {
            Log.e("lalalal", "scaleView   tool_default");
        }

        if(view.getId() == R.id.cb_speed_mode)
        {
            Log.e("lalalal", "scaleView   tool_default");
        }


        // A view with this id keeps its own sizes, but its children are still in the flat list and
        // get scaled.
        if (view.getId() == R.id.re_loading) {
            return;
        }
        if (view != null) {
            int paddingStart = getScaleValueByWidth(view.getContext(), view.getPaddingLeft());
            int paddingEnd = getScaleValueByWidth(view.getContext(), view.getPaddingRight());
            int paddingTop;
            int paddingBottom;

            if (i == 0) {
                paddingTop = getScaleValueByHeight(view.getContext(), view.getPaddingTop());
                paddingBottom = getScaleValueByHeight(view.getContext(), view.getPaddingBottom());
            } else {
                paddingTop = getScaleValueByWidth(view.getContext(), view.getPaddingTop());
                paddingBottom = getScaleValueByWidth(view.getContext(), view.getPaddingBottom());
            }

            view.setPadding(paddingStart, paddingTop, paddingEnd, paddingBottom);

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            if (null != layoutParams) {
                // Only positive sizes are scaled. MATCH_PARENT and WRAP_CONTENT are negative
                // constants and stay untouched, and 0 stays 0.
                if (layoutParams.width > 0) {
                    layoutParams.width = getScaleValueByWidth(view.getContext(), layoutParams.width);
                }
                if (layoutParams.height > 0) {
                    if (i == 0) {
                        layoutParams.height = getScaleValueByHeight(view.getContext(), layoutParams.height);
                    } else {
                        layoutParams.height = getScaleValueByWidth(view.getContext(), layoutParams.height);
                    }
                }
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;

                    int start = getScaleValueByWidth(view.getContext(), marginLayoutParams.leftMargin);
                    int end = getScaleValueByWidth(view.getContext(), marginLayoutParams.rightMargin);
                    int top;
                    int bottom;
                    if (i == 0) {
                        top = getScaleValueByHeight(view.getContext(), marginLayoutParams.topMargin);
                        bottom = getScaleValueByHeight(view.getContext(), marginLayoutParams.bottomMargin);
                    } else {
                        top = getScaleValueByWidth(view.getContext(), marginLayoutParams.topMargin);
                        bottom = getScaleValueByWidth(view.getContext(), marginLayoutParams.bottomMargin);
                    }

                    marginLayoutParams.topMargin = top;
                    marginLayoutParams.leftMargin = start;
                    marginLayoutParams.bottomMargin = bottom;
                    marginLayoutParams.rightMargin = end;
                }
            }

            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                // getTextSize returns pixels, so the size is set back in COMPLEX_UNIT_PX to avoid
                // a second density conversion; e.g. 20px at scale 1.875 becomes 37.5px.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ((TextView) view).getTextSize() * getWidthScale(view.getContext()));
            }
            // Reassigning the params makes the view request a new layout, so the changed width,
            // height and margins take effect.
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Pre-order depth-first walk: each child is added before its own descendants. The root itself
     * is not in the list, and a view that is not a ViewGroup gives an empty list.
     */
    private static List<View> getAllChildViews(View view) {
        List<View> allchildren = new ArrayList<View>();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            for (int i = 0; i < vp.getChildCount(); i++) {
                View viewchild = vp.getChildAt(i);
                allchildren.add(viewchild);
                allchildren.addAll(getAllChildViews(viewchild));
            }
        }
        return allchildren;
    }

    public static float getWidthScale(Context context) {
        float screenWeight = getScreenWidth(context);
        return screenWeight / BASE_SCREEN_WIDTH;
    }

    public static float getHeightScale(Context context) {
        float screenHeight = getScreenHeight(context);
        return screenHeight / BASE_SCREEN_HEIGHT;
    }

    public static int getScaleValueByWidth(Context context, int px) {
        // The cast truncates toward zero, e.g. 10px at scale 1.333 becomes 13, so small values can
        // drop to 0 when the scale is below 1.
        return (int) (px * getWidthScale(context));
    }

    public static int getScaleValueByHeight(Context context, int px) {
        return (int) (px * getHeightScale(context));
    }

    public static int getScreenWidth(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        // Taking the larger side gives the same width whatever the current rotation.
        return Math.max(outMetrics.widthPixels, outMetrics.heightPixels);
    }

    public static boolean isSquareScreen(Context context) {
        double screenRatio = (float) getScreenWidth(context) / getScreenHeight(context);
        // The bounds are exclusive: a ratio of exactly 0.85 or 1.15 does not count as square.
        return screenRatio > 0.85 && screenRatio < 1.15;
    }

    public static int getScreenHeight(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);

        int minHeight = Math.min(outMetrics.heightPixels, outMetrics.widthPixels);

        // When the shortest side is not exactly 1080, the value from the other ScreenScale helper
        // is added before returning.
        if (minHeight != 1080) return minHeight + com.talmeno.tools.ScreenScale.getMiSupplementHeight(context);

        return minHeight;
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource is missing, which leaves the result at 0.
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
