/*
 * Shows a grid of answer options as checkboxes and keeps each option's checked state in its
 * AnswerBean. getView picks a background for each option by its name, ties the checkbox to its
 * position through the view tag, and after layout resizes the enclosing grid to one or two rows.
 * In single-select mode the adapter tracks the last checked option in currentSelectPosition, and
 * clear() resets that index. Callers supply the list with setData. They can register a
 * CheckBoxCallBack, which is told of every check change the adapter handles.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talmeno.bean.AnswerBean;
import com.zalnotra.R;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.utils.TKUserUtil;

import java.util.List;

public class AnswerAdapter extends BaseAdapter {
	private Context activity;
	/**
	 * Default for enabling each checkbox; roles blocked in getView override it.
	 */
	private boolean isCheckable = true;
	private boolean isSingleSelect = true;
	private List<AnswerBean> list;
	private CheckBoxCallBack callBack;
	/**
	 * Index of the last checked option, or -1 when none is tracked.
	 */
	private int currentSelectPosition = -1;
	/**
	 * Measured height of the last view bound in getView; it stays 0 for a view that has not been
	 * measured yet.
	 */
	private int itemHeight;

	public AnswerAdapter(Context activity) {
		this.activity = activity;
	}

	public void setData(List<AnswerBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public List<AnswerBean> getList() {
		return list;
	}


	@Override
	public int getCount() {
		if (null == list) {
			return 0;
		} else {
			return list.size();
		}
	}

	public int getItemHeight() {
		return itemHeight;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is created for a newly inflated row and reused from the tag for a recycled
		// row.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.tk_item_answer, null, false);
			holder = new ViewHolder();
			holder.checkBox = convertView.findViewById(R.id.checkbox);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ViewHolder viewHolder = holder;

		// Runs after layout, when measured sizes are known, so the checkbox can be made square and
		// the grid (the checkbox's grandparent) resized.
		holder.checkBox.post(new Runnable() {
			@Override
			public void run() {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewHolder.checkBox.getLayoutParams();
				// A square checkbox is kept as is, and only the grid height is adjusted.
				if (viewHolder.checkBox.getMeasuredWidth() == viewHolder.checkBox.getMeasuredHeight()) {
					// Resize the surrounding grid: two rows for more than three options, one row otherwise
					if (list.size() > 3) {
						if (list.size() > 3) {
							if (!TKUserUtil.mySelf_isStudent()) {
								// Grows the grid only when it is shorter than two checkboxes plus
								// 20dp, and then sets it to two checkboxes plus 40dp. For example,
								// with a 100px checkbox where 20dp is 40px, a grid under 240px
								// becomes 280px.
								if (viewHolder.checkBox.getParent().getParent() != null && ((GridView) viewHolder.checkBox.getParent().getParent()).getMeasuredHeight() < viewHolder.checkBox.getMeasuredHeight() * 2 + KeyBoardUtil.dp2px(activity, 20)) {
									LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((GridView) viewHolder.checkBox.getParent().getParent()).getLayoutParams();
									layoutParams.height = viewHolder.checkBox.getMeasuredHeight() * 2 + KeyBoardUtil.dp2px(activity, 40);
									((GridView) viewHolder.checkBox.getParent().getParent()).setLayoutParams(layoutParams);
								}
							}
						}
					} else {
						// With three or fewer options, a grid taller than one checkbox plus 20dp
						// is shrunk to exactly that height.
						if (viewHolder.checkBox.getParent().getParent() != null && ((GridView) viewHolder.checkBox.getParent().getParent()).getMeasuredHeight() > viewHolder.checkBox.getMeasuredHeight() + KeyBoardUtil.dp2px(activity, 20)) {
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((GridView) viewHolder.checkBox.getParent().getParent()).getLayoutParams();
							layoutParams.height = viewHolder.checkBox.getMeasuredHeight() + KeyBoardUtil.dp2px(activity, 20);
							((GridView) viewHolder.checkBox.getParent().getParent()).setLayoutParams(layoutParams);
						}
					}
				} else {//并非正方形
					// Squares the checkbox to its shorter side; for example, 120x90 becomes 90x90,
					// and the grid is then sized from that new height.
					params.width = viewHolder.checkBox.getMeasuredWidth() > viewHolder.checkBox.getMeasuredHeight() ? viewHolder.checkBox.getMeasuredHeight() : viewHolder.checkBox.getMeasuredWidth();
					params.height = params.width;
					viewHolder.checkBox.setLayoutParams(params);
					if (list.size() > 3) {
						if (list.size() > 3) {
							if (!TKUserUtil.mySelf_isStudent()) {
								if (viewHolder.checkBox.getParent().getParent() != null && ((GridView) viewHolder.checkBox.getParent().getParent()).getMeasuredHeight() < viewHolder.checkBox.getMeasuredHeight() * 2 + KeyBoardUtil.dp2px(activity, 20)) {
									LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((GridView) viewHolder.checkBox.getParent().getParent()).getLayoutParams();
									layoutParams.height = params.height * 2 + KeyBoardUtil.dp2px(activity, 40);
									((GridView) viewHolder.checkBox.getParent().getParent()).setLayoutParams(layoutParams);
								}
							}
						}
					} else {
						if (viewHolder.checkBox.getParent().getParent() != null && ((GridView) viewHolder.checkBox.getParent().getParent()).getMeasuredHeight() > viewHolder.checkBox.getMeasuredHeight() + KeyBoardUtil.dp2px(activity, 20)) {
							LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((GridView) viewHolder.checkBox.getParent().getParent()).getLayoutParams();
							layoutParams.height = params.height + KeyBoardUtil.dp2px(activity, 20);
							((GridView) viewHolder.checkBox.getParent().getParent()).setLayoutParams(layoutParams);
						}
					}
				}

			}
		});
		// The tag is set on every bind so a recycled row can later reuse this holder.
		convertView.setTag(holder);
		// Names other than those listed keep whatever background the view already had.
		switch (list.get(position).getName()) {
			case "ADD":
				holder.checkBox.setBackgroundResource(R.drawable.tk_add_answer);
				break;
			case "DELETE":
				holder.checkBox.setBackgroundResource(R.drawable.tk_delete_answer_black);
				break;
			case "×":
				holder.checkBox.setBackgroundResource(R.drawable.tk_selector_answer_false);
				break;
			case "√":
				holder.checkBox.setBackgroundResource(R.drawable.tk_selector_answer_true);
				break;
			case "A":
				holder.checkBox.setBackgroundResource(R.drawable.tk_selector_answer_a);
				break;
			case "B":
				holder.checkBox.setBackgroundResource(R.drawable.tk_selector_answer_b);
				break;
			case "C":
				holder.checkBox.setBackgroundResource(R.drawable.tk_selector_answer_c);
				break;
			case "D":
				holder.checkBox.setBackgroundResource(R.drawable.tk_selector_answer_d);
				break;
			case "E":
				holder.checkBox.setBackgroundResource(R.drawable.tk_selector_answer_e);
				break;
			case "F":
				holder.checkBox.setBackgroundResource(R.drawable.tk_selector_answer_f);
				break;
			case "G":
				holder.checkBox.setBackgroundResource(R.drawable.tk_selector_answer_g);
				break;
			case "H":
				holder.checkBox.setBackgroundResource(R.drawable.tk_selector_answer_h);
				break;
			default:
				break;
		}

		// The position is read back in the listener, so the listener always acts on the row this
		// view currently shows.
		holder.checkBox.setTag(position);
		if (TKUserUtil.mySelf_isPatrolAndParent() || TKUserUtil.mySelf_isPlayback()) {
			holder.checkBox.setEnabled(false);
		} else {
			holder.checkBox.setEnabled(isCheckable);
		}
		// The listener is removed before setChecked so that restoring a recycled view's state does
		// not fire the previous row's listener.
		holder.checkBox.setOnCheckedChangeListener(null);
		AnswerBean bean = list.get(position);
		// The ADD and DELETE entries are action buttons and have no checked state to restore.
		if (bean != null && !bean.getName().equals("ADD") && !bean.getName().equals("DELETE")) {
			holder.checkBox.setChecked(bean.isChecked());
		}
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (!TKUserUtil.mySelf_isPatrolAndParent()) {
					int selectPosition = (int) buttonView.getTag();
					AnswerBean answerBean = list.get(selectPosition);
					// Only the previous bean's model is unchecked here; its view shows the change
					// when that row is bound again.
					if (isChecked && isSingleSelect && currentSelectPosition >= 0) {
						// Single selection: uncheck the previously selected answer
						AnswerBean currentAn = list.get(currentSelectPosition);
						currentAn.setChecked(false);
					}
					if (!answerBean.getName().equals("ADD") && !answerBean.getName().equals("DELETE")) {
						if (isChecked) {
							currentSelectPosition = selectPosition;
						} else if (isSingleSelect && currentSelectPosition == position) {
							currentSelectPosition = -1;
						}
						answerBean.setChecked(isChecked);
					}
					if (callBack != null) {
						callBack.checkedChangeCallBack(buttonView, isChecked);
					}
				}
			}
		});
		// Read during binding, so a freshly inflated view reports 0 here.
		itemHeight = convertView.getMeasuredHeight();
		return convertView;
	}

	public void setCallBack(CheckBoxCallBack callBack) {
		this.callBack = callBack;
	}

	class ViewHolder {
		private CheckBox checkBox;
	}


	public void setSingleSelect(boolean isSingleSelect) {
		this.isSingleSelect = isSingleSelect;
	}

	/**
	 * Rebinds all rows so the new enabled state reaches every visible checkbox.
	 */
	public void setCheckable(boolean checkable) {
		isCheckable = checkable;
		this.notifyDataSetChanged();
	}

	/**
	 * Forgets the tracked selection but leaves each bean's checked flag unchanged.
	 */
	public void clear() {
		currentSelectPosition = -1;
	}

	public interface CheckBoxCallBack {
		void checkedChangeCallBack(CompoundButton buttonView, boolean isChecked);
	}

}
