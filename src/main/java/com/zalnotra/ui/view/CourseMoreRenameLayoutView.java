/*
 * Drives a course item's action menu, which offers delete or unbind, rename, or bind, plus an
 * inline rename panel that takes the menu's place. Callers first pass the item through setFile or
 * setShareDoc, which store its category, uploader id and name and choose which entries show.
 * Delete and rename taps are then checked against the user's role and the item before they reach
 * the onCourseDelectRenameLisitener. The rename field caps names at 64 width units, where a
 * character above 0xFF counts as two. A finger lift outside the menu hides the whole view, and one
 * outside the rename panel brings the menu back.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talmeno.Constant;
import com.talmeno.bean.ShareDoc;
import com.zalnotra.R;
import com.zalnotra.net.CourseRequestUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.TKUserUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseMoreRenameLayoutView extends ConstraintLayout implements View.OnClickListener {
    private TextView tvRename;
    private TextView tvDelect;
    private TextView tvBind;
    private View vLine;
    private EditText etRename;
    private ImageView ivClear;
    private TextView tvCommit;
    private View contentView;
    private Context mContext;
    private String filename;
    private int filecategory;
    private String uploadthirduserid = "";
    /**
     * Receives delete, rename-commit and rename-panel visibility events; it is called without a
     * null check, so it must be set before the user can tap.
     */
    private onCourseDelectRenameLisitener delectRenameLisitener;
    private ConstraintLayout layout1;
    private TextView tvCancle;
    private ConstraintLayout layout2;
    private RelativeLayout rlyt_dialog;
    private LinearLayout llyt_dilog;
    private TextWatcher renameWatcher;

    /**
     * Passing skipAdjust as true keeps the panel sizes from the layout file instead of sizing them
     * to the screen.
     */
    public CourseMoreRenameLayoutView(Context context, boolean skipAdjust) {
        this(context, null, skipAdjust);
    }

    public CourseMoreRenameLayoutView(Context context, AttributeSet attrs, boolean skipAdjust) {
        this(context, attrs, 0, skipAdjust);
    }

    public CourseMoreRenameLayoutView(Context context, AttributeSet attrs, int defStyleAttr, boolean skipAdjust) {
        super(context, attrs, defStyleAttr);
        initView(context, skipAdjust);
    }

    private void initView(Context context, boolean skipAdjust) {
        mContext = context;
        contentView = LayoutInflater.from(context)
                .inflate(R.layout.tk_layout_course_more_rename, this);
        ScreenScale.scaleView(contentView, "CourseMoreRenameLayoutView");
        layout1 = contentView.findViewById(R.id.tk_cl_layout1);
        rlyt_dialog = contentView.findViewById(R.id.rlyt_dialog);
        layout2 = contentView.findViewById(R.id.tk_cl_layout2);
        llyt_dilog = contentView.findViewById(R.id.llyt_dilog);
        if (!skipAdjust) {
            // Both panels get 442/1024 of the screen width and sit below the toolbar; on a 2048 px
            // wide screen 442*2048/1024 gives 884 px, with the multiplication done first so
            // integer division rounds only once.
            LayoutParams layoutParams = (LayoutParams) layout1.getLayoutParams();
            layoutParams.width = 442 * ScreenScale.getScreenWidth(mContext) / 1024;
            layoutParams.topMargin = Constant.toolBarHeight;
            layout1.setLayoutParams(layoutParams);
            LayoutParams layoutParams2 = (LayoutParams) layout2.getLayoutParams();
            layoutParams2.width = 442 * ScreenScale.getScreenWidth(mContext) / 1024;
            layoutParams2.topMargin = Constant.toolBarHeight;
            layout2.setLayoutParams(layoutParams2);
        }

        tvDelect = contentView.findViewById(R.id.tk_tv_course_delect);
        tvRename = contentView.findViewById(R.id.tk_tv_course_rename);
        tvBind = contentView.findViewById(R.id.tk_tv_course_bind);
        ivClear = contentView.findViewById(R.id.tk_ic_clear);
        vLine = contentView.findViewById(R.id.tk_view_line);
        etRename = contentView.findViewById(R.id.tv_et_rename);
        tvCancle = contentView.findViewById(R.id.tk_tv_course_rename_cancle);
        tvCommit = contentView.findViewById(R.id.tk_tv_course_rename_commit);
        // Enter key events are consumed so they neither add a line nor run the default action; IME
        // actions arrive with a null event and fall through to normal handling.
        etRename.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() ==
                        KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        tvDelect.setOnClickListener(this);
        ivClear.setOnClickListener(this);
        tvRename.setOnClickListener(this);
        tvCancle.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
    }

    public void setDialogLayout(int margin_Right, int margin_top) {
        // The menu box must sit in a RelativeLayout for this cast; the margins place it from the
        // right and top edges of that parent.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llyt_dilog.getLayoutParams();
        layoutParams.rightMargin = margin_Right;
        layoutParams.topMargin = margin_top;
        llyt_dilog.setLayoutParams(layoutParams);
    }

    public void setDialogLayoutbind(int margin_Right, int margin_top) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) llyt_dilog.getLayoutParams();
        layoutParams.rightMargin = margin_Right;
        // Moves the box down by half its measured height, which is zero until the box has been
        // measured at least once.
        layoutParams.topMargin = margin_top + llyt_dilog.getMeasuredHeight() / 2;
        llyt_dilog.setLayoutParams(layoutParams);
    }

    private void checkName(Editable editable, EditText et_rename) {
        // Only names wider than 64 units are touched: they are trimmed, cut to 64 units, flagged
        // with a toast and written back with the caret at the end.
        String editStr = editable.toString().trim();
        if (getTextSum(editStr) > 64) {
            String newStr = getStringLength(editStr, 64);
            TKToast.showToast(getContext().getApplicationContext(), getResources().getString(R.string.tk_rename_course_err2));
            et_rename.setText(newStr);
            et_rename.setSelection(et_rename.getText().toString().length());
        }
    }


    private String getStringLength(String str, int length) {
        // Returns the longest prefix whose width, counted as in getTextSum, fits in length; an
        // empty or null input gives an empty string.
        if( TextUtils.isEmpty(str) ){
            return "";
        }
        int tlength = 0;
        for (int i = 0; i < str.length(); i++) {
            char s = str.charAt(i);
            int next;
            // For length 64, 63 narrow characters followed by a wide one give next 65, so the
            // first 63 characters are returned and the wide character is dropped rather than half
            // counted.
            if (s > 0xff)
                next = tlength + 2;
            else
                next = tlength + 1;
            // the counted width never grows past length
            if (next > length)
                return str.substring(0, i);
            tlength = next;

            // Stops as soon as the width hits length exactly, for example after 32 wide characters
            // at 64, so later characters are not scanned.
            if (tlength >= length)
                return str.substring(0, i + 1);
        }
        return str;
    }


    /**
     * 计算文档的字数
     */
    public static int getTextSum(String s) {
        // Characters above 0xFF count two units and all others one, so "ab" plus one CJK character
        // gives 4; each half of a surrogate pair counts two.
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) > 0xff) {
                len = len + 2;
            } else {
                len = len + 1;
            }
        }
        return len;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only a finger lift is checked, and the event is always passed on to the children
        // afterwards, so the tapped button still gets its click.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (rlyt_dialog.getVisibility() == VISIBLE) {
                // A lift outside both the delete and the rename entries hides this whole view.
                if (!(Tools.isInView(event, tvDelect)) && !(Tools.isInView(event, tvRename))) {
                    setVisibility(GONE);
                }
            }
            if (layout2.getVisibility() == VISIBLE) {
                // A tap outside the rename panel acts like cancel: the menu returns, the panel's
                // tint is cleared and the listener hears that rename mode ended.
                if (!(Tools.isInView(event, layout2))) {
                    rlyt_dialog.setVisibility(VISIBLE);
                    layout2.setVisibility(GONE);
                    layout2.setBackgroundColor(0);
                    delectRenameLisitener.onRenameUi(true);
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tk_tv_course_delect) {
            // Students and auditors may not remove category 1 files, nor files whose uploader id
            // differs from their own peer id; other roles, and students or auditors acting on
            // their own other files, reach the listener.
            if ((TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isAuditors()) && filecategory == 1) {
                TKToast.showToast(getContext().getApplicationContext(), getResources().getString(R.string.tk_course_rename_err2));
            } else {
                if ((TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isAuditors()) && !uploadthirduserid.equals(TKUserUtil.mySelf().getPeerId())) {
                    TKToast.showToast(getContext().getApplicationContext(), getResources().getString(R.string.tk_rename_course_err3));
                } else {
                    delectRenameLisitener.onDelectCourse();
                }
            }
        } else if (id == R.id.tk_tv_course_rename) {
            // The field is refilled and its watcher rebuilt even when the checks below refuse the
            // rename.
            setRename();
            // Category 1 files cannot be renamed by any role.
            if (filecategory == 1) {
                TKToast.showToast(getContext().getApplicationContext(), getResources().getString(R.string.tk_course_rename_err1));
            } else {
                if ((TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isAuditors()) && !uploadthirduserid.equals(TKUserUtil.mySelf().getPeerId())) {
                    TKToast.showToast(getContext().getApplicationContext(), getResources().getString(R.string.tk_rename_course_err1));
                } else {
                    // Switches from the menu to the rename panel, tints it and tells the listener
                    // rename mode started.
                    rlyt_dialog.setVisibility(GONE);
                    layout2.setVisibility(VISIBLE);
                    layout2.setBackgroundResource(R.color.tk_tv_course_bg);
                    delectRenameLisitener.onRenameUi(false);
                }
            }
        } else if (id == R.id.tk_tv_course_rename_cancle) {
            rlyt_dialog.setVisibility(VISIBLE);
            layout2.setVisibility(GONE);
            contentView.setBackgroundColor(0);
            delectRenameLisitener.onRenameUi(true);
        } else if (id == R.id.tk_tv_course_rename_commit) {
            // The raw field text goes out untrimmed and the panel stays open; closing it is left
            // to the listener or a later tap.
            delectRenameLisitener.onRenameCommit(etRename.getText().toString());
        } else if (id == R.id.tk_ic_clear) {
            // An empty field has width 0, so the watcher leaves it alone.
            etRename.setText("");
        }
    }

    public interface onCourseDelectRenameLisitener {
        void onDelectCourse();

        void onRenameCommit(String newRenameContent);

        void onRenameUi(boolean isshow);
    }

    public void setDelectRenameLisitener(onCourseDelectRenameLisitener delectRenameLisitener) {
        this.delectRenameLisitener = delectRenameLisitener;
    }


    public void setFile(String uploadthirduserid, int filecategory, String filename) {
        this.filecategory = filecategory;
        this.uploadthirduserid = uploadthirduserid;
        this.filename = filename;
        // Plain file entries always get rename and delete, labelled as delete, with binding
        // hidden.
        tvRename.setVisibility(View.VISIBLE);
        tvDelect.setVisibility(View.VISIBLE);
        tvDelect.setText(mContext.getText(R.string.tk_delete_course));
        tvBind.setVisibility(View.GONE);
    }

    public void setShareDoc(ShareDoc shareDoc, int source) {
        this.filecategory = shareDoc.getFilecategory();
        this.uploadthirduserid = shareDoc.getUploadthirduserid();
        this.filename = shareDoc.getFilename();
        // Source 0 lists the caller's own items: files get rename plus delete, labelled unbind for
        // category 1, while other entries only offer unbind. Source 2 offers binding alone, and
        // any other source only updates the stored fields.
        if (source == 0) {
            if (shareDoc.isFile()) {
                if (shareDoc.getFilecategory() == 1) {
                    tvDelect.setText(mContext.getText(R.string.tk_disbind_course));
                } else {
                    tvDelect.setText(mContext.getText(R.string.tk_delete_course));
                }
                tvRename.setVisibility(View.VISIBLE);
                tvDelect.setVisibility(View.VISIBLE);
            } else {
                tvRename.setVisibility(View.GONE);
                tvDelect.setVisibility(View.VISIBLE);
                tvDelect.setText(mContext.getText(R.string.tk_disbind_course));
            }
            tvBind.setVisibility(View.GONE);
        } else if (source == 2) {
            tvDelect.setVisibility(View.GONE);
            tvRename.setVisibility(View.GONE);
            tvBind.setVisibility(View.VISIBLE);
            // Each call installs a new listener that holds this shareDoc, so a bind tap always
            // uses the latest item.
            tvBind.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        List<JSONObject> shareFiles = new ArrayList<>();
                        List<JSONObject> shareCatalogs = new ArrayList<>();
                        // Data type "1" sends the id as a fileid in the file list, "2" sends the
                        // same id as a catalogid in the catalog list, and any other type leaves
                        // both lists empty; the source value is passed along with them.
                        if (shareDoc.getData_type().equals("1")) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("fileid", shareDoc.getFileid());
                            jsonObject.put("companyid", shareDoc.getCompanyid());
                            shareFiles.add(jsonObject);
                        } else if (shareDoc.getData_type().equals("2")) {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("catalogid", shareDoc.getFileid());
                            jsonObject.put("companyid", shareDoc.getCompanyid());
                            shareCatalogs.add(jsonObject);
                        }
                        CourseRequestUtil.getmInstance().onBindCourse(shareFiles, shareCatalogs, source);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    public void setRename() {
        // The old watcher is removed first so opening rename again does not stack watchers that
        // each trim the text.
        if (renameWatcher != null) {
            etRename.removeTextChangedListener(renameWatcher);
        }
        // The name is written before the new watcher is attached, so a stored name wider than 64
        // units shows in full until the user edits it; the caret goes to the end either way.
        if (!TextUtils.isEmpty(filename)) {
            etRename.setText(filename);
            if (getTextSum(filename) > 64) {
                etRename.setSelection(filename.length());
            } else {
                etRename.setSelection(filename.length());
            }
        }
        renameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher detaches itself while checkName may call setText, which would
                // otherwise re-enter afterTextChanged.
                etRename.removeTextChangedListener(this);
                checkName(s, etRename);
                etRename.addTextChangedListener(this);
            }
        };
        etRename.addTextChangedListener(renameWatcher);
    }


}
