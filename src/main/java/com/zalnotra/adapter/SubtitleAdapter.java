/*
 * Shows the latest subtitles in a fixed four-row RecyclerView. Each subtitle is split into the
 * lines it would wrap into at the available width, and those lines are stacked from the bottom up.
 * setSubtitles drives each update: updateActiveSubtitles drops stale per-subtitle records and caps
 * the list at four, measureAllSubtitles records line ranges using a hidden measuring view, and
 * calculateDisplayLayout scrolls older lines up while placing each subtitle's lines at the bottom.
 * The resulting four slots, some possibly null, become currentDisplay, which the adapter callbacks
 * read. Call setRecyclerView first; until its width is known, every subtitle is treated as one
 * line.
 */
package com.zalnotra.adapter;

import android.graphics.Color;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.entity.SubtitleBean;
import com.quarero.view.StrokeTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubtitleAdapter extends RecyclerView.Adapter<SubtitleAdapter.SubtitleViewHolder> {
    // 当前显示的字幕列表
    private List<SubtitleBean> currentDisplay = new ArrayList<>(Arrays.asList(
            null, null, null, null
    ));

    // 每个字幕的信息（按字幕key存储）
    private Map<String, SubtitleInfo> subtitleInfoMap = new HashMap<>();
    // 当前活跃的字幕列表
    private List<SubtitleBean> activeSubtitles = new ArrayList<>();

    // RecyclerView引用
    private RecyclerView recyclerView;

    // 最大显示行数
    private static final int MAX_DISPLAY_LINES = 4;

    // 测量用的视图
    private View measureView;

    // 最大可显示宽度（RecyclerView宽度 - 左右padding - 左右各70dp边距）
    private int maxWidth;

    // 字幕信息内部类
    private static class SubtitleInfo {
        int position;       // 当前起始位置
        int requiredLines;  // 总共需要的行数
        /**
         * Ranges index into buildDisplayText's output, speaker prefix included, not into the raw
         * subtitle text.
         */
        List<LineInfo> lineInfos; // 分行信息
        /**
         * Rebuilt on every layout pass, with one bean per line actually shown.
         */
        List<SubtitleBean> lineBeans; // 各行对应的字幕

        SubtitleInfo(int position, int requiredLines,
                     List<LineInfo> lineInfos) {
            this.position = position;
            this.requiredLines = requiredLines;
            this.lineInfos = lineInfos;
            this.lineBeans = new ArrayList<>();
        }
    }

    // 字幕行信息类
    public static class LineInfo {
        public final int startIndex;
        public final int endIndex;

        public LineInfo(int startIndex, int endIndex) {
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }
    }

    // ViewHolder类
    static class SubtitleViewHolder extends RecyclerView.ViewHolder {
        private StrokeTextView subtitleTextView;

        public SubtitleViewHolder(@NonNull View itemView) {
            super(itemView);
            subtitleTextView = itemView.findViewById(R.id.stv_subtitle_text);
            // 设置StrokeTextView的各种属性
            subtitleTextView.setStroke(true); // 是否描边
            subtitleTextView.setStrokeWidth(3f); // 描边宽度
            subtitleTextView.setStrokeColor(Color.BLACK); // 描边颜色
            subtitleTextView.setTextColor(Color.WHITE); // 文字颜色

            // 设置单行显示
            subtitleTextView.setSingleLine(false);  // 确保可以多行显示
            // The adapter has already split the text at line breaks, so each row is capped at a
            // single line of it.
            subtitleTextView.setMaxLines(1);       // 但限制每个TextView只显示一行
        }

        public void bind(SubtitleBean bean) {
            // An empty string clears any text left from a previous binding of a recycled row.
            if (bean == null) {
                subtitleTextView.setText("");
            } else {
                subtitleTextView.setText(bean.getText());
            }
        }
    }

    // 设置RecyclerView引用并初始化测量视图
    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        if (recyclerView != null && recyclerView.getContext() != null) {
            // 创建用于测量的视图
            LayoutInflater inflater = LayoutInflater.from(recyclerView.getContext());
            // Inflated from the same item layout as the rows, so measured wrapping matches the
            // text size and styling the rows use; it is added hidden to the parent only when that
            // parent is a ViewGroup.
            measureView = inflater.inflate(R.layout.item_subtitle, null);
            measureView.setVisibility(View.GONE);
            if (recyclerView.getParent() instanceof ViewGroup) {
                ((ViewGroup)recyclerView.getParent()).addView(measureView);
            }

            // 获取RecyclerView的实际宽度
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Layout passes before the view has a width are ignored, and the
                            // listener removes itself after the first positive width, so maxWidth
                            // is computed once and later size changes leave it as it is.
                            if (recyclerView.getWidth() > 0) {
                                // 计算可用宽度：RecyclerView宽度 - 左右padding - 字幕左右各70dp边距
                                int paddingDp = 70;
                                int paddingPx = (int)(paddingDp * recyclerView.getContext().getResources().getDisplayMetrics().density);
                                // Example: width 1080 px, no padding, density 3 gives paddingPx
                                // 210 and maxWidth 1080 − 420 = 660.
                                maxWidth = recyclerView.getWidth()  - recyclerView.getPaddingLeft() - recyclerView.getPaddingRight() - paddingPx * 2;

                                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                // 配置测量用TextView
                                TextView textView = measureView.findViewById(R.id.stv_subtitle_text);
                                measurePaint = new TextPaint();
                                measurePaint.setTextSize(textView.getTextSize());
                                measurePaint.setColor(textView.getCurrentTextColor());
                            }
                        }
                    });
        }
    }

    // 获取RecyclerView
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    private TextPaint measurePaint;

    // 设置字幕列表
    public void setSubtitles(List<SubtitleBean> subtitles) {
        // 更新字幕列表
        if (subtitles == null) {
            // A null list is treated as empty, which clears every row to null.
            subtitles = new ArrayList<>();
        }

        // 从内部 Map 中删除不在新列表中的字幕信息
        updateActiveSubtitles(subtitles);

        // 对所有字幕进行分行
        measureAllSubtitles();

        // 计算每个字幕位置并重新组织显示内容
        List<SubtitleBean> datadata = calculateDisplayLayout();

        // 清空并重新填充 currentDisplay 列表
        currentDisplay.clear();
        currentDisplay.addAll(datadata);

        // 通知数据变化
        notifyDataSetChanged();
    }

    /**
     * 更新内部Map，删除已经不在显示列表中的字幕信息
     */
    private void updateActiveSubtitles(List<SubtitleBean> newSubtitles) {
        // 首先删除不再需要的字幕信息
        List<String> keysToRemove = new ArrayList<>();
        // Collects keys of records that match no bean in the new list.
        for (String key : subtitleInfoMap.keySet()) {
            boolean found = false;
            for (SubtitleBean bean : newSubtitles) {
                if (bean != null && getSubtitleKey(bean).equals(key)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                keysToRemove.add(key);
            }
        }

        // 删除不需要的字幕信息
        for (String key : keysToRemove) {
            subtitleInfoMap.remove(key);
        }

        // 更新当前活跃字幕列表
        activeSubtitles.clear();
        activeSubtitles.addAll(newSubtitles);

        // 如果活跃字幕超过4个，删除最早的字幕
        while (activeSubtitles.size() > MAX_DISPLAY_LINES) {
            // 找到最早的字幕（按beginTime排序）
            SubtitleBean oldest = findOldestSubtitle(activeSubtitles);
            // findOldestSubtitle returns null when the first entry is null, so a null entry is
            // removed instead; each pass removes one entry, so the loop ends.
            if (oldest != null) {
                // 从活跃列表和信息Map中删除
                activeSubtitles.remove(oldest);
                // Dropping the record means the subtitle is re-measured from scratch if it appears
                // again.
                subtitleInfoMap.remove(getSubtitleKey(oldest));
            } else {
                activeSubtitles.remove(null);
            }
        }
    }

    /**
     * 找到时间最早的字幕
     */
    private SubtitleBean findOldestSubtitle(List<SubtitleBean> subtitles) {
        if (subtitles.isEmpty()) {
            return null;
        }

        // The scan starts from the first element; if that is null it is never replaced. Ties keep
        // the earlier entry because the comparison is strict.
        SubtitleBean oldest = subtitles.get(0);
        for (SubtitleBean bean : subtitles) {
            if (bean != null && oldest != null && bean.getBeginTime() < oldest.getBeginTime()) {
                oldest = bean;
            }
        }
        return oldest;
    }

    // 计算所有字幕的行信息
    private void measureAllSubtitles() {
        // Every active subtitle is re-measured on each call; existing records are kept and only
        // their line data is replaced.
        for (SubtitleBean bean : activeSubtitles) {
            if (bean == null) continue;

            String key = getSubtitleKey(bean);
            List<LineInfo> lineInfos = calculateSubtitleLines(bean);
            int totalLines = lineInfos.size();

            // 只为新字幕创建 SubtitleInfo
            SubtitleInfo existing = subtitleInfoMap.get(key);
            if (existing == null) {
                SubtitleInfo info = new SubtitleInfo(-1, totalLines,lineInfos);
                subtitleInfoMap.put(key, info);
            } else {
                existing.requiredLines = totalLines;
                existing.lineInfos = lineInfos;
            }
            // 现有的 SubtitleInfo 只更新分行信息
        }
    }


    /**
     * 计算显示布局
     */
    private List<SubtitleBean> calculateDisplayLayout() {
        // 初始化显示列表，全部设为 null
        List<SubtitleBean> datadata = new ArrayList<>(Arrays.asList(
                null, null, null, null
        ));

        if (activeSubtitles.isEmpty()) {
            // No active subtitles yields four empty rows.
            return datadata;
        }

        // 按照添加顺序处理字幕，确保最新的字幕排在后面
        for (SubtitleBean bean : activeSubtitles) {
            if (bean == null) continue;

            String subtitleKey = getSubtitleKey(bean);
            SubtitleInfo info = subtitleInfoMap.get(subtitleKey);
            if (info == null) continue;

            // 获取这个字幕的分行信息
            List<LineInfo> lineInfos = info.lineInfos;
            if (lineInfos == null || lineInfos.isEmpty()) continue;

            // 计算这个字幕需要显示的行数
            int linesToShow = Math.min(info.requiredLines, MAX_DISPLAY_LINES);

            // 首先向上移动现有行
            for (int i = 0; i < MAX_DISPLAY_LINES - linesToShow; i++) {
                // Shifts earlier lines up by linesToShow slots. Example: a two-line subtitle moves
                // slots 2 and 3 into slots 0 and 1, drops the old top two lines, then clears and
                // refills slots 2 and 3. A subtitle of four or more lines replaces every row.
                datadata.set(i, datadata.get(i + linesToShow));
            }

            // 在底部插入新的字幕行
            int startIndex = MAX_DISPLAY_LINES - linesToShow;

            // 清空底部区域
            for (int i = startIndex; i < MAX_DISPLAY_LINES; i++) {
                datadata.set(i, null);
            }

            // 清空旧的字幕行列表
            if (info.lineBeans == null) {
                info.lineBeans = new ArrayList<>();
            } else {
                info.lineBeans.clear();
            }

            // 处理需要显示的行
            for (int i = 0; i < linesToShow; i++) {
                LineInfo lineInfo = lineInfos.get(i);
                // The display text is rebuilt for each line because the stored ranges index into
                // the speaker-prefixed text.
                String textToProcess = buildDisplayText(bean);

                // 确保索引范围的有效性
                int safeStart = Math.max(0, Math.min(lineInfo.startIndex, textToProcess.length()));
                int safeEnd = Math.max(safeStart, Math.min(lineInfo.endIndex, textToProcess.length()));

                String lineText = textToProcess.substring(safeStart, safeEnd);

                SubtitleBean lineBean = new SubtitleBean();
                lineBean.setUserId(bean.getUserId());
                lineBean.setSpeaker(bean.getSpeaker());
                lineBean.setText(lineText);
                lineBean.setBeginTime(bean.getBeginTime());
                info.lineBeans.add(lineBean);
                // Line i goes to slot startIndex + i, so a subtitle's lines read top to bottom.
                datadata.set(startIndex + i, lineBean);
            }

            // 行数超出显示范围时，处理最后一个显示行
            if (lineInfos.size() > linesToShow) {
                // Only the first four lines are ever shown. When more exist, the fourth shown line
                // loses its last three characters and gains "...": "abcdefgh" becomes "abcde...",
                // while lines of three characters or fewer are kept unchanged.
                LineInfo lineInfo = lineInfos.get(linesToShow - 1); // 取最后一个显示行
                String lineText;

                String textToProcess = buildDisplayText(bean);

                // 确保索引范围的有效性
                int safeStart = Math.max(0, Math.min(lineInfo.startIndex, textToProcess.length()));
                int safeEnd = Math.max(safeStart, Math.min(lineInfo.endIndex, textToProcess.length()));

                lineText = textToProcess.substring(safeStart, safeEnd);

                // 用省略号表示超出的内容
                if (lineText.length() > 3) {
                    lineText = lineText.substring(0, lineText.length() - 3) + "...";
                }

                SubtitleBean lineBean = new SubtitleBean();
                lineBean.setUserId(bean.getUserId());
                lineBean.setSpeaker(bean.getSpeaker());
                lineBean.setText(lineText);
                lineBean.setBeginTime(bean.getBeginTime());

                // Overwrites the bean the loop above added for this slot, which is always present
                // because the loop added linesToShow entries.
                info.lineBeans.set(linesToShow - 1, lineBean);

                // 在显示列表中也更新这一行
                datadata.set(startIndex + linesToShow - 1, lineBean);
            }
        }

        return datadata;
    }


    private String getSubtitleKey(SubtitleBean bean) {
        // Combines user id and begin time.
        return bean.getUserId() + "_" + bean.getBeginTime();
    }

    private String buildDisplayText(SubtitleBean bean) {
        String text = bean.getText() != null ? bean.getText() : "";
        // A non-empty speaker is prefixed with a colon and two spaces; a null or empty speaker
        // gives the text alone.
        return (bean.getSpeaker() != null && !bean.getSpeaker().isEmpty())
                ? bean.getSpeaker() + ":  " + text
                : text;
    }

    /**
     * 计算单个字幕的分行信息
     */
    private List<LineInfo> calculateSubtitleLines(SubtitleBean bean) {
        List<LineInfo> lineInfos = new ArrayList<>();

        if (bean == null || TextUtils.isEmpty(bean.getText()) || maxWidth <= 0) {
            // Empty text gives one range (0,0). If the width is not yet known, the whole display
            // text becomes one range, and the row's one-line cap then limits what is visible.
            lineInfos.add(new LineInfo(0, bean == null || TextUtils.isEmpty(bean.getText()) ? 0 : buildDisplayText(bean).length()));
            return lineInfos;
        }

        String fullText = buildDisplayText(bean);

        if (measureView == null) {
            lineInfos.add(new LineInfo(0, fullText.length()));
            return lineInfos;
        }

        // 获取测量用的 TextView
        TextView textView = measureView.findViewById(R.id.stv_subtitle_text);
        textView.setText(fullText);
        // An exact width and an unspecified height make the TextView wrap at the row width and
        // report every line it needs.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthSpec, heightSpec);

        // 获取测量后的文本布局信息
        Layout layout = textView.getLayout();
        if (layout == null) {
            // Without a layout, the whole text falls back to one range.
            lineInfos.add(new LineInfo(0, fullText.length()));
            return lineInfos;
        }

        // 遍历每一行
        int lineCount = layout.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            int start = layout.getLineStart(i);
            int end = layout.getLineEnd(i);
            lineInfos.add(new LineInfo(start, end));
        }

        return lineInfos;
    }

    // 创建ViewHolder
    @NonNull
    @Override
    public SubtitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_subtitle, parent, false);
        return new SubtitleViewHolder(view);
    }

    // 绑定数据到ViewHolder
    @Override
    public void onBindViewHolder(@NonNull SubtitleViewHolder holder, int position) {
        // Position is 0 to 3, one per slot in currentDisplay.
        SubtitleBean subtitle = currentDisplay.get(position);
        holder.bind(subtitle);
    }

    // 返回显示的项目数量
    @Override
    public int getItemCount() {
        return currentDisplay.size();
    }

}
