/*
 * Shows a draggable popup listing translation languages fetched from the server, marks the stored
 * choice and saves the one the user taps. Callers first pass a root view and activity to
 * setViewAndActivity, then call showPopupWindow. That call discards any earlier window, builds a
 * new one through initPopupWindow, sizes it from the root view and places it over the root.
 * initPopupWindow sends the list request, and the response callback later parses the list, sets
 * selection flags and attaches the adapter. Dismissing the window or detaching the root clears the
 * shared instance, so the next getInstance builds a new object.
 */
package com.zalnotra.setting;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.loopj.android.http.RequestParams;
import com.zalnotra.R;
import com.zalnotra.adapter.TranslationLanguageAdapter;
import com.zalnotra.entity.TranslationLanguageBean;
import com.zalnotra.room.RoomClient;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.utils.SharePreferenceUtil;

import java.util.Locale;

import org.json.JSONObject;

import com.google.gson.Gson;

public class TranslationLanguagePopupWindow implements View.OnTouchListener, MovePopupwindowTouchListener.onMoveListener, TranslationLanguageAdapter.onClickListener {
    /**
     * Volatile, so the unlocked read in getInstance sees a fully built object from any thread.
     */
    private static volatile TranslationLanguagePopupWindow instance;
    private View contentView;
    private PopupWindow popupWindow;
    private Activity mActivity;
    private View mRootView;
    private RecyclerView translate_language_rv;
    private ImageView translate_language_close;
    /*
     * 获取翻译语言列表的接口地址
     * */
    private static final String GETTRANSLATELIST = "https://" + RoomClient.webServer + "/ClientAPI/getTranslateList";
    /**
     * 是否已显示
     */
    private boolean isShow = false;
    /*
     * 移动popupwindow 的监听
     * */
    private MovePopupwindowTouchListener movePopupwindowTouchListener;
    /**
     * Written by movePopupWindow together with moveX and movieY; PopupWindowTools receives the
     * same values directly.
     */
    private boolean isHaiping;
    /*
     * 移动popupwindow 的坐标
     * */
    private double moveX;
    private double movieY;
    private Gson gson;
    /**
     * Parsed response whose data list is handed to the adapter; selection flags are set on those
     * items and the adapter is then told to redraw.
     */
    private TranslationLanguageBean translationLanguageBean;
    private TranslationLanguageAdapter translationLanguageAdapter;

    /**
     * Last drag offsets reported through onMove.
     */
    private int offsetX;
    private int offsetY;

    //将构造器私有
    private TranslationLanguagePopupWindow() {
        // Refuses to build a second object while one is stored in the static field.
        if (null != instance) {
            throw new RuntimeException("instance is exist!");
        }

    }

    //提供获取本类实例的静态方法
    public static TranslationLanguagePopupWindow getInstance() {
        // The first check skips the lock once an instance exists; the second, inside the lock,
        // stops two threads that both saw null from each building one.
        if (null == instance) {
            synchronized (TranslationLanguagePopupWindow.class) {
                if (null == instance) {
                    instance =
                            new TranslationLanguagePopupWindow();
                }
            }
        }
        return instance;
    }

    /**
     * 设置流程
     * 1 首先设置View rootView ,mActivity
     * 2 初始化initPopupWindow()
     */
    public void initPopupWindow() {
        // Inflated anew on each call, so the views belong to this build's window.
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.translation_language_popupwindow, null);

        // showPopupWindow nulls the window first, so on that path a new window is always made; a
        // direct call reuses the existing one.
        if (null == popupWindow) {
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);

        // The drag listener is made once and bound to the first window; later windows are handed
        // to it by setPopupWindow in showPopupWindow.
        if (null == movePopupwindowTouchListener) {
            movePopupwindowTouchListener = new MovePopupwindowTouchListener(popupWindow, mActivity);
            movePopupwindowTouchListener.setOnMoveListener(this);
        }
        contentView.setOnTouchListener(movePopupwindowTouchListener);

        translate_language_close = (ImageView) contentView.findViewById(R.id.translate_language_close);
        translate_language_rv = (RecyclerView) contentView.findViewById(R.id.translate_language_rv);
        initClick();
        // The request is asynchronous, so the list stays empty until the response callback sets
        // the adapter.
        initData();
    }

    private void initData() {
        getTranslateList();
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        translate_language_rv.setLayoutManager(layoutManager);
    }

    private void initClick() {
        translate_language_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPop();
            }
        });
    }

    /**
     * @param rootView 蒙版放置的view
     * @param activity 当前activity
     */
    public void setViewAndActivity(View rootView, Activity activity) {
        mRootView = rootView;
        mActivity = activity;
        if (rootView != null) {
            // The callback acts only if rootView is still the current root, so a later
            // setViewAndActivity call with another view leaves it inert. It clears the singleton
            // only while this object is still the stored one.
            PopupWindowTools.releaseOnDetach(rootView, () -> {
                if (rootView == mRootView) {
                    dismissPop();
                    if (instance == this) {
                        resetInstance();
                    }
                }
            });
        }
    }

    public void showPopupWindow() {
        if (mRootView == null || mActivity == null) {
            return;
        }
        isShow = true;
        // Drops the previous window so each show gets fresh content and a fresh data request.
        contentView = null;
        if (null != popupWindow) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        initPopupWindow();
        // Integer division runs before multiplication: a height of 1005 gives 100*9 = 900, and a
        // width of 1400 gives 200*3 = 600.
        popupWindow.setHeight(mRootView.getMeasuredHeight() / 10 * 9);
        popupWindow.setWidth(mRootView.getMeasuredWidth() / 7 * 3);

        // Rebinds the drag listener, which still refers to the window it was created with.
        movePopupwindowTouchListener.setPopupWindow(popupWindow, mActivity);
        movePopupwindowTouchListener.setView(mRootView);

        int[] location = new int[2];
        //得到rootView的坐标
        mRootView.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        int rootWidth = mRootView.getMeasuredWidth();
        int rootHeight = mRootView.getMeasuredHeight();
        // The leftover space centres the popup horizontally and puts a quarter of it above the
        // popup. A root 1000 high with a popup 900 high leaves 100, so the popup sits 25 below the
        // root's top.
        int popupWindowX = rootWidth - popupWindow.getWidth();
        int popupWindowY = rootHeight - popupWindow.getHeight();
        if (null != mActivity && !mActivity.isFinishing()) {
            popupWindow.showAtLocation(mRootView, Gravity.NO_GRAVITY, x + popupWindowX / 2, y + popupWindowY / 4);
        }
    }


    /**
     * 重置单例
     */
    public void resetInstance() {
        // Only the static reference is cleared; callers still holding this object can keep using
        // it.
        instance = null;
    }

    public void dismissPop() {
        if (null != popupWindow && popupWindow.isShowing()) {
            // Runs only while the window is showing, so a hidden window leaves the singleton in
            // place.
            resetInstance();
            popupWindow.dismiss();
        }
    }


    /**
     * 获取PopupWindow的是否显示
     */
    public boolean isShowing() {
        if (null != popupWindow) {
            return popupWindow.isShowing();
        } else {
            return false;
        }
    }

    @Override
    public void onMove(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consumes every event passed to this listener.
        return true;
    }

    public void movePopupWindow(View rootView, double moveX, double movieY, boolean isHaiping) {
        this.mRootView = rootView;
        this.moveX = moveX;
        this.movieY = movieY;
        this.isHaiping = isHaiping;
        PopupWindowTools.movePopupWindow(popupWindow, mRootView, moveX, movieY, isHaiping);
    }

    public void getTranslateList() {
        RequestParams params = new RequestParams();
        String language = Locale.getDefault().getLanguage();
        // Sends the default locale's language code, such as "en".
        params.put("lang", language); //语言类型
        HttpHelp.getInstance().post(GETTRANSLATELIST, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject result) {
                try {
                    // 0 is the success code. optInt also yields 0 when the field is absent, so
                    // such a reply takes this path too.
                    int code = result.optInt("result");
                    if (code == 0) {
                        gson = new Gson();
                        translationLanguageBean = gson.fromJson(result.toString(), TranslationLanguageBean.class);
                        translationLanguageAdapter = new TranslationLanguageAdapter(mActivity, translationLanguageBean.getData(), R.layout.translation_language_item);
                        // Flags are set before the adapter is attached, so the first bind already
                        // shows the stored choice.
                        initCheckedData();
                        translationLanguageAdapter.setOnClickListener(TranslationLanguagePopupWindow.this);
                        translate_language_rv.setAdapter(translationLanguageAdapter);
                    }
                } catch (Exception e) {
                    // Any exception while parsing or binding is printed, and the list is left
                    // without an adapter.
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int errorCode, Throwable error, JSONObject errorResponse) {
            }
        });
    }

    private void initCheckedData() {
        String languageCode = SharePreferenceUtil.getString(mActivity, "languageCode", "");

        // With nothing stored the first item is selected; an empty list selects nothing.
        if (TextUtils.isEmpty(languageCode)) {
            //如果本地存储为空，默认选第一项
            for (int i = 0; i < translationLanguageBean.getData().size(); i++) {
                translationLanguageBean.getData().get(i).setCheck(i == 0);
            }
        } else {
            //如果本地存储不为空，匹配code
            for (int i = 0; i < translationLanguageBean.getData().size(); i++) {
                if (languageCode.equals(translationLanguageBean.getData().get(i).getCode())) {
                    translationLanguageBean.getData().get(i).setCheck(true);
                } else {
                    translationLanguageBean.getData().get(i).setCheck(false);
                }
            }
        }
    }

    @Override
    public void SelectedLanguage(String languageCode, String languageName, int pos) {
        // Clears every flag and then sets only pos, which must be a valid index into the data
        // list.
        for (int i = 0; i < translationLanguageBean.getData().size(); i++) {
            translationLanguageBean.getData().get(i).setCheck(false);
        }
        translationLanguageBean.getData().get(pos).setCheck(true);

        translationLanguageAdapter.notifyDataSetChanged();
        // The saved code is what initCheckedData matches against the next time the popup opens.
        SharePreferenceUtil.putString(mActivity, "languageCode", languageCode);
        SharePreferenceUtil.putString(mActivity, "languageName", languageName);
    }
}
