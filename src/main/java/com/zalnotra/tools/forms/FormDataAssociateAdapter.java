/*
 * Binds a list of form entries to rows and forwards clicks on them. Each row uses a tablet or
 * phone layout and shows the title, a highlighted search match, the question count, a selection
 * background and a relation button styled by relation_status "0" or "1". Clicks on the row, the
 * preview button and the relation button go to one listener with the row position. The list is
 * held by reference, so callers mutate items and then call setList to redraw.
 */
package com.zalnotra.tools.forms;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.tools.Tools;

import java.util.List;

public class FormDataAssociateAdapter extends RecyclerView.Adapter<FormDataAssociateAdapter.MyRecyclerHolder> {
    private List<FormDataBean.DataDTO> list;
    private Context mContent;
    private View view;
    private String searchKey;

    /**
     * Does not notify the adapter, so rows already on screen keep their old highlight until the
     * next bind, for example after setList.
     */
    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public FormDataAssociateAdapter(Context mContent, List<FormDataBean.DataDTO> list) {
        this.mContent = mContent;
        this.list = list;
    }

    /**
     * Stores the caller's list without copying and rebinds every row; passing the same list after
     * changing items is how the owning view refreshes selection and status.
     */
    public void setList(List<FormDataBean.DataDTO> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public MyRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both layouts must contain all six ids looked up in MyRecyclerHolder.
        if (Tools.isPad()) {
            view = LayoutInflater.from(mContent).inflate(R.layout.tk_item_form_associate, parent, false);
        } else {
            view = LayoutInflater.from(mContent).inflate(R.layout.tk_item_form_associate_phone, parent, false);
        }
        return new MyRecyclerHolder(view);
    }

    @Override
    public void onBindViewHolder(MyRecyclerHolder holder, int position) {

        holder.tv_desc.setText(list.get(position).getTitle());
        // A null or empty key shows the plain title, which also keeps onSetKeyColor from being
        // called with a null key.
        holder.tv_title.setText(TextUtils.isEmpty(searchKey)?list.get(position).getTitle():onSetKeyColor(list.get(position).getTitle()));
        holder.tv_number.setText(mContent.getString(R.string.tk_question_number,(list.get(position).getquestion_num())));

        if (list.get(position).isSelected()) {
            holder.llyt_content.setBackgroundResource(R.color.color_f8f9fa);
        } else {
            holder.llyt_content.setBackgroundResource(R.color.white);
        }

        // A status other than "0" or "1" sets neither branch, so a recycled row keeps the button
        // background and text from its previous item.
        if (list.get(position).getrelation_status().equals("0")) {
            holder.tv_associate.setBackgroundResource(R.drawable.bg_3997f8_22);
            holder.tv_associate.setText(mContent.getString(R.string.tk_associate));
        } else if (list.get(position).getrelation_status().equals("1")) {
            holder.tv_associate.setBackgroundResource(R.drawable.bg_b2e0ff_22);
            holder.tv_associate.setText(mContent.getString(R.string.tk_also_associate));
        }

        // Listeners capture the position at bind time; setList rebinds every row, so positions
        // stay current after a full refresh.
        holder.llyt_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(position);
                }
            }
        });


        holder.tv_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPreViewClick(position);
                }
            }
        });

        holder.tv_associate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Passes true when the status is "0", meaning the entry is not yet related;
                    // the receiver treats true as a request to relate it.
                    mListener.onAssociateClick(position, list.get(position).getrelation_status().equals("0"));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    /**
     * Colours only the first occurrence, and the match is case-sensitive; e.g. title "Quiz A Quiz"
     * with key "Quiz" gets the span over characters 0 to 4 only. The key must be non-null, because
     * contains throws on null.
     */
    public SpannableString onSetKeyColor(String string) {
        String keyString = searchKey;
        if (string.contains(keyString)) {// 如果搜索框内的关键词包含在搜索结果中

            SpannableString spannableString = new SpannableString(string);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(mContent.getResources().getColor(R.color.color_0099ff));
            spannableString.setSpan(foregroundColorSpan, string.indexOf(keyString), string.indexOf(keyString) + keyString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            return spannableString;

        }
        return new SpannableString(string);
    }

    public class MyRecyclerHolder extends RecyclerView.ViewHolder {
        TextView tv_desc, tv_title, tv_number, tv_associate, tv_preview;
        LinearLayout llyt_content;

        public MyRecyclerHolder(View itemView) {
            super(itemView);

            tv_desc = itemView.findViewById(R.id.tv_desc);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_number = itemView.findViewById(R.id.tv_number);
            tv_associate = itemView.findViewById(R.id.tv_associate);
            tv_preview = itemView.findViewById(R.id.tv_preview);
            llyt_content = itemView.findViewById(R.id.llyt_content);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);

        void onPreViewClick(int position);

        void onAssociateClick(int position, boolean isAssociate);
    }

    /**
     * When this is null, every click is ignored.
     */
    public OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mListener = listener;
    }
}
