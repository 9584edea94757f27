/*
 * Lets the user compose a red packet in either normal or lucky mode, keeps the packet count,
 * amount and total in step as the user types, and posts the packet to the room server. initView
 * wires the click listeners and three text watchers. initData resets the tab, counts eligible
 * members and draws the total. Each edit to the count or amount updates packetNum or perNum,
 * recomputes totalNum through setTotalNum, then re-evaluates checkBeforeSend to mark the send
 * button. sendPacket posts those values, and on a zero result broadcasts a "redenvelope" room
 * message before dismissing.
 */
package com.zalnotra.ui.dialogFragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeno.Config;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.loopj.android.http.RequestParams;
import com.talmeno.tools.ScreenScale;
import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendRedPacketsDialog extends BaseFragmentDialog {

    /**
     * Derived in setTotalNum and sent as "totalNum": in normal mode it is packetNum times perNum
     * (3 packets of 10 gives 30); in lucky mode it is perNum itself.
     */
    private int totalNum = 0;

    private TextView tvAudience;
    private TextView tvTotalNum;
    private TextView tvNormal;
    private TextView tvLucky;
    private TextView tvSend;
    private TextView tvDescNum;
    private EditText etPacketNum;
    private EditText etPerNum;
    private EditText etDesc;
    private ImageView ivClose;

    /**
     * Shared instance handed out by getInstance; onDestroy clears it so that the next call builds
     * a fresh dialog.
     */
    private static volatile SendRedPacketsDialog mInstance;
    private int packetNum = 0;
    private int perNum = 0;
    /**
     * Number of room users with role 2 or 98, set once in initData; the packet count field is
     * capped at this value.
     */
    private int memberNum = 0;
    private int packet_type = 0; //0 普通红包  1  拼手气红包

    /**
     * Double-checked locking on the class, with the volatile field, so concurrent callers receive
     * one instance.
     */
    public static SendRedPacketsDialog getInstance() {
        if (mInstance == null) {
            synchronized (SendRedPacketsDialog.class) {
                if (mInstance == null) {
                    mInstance = new SendRedPacketsDialog();
                }
            }
        }
        return mInstance;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_red_packets;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (Tools.isPad(mContext)) {
            // Height is a fixed fraction of the screen height, and width follows from height at a
            // 442:545 ratio, so a 1000 px height gives an 811 px width.
            params.height = ScreenScale.getScreenHeight() * 545 / 768;
        } else {
            params.height = ScreenScale.getScreenHeight() * 9 / 10;
        }
        params.width = params.height * 442 / 545;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // Back press and outside touches do not close the dialog; only the close icon and the send
        // callbacks dismiss it.
        setCancelable(false);
        getDialog().getWindow().setWindowAnimations(R.style.tk_dialog_open);
    }

    @Override
    protected void initView(View view) {
        ScreenScale.scaleView(view, SendRedPacketsDialog.class.getName());
        tvNormal = view.findViewById(R.id.tv_normal);
        tvLucky = view.findViewById(R.id.tv_lucky);
        tvSend = view.findViewById(R.id.tv_send);
        tvDescNum = view.findViewById(R.id.tv_packets_desc);
        tvAudience = view.findViewById(R.id.tv_audience);
        tvTotalNum = view.findViewById(R.id.tv_total_num);
        etPacketNum = view.findViewById(R.id.et_packets_num);
        etPerNum = view.findViewById(R.id.et_packets_per_num);
        etDesc = view.findViewById(R.id.et_packets_desc);
        ivClose = view.findViewById(R.id.iv_close);
        ivClose.setOnClickListener(this);
        tvSend.setOnClickListener(this);
        tvNormal.setOnClickListener(this);
        tvLucky.setOnClickListener(this);

        etPacketNum.setOnClickListener(this);

        etPacketNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field means zero packets. A count above memberNum is clamped, and the
                // field is rewritten: with 5 members, typing 8 turns the text into "5".
                if (TextUtils.isEmpty(s)) {
                    packetNum = 0;
                } else {
                    int numberNum = Integer.parseInt(s.toString());
                    if(numberNum > memberNum)
                    {
                        packetNum = memberNum;
                        // Rewriting the text re-enters this watcher; the second pass sees a value
                        // within memberNum, so it does not loop.
                        etPacketNum.setText(String.valueOf(packetNum));
                    }else {
                        packetNum = numberNum;
                    }
                }
                setTotalNum();
            }

            @Override
            public void afterTextChanged(Editable s) {

                // Warns when a lucky total is below the packet count, then uses the selected state
                // of the send button to show whether sending is allowed.
                checkLuckyNumber();
                if (checkBeforeSend()) {
                    tvSend.setSelected(true);
                } else {
                    tvSend.setSelected(false);
                }

                // setText from a clamp puts the cursor at the start, so it is moved back to the
                // end of the text.
                if (TextUtils.isEmpty(etPacketNum.getText().toString())) {
                    etPacketNum.setSelection(0);
                } else {
                    etPacketNum.setSelection(etPacketNum.getText().toString().length());
                }
            }
        });


        etPerNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Amount is clamped by digit count before parsing: a normal per-packet amount
                // longer than 4 digits becomes 9999, and a lucky total longer than 6 digits
                // becomes 999999. The rewrite re-enters the watcher, as with the count field.
                if (TextUtils.isEmpty(s)) {
                    perNum = 0;
                }  else if(packet_type == 0  && s.length() > 4){
                    perNum = 9999;
                    etPerNum.setText(String.valueOf(perNum));
                }
                else if(packet_type == 1 && s.length() > 6){
                    perNum = 999999;
                    etPerNum.setText(String.valueOf(perNum));
                }
                else {
                    perNum = Integer.parseInt(s.toString());
                }
                setTotalNum();
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkLuckyNumber();
                if (checkBeforeSend()) {
                    tvSend.setSelected(true);
                } else {
                    tvSend.setSelected(false);
                }

                if (TextUtils.isEmpty(etPerNum.getText().toString())) {
                    etPerNum.setSelection(0);
                } else {
                    etPerNum.setSelection(etPerNum.getText().toString().length());
                }
            }
        });

        etDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Live character counter shown against a limit of 25.
                tvDescNum.setText(s.length() + "/25");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void initData() {
        // switchTabUi clears both fields, which fires the watchers while memberNum is still 0;
        // memberNum is filled in afterwards and the total is redrawn.
        switchTabUi();
        memberNum = getMemberSize();
        tvAudience.setText(String.format(getString(R.string.current_audience_num), memberNum));
        setTotalNum();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only if it still points to this dialog, so a newer instance
        // is left untouched.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    /**
     * Lucky mode needs both fields filled, at least one packet, and a total no smaller than the
     * count, so that each packet gets at least 1 (5 packets with a total of 3 fails). Normal mode
     * needs at least one member and a nonzero count and amount.
     */
    private boolean checkBeforeSend() {
        boolean canSend = false;
        if (packet_type == 1) {
            if (!TextUtils.isEmpty(etPacketNum.getText().toString())
                    && !TextUtils.isEmpty(etPerNum.getText().toString())
                    && packetNum > 0 && perNum >= packetNum) {
                canSend = true;
            }
        } else {
            if (memberNum > 0 && packetNum != 0 && perNum != 0) {
                canSend = true;
            }
        }
        return canSend;
    }

    /**
     * Shows the lucky-check toast on every edit that leaves a lucky total below the packet count.
     */
    private void checkLuckyNumber() {
        if (packet_type == 1
                && !TextUtils.isEmpty(etPacketNum.getText().toString())
                && !TextUtils.isEmpty(etPerNum.getText().toString())
                && perNum < packetNum) {
            TKToast.showToast(mContext, mContext.getString(R.string.lucky_check));
        }
    }

    /**
     * Formats the total string, then colours and enlarges to 24dp the run of characters that
     * starts at the first digit and is as long as totalNum's decimal form. For example, a total of
     * 30 whose first digit sits at index 5 gets spans over indices 5 to 7.
     */
    private void setTotalNum() {
        if (packet_type == 0) { // normal
            totalNum = packetNum * perNum;

        } else {  //lucky
            totalNum = perNum;
        }
        String source = String.format(getString(R.string.red_packets_total), totalNum);
        int index = getDigitIndex(source);
        int endNum = String.valueOf(totalNum).length() + index;
        SpannableString spannableString = new SpannableString(source);
        ForegroundColorSpan what = new ForegroundColorSpan(Color.parseColor("#FFFFE99A"));
        spannableString.setSpan(what, index, endNum, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(24, true);
        spannableString.setSpan(sizeSpan, index, endNum, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvTotalNum.setText(spannableString);
    }


    /**
     * Switching mode zeroes both values and empties both fields; the emptying fires the watchers,
     * which recompute the total. The amount hint switches between a per-packet label and a total
     * label.
     */
    private void switchTabUi() {
        perNum = 0;
        packetNum = 0;
        tvNormal.setSelected(packet_type == 0);
        tvLucky.setSelected(packet_type == 1);
        etPerNum.setText("");
        etPacketNum.setText("");
        tvSend.setSelected(false);
        etPerNum.setHint(packet_type == 0 ? R.string.single_red_packets : R.string.total_red_packets);
    }

    @Override
    protected void resolveBundle(Bundle args) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        } else if (v.getId() == R.id.tv_normal) {
            packet_type = 0;
            switchTabUi();
        } else if (v.getId() == R.id.tv_lucky) {
            packet_type = 1;
            switchTabUi();
        } else if (v.getId() == R.id.tv_send) {
            sendPacket();
        }

    }

    private void sendPacket() {
        if (checkBeforeSend()) {
            // Endpoint is the configured prefix plus the room host and port.
            String url = Config.REQUEST_HEADERS + RoomVariable.host + ":" + RoomVariable.port + "/ClientAPI/publishRedPacket";
            RequestParams params = new RequestParams();
            params.put("serial", RoomInfo.getInstance().getSerial());
            params.put("companyId", RoomInfo.getInstance().getCompanyid());
            params.put("senderId", TKUserUtil.mySelf().getPeerId());
            params.put("sender", TKUserUtil.mySelf().getNickName());
            params.put("userRoleid", TKUserUtil.mySelf_role());
            params.put("type", packet_type);
            params.put("packetNum", packetNum);
            params.put("totalNum", totalNum);
            // When the user leaves the blessing empty, the hint text is sent instead.
            params.put("blessing", TextUtils.isEmpty(etDesc.getText().toString()) ? etDesc.getHint().toString() : etDesc.getText().toString());
            // Only normal packets send a per-packet amount; lucky packets send just the count and
            // totalNum.
            if (packet_type == 0) {
                params.put("eachNum", perNum);
            }

            HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
                @Override
                public void success(int statusCode, JSONObject responseBody) {
                    try {
                        // Only a result of 0 triggers the broadcast and dismissal; any other
                        // result leaves the dialog open with its inputs intact.
                        if (responseBody.getInt("result") == 0) {
                            Calendar c = Calendar.getInstance();
                            c.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Map<String, Object> map = new HashMap<>();
                            map.put("type", 0);
                            // getTime().getTime() is epoch milliseconds, so the UTC zone set above
                            // does not change this value.
                            map.put("time", c.getTime().getTime());
                            map.put("msgtype", "redenvelope");
                            String suffix = "";
                            // Every field in "data" is optional. A missing suffix stays empty, and
                            // packetId and blessing are copied only when present.
                            JSONObject dataJsonObject = responseBody.optJSONObject("data");
                            if (dataJsonObject != null) {
                                if (dataJsonObject.has("suffix")) {
                                    suffix = dataJsonObject.getString("suffix");
                                }
                                if (dataJsonObject.has("packetId")) {
                                    map.put("redpacket_id", dataJsonObject.getString("packetId"));
                                }
                                if (dataJsonObject.has("blessing")) {
                                    map.put("redpacket_blessing", dataJsonObject.getString("blessing"));
                                }
                            }

                            // Fixed list of role values attached to the message as "toRoles".
                            JSONArray toRoles = new JSONArray();

                            toRoles.put(0);
                            toRoles.put(1);
                            toRoles.put(2);
                            toRoles.put(4);
                            toRoles.put(5);
                            toRoles.put(98);

                            map.put("toRoles", toRoles);

                            // Broadcasts to all recipients, passing the server-supplied suffix as
                            // the first argument.
                            TKRoomManager.getInstance().sendMessage(suffix, RoomPubMsgToIdUtil.getInstance().getToAll(), map);
                            dismiss();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void failure(int statusCode, Throwable error, JSONObject errorResponse) {
                    // A failed request closes the dialog without any message to the user.
                    dismiss();
                }
            });

        }
    }

    /**
     * Counts room users whose role is 2 or 98; any other role is ignored.
     */
    private int getMemberSize() {
        int size = 0;
        for (RoomUser user : TKRoomManager.getInstance().getUsers().values()) {
            if (user.getRole() == 2 || user.getRole() == 98) {
                size++;
            }
        }
        return size;
    }

    /**
     * Returns the position of the first digit character, or -1 when the string has none.
     */
    private int getDigitIndex(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (Character.isDigit(s.charAt(i))) {
                return i;
            }
        }
        return -1;
    }

}
