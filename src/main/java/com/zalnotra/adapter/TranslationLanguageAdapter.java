/*
 * Shows a list of languages, one row per DataBean, with the language name and a check icon shown
 * only for beans marked as checked. Tapping a row passes that bean's code, name and position to
 * the listener given to setOnClickListener, so a listener must be set before any row can be
 * tapped.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnotra.R;
import com.zalnotra.entity.TranslationLanguageBean;

import java.util.List;

public class TranslationLanguageAdapter extends BaseRecyclerViewAdapter<TranslationLanguageBean.DataBean> {

    private List<TranslationLanguageBean.DataBean> data ;
    private Context context ;
    private onClickListener onClickListener;
    /**
     * These view fields are overwritten on every bind with the views of the row being bound, so
     * they only point at the most recently bound row; the click handler uses the captured bean and
     * position instead.
     */
    private TextView translation_language_item_tv;
    private ImageView translation_language_item_iv;
    private ConstraintLayout translation_language_item_cl;

    public TranslationLanguageAdapter(Context context, List<TranslationLanguageBean.DataBean> data, int layoutId) {
        super(context, data, layoutId);
        this.data = data ;
        this.context = context ;
    }

    public void setOnClickListener(TranslationLanguageAdapter.onClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onBindData(RecyclerViewHolder holder, TranslationLanguageBean.DataBean bean, int position) {
        translation_language_item_tv = (TextView)holder.itemView.findViewById(R.id.translation_language_item_tv);
        translation_language_item_cl = (ConstraintLayout)holder.itemView.findViewById(R.id.translation_language_item_cl);
        translation_language_item_iv = (ImageView)holder.itemView.findViewById(R.id.translation_language_item_iv);
        translation_language_item_tv.setText(bean.getName());
        // Visibility is set on every bind because rows are reused; GONE rather than INVISIBLE
        // means an unchecked row reserves no space for the icon.
        translation_language_item_iv.setVisibility(bean.isCheck() ? View.VISIBLE : View.GONE);

        translation_language_item_cl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bean and position are captured when the row is bound, so the position
                // reported is the one at bind time.
                onClickListener.SelectedLanguage(bean.getCode() , bean.getName() , position);
            }
        });
    }

    /**
     * The callback receives the bean's code as languageId.
     */
    public interface  onClickListener {
        /**
         * 点击事件
         */
        void SelectedLanguage(String languageId , String languageName , int position);
    }
}
