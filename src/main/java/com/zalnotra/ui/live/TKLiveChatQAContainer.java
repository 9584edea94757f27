package com.zalnotra.ui.live;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;

/**
 * The side panel of the live classes: the room's chat and the Q&A (TKLiveQAView) under two tabs.
 * Hidden, it leaves only the message icon with the count of unread chat messages.
 */
public class TKLiveChatQAContainer extends RelativeLayout {
    private View mContentLl;
    private ViewGroup mChatFl;
    private View mQaView;
    private TextView mChatTabTv;
    private TextView mQaTabTv;
    private ImageView mMessageIv;
    private TextView mNoReadTv;
    private RecyclerView mImView;

    public TKLiveChatQAContainer(Context context) {
        super(context);
        inflate(context, R.layout.tk_layout_live_chat_qa, this);
        mContentLl = findViewById(R.id.ll_chat_qa_content);
        mChatFl = findViewById(R.id.fl_chat_qa_chat);
        mQaView = findViewById(R.id.tk_live_qa_view);
        mChatTabTv = findViewById(R.id.tv_chat_qa_tab_chat);
        mQaTabTv = findViewById(R.id.tv_chat_qa_tab_qa);
        mMessageIv = findViewById(R.id.iv_chat_qa_message);
        mNoReadTv = findViewById(R.id.tv_chat_qa_no_read);
        mChatTabTv.setOnClickListener(v -> selectTab(true));
        mQaTabTv.setOnClickListener(v -> selectTab(false));
        selectTab(true);
    }

    public void setChatView(RelativeLayout chatView) {
        ViewParent parent = chatView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(chatView);
        }
        mChatFl.addView(chatView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setImView(RecyclerView imView) {
        mImView = imView;
    }

    private void selectTab(boolean chat) {
        mChatFl.setVisibility(chat ? VISIBLE : GONE);
        mQaView.setVisibility(chat ? GONE : VISIBLE);
        mChatTabTv.setTypeface(chat ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        mQaTabTv.setTypeface(chat ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD);
        if (chat && mImView != null && mImView.getAdapter() != null && mImView.getAdapter().getItemCount() > 0) {
            mImView.scrollToPosition(mImView.getAdapter().getItemCount() - 1);
        }
    }

    public ImageView getIv_message() {
        return mMessageIv;
    }

    public void onHideView(boolean hide) {
        mContentLl.setVisibility(hide ? GONE : VISIBLE);
        mMessageIv.setVisibility(hide ? VISIBLE : GONE);
        if (!hide) {
            setNoReadChatMessage(0);
        }
    }

    public void setNoReadChatMessage(int count) {
        mNoReadTv.setText(String.valueOf(count));
        mNoReadTv.setVisibility(count > 0 && mMessageIv.getVisibility() == VISIBLE ? VISIBLE : GONE);
    }
}
