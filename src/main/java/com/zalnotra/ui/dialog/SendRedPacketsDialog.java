/*
 * Lets the current user compose and publish a red packet to the room in one of two modes: a normal
 * mode, where the second field is the amount per packet, and a lucky mode, where it is the total.
 * Text watchers on the two number fields clamp the input, update packetNum and perNum, recompute
 * totalNum through setTotalNum and toggle the send button's selected state through
 * checkBeforeSend. packet_type is switched by the two tabs and decides both the clamping limits
 * and how the total is derived. Sending posts the form to the room server and, on a zero result,
 * broadcasts a redenvelope message to the room before closing.
 */
package com.zalnotra.ui.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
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

import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.loopj.android.http.RequestParams;
import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendRedPacketsDialog extends BaseFragmentDialog {

    /**
     * Shared instance created lazily by getInstance. It is volatile so the double-checked locking
     * there sees a fully built object, and onDestroy clears it so the next call builds a fresh
     * dialog.
     */
    private static volatile SendRedPacketsDialog mInstance;
    private TextView tvNormal, tvLucky, tvSend, tvDescNum, tvAudience, tvTotalNum;
    private EditText etPacketNum, etPerNum, etDesc;
    private ImageView ivClose;
    /**
     * memberNum is the count of eligible room users and caps packetNum. perNum is the amount per
     * packet in normal mode and the total amount in lucky mode.
     */
    private int totalNum = 0, packetNum = 0, perNum = 0, memberNum = 0;
    /**
     * 0 selects the normal tab and 1 the lucky tab; every validation, clamp and total calculation
     * branches on it.
     */
    private int packet_type = 0;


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
        // Height is a fixed share of the screen height, and the width keeps a 442:545 ratio to it.
        // For example, a phone screen 1000 px tall gives a height of 900 and a width of 900 * 442
        // / 545 = 729 with integer division.
        if (Tools.isPad()) {
            params.height = ScreenScale.getScreenHeight(mContext) * 545 / 768;
        } else {
            params.height = ScreenScale.getScreenHeight(mContext) * 9 / 10;
        }
        params.width = params.height * 442 / 545;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);
        // Back press and outside taps do not close the dialog; the code dismisses it from the
        // close icon, a failed request or a successful send.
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
                // An empty field counts as zero packets.
                if (TextUtils.isEmpty(s)) {
                    packetNum = 0;
                } else {
                    int num = Integer.parseInt(s.toString());
                    // A count above the number of eligible members is clamped. With memberNum 3,
                    // typing 5 stores 3 and rewrites the field to "3", which runs this watcher
                    // again with the clamped text. When memberNum is 0, any digit becomes "0".
                    if (num > memberNum) {
                        packetNum = memberNum;
                        etPacketNum.setText(String.valueOf(packetNum));
                    } else {
                        packetNum = Integer.parseInt(s.toString());
                    }
                }
                setTotalNum();
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkLuckyNumber();
                tvSend.setSelected(checkBeforeSend());
                // setText moves the cursor to the start, so it is put back at the end after every
                // change, including the rewrite made by the clamp.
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
                if (TextUtils.isEmpty(s)) {
                    perNum = 0;
                } else {
                    // The cap works by digit count, not by value. In normal mode a fifth digit
                    // turns the field into 9999, and in lucky mode a seventh digit turns it into
                    // 999999; for example, typing 12345 as a normal per-packet amount yields 9999.
                    if(packet_type == 0 && s.length() > 4){
                        perNum = 9999;
                        etPerNum.setText(String.valueOf(perNum));
                    }else if(packet_type == 1 && s.length() > 6){
                        perNum = 999999;
                        etPerNum.setText(String.valueOf(perNum));
                    }else{
                        perNum = Integer.parseInt(s.toString());
                    }
                }
                setTotalNum();
            }

            @Override
            public void afterTextChanged(Editable s) {
                checkLuckyNumber();
                tvSend.setSelected(checkBeforeSend());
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
                // Shows the current length of the blessing against 25 as a live counter.
                tvDescNum.setText(s.length() + "/25");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void initData() {
        // Resets both fields before memberNum is read, so the clearing goes through the empty
        // branch of the watchers. The total is then recomputed once memberNum is known.
        switchTabUi();
        memberNum = getMemberSize();
        tvAudience.setText(String.format(getString(R.string.current_audience_num), memberNum));
        setTotalNum();
    }

    @Override
    protected void resolveBundle(Bundle bundle) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the singleton only if it still points to this dialog, so a newer instance created
        // in the meantime is kept.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    /**
     * Decides whether the send button looks active and whether sendPacket proceeds. Lucky mode
     * needs both fields filled, at least one packet and a total no smaller than the packet count,
     * so 5 packets with a total of 3 fail. Normal mode needs eligible members and a nonzero count
     * and amount.
     */
    private boolean checkBeforeSend() {
        if (packet_type == 1) {
            if (TextUtils.isEmpty(etPacketNum.getText().toString()) || TextUtils.isEmpty(etPerNum.getText().toString()) || packetNum == 0 || perNum < packetNum) {
                return false;
            }
        } else {
            if (memberNum <= 0 || packetNum == 0 || perNum == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows a toast only in lucky mode, when both fields are filled and the total is smaller than
     * the number of packets. It runs after every edit of either field, so the toast repeats while
     * the condition holds.
     */
    private void checkLuckyNumber() {
        if (packet_type == 1 && !TextUtils.isEmpty(etPacketNum.getText().toString()) && !TextUtils.isEmpty(etPerNum.getText().toString()) && perNum < packetNum) {
            TKToast.showToast(mContext, mContext.getString(R.string.lucky_check));
        }
    }

    /**
     * Normal mode multiplies the count by the per-packet amount, so 3 packets of 100 give 300;
     * lucky mode uses the entered total as it is. The number inside the formatted label is then
     * coloured and enlarged to 24 dp.
     */
    private void setTotalNum() {
        if (packet_type == 0) {
            totalNum = packetNum * perNum;
        } else {
            totalNum = perNum;
        }
        String text = String.format(getString(R.string.red_packets_total), totalNum);
        // The span starts at the first digit of the whole label, so the template must contain no
        // digit before the number.
        int start = getDigitIndex(text);
        int end = start + String.valueOf(totalNum).length();
        SpannableString span = new SpannableString(text);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFE99A")), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        span.setSpan(new AbsoluteSizeSpan(24, true), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvTotalNum.setText(span);
    }

    /**
     * Zeroes both counts and empties both fields so values typed in one mode never carry over to
     * the other. Emptying the fields also fires their watchers, which recompute the total.
     */
    private void switchTabUi() {
        perNum = 0;
        packetNum = 0;
        tvNormal.setSelected(packet_type == 0 ? true : false);
        tvLucky.setSelected(packet_type == 1 ? true : false);
        etPerNum.setText("");
        etPacketNum.setText("");
        tvSend.setSelected(false);
        // The same field asks for a single-packet amount in normal mode and for a total in lucky
        // mode.
        etPerNum.setHint(packet_type == 0 ? R.string.single_red_packets : R.string.total_red_packets);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
            return;
        }
        // Changing tabs resets the whole form through switchTabUi.
        if (v.getId() == R.id.tv_normal) {
            packet_type = 0;
            switchTabUi();
            return;
        }
        if (v.getId() == R.id.tv_lucky) {
            packet_type = 1;
            switchTabUi();
            return;
        }

        if (v.getId() == R.id.tv_send) {
            sendPacket();
        }
    }

    /**
     * 发送红包
     */
    private void sendPacket() {
        // Validates again because the send view accepts clicks even when it is not shown as
        // selected.
        if (checkBeforeSend()) {
            String url = RoomVariable.getInstance().getBaseUrl() + "/ClientAPI/publishRedPacket";
            RequestParams params = new RequestParams();
            params.put("serial", RoomInfo.getInstance().getSerial());
            params.put("companyId", RoomInfo.getInstance().getCompanyid());
            params.put("senderId", TKUserUtil.mySelf().getPeerId());
            params.put("sender", TKUserUtil.mySelf().getNickName());
            params.put("userRoleid", TKUserUtil.mySelf_role());
            params.put("type", packet_type);
            params.put("packetNum", packetNum);
            params.put("totalNum", totalNum);
            // Uses the field's hint as the blessing when the user typed none.
            params.put("blessing", (TextUtils.isEmpty(etDesc.getText().toString()) ? etDesc.getHint() : etDesc.getText()).toString());
            // Only normal packets send a per-packet amount; lucky packets send just the count and
            // the total.
            if (packet_type == 0) {
                params.put("eachNum", perNum);
            }
            HttpHelp.getInstance().post(url, params, new ResponseCallBack() {

                @Override
                public void success(int statusCode, JSONObject responseObject) {
                    try {
                        // Only a result of 0 counts as success; any other result leaves the dialog
                        // open and sends no room message.
                        if (responseObject.getInt("result") == 0) {
                            Calendar cal = Calendar.getInstance();
                            cal.setTimeZone(TimeZone.getTimeZone("UTC"));
                            Map<String, Object> map = new HashMap<>();
                            map.put("type", 0);
                            // The value is epoch milliseconds, which does not depend on the
                            // calendar's time zone.
                            map.put("time", cal.getTime().getTime());
                            map.put("msgtype", "redenvelope");
                            JSONObject object = responseObject.optJSONObject("data");
                            // The server's suffix, when present, becomes the message id; otherwise
                            // an empty id is sent.
                            String msgId = "";
                            if (object != null) {
                                if (object.has("suffix")) {
                                    msgId = object.getString("suffix");
                                }
                                if (object.has("packetId")) {
                                    map.put("redpacket_id", object.getString("packetId"));
                                }
                                if (object.has("blessing")) {
                                    map.put("redpacket_blessing", object.getString("blessing"));
                                }
                            }
                            JSONArray role = new JSONArray();
                            role.put(0);
                            role.put(1);
                            role.put(2);
                            role.put(4);
                            role.put(5);
                            role.put(98);
                            map.put("toRoles", role);
                            // Announces the packet to everyone in the room, with the server's
                            // packet id and blessing when returned, then closes the dialog.
                            TKRoomManager.getInstance().sendMessage(msgId, RoomPubMsgToIdUtil.getInstance().getToAll(), map);
                            dismiss();

                        }
                    } catch (JSONException e) {
                        // A malformed response is only logged, and the dialog stays open.
                        e.printStackTrace();
                    }

                }

                @Override
                public void failure(int statusCode, Throwable error, JSONObject errorMsg) {
                    // Any HTTP failure closes the dialog without telling the user.
                    dismiss();
                }
            });

        }
    }

    /**
     * 统计房间内角色为 2 或 98 的用户数
     */
    private int getMemberSize() {
        int memberNum = 0;
        // Reads the room manager's current user map, so the count is a snapshot taken when
        // initData runs and does not follow later joins or departures.
        Collection<RoomUser> roomUsers = TKRoomManager.getInstance().getUsers().values();
        for (RoomUser user : roomUsers) {
            if (user.getRole() == 2 || user.getRole() == 98) {
                memberNum++;
            }
        }
        return memberNum;
    }

    /**
     * 获取第一个数字的index
     */
    private int getDigitIndex(String text) {
        for (int i = 0; i < text.length(); i++) {
            if (Character.isDigit(text.charAt(i))) {
                return i;
            }
        }
        // Returned when the text holds no digit.
        return -1;
    }

}
