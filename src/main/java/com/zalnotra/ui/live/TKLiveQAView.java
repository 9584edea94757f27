package com.zalnotra.ui.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalnotra.R;
import com.zalnotra.ui.live.fragment.TKBaseQAFragment;
import com.zalnotra.ui.live.fragment.TKMyQuestionFragment;

/**
 * The Q&A panel of the live class: "my questions" and the published questions, one shown at a time
 * (chosen from TKLiveQaPopupView under the title), with their counts and a dot for news in the other.
 */
public class TKLiveQAView extends LinearLayout implements TKLiveQaPopupView.OnSelectItemListener {
    private TextView mTitleTv;
    private View mDotView;
    private View mMyFl;
    private View mPublishedFl;
    private TKLiveQaPopupView mPopupView;
    private String mSelectedType = TKBaseQAFragment.TYPE_MY_QUESTION;
    private int myCount;
    private int publishedCount;
    private boolean isFragmentAdded;

    public TKLiveQAView(Context context) {
        this(context, null);
    }

    public TKLiveQAView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.tk_layout_live_qa_view, this);
        mTitleTv = findViewById(R.id.tv_qa_title);
        mDotView = findViewById(R.id.view_qa_dot);
        mMyFl = findViewById(R.id.fl_qa_my);
        mPublishedFl = findViewById(R.id.fl_qa_published);
        mPopupView = new TKLiveQaPopupView(context);
        mPopupView.setOnSelectItemListener(this);
        findViewById(R.id.ll_qa_title).setOnClickListener(v -> mPopupView.show(v));
        refreshTitle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isFragmentAdded && getContext() instanceof FragmentActivity) {
            isFragmentAdded = true;
            ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_qa_my, TKMyQuestionFragment.newInstance(TKBaseQAFragment.TYPE_MY_QUESTION, this))
                    .add(R.id.fl_qa_published, TKMyQuestionFragment.newInstance(TKBaseQAFragment.TYPE_PUBLISHED_QUESTION, this))
                    .commitAllowingStateLoss();
        }
    }

    public void setTabPositionCount(String type, int count) {
        if (TKBaseQAFragment.TYPE_MY_QUESTION.equals(type)) {
            myCount = count;
        } else {
            publishedCount = count;
        }
        refreshTitle();
    }

    public void setTabPositionDot(String type) {
        if (!type.equals(mSelectedType)) {
            mDotView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void selectMyItem() {
        select(TKBaseQAFragment.TYPE_MY_QUESTION);
    }

    @Override
    public void selectPublishItem() {
        select(TKBaseQAFragment.TYPE_PUBLISHED_QUESTION);
    }

    private void select(String type) {
        mSelectedType = type;
        boolean my = TKBaseQAFragment.TYPE_MY_QUESTION.equals(type);
        mMyFl.setVisibility(my ? VISIBLE : GONE);
        mPublishedFl.setVisibility(my ? GONE : VISIBLE);
        mDotView.setVisibility(GONE);
        refreshTitle();
    }

    private void refreshTitle() {
        String my = getContext().getString(R.string.tk_live_qa_my, myCount);
        String published = getContext().getString(R.string.tk_live_qa_published, publishedCount);
        mPopupView.setMyCountData(my);
        mPopupView.setPublishedCountData(published);
        mTitleTv.setText(TKBaseQAFragment.TYPE_MY_QUESTION.equals(mSelectedType) ? my : published);
    }
}
