/*
 * Shows one question-and-answer list of the live room, chosen by the type argument: the local
 * user's own questions, all questions, or published ones. On creation it requests page 1 from
 * TKLiveApi and scrolls to the last item. Each pull on the refresh layout asks for the next page
 * and inserts it above what is already shown. On the own-questions tab, an input popup sends a new
 * question, and the callback registered on TKLiveApi appends the returned question, raises the
 * count and sends a signaling message. Signaling updates from the base class add answers and new,
 * published or withdrawn questions to qaDataList, keeping the tab count and dot on the parent
 * TKLiveQAView in step.
 */
package com.zalnotra.ui.live.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.manage.WhiteBoardConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import org.apache.commons.lang3.StringUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.ui.activity.LargeClassRoomActivity;
import com.zalnotra.ui.live.TKBaseQARecyclerViewAdapter;
import com.zalnotra.ui.live.TKLiveAnswerView;
import com.zalnotra.ui.live.TKLiveQAView;
import com.zalnotra.ui.live.TKQuestionTextView;
import com.zalnotra.ui.live.helper.TKBaseResponseCallBack;
import com.zalnotra.ui.live.helper.TKLiveApi;
import com.zalnotra.ui.live.helper.TKLiveSignalingApi;
import com.zalnotra.ui.live.model.TKLiveAnswerModel;
import com.zalnotra.ui.live.model.TKMyQuestionModel;
import com.zalnotra.ui.live.model.TKQADataModel;
import com.zalnotra.ui.live.model.TKQAModel;
import com.zalnotra.utils.DataUtil;
import com.zalnotra.utils.TKJsonUtil;
import com.zalnotra.viewutils.InputWindowPop;

import java.util.ArrayList;
import java.util.List;

public class TKMyQuestionFragment extends TKBaseQAFragment {
    private RecyclerView mRecyclerView;
    private String mType;

    /**
     * Parent view whose tab count and dot this fragment updates; it may be null, and each use
     * checks for that.
     */
    private TKLiveQAView mTKLiveQAView;
    private SmartRefreshLayout mRefresh;
    /**
     * Page to request next. It is raised before each refresh request and stepped back when that
     * request fails.
     */
    private int pageNum = 1;
    /**
     * Expected page size; a shorter page is taken as the last one.
     */
    private int pageSize = 20;
    /**
     * Count shown on this fragment's tab. It is set from the server total and adjusted locally as
     * questions are added or removed.
     */
    private int mCount;
    /**
     * Backing list shared with the adapter through setData. Older pages are inserted at its front
     * and live updates are appended at its end.
     */
    private List<TKQADataModel> qaDataList = new ArrayList<>();
    private MyQAdapter mQAAdapter;
    private TextView mInputTv;
    private LinearLayout mInputLl;
    /**
     * Created only for the own-questions tab.
     */
    private InputWindowPop mInputWindowPop;
    private LinearLayoutManager mLayoutManger;
    /**
     * Last text entered in the popup, read by requestAskQuestion.
     */
    private String questionContent;

    public void setTKLiveQAView(TKLiveQAView mTKLiveQAView) {
        this.mTKLiveQAView = mTKLiveQAView;
    }

    /**
     * The QA view is kept in a field, while the list type goes into the arguments, where onCreate
     * reads it back.
     */
    public static TKMyQuestionFragment newInstance(String param1, TKLiveQAView tkLiveQAView) {
        TKMyQuestionFragment fragment = new TKMyQuestionFragment();
        fragment.setTKLiveQAView(tkLiveQAView);

        Bundle args = new Bundle();
        args.putString(KEY_ARG_PARAM, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getString(KEY_ARG_PARAM);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tk_layout_fragment_my_question;
    }

    @Override
    protected void initView() {

        ScreenScale.scaleView(mView);

        mRefresh = (SmartRefreshLayout) mView.findViewById(R.id.refresh_my_question);
        mRecyclerView = (RecyclerView) mView.findViewById(R.id.rv_my_question);
        mInputTv = (TextView) mView.findViewById(R.id.tv_input_question);
        mInputLl = (LinearLayout) mView.findViewById(R.id.ll_input_question);
        // mType must already be set from the arguments. The input row and question popup exist
        // only on the own-questions tab, and empty popup text is ignored.
        if (mType.equals(TYPE_MY_QUESTION)) {
            mInputLl.setVisibility(View.VISIBLE);

            mInputWindowPop = new InputWindowPop(getActivity(), RoomSession.chatList, 1);
            mInputWindowPop.setOnRoleOrTextListener(new InputWindowPop.OnRoleOrTextListener() {
                @Override
                public void text(String text) {
                    if (!StringUtils.isEmpty(text)) {
                        questionContent = text;
                        requestAskQuestion();
                    }
                }
            });
        } else {
            mInputLl.setVisibility(View.GONE);
        }

        if (mType.equals(TYPE_MY_QUESTION)) {
            // Success responses delivered to this callback are parsed as a single question,
            // appended locally and announced through signaling; failures only show a toast.
            TKLiveApi.getInstance().setCallBack1(new TKBaseResponseCallBack() {
                @Override
                public void onSuccess(String result) {
                    TKMyQuestionModel myQuestionModel = TKJsonUtil.jsonToBean(result, TKMyQuestionModel.class);
                    TKMyQuestionModel.MyQuestionData questionData = myQuestionModel.getData();
                    setMyQuestionData(questionData);
                    TKLiveSignalingApi.getInstance().sendSignalingMyQuestion(questionData);
                }

                @Override
                public void onFailure(int status, String errorMsg) {
                    TKToast.showToast(mContext.getApplicationContext(), mContext.getString(R.string.request_failed));
                }
            });
        }

        mLayoutManger = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManger);
        mQAAdapter = new MyQAdapter(mContext);
        mRecyclerView.setAdapter(mQAAdapter);

        // The adapter works on this same list instance, so later changes need only a notify call
        // or another setData.
        mQAAdapter.setData(qaDataList);
    }

    @Override
    public void initData() {
        // Loads the first page, since pageNum starts at 1.
        requestQAData();
    }

    @Override
    protected void initListener() {
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A pull loads the next page instead of reloading the current one. pageNum is
                // raised first and restored in finishRefresh if the request fails.
                pageNum++;
                requestQAData();
            }
        });

        mInputTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is 60 percent of the screen width (for example 1152 pixels on a
                // 1920-pixel-wide screen) and the full screen height. The host activity must be a
                // LargeClassRoomActivity for the cast to succeed.
                int with = ScreenScale.getScreenWidth(mContext) * 6 / 10;
                int height = ScreenScale.getScreenHeight(mContext);

                mInputWindowPop.showInputPopupWindow(with, height, mView,
                        mInputTv, 0, false,
                        (LargeClassRoomActivity) getActivity());
            }
        });
    }

    public void requestAskQuestion() {
        TKLiveApi.getInstance().requestAskQuestion(questionContent, 1);
    }

    private void setMyQuestionData(TKMyQuestionModel.MyQuestionData questionData) {
        // The response data is converted with TKQADataModel.clone before it joins the list. mCount
        // is raised by one from its current value before the tab is updated.
        qaDataList.add(TKQADataModel.clone(questionData));
        mQAAdapter.setData(qaDataList);
        setQACountData(++mCount);
        mLayoutManger.scrollToPositionWithOffset(mQAAdapter.getItemCount() - 1, 0);
    }

    public void requestQAData() {
        TKLiveApi.getInstance().requestQAData(mType, pageNum, new TKBaseResponseCallBack() {
            @Override
            public void onSuccess(String result) {
                // The page items go to setQAData, and the server's count replaces the local tab
                // count.
                TKQAModel qaModel = TKJsonUtil.jsonToBean(result.toString(), TKQAModel.class);
                setQAData(qaModel.getData());
                setQACountData(qaModel.getCount());
                finishRefresh(true);
            }

            @Override
            public void onFailure(int status, String errorMsg) {
                TKToast.showToast(mContext.getApplicationContext(), mContext.getString(R.string.request_failed));
                finishRefresh(false);
            }
        });
    }

    private void setQACountData(int count) {
        mCount = count;
        // Without a parent view the count is only kept in mCount.
        if (mTKLiveQAView != null) {
            mTKLiveQAView.setTabPositionCount(mType, count);
        }
    }

    private void setQAData(List<TKQADataModel> data) {
        // An empty page turns off further pulls. The toast is skipped on the first page so that an
        // empty list shows no message.
        if (data == null || data.isEmpty()) {
            mRefresh.setEnableRefresh(false);

            if (pageNum != 1) {
                TKToast.showToast(mContext, R.string.footer_nothing);
            }

            return;
        }

        // 每页数量小于一页最大数量说明是最后一页
        if (data.size() < pageSize) {
            // For example, with pageSize 20 a page of 15 items turns off refresh, but those 15
            // items are still added below.
            mRefresh.setEnableRefresh(false);
            if (pageNum != 1) {
                TKToast.showToast(mContext, R.string.footer_nothing);
            }
        }

        // 拼接数据集合
        qaDataList.addAll(0, data);
        // Each older page is inserted at index 0 so it sits above the items already shown; page 2,
        // for instance, lands above page 1.
        mQAAdapter.setData(qaDataList);
        // 只有刷新列表之后滚动到底部
        if (pageNum == 1) {
            mLayoutManger.scrollToPositionWithOffset(mQAAdapter.getItemCount() - 1, 0);
        }
    }

    private void finishRefresh(boolean success) {
        // A failed request steps pageNum back so that the next pull asks for the same page again.
        mRefresh.finishRefresh(success);
        if (!success) {
            pageNum--;
        }
    }

    @Override
    protected void setAllData(TKQADataModel questionModel) {
        // Only the all-questions tab appends questions from signaling. The tab count is not
        // changed here, and a broadcast with this action is sent after the list is updated.
        if (TYPE_ALL_QUESTION.equals(mType)) {
            qaDataList.add(questionModel);
            // Signaling can arrive once the fragment is attached, before initView has created the
            // adapter, which is why the adapter is checked for null.
            if (mQAAdapter != null) {
                mQAAdapter.notifyDataSetChanged();
            }
            if (mLayoutManger != null) {
                mLayoutManger.scrollToPositionWithOffset(mQAAdapter.getItemCount() - 1, 0);
            }
            Intent intent = new Intent("com.velmeren.plus.live.dot.show");
            mContext.sendBroadcast(intent);
        }
    }

    @Override
    protected void setAnswerData(String questionId, TKLiveAnswerModel answerModel) {
        // Attaches the answer to the first question whose id matches, creating its reply list if
        // it has none, and then stops. With no match nothing changes, and the reminder toast
        // appears only on the own-questions tab.
        for (TKQADataModel questionModel : qaDataList) {
            if (questionModel.getId().equals(questionId)) {
                List<TKLiveAnswerModel> replyList = questionModel.getReplyList();
                if (replyList == null) {
                    replyList = new ArrayList<>();
                    questionModel.setReplyList(replyList);
                }
                replyList.add(answerModel);
                if (mQAAdapter != null) {
                    mQAAdapter.notifyDataSetChanged();
                }
                if (mType.equals(TYPE_MY_QUESTION)) {
                    TKToast.showToast(mContext, R.string.remind_reply_content);
                }
                if (mTKLiveQAView != null) {
                    mTKLiveQAView.setTabPositionDot(mType);
                }

                break;
            }
        }
    }

    @Override
    protected void setUnPublishData(String questionId, TKQADataModel questionModel) {
        // Only the published tab reacts. Removal relies on TKQADataModel equality, and the count
        // drops by one only when a matching item was found and removed.
        if (TYPE_PUBLISHED_QUESTION.equals(mType)) {
            if (qaDataList.contains(questionModel)) {
                qaDataList.remove(questionModel);
                if (mQAAdapter != null) {
                    mQAAdapter.notifyDataSetChanged();
                }
                if (mTKLiveQAView != null) {
                    mTKLiveQAView.setTabPositionCount(mType, --mCount);
                }
            }
        }
    }

    @Override
    protected void setPublishData(String questionId, TKQADataModel questionModel) {
        if (TYPE_PUBLISHED_QUESTION.equals(mType)) {

            // The contains check stops a question published twice from being listed twice.
            if (!qaDataList.contains(questionModel)) {
                qaDataList.add(questionModel);
                if (mQAAdapter != null) {
                    mQAAdapter.notifyDataSetChanged();
                }
                if (mLayoutManger != null) {
                    mLayoutManger.scrollToPositionWithOffset(mQAAdapter.getItemCount() - 1, 0);
                }
                if (mTKLiveQAView != null) {
                    mTKLiveQAView.setTabPositionCount(mType, ++mCount);
                    mTKLiveQAView.setTabPositionDot(mType);
                }
            }
        }
    }

    @Override
    protected void setDisableQuestion(boolean disable) {
        // Switches the entry text between its disabled and normal prompt, and blocks taps while
        // disabled.
        if (disable) {
            mInputTv.setText(mContext.getString(R.string.forbidden_ask_questions));
            mInputTv.setEnabled(false);
        } else {
            mInputTv.setText(mContext.getString(R.string.enter_your_question));
            mInputTv.setEnabled(true);
        }
    }


    /**
     * Adapter over the fragment's qaDataList. It reads the fragment's mType to choose how each
     * row's header text is built.
     */
    class MyQAdapter extends TKBaseQARecyclerViewAdapter<TKQADataModel, MyQAdapter.MyQuestionViewHolder> {
        private LayoutInflater inflater;
        private Context mContext;

        MyQAdapter(Context context) {
            mContext = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public MyQuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.tk_layout_live_question_rv_item, parent, false);
            return new MyQuestionViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyQuestionViewHolder holder, int position) {
            TKQADataModel questionModel = dataList.get(position);
            String content = questionModel.getContent();
            // Own questions show only the date. Other tabs show the asker's name at 12 dp, then a
            // space and the date at 10 dp, in the same text. For a name "Ann", characters 0 to 3
            // get 12 dp, and 3 to the end, including the space, get 10 dp.
            if (mType.equals(TYPE_MY_QUESTION)) {
                holder.nameTv.setVisibility(View.GONE);
                holder.dateTv.setVisibility(View.VISIBLE);
                holder.dateTv.setText(DataUtil.formatDate(questionModel.getCreateTime()));
            } else {
                holder.nameTv.setVisibility(View.GONE);
                holder.dateTv.setVisibility(View.VISIBLE);
                SpannableStringBuilder contentStr = new SpannableStringBuilder(questionModel.getUserName());
                contentStr.setSpan(new AbsoluteSizeSpan(12, true), 0, questionModel.getUserName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                contentStr.append(" " + DataUtil.formatDate(questionModel.getCreateTime()));
                contentStr.setSpan(new AbsoluteSizeSpan(10, true), questionModel.getUserName().length(), contentStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                holder.dateTv.setText(contentStr);
            }
            holder.labelTv.setVisibility(View.VISIBLE);
            holder.contentTv.setQuestionText(questionModel.getUserRoleId(), content);

            // Type 2 rows show an image instead of text. The content is split on dots and used
            // only when it has exactly one dot, with -1 inserted before the extension, so
            // "a/photo.png" loads "a/photo-1.png" from the file server over https.
            if (questionModel.getType() == 2) {
                holder.contentTv.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.qaIamge.setVisibility(View.VISIBLE);
                String[] photoName = questionModel.getContent().split("\\.");
                if (photoName.length == 2) {
                    String question = photoName[0] + "-1." + photoName[1];
                    Glide.with(mContext).load("https://" + WhiteBoardConfig.getsInstance().getFileServerUrl() + question).listener(new RequestListener<Drawable>() {
                        // Both listener methods hide the progress bar and return false, so Glide
                        // still applies its own result or error handling to the ImageView.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.qaIamge);
                } else {
                    holder.qaIamge.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                }
            } else {
                holder.qaIamge.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.contentTv.setVisibility(View.VISIBLE);
            }

            List<TKLiveAnswerModel> answerModelList = questionModel.getReplyList();
            // Recycled holders keep the answer views from their previous row, so the container is
            // cleared before rebinding.
            holder.answerContainerLl.removeAllViews();
            if (answerModelList != null && !answerModelList.isEmpty()) {
                holder.answerContainerLl.setVisibility(View.VISIBLE);
                for (int i = 0; i < answerModelList.size(); i++) {
                    TKLiveAnswerModel answerModel = answerModelList.get(i);
                    // Only answers whose questionId matches this row are shown. A separator line
                    // is inflated and attached after each answer except the one at the last index.
                    if (answerModel.getQuestionId().equals(questionModel.getId())) {
                        TKLiveAnswerView answerView = new TKLiveAnswerView(mContext);
                        answerView.setLiveAnswerData(answerModel);
                        holder.answerContainerLl.addView(answerView);
                        if (i != answerModelList.size() - 1) {
                            LayoutInflater.from(mContext).inflate(R.layout.tk_layout_live_answer_line, holder.answerContainerLl);
                        }
                    }
                }
            } else {
                holder.answerContainerLl.setVisibility(View.GONE);
            }

            holder.bottomLineView.setVisibility(View.GONE);
        }

        /**
         * Caches the row's child views once, when the holder is created, so binding can reuse
         * them.
         */
        class MyQuestionViewHolder extends RecyclerView.ViewHolder {
            TextView labelTv;
            TKQuestionTextView contentTv;
            TextView nameTv;
            TextView dateTv;
            ImageView qaIamge;
            ProgressBar progressBar;
            View bottomLineView;
            LinearLayout answerContainerLl;

            public MyQuestionViewHolder(View itemView) {
                super(itemView);
                labelTv = (TextView) itemView.findViewById(R.id.tv_question_item_label);
                contentTv = (TKQuestionTextView) itemView.findViewById(R.id.tv_question_item_content);
                nameTv = (TextView) itemView.findViewById(R.id.tv_question_item_name);
                qaIamge = (ImageView) itemView.findViewById(R.id.tv_question_item_image);
                dateTv = (TextView) itemView.findViewById(R.id.tv_question_item_date);
                progressBar = (ProgressBar) itemView.findViewById(R.id.tv_question_item_pro);
                bottomLineView = itemView.findViewById(R.id.view_bottom_line_question);
                answerContainerLl = (LinearLayout) itemView.findViewById(R.id.ll_answer_container);
            }
        }
    }


}
