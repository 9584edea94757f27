/*
 * Shows a drop-down list of fixed language names under an anchor view, highlights the current one,
 * and reports a tapped row through PopupWindowListener before closing itself. The constructor
 * builds the popup and adapter once. Each showPop call updates the current language, redraws the
 * rows and scrolls near the selection. Every dismissal, whether from a tap, an outside touch or
 * dismissPop, ends in onDismiss, which forwards to the listener.
 */
package com.zalnotra.ui.synchronousediting;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;

import com.zalnotra.R;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.ScreenScale;

public class LanguageOptionPopupWindow implements PopupWindow.OnDismissListener {

    private ListView listView;
    private PopupWindow popupWindow;
    private PageAdapter adapter;
    private Context mContext;

    /**
     * 1-based position of currentString in languages, recomputed on every showPop.
     */
    private int currentNum = 1;
    /**
     * Name of the highlighted row; starts as the first entry and changes on a row tap or a
     * non-empty showPop argument.
     */
    private String currentString = "";
    private int nums = 1;

    /**
     * Array order fixes the row positions, and that position is what onSelectLanguage receives.
     */
    String[] languages = {"Textile", "C", "C++", "CSS", "Go", "HTML", "Java", "Javascript", "Markdown", "Pascal",
            "Perl", "PHP", "Python", "R", "Ruby", "Rust", "SQL", "Swift"};

    public LanguageOptionPopupWindow(Context mContext) {
        this.mContext = mContext;
        this.currentString = languages[0];
        initView();
    }

    /**
     * 回调接口
     */
    public interface PopupWindowListener {
        void onDisMiss();

        /**
         * Called before the popup is dismissed, so a tap delivers onSelectLanguage first and then
         * onDisMiss.
         */
        void onSelectLanguage(String language, int position);
    }

    public void onDismiss() {
        if (listener != null) {
            listener.onDisMiss();
        }
    }

    public PopupWindowListener listener;

    public void setListener(PopupWindowListener listener) {
        this.listener = listener;
    }

    /**
     * The popup has a fixed size of 148 by 225 dp. Outside-touchable plus focusable lets an
     * outside tap or the back key close it, and either path reaches onDismiss.
     */
    private void initView() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.tk_layout_language_option, null, false);
        listView = (ListView) view.findViewById(R.id.page_listview);
        adapter = new PageAdapter();
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(mContext);
        }
        popupWindow.setContentView(view);
        popupWindow.setWidth(KeyBoardUtil.dp2px(mContext, 148f));
        popupWindow.setHeight(KeyBoardUtil.dp2px(mContext, 225f));
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(this);
    }

    /**
     * 弹出popupwindow
     *
     * @param view
     * @param page
     */
    public void showPop(View view, String page) {
        if (popupWindow != null) {
            // A null or empty page keeps the previous highlight.
            if (!TextUtils.isEmpty(page)) {
                this.currentString = page;
            }
            adapter.notifyDataSetChanged();
            // Centres the popup under the anchor: a 200 px anchor and a 300 px popup give 100 -
            // 150 = -50.
            int x = view.getWidth() / 2 - popupWindow.getWidth() / 2;
            popupWindow.showAsDropDown(view, x, -10);
            // currentNum is the 1-based position of the current selection, so this asks for the
            // row above it; the call comes after showAsDropDown so the list is attached when it scrolls.
            currentNum = Arrays.asList(languages).indexOf(currentString) + 1;
            // For example, Java at index 6 gives currentNum 7 and setSelection(5), so HTML sits at
            // the top with Java just below it.
            listView.setSelection(currentNum - 2);
        }
    }

    public void dismissPop() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Reads languages and currentString straight from the outer instance, so notifyDataSetChanged
     * in showPop is enough to move the highlight.
     */
    class PageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return languages.length;
        }

        @Override
        public Object getItem(int position) {
            return languages[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.tk_item_page_list_tv, null, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_num = (TextView) convertView.findViewById(R.id.page_list_tv);
                ScreenScale.scaleView(convertView, "PageNumAdapter");
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tv_num.setText(languages[position]);
            // Only the row that equals currentString gets the highlight colour; every other row is
            // reset to white because views are recycled.
            if (currentString.equals(languages[position])) {
                viewHolder.tv_num.setTextColor(mContext.getResources().getColor(R.color.color_3997f8));
            } else {
                viewHolder.tv_num.setTextColor(mContext.getResources().getColor(R.color.white));
            }

            // The listener is re-attached on each bind because it captures this row's position.
            // Setting currentString before the callback means the next showPop(view, null)
            // highlights the tapped row.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentString = languages[position];
                    if (listener != null) {
                        listener.onSelectLanguage(currentString, position);
                    }
                    dismissPop();
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView tv_num;
        }
    }
}
