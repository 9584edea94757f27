/*
 * Inflates a row layout and fills it from one answer model. A type 2 answer shows a thumbnail
 * image loaded with Glide under a progress spinner; any other type shows its content as text
 * through setUrlText. Both kinds show the user name and a formatted creation time. The view can be
 * filled again with another model, because each branch sets the visibility of the image, spinner
 * and text views.
 */
package com.zalnotra.ui.live;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.manage.WhiteBoardConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalnotra.R;
import com.zalnotra.tools.HttpTextView;
import com.zalnotra.ui.live.model.TKLiveAnswerModel;
import com.zalnotra.utils.DataUtil;

public class TKLiveAnswerView extends RelativeLayout {
    private Context mContext;
    HttpTextView answerContentTv;
    TextView answerNameTv;
    TextView answerDateTv;
    ImageView answerDateIv;
    ProgressBar answerDatePro;

    public TKLiveAnswerView(Context context) {
        this(context, null);
    }

    public TKLiveAnswerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TKLiveAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    private void initView() {
        // The layout is inflated into this view itself, so the lookups below search its own
        // children.
        inflate(mContext, R.layout.tk_layout_live_answer_item, this);
        answerContentTv = (HttpTextView) findViewById(R.id.tv_answer_item_content);
        answerNameTv = (TextView) findViewById(R.id.tv_answer_item_name);
        answerDateTv = (TextView) findViewById(R.id.tv_answer_item_date);
        answerDateIv = (ImageView) findViewById(R.id.tv_question_item_image);
        answerDatePro = (ProgressBar) findViewById(R.id.tv_question_item_pro);
    }

    public void setLiveAnswerData(TKLiveAnswerModel tkLiveQuestionModel) {
        // A null model leaves the view as it was.
        if (tkLiveQuestionModel != null) {
            // 类型2为图片
            if (tkLiveQuestionModel.getType() == 2) {
                answerContentTv.setVisibility(View.GONE);
                answerDatePro.setVisibility(View.VISIBLE);
                answerDateIv.setVisibility(View.VISIBLE);
                String[] imageSplits = tkLiveQuestionModel.getContent().split("\\.");
                // Only a path with exactly one dot is loaded; otherwise the spinner is hidden and
                // the image view stays visible with whatever it showed before.
                if (imageSplits.length == 2) {
                    String thumbPath = imageSplits[0] + "-1" + "." + imageSplits[1];
                    Glide.with(mContext).load("https://" + WhiteBoardConfig.getsInstance().getFileServerUrl() + thumbPath).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            answerDatePro.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            answerDatePro.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(answerDateIv);
                } else {
                    answerDatePro.setVisibility(View.GONE);
                }
            } else {
                answerDateIv.setVisibility(View.GONE);
                answerDatePro.setVisibility(View.GONE);

                answerContentTv.setVisibility(View.VISIBLE);
                answerContentTv.setUrlText(tkLiveQuestionModel.getContent());
            }

            answerNameTv.setText(tkLiveQuestionModel.getUserName());
            // The raw creation time from the model is passed to DataUtil.formatDate for display.
            answerDateTv.setText(DataUtil.formatDate(tkLiveQuestionModel.getCreateTime()));
        }
    }
}
