package com.quarero.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarero.adapter.TKChatAdapter;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.Translate;
import com.zalnotra.ui.view.ChatInputTextView;
import com.zalnotra.utils.ChatManager;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.zalnotra.viewutils.InputWindowPop;

import java.util.ArrayList;

/**
 * 教室的聊天区：RoomSession.chatList 的消息列表和底部的输入提示，点提示弹出输入框
 */
public class TKChatView extends RelativeLayout {

    public RecyclerView rvChat;
    private final TKChatAdapter adapter;
    private final ChatInputTextView tvInput;
    private final TextView tvGroupTitle;
    private final TextView tvNoRead;
    private boolean isVLiveType;
    private InputWindowPop inputWindowPop;

    public TKChatView(Context context) {
        this(context, null);
    }

    public TKChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TKChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.tk_layout_chat_view, this, true);
        rvChat = findViewById(R.id.rv_chat);
        tvInput = findViewById(R.id.tv_input);
        tvGroupTitle = findViewById(R.id.tv_chat_group_title);
        tvNoRead = findViewById(R.id.tv_no_read);
        rvChat.setLayoutManager(new LinearLayoutManager(context));
        adapter = new TKChatAdapter(new ArrayList<>(RoomSession.chatList), context, rvChat);
        rvChat.setAdapter(adapter);
        tvInput.setText(ChatManager.getInstance().getChatStateTextRes());
        tvInput.setOnClickListener(v -> showInput());
        // 翻译结果写回对应的消息
        Translate.getInstance().setCallback(context, (position, content) -> post(() -> {
            if (RoomSession.chatList.size() > position) {
                RoomSession.chatList.get(position).setTrans(true);
                RoomSession.chatList.get(position).setTrans(content);
                showTranslate(position);
            }
        }));
    }

    public ChatInputTextView getTvInput() {
        return tvInput;
    }

    /**
     * 竖屏直播样式：输入由页面自己处理（页面的 onClick 收到 R.id.tv_input）
     */
    public void setVLiveType(boolean isVLiveType) {
        this.isVLiveType = isVLiveType;
        adapter.setVLiveType(isVLiveType);
        if (isVLiveType && getContext() instanceof View.OnClickListener) {
            tvInput.setOnClickListener((View.OnClickListener) getContext());
        }
        adapter.notifyChanged();
    }

    private void showInput() {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        if (inputWindowPop == null) {
            inputWindowPop = new InputWindowPop((Activity) getContext(), RoomSession.chatList, InputWindowPop.TYPE_CHAT);
            inputWindowPop.setVLiveType(isVLiveType);
        }
        inputWindowPop.showInputPopupWindow(getWidth(), 0, this, tvInput, 0, true, (Activity) getContext());
    }

    public InputWindowPop getInputWindowPop() {
        return inputWindowPop;
    }

    public void showChat() {
        setVisibility(VISIBLE);
        notifyChangeToBottom();
    }

    public void notifyChange() {
        adapter.notifyChanged();
        tvInput.setText(ChatManager.getInstance().getChatStateTextRes());
    }

    public void notifyChangeToBottom() {
        notifyChange();
        if (adapter.getItemCount() > 0) {
            rvChat.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    /**
     * 在小组里时显示小组聊天的标题
     */
    public void showChatGroupTitle() {
        if (StartGroupingDataUtil.myselyInGroup()) {
            tvGroupTitle.setText(R.string.tk_chat_group_title);
            tvGroupTitle.setVisibility(VISIBLE);
        } else {
            tvGroupTitle.setVisibility(GONE);
        }
    }

    /**
     * 未读消息数，0 时不显示
     */
    public void setNoReadChatMessage(int count) {
        tvNoRead.setText(String.valueOf(count));
        tvNoRead.setVisibility(count > 0 ? VISIBLE : GONE);
    }

    /**
     * 全员禁言开始（isBan）或结束，ts 为信令时间
     */
    public void onAllBan(boolean isBan, long ts) {
        if (isBan && inputWindowPop != null) {
            inputWindowPop.dismissPopupWindow();
            inputWindowPop.dismissInputPopupWindow();
        }
        tvInput.setText(ChatManager.getInstance().getChatStateTextRes());
    }

    public void showTranslate(int position) {
        adapter.notifyChanged();
        rvChat.scrollToPosition(position);
    }

    public void release() {
        adapter.closeChatWindow();
        if (inputWindowPop != null) {
            inputWindowPop.dismissInputPopupWindow();
        }
    }
}
