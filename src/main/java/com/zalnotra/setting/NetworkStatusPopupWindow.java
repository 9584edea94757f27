/*
 * Shows a movable popup with network statistics: upload bitrate, loss and delay for the local
 * user, plus summed download figures and a per-member list for everyone else. A lazily created
 * shared instance holds the window, its views and a list of per-peer rows. showPopupWindow
 * rebuilds the views and rows, then asks the room manager for stream status. setUpData takes
 * upload stats as JSON, merges them and the download stats held in RoomSession into the rows by
 * peer id, and writes the figures to the views. The first setUpData after showing or reset also
 * fills the member list and starts a two-second timer that then requests only the local user's
 * status.
 */
package com.zalnotra.setting;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.adapter.NetworkStatusAdapter;
import com.zalnotra.entity.DownNetWorkBean;
import com.zalnotra.entity.UpAndDownNetWorkBean;
import com.zalnotra.entity.UpNetWorkBean;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.ToolCaseMgr;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.holder.VideoState;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.viewutils.NetworkListView;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * description：网络状态
 */
public class NetworkStatusPopupWindow implements View.OnClickListener, View.OnTouchListener,
        MovePopupwindowTouchListener.onMoveListener {

    /**
     * Shared instance, created lazily by getInstance and cleared by resetInstance or dismissPop so
     * the next getInstance builds a fresh object; volatile so the double-checked creation
     * publishes a fully built object across threads.
     */
    private static volatile NetworkStatusPopupWindow instance = null;
    private PopupWindow popupWindow;
    private View contentView;
    private View mRootView;
    private Activity mActivity;
    private boolean isShow = false;

    /**
     * Refuses a second construction while an instance is set, so getInstance is the only way to
     * obtain one.
     */
    private NetworkStatusPopupWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * Double-checked locking: the unsynchronized check skips the lock once the instance exists,
     * and the second check inside the lock stops two threads that both saw null from each creating
     * one.
     */
    public static NetworkStatusPopupWindow getInstance() {
        if (instance == null) {
            synchronized (NetworkStatusPopupWindow.class) {
                if (instance == null) {
                    instance = new NetworkStatusPopupWindow();
                }
            }
        }
        return instance;
    }

    private MovePopupwindowTouchListener movePopupwindowTouchListener;
    private double moveX;
    private double movieY;
    private boolean isHaiping;
    private ImageView network_close;
    private NetworkListView rv_other_network_status;
    private LinearLayout ll_other_network_status;
    private TextView tv_up_network, tv_down_network, tv_up_packet_loss_rate
            , tv_down_packet_loss_rate, tv_down_network_delay;
    private TextView tv_up_network_delay;
    private TextView tv_reset;
    private TextView tv_no_students_on_stage;

    private TextView tv_my_network_status_roomid;
    private ScrollView sv_network_status;
    private NetworkStatusAdapter networkStatusAdapter;

    /**
     * Last upload statistics passed to setUpData; the download list below is re-read from
     * RoomSession on each call.
     */
    private JSONObject upJsonObject;
    private List<DownNetWorkBean> downListData;
    /**
     * False means the next setUpData rebuilds the member list and starts the polling timer; the
     * timer's first tick sets it true, and showing or pressing reset sets it back to false.
     */
    private boolean changeMySelfData = false;
    /**
     * Inflates a new content view on every call but creates the PopupWindow only when none exists,
     * clearing the move listener in that case so it is rebuilt around the new window. Needs
     * mActivity set first, since inflation and the room-id text use it.
     */
    public void initPopupWindow() {
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.network_status_dialog_fragment, null);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            movePopupwindowTouchListener = null;
        }
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        contentView.setTag("TOOLS_DATIQI");

        // The listener drags the window and reports offsets back through onMove on this object.
        if (movePopupwindowTouchListener == null) {
            movePopupwindowTouchListener = new MovePopupwindowTouchListener(popupWindow, mActivity);
            movePopupwindowTouchListener.setOnMoveListener(this);
            movePopupwindowTouchListener.setType(1);
        }
        contentView.setOnTouchListener(movePopupwindowTouchListener);

        network_close = (ImageView) contentView.findViewById(R.id.network_close);
        tv_up_network = (TextView) contentView.findViewById(R.id.tv_up_network);
        tv_down_network = (TextView) contentView.findViewById(R.id.tv_down_network);
        tv_my_network_status_roomid = (TextView) contentView.findViewById(R.id.tv_my_network_status_roomid);

        tv_up_packet_loss_rate = (TextView) contentView.findViewById(R.id.tv_up_packet_loss_rate);
        tv_down_packet_loss_rate = (TextView) contentView.findViewById(R.id.tv_down_packet_loss_rate);
        tv_down_network_delay = (TextView) contentView.findViewById(R.id.tv_down_network_delay);
        tv_up_network_delay = (TextView) contentView.findViewById(R.id.tv_up_network_delay);
        ll_other_network_status = (LinearLayout) contentView.findViewById(R.id.ll_other_network_status);
        rv_other_network_status = (NetworkListView) contentView.findViewById(R.id.rv_other_network_status);
        tv_no_students_on_stage = (TextView) contentView.findViewById(R.id.tv_no_students_on_stage);
        sv_network_status = (ScrollView) contentView.findViewById(R.id.sv_network_status);
        tv_reset = (TextView) contentView.findViewById(R.id.tv_reset);

        // Shows the localized room-id label followed by the room serial.
        tv_my_network_status_roomid.setText(mActivity.getResources().getString(R.string.room_id) + RoomInfo.getInstance().getSerial());
        network_close.setOnClickListener(this);
        tv_reset.setOnClickListener(this);
    }

    /**
     * With one row or none there is only the local user, so the list is hidden and the no-students
     * text shown. Otherwise a new adapter is built over the shared row list and the scroll view
     * returns to the top.
     */
    private void initData(List<UpAndDownNetWorkBean> upAndDownNetWorkBeans) {
        if (upAndDownNetWorkBeans.size() <= 1) {
            rv_other_network_status.setVisibility(View.GONE);
            tv_no_students_on_stage.setVisibility(View.VISIBLE);
        } else {
            tv_no_students_on_stage.setVisibility(View.GONE);
            rv_other_network_status.setVisibility(View.VISIBLE);
            sv_network_status.scrollTo(0, 0);
            if (networkStatusAdapter != null) {
                networkStatusAdapter = null;
            }
            networkStatusAdapter = new NetworkStatusAdapter(mActivity, upAndDownNetWorkBeans);
            rv_other_network_status.setAdapter(networkStatusAdapter);
            networkStatusAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Must be called before showPopupWindow. The detach hook compares against mRootView when it
     * fires, so a hook from an older root view does nothing once a newer one is set; for the
     * current root it dismisses the popup and clears the shared instance if it is still this
     * object.
     */
    public void setViewAndActivity(View rootView, Activity activity) {
        mRootView = rootView;
        mActivity = activity;
        if (rootView != null) {
            PopupWindowTools.releaseOnDetach(rootView, () -> {
                if (rootView == mRootView) {
                    dismissPop();
                    if (instance == this) {
                        resetInstance();
                    }
                }
            });
        }
    }

    /**
     * One row per shown peer, rebuilt by initUpAndDownNetWorkBeans and updated in place by
     * setUpData; rows start with "0" strings and zero counters so the parsing in setUpData works
     * before any statistics arrive.
     */
    List<UpAndDownNetWorkBean> upAndDownNetWorkBeans = new ArrayList<>();

    /**
     * Upload data is merged only when the JSON text contains "videoWidth", each parsed entry
     * matched to a row by peer id. Download data from RoomSession.downListData is matched the same
     * way. Rows with no match keep their previous values.
     */
    public void setUpData(JSONObject o) {
        upJsonObject = o;
        if (upJsonObject != null && upJsonObject.toString().contains("videoWidth")) {
            List<UpNetWorkBean> upAndDownNetWorkBeans1 = UpNetWorkBean.handleUpData(upJsonObject.toString());
            for (int j = 0; j < upAndDownNetWorkBeans.size(); j++) {
                for (int i = 0; i < upAndDownNetWorkBeans1.size(); i++) {
                    UpNetWorkBean upAndDownNetWorkBean = upAndDownNetWorkBeans1.get(i);
                    //找出来peerId相同的对象中所需要的各项参数
                    if (upAndDownNetWorkBeans.get(j).getPeerId().equals(upAndDownNetWorkBean.getPeerId())) {
                        upAndDownNetWorkBeans.get(j).setUpBitsPerSecond(upAndDownNetWorkBean.getBitsPerSecond());
                        upAndDownNetWorkBeans.get(j).setUpPacketsLost(upAndDownNetWorkBean.getPacketsLost());
                        upAndDownNetWorkBeans.get(j).setUpTotalPackets(upAndDownNetWorkBean.getTotalPackets());
                        upAndDownNetWorkBeans.get(j).setUpTurrentDelay(upAndDownNetWorkBean.getCurrentDelay());
                    }
                }
            }
        }
        downListData = RoomSession.downListData;

        if (downListData != null && downListData.size() != 0) {
            for (int j = 0; j < upAndDownNetWorkBeans.size(); j++) {
                for (int i = 0; i < downListData.size(); i++) {
                    DownNetWorkBean upAndDownNetWorkBean = downListData.get(i);
                    //找出来peerId相同的对象中所需要的各项参数
                    if (upAndDownNetWorkBeans.get(j).getPeerId().equals(upAndDownNetWorkBean.getPeerId())) {
                        upAndDownNetWorkBeans.get(j).setDownCurrentDelay(upAndDownNetWorkBean.getCurrentDelay());
                        upAndDownNetWorkBeans.get(j).setDownBitsPerSecond(upAndDownNetWorkBean.getBitsPerSecond());
                        upAndDownNetWorkBeans.get(j).setDownPacketsLost(upAndDownNetWorkBean.getPacketsLost());
                        upAndDownNetWorkBeans.get(j).setDownTotalPackets(upAndDownNetWorkBean.getTotalPackets());
                    }
                }
            }
        }

        // The local user's row fills the upload figures; every other row adds to the download
        // sums. tv_down_network is rewritten on each pass with the running bitrate, so after the
        // loop it shows the total, e.g. other rows at 2048 and 1024 bits give 3072/1024 =
        // "3.0kbps".
        long downDelay = 0;
        long bitsPerSecond = 0;
        long totalPackets = 0, packetsLost = 0;
        for (int i = 0; i < upAndDownNetWorkBeans.size(); i++) {
            if (TKUserUtil.mySelf().getPeerId().equals(upAndDownNetWorkBeans.get(i).getPeerId())) {
                tv_up_network.setText(bit2kbps(upAndDownNetWorkBeans.get(i).getUpBitsPerSecond()));
                // Long.parseLong and Integer.parseInt throw NumberFormatException if a merged
                // string is not a plain integer.
                tv_up_packet_loss_rate.setText(packetsLost(Long.parseLong(upAndDownNetWorkBeans.get(i).getUpTotalPackets()),
                        Long.parseLong(upAndDownNetWorkBeans.get(i).getUpPacketsLost())));
                tv_up_network_delay.setText((Integer.parseInt(upAndDownNetWorkBeans.get(i).getUpTurrentDelay()) > 0 ?
                        upAndDownNetWorkBeans.get(i).getUpTurrentDelay() : "0") + "ms");
            } else {
                downDelay += upAndDownNetWorkBeans.get(i).getDownCurrentDelay();
                bitsPerSecond += upAndDownNetWorkBeans.get(i).getDownBitsPerSecond();
                tv_down_network.setText(bit2kbps(bitsPerSecond + ""));
                totalPackets += upAndDownNetWorkBeans.get(i).getDownTotalPackets();
                packetsLost += upAndDownNetWorkBeans.get(i).getDownPacketsLost();
            }
        }
        // Runs only with more than one row; the divisor is the row count minus one for the local
        // user's row. Example: three rows with other delays 40 and 61 give 101/2 = 50ms by integer
        // division.
        if (upAndDownNetWorkBeans.size() > 1) {
            // 平均延迟，不含自己
            int round = (int) (downDelay / (upAndDownNetWorkBeans.size() - 1));
            if (round > 0) {
                tv_down_network_delay.setText(round + "ms");
            } else {
                tv_down_network_delay.setText("0ms");
            }
            tv_down_packet_loss_rate.setText(packetsLost(totalPackets, packetsLost));
        }
        // If any download field is still empty, for example when only the local row exists and the
        // block above was skipped, all three are set to zero values together.
        if (tv_down_network_delay != null && (tv_down_network_delay.getText().toString().isEmpty() || tv_down_network.getText().toString().isEmpty() || tv_down_packet_loss_rate.getText().toString().isEmpty())) {
            tv_down_network_delay.setText("0ms");
            tv_down_network.setText("0kbps");
            tv_down_packet_loss_rate.setText("0%");
        }
        // Only the first call after show or reset rebuilds the list and starts polling.
        if (!changeMySelfData) {
            initData(upAndDownNetWorkBeans);
            countDownTimer.start();
        }
    }

    /**
     * Ticks every two seconds; each tick requests only the local user's stream status and sets
     * changeMySelfData, so later setUpData calls update the figures without rebuilding the list.
     */
    CountDownTimer countDownTimer = new CountDownTimer(1214752192L, 2000) {
        @Override
        public void onTick(long l) {
            String speedString = TKUserUtil.mySelf().getPeerId();
            String[] peerIds = new String[]{speedString};
            TKRoomManager.getInstance().getStreamStatus(peerIds);
            changeMySelfData = true;
        }

        @Override
        public void onFinish() {
            countDownTimer.cancel();
        }
    };
    private boolean inCountDownTimer = false;

    /**
     * Does nothing unless setViewAndActivity supplied a root view and activity. Any previous
     * window is dismissed and a new one built, sized by integer division to nine tenths of the
     * root's height and five sevenths of its width.
     */
    public void showPopupWindow() {
        if (mRootView != null && mActivity != null) {
            isShow = true;
            contentView = null;
            if (popupWindow != null) {
                popupWindow.dismiss();
                popupWindow = null;
            }
            initPopupWindow();
            getPlatformMemberList();
            //height
            popupWindow.setHeight(mRootView.getMeasuredHeight() / 10 * 9);
            //width
            popupWindow.setWidth(mRootView.getMeasuredWidth() / 7 * 5);
            movePopupwindowTouchListener.setPopupWindow(popupWindow, mActivity);
            movePopupwindowTouchListener.setView(mRootView);
            int[] location = new int[2];
            mRootView.getLocationOnScreen(location);
            int parentLeft = location[0];
            int parentTop = location[1] ;
            //to center
            int rootViewWidth = mRootView.getMeasuredWidth();
            int rootViewHeight = mRootView.getMeasuredHeight();
            int keyboardDialogWidth = popupWindow.getWidth();
            int keyboardDialogHeight = popupWindow.getHeight();
            // Centered horizontally, placed a quarter of the leftover height down. Example: a
            // 1400x900 root gives a 1000x810 window at offsets 200 and (900-810)/4 = 22 from the
            // root's screen position.
            int offsetX = (rootViewWidth - keyboardDialogWidth) / 2;
            int offsetY = (rootViewHeight - keyboardDialogHeight) / 4;
            // The window is not shown for a finishing activity, but rows are still rebuilt and
            // status still requested below.
            if (mActivity != null && !mActivity.isFinishing()) {
                popupWindow.showAtLocation(mRootView,
                        Gravity.NO_GRAVITY, parentLeft + offsetX, parentTop + offsetY);
            }
            // Rows are rebuilt before the request, which passes a null peer array unlike the
            // timer's single local id; clearing changeMySelfData makes the following setUpData
            // rebuild the list and restart polling.
            initUpAndDownNetWorkBeans();
            TKRoomManager.getInstance().getStreamStatus(null);
            changeMySelfData = false;
        }
    }

    /**
     * When only teachers and videos are shown and the local user is a student, rows come from
     * publishing members with role 0, the local user if its role is 2, and moved video items other
     * than the local user with a non-zero role and state Move. Otherwise every publishing member
     * gets a row.
     */
    private void initUpAndDownNetWorkBeans() {
        if (upAndDownNetWorkBeans != null && upAndDownNetWorkBeans.size() != 0)
            upAndDownNetWorkBeans.clear();
        if (RoomControler.isOnlyShowTeachersAndVideos() && TKUserUtil.mySelf_isStudent()) {
            for (int i = 0; i < getPlatformMemberList().size(); i++) {
                RoomUser roomUser = getPlatformMemberList().get(i);
                if (roomUser.getRole() == 0) {
                    upAndDownNetWorkBeans.add(new UpAndDownNetWorkBean(getPlatformMemberList().get(i).getPeerId(), getPlatformMemberList().get(i).getNickName(),
                            "0", "0", "0", "0",0,0,0,0));
                } else if (roomUser.getRole() == 2) {
                    if (roomUser.getPeerId().equals(TKUserUtil.mySelf().getPeerId())) {
                        upAndDownNetWorkBeans.add(new UpAndDownNetWorkBean(getPlatformMemberList().get(i).getPeerId(), getPlatformMemberList().get(i).getNickName(),
                                "0", "0", "0", "0",0,0,0,0));
                    }
                }
            }
            ArrayList<VideoItemToMany> movedVideoItems = ToolCaseMgr.getInstance().getMovedVideoItems();
            if(ToolCaseMgr.getInstance().getMovedVideoItems()!=null&&ToolCaseMgr.getInstance().getMovedVideoItems().size()!=0){
                for (int i = 0; i < movedVideoItems.size(); i++) {
                    if (!movedVideoItems.get(i).getPeerid().equals(TKUserUtil.mySelf().getPeerId()) && movedVideoItems.get(i).role!=0
                            && movedVideoItems.get(i).videoState== VideoState.Move) {
                        upAndDownNetWorkBeans.add(new UpAndDownNetWorkBean(movedVideoItems.get(i).getPeerid()
                                , UpAndDownNetWorkBean.getNickNameToPeerId(movedVideoItems.get(i).getPeerid()),"0","0","0","0",0,0,0,0));
                    }
                }
            }
        } else {
            for (int i = 0; i < getPlatformMemberList().size(); i++) {
                upAndDownNetWorkBeans.add(new UpAndDownNetWorkBean(getPlatformMemberList().get(i).getPeerId(), getPlatformMemberList().get(i).getNickName(),
                        "0", "0", "0", "0",0,0,0,0));
            }
        }

        // 自己不在上台成员列表中时单独加入
        if (TKUserUtil.mySelf().getPublishState() == 0 || TKUserUtil.mySelf().getPublishState() == 5) {
            upAndDownNetWorkBeans.add(new UpAndDownNetWorkBean(TKUserUtil.mySelf().getPeerId(), TKUserUtil.mySelf().getNickName(),
                    "0", "0", "0", "0",0,0,0,0));
        }
    }

    /**
     * Clears only the static reference; this object and its window stay alive until dismissed.
     */
    public void resetInstance() {
        instance = null;
    }

    /**
     * Clears the shared instance only if the window was showing, then dismisses it; the timer is
     * cancelled in every case so polling stops.
     */
    public void dismissPop() {

        if (popupWindow != null && popupWindow.isShowing()) {
            resetInstance();
            popupWindow.dismiss();
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.network_close) {
            dismissPop();
        } else if (id == R.id.tv_reset) {
            countDownTimer.cancel();
            initUpAndDownNetWorkBeans();
            changeMySelfData=false;
            TKRoomManager.getInstance().getStreamStatus(null);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    private int offsetX, offsetY;

    @Override
    public void onMove(int offX, int offY) {
        this.offsetX = offX;
        this.offsetY = offY;
    }

    /**
     * Records the new root view and position, then delegates the actual repositioning to
     * PopupWindowTools.
     */
    public void movePopupWindow(View mRootView, double moveX, double movieY, boolean isHaiping) {
        this.mRootView = mRootView;
        this.moveX = moveX;
        this.movieY = movieY;
        this.isHaiping = isHaiping;
        PopupWindowTools.movePopupWindow(popupWindow, mRootView, moveX, movieY, isHaiping);
    }

    /**
     * Loss as a whole percentage: the ratio is rounded half-up to two decimals before scaling.
     * Example: 7 lost of 300 gives 0.0233, rounded to 0.02, shown as "2%"; 1 of 200 gives 0.005,
     * rounded up to "1%". Zero or negative inputs give "0%".
     */
    public static String packetsLost(long totalPackets, long packetsLossPackets) {
        if (totalPackets > 0 && packetsLossPackets > 0) {
            BigDecimal bigDecimalTotal = new BigDecimal(Double.toString(totalPackets));
            BigDecimal bigDecimalLoss = new BigDecimal(Double.toString(packetsLossPackets));
            BigDecimal divide = bigDecimalLoss.divide(bigDecimalTotal, 2, BigDecimal.ROUND_HALF_UP);
            return divide.movePointRight(2).intValue() + "%";
        } else {
            return "0" + "%";
        }
    }

    /**
     * Same ratio as packetsLost but returned as a fraction, e.g. 7 of 300 gives 0.02; zero or
     * negative inputs give 0.
     */
    public static double chuFa(long totalPackets, long packetsLossPackets) {
        if (totalPackets > 0 && packetsLossPackets > 0) {
            BigDecimal b1 = new BigDecimal(Double.toString(totalPackets));
            BigDecimal b2 = new BigDecimal(Double.toString(packetsLossPackets));
            BigDecimal divide = b2.divide(b1, 2, BigDecimal.ROUND_HALF_UP);
            return divide.doubleValue();
        } else {
            return 0;
        }
    }

    /**
     * Converts bits per second to kilobits with a divisor of 1024, rounded half-up to a whole
     * number, e.g. 1536 gives 1.5 rounded to 2.0; zero or negative gives 0.
     */
    public static double packetsLost(long bitsPerSecond) {
        if (bitsPerSecond > 0) {
            BigDecimal bigDecimal1 = new BigDecimal(Double.toString(bitsPerSecond));
            BigDecimal bigDecimal2 = new BigDecimal(Double.toString(1024));
            BigDecimal divide = bigDecimal1.divide(bigDecimal2, 0, BigDecimal.ROUND_HALF_UP);
            return divide.doubleValue();
        } else {
            return 0;
        }
    }

    /**
     * The double result is concatenated, so 2048 bits becomes "2.0kbps"; a non-numeric string
     * makes Long.parseLong throw NumberFormatException.
     */
    public static String bit2kbps(String bits) {
        return packetsLost(Long.parseLong(bits)) + "kbps";
    }

    /**
     * Copies every room user into a fresh list on each call and keeps those whose publish state is
     * neither 0 nor 5.
     */
    private List<RoomUser> getPlatformMemberList() {
        List<RoomUser> list = new ArrayList<RoomUser>();
        List<RoomUser> list2 = new ArrayList<RoomUser>();
        Iterator iterator = TKRoomManager.getInstance().getUsers().values().iterator();
        while (iterator.hasNext()) {
            RoomUser user = (RoomUser) iterator.next();
            list.add(user);
        }
        for (int i = 0; i < list.size(); i++) {
            RoomUser roomUser = list.get(i);
            if (roomUser.getPublishState() != 0 && roomUser.getPublishState() != 5) {
                list2.add(roomUser);
            }
        }
        return list2;
    }

    /**
     * 获取所有在线有音频的成员
     */
    public static List<RoomUser> getHaveAudioMemberList() {
        // Same copy-then-filter as getPlatformMemberList, but keeps only users in publish state 1
        // or 3.
        List<RoomUser> list = new ArrayList<RoomUser>();
        List<RoomUser> huifangAudioUserList = new ArrayList<>();
        Iterator iterator = TKRoomManager.getInstance().getUsers().values().iterator();
        while (iterator.hasNext()) {
            RoomUser user = (RoomUser) iterator.next();
            list.add(user);
        }
        for (int i = 0; i < list.size(); i++) {
            RoomUser roomUser = list.get(i);
            if (roomUser.getPublishState() == 1 || roomUser.getPublishState() == 3) {
                huifangAudioUserList.add(roomUser);
            }
        }
        return huifangAudioUserList;
    }
}
