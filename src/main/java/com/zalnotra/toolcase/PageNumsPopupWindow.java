package com.zalnotra.toolcase;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeno.bean.ShowPageBean;
import com.zalnotra.R;
import com.zalnotra.tools.KeyBoardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 页码选择：在页码上方列出 1..总页数，点选后回调所选页码，箭头在打开时朝上
 */
public class PageNumsPopupWindow {

    private final Context mContext;
    private PopupWindow popupWindow;
    private OnNumListener listener;

    public interface OnNumListener {
        void onNum(int position, ShowPageBean showPageBean);
    }

    public PageNumsPopupWindow(Context context) {
        mContext = context;
    }

    public void SetonNumListener(OnNumListener listener) {
        this.listener = listener;
    }

    public void showPopPen(TextView anchor, ImageView arrow, int barHeight, ShowPageBean showPageBean) {
        dismisspop();
        int pageNum = showPageBean.getFileData().getPagenum();
        List<String> pages = new ArrayList<>();
        for (int i = 1; i <= pageNum; i++) {
            pages.add(String.valueOf(i));
        }
        ListView listView = new ListView(mContext);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, pages));
        int itemHeight = KeyBoardUtil.dp2px(mContext, 48);
        int height = Math.min(pageNum, 5) * itemHeight;
        popupWindow = new PopupWindow(listView, Math.max(anchor.getWidth(), KeyBoardUtil.dp2px(mContext, 80)), height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> arrow.setImageResource(R.drawable.tk_img_down));
        listView.setSelection(Math.max(0, showPageBean.getFileData().getCurrpage() - 1));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dismisspop();
            if (listener != null) {
                listener.onNum(position + 1, showPageBean);
            }
        });
        arrow.setImageResource(R.drawable.tk_img_up);
        popupWindow.showAsDropDown(anchor, 0, -height - barHeight);
    }

    public void dismisspop() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
