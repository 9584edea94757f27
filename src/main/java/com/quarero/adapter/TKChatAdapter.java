/*
 * Binds a room's chat messages to a RecyclerView, giving each message one of six row kinds: plain
 * text, text in the vlive style, image, red packet, group notice, or a zero-height placeholder.
 * The adapter keeps its own copy of the messages, and notifyChanged refreshes that copy from
 * RoomSession.chatList and redraws every row. onBindViewHolder fills each holder from the
 * message's type, the sender's role and the room settings. Text rows are passed to setTranslation,
 * which sets copy-on-long-press, link spans, emoji image spans from getFace and the translate
 * toggle. Taps go to the host's image and form listeners, the shared red-packet dialog, the
 * JoinBlackListViewUtils popup or a report confirmation dialog.
 */
package com.quarero.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.LeadingMarginSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.Constant;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.bumptech.glide.Glide;
import com.zalnotra.R;
import com.zalnotra.entity.ChatData;
import com.zalnotra.entity.ChatUserBean;
import com.zalnotra.entity.RewardTilte;
import com.zalnotra.plusfunction.TkStatisticsManager;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.tools.HttpTextView;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.tools.Translate;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.dialog.TkLiveRedPacketDialog;
import com.zalnotra.ui.view.MyIm;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.viewutils.JoinBlackListViewUtils;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * onCreateViewHolder creates holders by view type, and onBindViewHolder tells them apart with
 * instanceof, so each type constant must stay paired with its holder class in both places.
 */
public class TKChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This is the adapter's own ArrayList, filled with addAll. Adding to or clearing the source
     * list does not change what is shown until notifyChanged copies RoomSession.chatList again.
     */
    private ArrayList<ChatData> chatlist;
    private Context context;
    private OnChatListImageClickListener mOnChatListImageClickListener;
    /**
     * Read only in the customized one-on-one styling branch. When false, rows become left or right
     * bubbles; when true, they use the plain dark background.
     */
    private boolean isTKUi;
    /**
     * These are the values getItemViewType returns and onCreateViewHolder switches on.
     * onBindViewHolder compares against the literal 4 for CHAT_BG_GROUP, so the numbers must not
     * be renumbered.
     */
    private final int CHAT_BG_NORMAL = 0;
    private final int CHAT_BG_IMAGE = 1;
    private final int CHAT_BG_REDPACKET = 2;
    private final int CHAT_VLIVE_TYPE=3;
    private final int CHAT_BG_GROUP=4;
    private final int CHAT_BG_EMPTY=5;
    /**
     * When set, ordinary text rows use the CHAT_VLIVE_TYPE layout and image rows get the darker
     * container. setTranslation then indents the first line and leaves the translate views'
     * visibility alone.
     */
    private boolean isVLiveType;
    private OnChatWjClickListener mOnChatWjClickListener;

    /**
     * Copies the given messages and sets up the JoinBlackListViewUtils popup with the recycler
     * view as its host. The context is later cast to TKBaseActivity when a red packet is opened
     * and to Activity when a report is confirmed, so it must be an activity of that kind or those
     * taps throw ClassCastException.
     */
    public TKChatAdapter(final ArrayList<ChatData> chatlist, final Context context,RecyclerView recyclerView) {
        if (this.chatlist == null) {
            this.chatlist = new ArrayList<ChatData>();
        } else {
            this.chatlist.clear();
        }
        this.chatlist.addAll(chatlist);
        this.context = context;
        JoinBlackListViewUtils.getInstance().initPop(context,recyclerView);
    }

    public void setTKUi(boolean isTKUi) {
        this.isTKUi = isTKUi;
    }
    public void setVLiveType(boolean isVLiveType) {
        this.isVLiveType=isVLiveType;
    }

    /**
     * Replaces the whole copy with the current RoomSession.chatList and rebinds every row. No
     * diffing is done, so the scroll content changes all at once.
     */
    public void notifyChanged() {
        if (this.chatlist == null) {
            this.chatlist = new ArrayList<ChatData>();
        } else {
            this.chatlist.clear();
        }
        this.chatlist.addAll(RoomSession.chatList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // When the copy is empty this returns 0, and RecyclerView then asks for no rows.
        return chatlist.size();
    }

    /**
     * The checks run in a fixed order: group filtering, then red packet, then image, then group
     * notice, then plain text. For example, a message whose msgtype is "group" but whose image is
     * non-empty gets CHAT_BG_IMAGE, because the image test comes first.
     */
    @Override
    public int getItemViewType(int position) {
        if(chatlist.isEmpty()){
            if(isVLiveType){
                return CHAT_VLIVE_TYPE;
            }
            return CHAT_BG_NORMAL;
        }
        //针对自己显示分组消息时，不显示其它消息
        if(StartGroupingDataUtil.myselyInGroup()){
            // Type 2 messages go on to the normal classification. Every other message becomes a
            // zero-height row, so it stays in chatlist and adapter positions still match list
            // indexes.
            if(chatlist.get(position).getType()!=2){
                return CHAT_BG_EMPTY;
            }
        }
        // An empty msgtype never matches any of the three string tests. A row like that is an
        // image row only if its image is non-empty; otherwise it is a text row.
        if (!TextUtils.isEmpty(chatlist.get(position).getMsgtype()) && chatlist.get(position).getMsgtype().equals("redenvelope")) {
            return CHAT_BG_REDPACKET;
        } else if ((!TextUtils.isEmpty(chatlist.get(position).getMsgtype()) && chatlist.get(position).getMsgtype().equals("onlyimg")) || (!TextUtils.isEmpty(chatlist.get(position).getImage()))) {
            return CHAT_BG_IMAGE;
        }else if (!TextUtils.isEmpty(chatlist.get(position).getMsgtype()) && chatlist.get(position).getMsgtype().equals("group")){
            return CHAT_BG_GROUP;
        }else {
            if(isVLiveType){
                return CHAT_VLIVE_TYPE;
            }
            return CHAT_BG_NORMAL;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Views are inflated against the parent with attachToRoot false, which RecyclerView
        // requires because it attaches item views itself.
        LayoutInflater inflater = LayoutInflater.from(context);
        RecyclerView.ViewHolder holder = null;
        switch (viewType){
            case CHAT_BG_NORMAL:
                holder = new NormalHolder(inflater.inflate(R.layout.tk_layout_chat_list_item,parent,false));
                break;
            case CHAT_BG_IMAGE:
                holder = new ImageHolder(inflater.inflate(R.layout.tk_layout_image_chat_list_item,parent,false));
                break;
            case CHAT_BG_REDPACKET:
                holder = new RedpacketHolder(inflater.inflate(R.layout.tk_layout_redpacket_chat_list_item,parent,false));
                break;
            case CHAT_VLIVE_TYPE:
                holder =new NormalLiveHolder(inflater.inflate(R.layout.tk_layout_vlive_chat_list_item,parent,false));
                break;
            case CHAT_BG_GROUP:
                holder =new GroupHolder(inflater.inflate(R.layout.tk_layout_chat_group_item,parent,false));
                break;
            case CHAT_BG_EMPTY:
                // The placeholder is a bare View with MATCH_PARENT width and 0 height, built in
                // code rather than inflated. A hidden message therefore takes no space but still
                // has its position.
                View view=new View(parent.getContext());
                ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,0);
                view.setLayoutParams(layoutParams);
                holder = new EmptyHolder(view);
                break;

        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(chatlist.isEmpty()){
            return;
        }

        // The list copy is the only data source here. Null entries, and EmptyHolder rows that
        // match no instanceof branch below, are left without binding.
        final ChatData chat = chatlist.get(position);
        if(chat==null){
            return;
        }
        final ChatUserBean message = chat.getUser();
        // Group notices carry no user, so the null-user guard exempts view type 4 (CHAT_BG_GROUP).
        // Any other row whose user is null is skipped.
        if(message == null&&getItemViewType(position)!=4) {
            return;
        }
        if(holder instanceof GroupHolder){
            ((GroupHolder) holder).tvGroup.setText(chat.getMessage());
            return;
        }
        if (holder instanceof NormalLiveHolder) {
            // Vlive text rows use white message text and a translucent role badge. The name is
            // shown as "nickname: ", and the width that prefix takes is stored on the chat so
            // setTranslation can indent the message's first line past it.
            NormalLiveHolder normalLiveHolder=(NormalLiveHolder)holder;
            normalLiveHolder.txt_ch_msg.setTextColor(ContextCompat.getColor(context,R.color.white));
            if (message.getRole() == 0) {
                normalLiveHolder.tv_role.setText(R.string.teacher);
                normalLiveHolder.tv_role.setBackgroundResource(R.drawable.bg_4cffffff_9);
                normalLiveHolder.tv_role.setVisibility(View.VISIBLE);
            } else if (message.getRole() == 1) {
                normalLiveHolder.tv_role.setText(R.string.assistant);
                normalLiveHolder.tv_role.setBackgroundResource(R.drawable.bg_white_14);
                normalLiveHolder.tv_role.setVisibility(View.VISIBLE);
            } else {
                normalLiveHolder.tv_role.setVisibility(View.GONE);
            }
            String nickname;
            if (TKUserUtil.mySelf().getPeerId().equals(message.getPeerId())) {
                nickname = context.getString(R.string.me);
            } else {
                nickname = message.getNickName();
            }
            normalLiveHolder.tv_name.setVisibility(View.VISIBLE);
            normalLiveHolder.tv_name.setText(nickname +": ");
            float preWidth=0;
            // A teacher (role 0) also has the teacher label counted into the indent: the label's
            // measured width, the name view's left and right padding, and 2dp. For example, a 24px
            // label, 8px padding on each side and 2dp of 6px add 46px. Added to a 60px name, that
            // gives a stored preWidth of 106.
            if(message.getRole()==0) {
                preWidth =normalLiveHolder.tv_name.getPaint().measureText(context.getString(R.string.teacher))+normalLiveHolder.tv_name.getPaddingLeft()+normalLiveHolder.tv_name.getPaddingRight()+KeyBoardUtil.dp2px(context,2);
            }
          float nameWidth=normalLiveHolder.tv_name.getPaint().measureText(nickname +":  ");
            // This must run before setTranslation, which reads getPreWidth for its
            // LeadingMarginSpan. Reversing the two calls would indent by the value from an earlier
            // bind.
            chat.setPreWidth(nameWidth + preWidth);
            setTranslation(chat,position,normalLiveHolder.txt_ch_msg,normalLiveHolder.txt_eng_msg,normalLiveHolder.img_translation,normalLiveHolder.view);
            return;
        }
        if (holder instanceof NormalHolder) {
            final NormalHolder normalHolder = (NormalHolder)holder;
            if(normalHolder.tv_role!=null){
                // Every branch sets visibility explicitly. A recycled holder therefore never keeps
                // the badge of the message it showed before.
                if (message.getRole() == 0) {
                    normalHolder.tv_role.setText(R.string.teacher);
                    normalHolder.tv_role.setBackgroundResource(R.drawable.bg_ff3997f8_7);
                    normalHolder.tv_role.setVisibility(View.VISIBLE);
                } else if (message.getRole() == 1) {
                    normalHolder.tv_role.setText(R.string.assistant);
                    normalHolder.tv_role.setBackgroundResource(R.drawable.bg_white_14);
                    normalHolder.tv_role.setVisibility(View.VISIBLE);
                } else {
                    normalHolder.tv_role.setVisibility(View.GONE);
                }

            }


            // The header depends on chat type. Type 0 is private only when toId is non-empty and
            // is not the to-all id. Type 1 is always private. Type 2 is a group-chat message when
            // toId starts with "__group", and private otherwise.
            if (chat.getType() == 0) {
                // In the private form, other_to_me is filled with the sender's nickname when toId
                // is my own peer id. Otherwise me_to_other is filled with the recipient's name.
                if (!TextUtils.isEmpty(chat.getToId()) && !TextUtils.equals(chat.getToId(), RoomPubMsgToIdUtil.getInstance().getToAll())) {
                    /** 私聊 */
                    normalHolder.tv_chat_private.setVisibility(View.VISIBLE);
                    /** toid与自己相同时 */
                    if (TextUtils.equals(TKUserUtil.mySelf_peerId(), chat.getToId())) {
                        normalHolder.tv_name.setText(String.format(context.getString(R.string.other_to_me), message.getNickName()));
                    } else {
                        normalHolder.tv_name.setText(String.format(context.getString(R.string.me_to_other), chat.getToName()));
                    }
                } else {
                    normalHolder.tv_chat_private.setVisibility(View.GONE);


                    String nickname;
                    if (TKUserUtil.mySelf().getPeerId().equals(message.getPeerId())) {
                        nickname = context.getString(R.string.me);
                    } else {
                        nickname = message.getNickName();
                    }
                    normalHolder.tv_name.setText(nickname);
                }
            } else if (chat.getType() == 1) {
                normalHolder.tv_chat_private.setVisibility(View.VISIBLE);
                if (TextUtils.equals(TKUserUtil.mySelf_peerId(), chat.getToId())) {
                    normalHolder.tv_name.setText(String.format(context.getString(R.string.other_to_me), message.getNickName()));
                } else {
                    normalHolder.tv_name.setText(String.format(context.getString(R.string.me_to_other), chat.getToName()));
                }
            } else if (chat.getType() == 2 ) {
                // toId is dereferenced directly here, so a type 2 message must carry a non-null
                // toId.
                if(chat.getToId().startsWith("__group")){
                    normalHolder.tv_chat_private.setVisibility(View.GONE);
                    String nickname;
                    if (TKUserUtil.mySelf().getPeerId().equals(message.getPeerId())) {
                        nickname = context.getString(R.string.me);
                    } else {
                        nickname = message.getNickName();
                    }
                    normalHolder.tv_name.setText(nickname);
                }else {
                    normalHolder.tv_chat_private.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(TKUserUtil.mySelf_peerId(), chat.getToId())) {
                        normalHolder.tv_name.setText(String.format(context.getString(R.string.other_to_me), message.getNickName()));
                    } else {
                        normalHolder.tv_name.setText(String.format(context.getString(R.string.me_to_other), chat.getToName()));
                    }
                }
            }


            // A reward title appears only for senders with role 2 or 98 who have a non-empty
            // trophy id. If getRewardInfo finds no match it returns null, and the title text and
            // icon are left untouched.
            if(chat.getTrophyTitleId()!=null&&!chat.getTrophyTitleId().equals("")&&(message.getRole()==2||message.getRole()==98)){
                normalHolder.ll_rewardtitle.setVisibility(View.VISIBLE);
                RewardTilte tilte=getRewardInfo(chat.getTrophyTitleId());
                if(tilte!=null){
                    normalHolder.txt_reward_title.setText(tilte.getName());
                    Glide.with(context).load(tilte.getIcon()).into(normalHolder.icon_reward);
                }
            }else {
                normalHolder.ll_rewardtitle.setVisibility(View.GONE);
            }
            // Customized one-on-one rooms (IS_CUSTOMZIED with room type 0) drop the content
            // background and the role badge. With padding at 5dp, my own bubble is right-aligned
            // with 5/5/10/5 left/top/right/bottom padding. Other people's bubbles are left-aligned
            // with 10/5/5/5.
            if(Constant.IS_CUSTOMZIED&&RoomInfo.getInstance().getRoomType()==0){
                normalHolder.ll_content.setBackground(null);
                normalHolder.tv_role.setVisibility(View.GONE);
                if(!isTKUi){
                    int padding=KeyBoardUtil.dp2px(context,5);
                    if(TKUserUtil.mySelf().getPeerId().equals(message.getPeerId())){
                        normalHolder.lin_normal.setGravity(Gravity.RIGHT);
                        normalHolder.tv_name.setVisibility(View.GONE);
                        normalHolder.txt_ch_msg.setTextColor(context.getColor(R.color.vip_chat_msg_color));
                        normalHolder.ll_msg.setBackgroundResource(R.drawable.student_chat_bj);
                        normalHolder.ll_msg.setPadding(padding,padding,padding*2,padding);
                        }else {
                        normalHolder.txt_ch_msg.setTextColor(context.getColor(R.color.tk_chat_msg_color));
                        normalHolder.tv_name.setVisibility(View.VISIBLE);
                        normalHolder.ll_msg.setPadding(padding*2,padding,padding,padding);
                        normalHolder.ll_msg.setBackgroundResource(R.drawable.teacher_chat_bj);
                        normalHolder.lin_normal.setGravity(Gravity.LEFT);
                        }
                }else {
                    // The isTKUi style and the default branch below both set backgrounds, colors
                    // and gravity. This keeps a recycled holder from carrying over the bubble
                    // styling.
                    normalHolder.ll_content.setBackgroundResource(R.drawable.tk_bg_chat);
                    normalHolder.ll_msg.setBackground(null);
                    normalHolder.txt_ch_msg.setTextColor(context.getColor(R.color.white));
                    normalHolder.tv_name.setTextColor(context.getColor(R.color.color_white_99));
                    normalHolder.lin_normal.setGravity(Gravity.LEFT);
                }
            }else {
                normalHolder.ll_msg.setBackground(null);
                normalHolder.ll_content.setBackgroundResource(R.drawable.tk_bg_chat);
                normalHolder.txt_ch_msg.setTextColor(context.getColor(R.color.white));
                normalHolder.tv_name.setTextColor(context.getColor(R.color.color_white_99));
                normalHolder.lin_normal.setGravity(Gravity.LEFT);
            }

            // Runs after styling because it sets the message text and the visibility of the
            // translate views. The form branch below then overrides both for form messages.
            setTranslation(chat,position,normalHolder.txt_ch_msg,normalHolder.txt_eng_msg,normalHolder.img_translation,normalHolder.view);


            final View finalConvertView=holder.itemView;
            // Tapping a name to open the blacklist popup is wired only outside room type 0.
            if (RoomInfo.getInstance().getRoomType()!=0) {
                normalHolder.tv_name.setOnClickListener(v -> {
                    final RoomUser finalRoomUser;
                    // The user is looked up at tap time, so the popup shows the current room user.
                    // If that user is no longer in the room, nothing happens.
                    finalRoomUser = TKRoomManager.getInstance().getUser(message.getPeerId());
                    if (finalRoomUser == null) {
                        return;
                    }
                    int version = 0;
                    // A tkVersion that is not numeric leaves version at 0, and that fails the
                    // version >= 4 test.
                    try {
                        version = Integer.parseInt(finalRoomUser.getTkVersion());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // Only a teacher tapping a name with role 2 or 98, on a client whose version
                    // is at least 4, gets the popup.
                    if (TKUserUtil.mySelf_isTeacher() && (message.getRole() == 2 || message.getRole() == 98) && version >= 4) {
                        // Tapping the same row again while its popup is showing closes it, which
                        // makes the name a toggle.
                        if (JoinBlackListViewUtils.getInstance().isShowing()&&JoinBlackListViewUtils.getInstance().getCurrentPosition()==position) {
                            JoinBlackListViewUtils.getInstance().releaseView();
                        }else {
                            // On the very first show, a second show call is posted 500ms later as
                            // well as the immediate call. The runnable reads
                            // holder.getAdapterPosition() when it runs, not the position captured
                            // at bind time.
                            if(JoinBlackListViewUtils.getInstance().isFirstShow()){
                                finalConvertView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        JoinBlackListViewUtils.getInstance().showPopViewWithAnchorView(finalConvertView, (ViewGroup) holder.itemView.getParent(),holder.getAdapterPosition(), finalRoomUser);
                                    }
                                },500);
                            }
                            JoinBlackListViewUtils.getInstance().showPopViewWithAnchorView(finalConvertView, (ViewGroup) holder.itemView.getParent(),holder.getAdapterPosition(), finalRoomUser);
                        }
                    }
                });
            }


            /** 表单消息 */
            normalHolder.txt_ch_msg.setOnClickListener(null);
            // The click listener is cleared just above, so a recycled row does not keep an earlier
            // form's handler. State 2 rows replace the text set by setTranslation with rendered
            // HTML, show the plain nickname, and send formId and formNum to the host listener.
            if (chat.getChatMsgState() == 2) {
                normalHolder.img_translation.setVisibility(View.GONE);
                normalHolder.tv_name.setText(message.getNickName());
                normalHolder.txt_ch_msg.setText(Html.fromHtml(chat.getMessage()));
                final ChatData.LiveFormData formData = chat.getLiveFormData();
                normalHolder.txt_ch_msg.setClickable(true);
                normalHolder.txt_ch_msg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnChatWjClickListener != null) {
                            mOnChatWjClickListener.onChatWjClick(formData.getFormId(), formData.getFormNum());
                        }
                    }
                });
            } else if (RoomControler.isHideChatButton()) {/** 隐藏消息翻译 */
                // The translate icon is hidden when the room hides chat controls. The next branch
                // also hides it when the text is exactly the sensitive-word replacement string.
                normalHolder.img_translation.setVisibility(View.GONE);
            } else if (chat.getMessage() != null && chat.getMessage().equals(context.getResources().getString(R.string.tk_block_sensitive_words))) {
                normalHolder.img_translation.setVisibility(View.GONE);
            } else {
                normalHolder.img_translation.setVisibility(View.VISIBLE);
            }

            // This runs after the chain above, so customized one-on-one rooms never show the
            // translate icon, whatever the chain chose.
            if(Constant.IS_CUSTOMZIED&&RoomInfo.getInstance().getRoomType() == 0){
                normalHolder.img_translation.setVisibility(View.GONE);
            }
            // The report icon follows the FunctionSetManage flag on every bind. Its listener opens
            // a confirmation dialog anchored to the tapped view.
            if (FunctionSetManage.getInstance().isShowChatReport()) {
                normalHolder.report.setVisibility(View.VISIBLE);
            } else {
                normalHolder.report.setVisibility(View.GONE);
            }
            normalHolder.report.setOnClickListener(v -> {
                showReportDialog(v);
            });

        } else if (holder instanceof ImageHolder) { ///图片
            // Image rows use the same role badge, header and reward-title rules as text rows, but
            // they have no translate or report controls.
            ImageHolder imageHolder = (ImageHolder)holder;

            if (message.getRole() == 0) {
                imageHolder.tv_role.setText(R.string.teacher);
                imageHolder.tv_role.setVisibility(View.VISIBLE);
                imageHolder.tv_role.setBackgroundResource(R.drawable.bg_ff3997f8_7);
            } else if (message.getRole() == 1) {
                imageHolder.tv_role.setText(R.string.assistant);
                imageHolder.tv_role.setVisibility(View.VISIBLE);
                imageHolder.tv_role.setBackgroundResource(R.drawable.bg_white_14);
            } else {
                imageHolder.tv_role.setVisibility(View.GONE);
            }

            if (chat.getType() == 0) {
                if (!TextUtils.isEmpty(chat.getToId()) && !TextUtils.equals(chat.getToId(), RoomPubMsgToIdUtil.getInstance().getToAll())) {
                    /** 私聊 */
                    imageHolder.tv_chat_private.setVisibility(View.VISIBLE);
                    /** toid与自己相同时 */
                    if (TextUtils.equals(TKUserUtil.mySelf_peerId(), chat.getToId())) {
                        imageHolder.tv_name.setText(String.format(context.getString(R.string.other_to_me), message.getNickName()));
                    } else {
                        imageHolder.tv_name.setText(String.format(context.getString(R.string.me_to_other), chat.getToName()));
                    }
                } else {
                    imageHolder.tv_chat_private.setVisibility(View.GONE);

                    String nickname;
                    if (TKUserUtil.mySelf().getPeerId().equals(message.getPeerId())) {
                        nickname = context.getString(R.string.me);
                    } else {
                        nickname = message.getNickName();
                    }
                    imageHolder.tv_name.setText(nickname);
                }
            } else if (chat.getType() == 1) {
                imageHolder.tv_chat_private.setVisibility(View.VISIBLE);
                if (TextUtils.equals(TKUserUtil.mySelf_peerId(), chat.getToId())) {
                    imageHolder.tv_name.setText(String.format(context.getString(R.string.other_to_me), message.getNickName()));
                } else {
                    imageHolder.tv_name.setText(String.format(context.getString(R.string.me_to_other), chat.getToName()));
                }
            } else if (chat.getType() == 2) {
                if(chat.getToId().startsWith("__group")){
                    imageHolder.tv_chat_private.setVisibility(View.GONE);

                    String nickname;
                    if (TKUserUtil.mySelf().getPeerId().equals(message.getPeerId())) {
                        nickname = context.getString(R.string.me);
                    } else {
                        nickname = message.getNickName();
                    }
                    imageHolder.tv_name.setText(nickname);
                }else {
                    imageHolder.tv_chat_private.setVisibility(View.VISIBLE);
                    if (TextUtils.equals(TKUserUtil.mySelf_peerId(), chat.getToId())) {
                        imageHolder.tv_name.setText(String.format(context.getString(R.string.other_to_me), message.getNickName()));
                    } else {
                        imageHolder.tv_name.setText(String.format(context.getString(R.string.me_to_other), chat.getToName()));
                    }
                }

            }

            if(chat.getTrophyTitleId()!=null&&!chat.getTrophyTitleId().equals("")&&(message.getRole()==2||message.getRole()==98)){
                imageHolder.ll_rewardtitle.setVisibility(View.VISIBLE);
                RewardTilte tilte=getRewardInfo(chat.getTrophyTitleId());
                if(tilte!=null){
                    imageHolder.txt_reward_title.setText(tilte.getName());
                    Glide.with(context).load(tilte.getIcon()).into(imageHolder.icon_reward);
                }
            }else {
                imageHolder.ll_rewardtitle.setVisibility(View.GONE);
            }

            // Vlive styling changes the container background and the badge's color and size to
            // 12dp. These are applied only when isVLiveType is set.
            if(isVLiveType){
                imageHolder.ll_img_chat_container.setBackgroundResource(R.drawable.bg_74000000_14);
                imageHolder.tv_role.setBackgroundResource(R.drawable.bg_4cffffff_9);
                imageHolder.tv_role.setTextColor(ContextCompat.getColor(context,R.color.white));
                imageHolder.tv_role.setTextSize(TypedValue.COMPLEX_UNIT_DIP,12f);

            }




            final ImageView iv_chat = imageHolder.iv_chat;
            // The old bitmap is cleared before the Glide load starts, so a recycled row does not
            // show the previous picture while the new one loads.
            iv_chat.setImageBitmap(null);
            final String image = chat.getImage();
            Glide.with(context).load(image).into(iv_chat);
            // The click hands the image URL, captured at bind time, to the host listener. If no
            // listener is set, the tap is ignored.
            iv_chat.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mOnChatListImageClickListener != null) {
                        mOnChatListImageClickListener.onChatListImageClick(image);
                    }
                }
            });
        } else if (holder instanceof RedpacketHolder) {/// 红包消息
            RedpacketHolder redpacketHolder = (RedpacketHolder) holder;

            if (message.getRole() == 0) {
                redpacketHolder.tv_role.setText(R.string.teacher);
                redpacketHolder.tv_role.setVisibility(View.VISIBLE);
                redpacketHolder.tv_role.setBackgroundResource(R.drawable.bg_ff3997f8_7);
            } else if (message.getRole() == 1) {
                redpacketHolder.tv_role.setText(R.string.assistant);
                redpacketHolder.tv_role.setVisibility(View.VISIBLE);
                redpacketHolder.tv_role.setBackgroundResource(R.drawable.bg_white_14);
            } else {
                redpacketHolder.tv_role.setVisibility(View.GONE);
            }

            redpacketHolder.tv_redpaket.setText(chat.getRedpacket_blessing());
            redpacketHolder.txt_msg_nickname.setText(message.getNickName());

            // The marker view is visible when the stored red-packet state is above 0. Its tag
            // holds the red-packet id so the dialog callback can check which packet it belongs to.
            redpacketHolder.v_redpaket.setVisibility(chat.getRedpacketState() > 0 ? View.VISIBLE : View.GONE);
            redpacketHolder.v_redpaket.setTag(chat.getRedpacket_id());

            final View v_redpaket = redpacketHolder.v_redpaket;
            redpacketHolder.tv_redpaket.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Auditors cannot open red packets, and for them the marker view is not
                    // changed either.
                    if (TKUserUtil.mySelf_isAuditors()) {
                        return;
                    }
                    // The dialog opens only when the singleton dialog is not already showing.
                    // Detail mode is used when the marker is already visible or the viewer is a
                    // teacher, patrol/parent or assistant.
                    if ((v_redpaket.getVisibility() == View.VISIBLE || !RoomSession.isClassBegin || TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isPatrolAndParent() || TKUserUtil.mySelf_isAssistant() || TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator())
                            && (TkLiveRedPacketDialog.getInstance().getDialog() == null || !TkLiveRedPacketDialog.getInstance().getDialog().isShowing())) {
                        TkLiveRedPacketDialog.getInstance()
                                .setRedpacketId(chat.getRedpacket_id()).setBlessing(chat.getRedpacket_blessing()).setRedUser(message.getNickName()).setRedUserRole(message.getRole())
                                .onOpenDetail(v_redpaket.getVisibility() == View.VISIBLE || TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isPatrolAndParent() || TKUserUtil.mySelf_isAssistant())
                                .show(((TKBaseActivity) context).getSupportFragmentManager(), TkLiveRedPacketDialog.class.getName());

                        // The callback is installed on the singleton dialog only once. It compares
                        // each reported id with the tag of the marker view it captured, and only
                        // on a match records the new state on the captured chat.
                        if (TkLiveRedPacketDialog.getInstance().getOnCallBackListener() == null) {
                            TkLiveRedPacketDialog.getInstance().setOnCallBackListener((redpackerId, state) -> {
                                if (v_redpaket.getTag() != null && String.valueOf(v_redpaket.getTag()).equals(redpackerId)) {
                                    chat.setRedpacketState(state);
                                }
                            });
                        }
                    }

                    // After any tap by a non-auditor the marker becomes visible, whether or not a
                    // dialog was opened.
                    v_redpaket.setVisibility(View.VISIBLE);
                }
            });
        }

    }

    /**
     * Fills a text row's message view with emoji spans and links, and sets the long-press copy. In
     * vlive mode with non-empty text it returns right after setting the text. Otherwise it goes on
     * to wire the translate icon and show any stored translation.
     */
    public void setTranslation(final ChatData chat, final int position, final HttpTextView txt_ch_msg, final TextView txt_eng_msg, final ImageView img_translation, View view){
        /** 消息翻译 */
        if (!TextUtils.isEmpty(chat.getMessage())) {

            /** 设置长按复制 */
            txt_ch_msg.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long press copies the raw message, [em_n] codes included. Returning false
                    // leaves the long press unconsumed.
                    ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(chat.getMessage());
                    TKToast.showToast(context, context.getString(R.string.copy_success), Toast.LENGTH_SHORT);
                    return false;
                }
            });

            if(isVLiveType){
                SpannableStringBuilder stylebuilder =new SpannableStringBuilder(chat.getMessage());
                // Senders with role 2 or 98 get clickable links only when the room allows chat
                // URLs. Everyone else always gets them.
                if (chat.getUser().getRole() == 2 || chat.getUser().getRole() == 98) {
                    if (RoomControler.isAllowedSendChatUrl()) {
                        stylebuilder=txt_ch_msg.recognUrl(chat.getMessage());
                    }
                } else {
                    stylebuilder=txt_ch_msg.recognUrl(chat.getMessage());
                }
                // The indent applies to the first line only: it starts preWidth pixels in, and
                // later lines start at 0. With preWidth 106, the first line begins 106px from the
                // left.
                stylebuilder.setSpan(new LeadingMarginSpan.Standard((int) chat.getPreWidth(),0),0,stylebuilder.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // The emoji offsets come from matching the raw message, so this depends on
                // stylebuilder holding the same characters as chat.getMessage().
                txt_ch_msg.setText(getFace(chat.getMessage(),stylebuilder,txt_ch_msg));
                txt_ch_msg.setMovementMethod(LinkMovementMethod.getInstance());
                return;
            }else {
                // The non-vlive path builds the emoji spans first. It then uses setUrlText for
                // link handling, or plain setText when the room blocks links from role 2 or 98.
                SpannableStringBuilder builder = getFace(chat.getMessage(), txt_ch_msg);
                if (chat.getUser().getRole() == 2 || chat.getUser().getRole() == 98) {
                    if (RoomControler.isAllowedSendChatUrl()) {
                        txt_ch_msg.setUrlText(builder);
                    } else {
                        txt_ch_msg.setText(builder);
                    }
                } else {
                    txt_ch_msg.setUrlText(builder);
                }

            }

        }

        // Emoji codes are stripped out: "[em_3]hi" gives "hi", and "[em_3][em_12]" gives an empty
        // string. Emoji-only messages are marked as translated, so further down they show the
        // disabled icon and no translation.
        final String message = chat.getMessage().replaceAll("(\\[e*m_)\\d{1,2}(\\])", "");
        if (TextUtils.isEmpty(message)) {
            chat.setTrans(true);
        }
        if (!TextUtils.isEmpty(message)) {

            // The translate listener is attached only when real text remains after stripping.
            img_translation.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The statistics event is sent before the empty check, so it counts taps even
                    // if the message was cleared since binding.
                    TkStatisticsManager.getInstance().onEventChatPageTranslateClick("translate", "翻译");
                    if (TextUtils.isEmpty(chat.getMessage())) {
                        return;
                    }
                    // The request carries the adapter position captured at bind time and the
                    // message with its emoji codes stripped.
                    Translate.getInstance().translate(position, chat.getMessage().replaceAll("(\\[e*m_)\\d{1,2}(\\])",""));
                }
            });
        }


        // A stored translation is shown with its emoji codes turned into images as well.
        if (!TextUtils.isEmpty(chat.getTrans())) {
            txt_eng_msg.setText(getFace(chat.getTrans(), txt_eng_msg));
        }

        // In vlive mode the icon and translation visibility are left as they are in the layout.
        if(!isVLiveType){
            // A translated message with text shows the disabled icon, the divider view and the
            // translation. An untranslated one shows the default icon and hides the other two.
            if (chat.isTrans()) {
                if (TextUtils.isEmpty(message)) {
                    img_translation.setImageResource(R.drawable.tk_translation_disable);
                    view.setVisibility(View.GONE);
                    txt_eng_msg.setVisibility(View.GONE);
                    return;
                }
                img_translation.setImageResource(R.drawable.tk_translation_disable);
                view.setVisibility(View.VISIBLE);
                txt_eng_msg.setVisibility(View.VISIBLE);
            } else {

                img_translation.setImageResource(R.drawable.tk_translation_default);
                txt_eng_msg.setVisibility(View.GONE);
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Releases the JoinBlackListViewUtils popup, using the same call the name tap uses to close
     * it.
     */
    public void closeChatWindow() {
        JoinBlackListViewUtils.getInstance().releaseView();
    }

    /**
     * Wraps the zero-height view created for CHAT_BG_EMPTY. It has no fields and is never bound.
     */
    class EmptyHolder extends RecyclerView.ViewHolder{

        public EmptyHolder(View view) {
            super(view);
        }

    }
    class GroupHolder extends RecyclerView.ViewHolder{
        /**
         * Holds the single text view that shows a group notice's message.
         */
        TextView tvGroup;
        public GroupHolder(View view) {
            super(view);
            tvGroup= view.findViewById(R.id.tv_group);

        }

    }
    /**
     * Has the same message, translate, divider and badge fields as NormalHolder, so setTranslation
     * can be called with either holder.
     */
    class NormalLiveHolder extends RecyclerView.ViewHolder {
        LinearLayout lin_normal;
        TextView tv_name;
        HttpTextView txt_ch_msg;
        ImageView img_translation;
        TextView txt_eng_msg;
        View view;
        TextView tv_role;

        public NormalLiveHolder(View view) {
            super(view);
            lin_normal=view.findViewById(R.id.lin_normal);
            tv_name = view.findViewById(R.id.txt_msg_nickname);
            txt_ch_msg = view.findViewById(R.id.txt_ch_msg);
            img_translation = view.findViewById(R.id.img_translation);
            txt_eng_msg = view.findViewById(R.id.txt_eng_msg);
            this.view = view.findViewById(R.id.view);
            tv_role = view.findViewById(R.id.tv_role);
        }

    }
    /**
     * The text-row holder. view is the divider between the message and its translation, and
     * tv_name is looked up by the txt_msg_nickname id.
     */
    class NormalHolder extends RecyclerView.ViewHolder { /// 文字消息
        LinearLayout lin_normal;
        TextView tv_name;
        HttpTextView txt_ch_msg;
        ImageView img_translation;
        TextView txt_eng_msg;
        View view;
        TextView tv_role;
        TextView tv_chat_private;

        TextView txt_ts;
        LinearLayout ll_msg;
        LinearLayout ll_content;
        LinearLayout ll_rewardtitle;
        ImageView icon_reward;
        TextView txt_reward_title;

        ImageView report;


        public NormalHolder(View view) {
            super(view);
            lin_normal = view.findViewById(R.id.lin_normal);
            tv_name = view.findViewById(R.id.txt_msg_nickname);
            txt_ch_msg = view.findViewById(R.id.txt_ch_msg);
            img_translation = view.findViewById(R.id.img_translation);
            txt_eng_msg = view.findViewById(R.id.txt_eng_msg);
            this.view = view.findViewById(R.id.view);
            tv_role = view.findViewById(R.id.tv_role);
            tv_chat_private = view.findViewById(R.id.tv_chat_private);

            ll_msg=view.findViewById(R.id.ll_msg);
            ll_content = view.findViewById(R.id.ll_content);
            ll_rewardtitle = view.findViewById(R.id.ll_rewardtitle);
            icon_reward = view.findViewById(R.id.icon_reward);
            txt_reward_title = view.findViewById(R.id.txt_reward_title);

            report = view.findViewById(R.id.report);
        }

    }

    /**
     * The image-row holder. Header, role and reward-title views share their ids with the text-row
     * layout.
     */
    class ImageHolder extends RecyclerView.ViewHolder { /// 图片消息
        ImageView iv_chat;
        TextView tv_name;
        TextView tv_role;
        TextView tv_chat_private;
        LinearLayout ll_rewardtitle;
        ImageView icon_reward;
        TextView txt_reward_title;
        LinearLayout ll_img_chat_container;

        public ImageHolder(View view) {
            super(view);
            ll_img_chat_container=view.findViewById(R.id.ll_img_chat_container);
            iv_chat = view.findViewById(R.id.iv_chat);
            tv_name = view.findViewById(R.id.txt_msg_nickname);
            tv_role = view.findViewById(R.id.tv_role);
            tv_chat_private = view.findViewById(R.id.tv_chat_private);
            ll_rewardtitle = view.findViewById(R.id.ll_rewardtitle);
            icon_reward = view.findViewById(R.id.icon_reward);
            txt_reward_title = view.findViewById(R.id.txt_reward_title);
        }

    }

    /**
     * The red-packet holder. v_redpaket is the marker whose visibility and tag record the packet's
     * state and id.
     */
    class RedpacketHolder extends RecyclerView.ViewHolder { /// 红包消息
        ImageView iv_redpacket;
        TextView tv_role;
        TextView tv_redpaket;
        View v_redpaket;
        TextView txt_msg_nickname;

        public RedpacketHolder(View view) {
            super(view);
            tv_role = view.findViewById(R.id.tv_role);
            tv_redpaket = view.findViewById(R.id.tk_redpaket);
            v_redpaket = view.findViewById(R.id.v_redpaket);
            txt_msg_nickname = view.findViewById(R.id.txt_msg_nickname);

            // On non-pad devices, sets 10px of drawable padding and 10px of horizontal padding.
            // These are raw pixels, not dp.
            if(!Tools.isPad()){
                tv_redpaket.setCompoundDrawablePadding(10);
                tv_redpaket.setPadding(10,0,10,0);
            }
        }

    }


    /**
     * 将[em_0]转为表情
     *
     * @param Message 文本
     */
    private SpannableStringBuilder getFace(String Message, TextView textView) {
        // Each match of the emoji pattern loads the asset face/<code>.png and scales it to a
        // square twice the view's text size. A MyIm span then covers the code. With a 42px text
        // size the image becomes 84x84. If one code fails, through a missing or undecodable asset,
        // the error is printed, that code stays plain text, and later codes are still processed.
        SpannableStringBuilder spannableString = new SpannableStringBuilder(Message);
        String regexp = "(\\[e*m_)\\d{1,2}(\\])";
        Pattern p = Pattern.compile(regexp);
        Matcher m = p.matcher(Message);
        while (m.find()) {
            String tempText = m.group();

            try {
                // Drops one character from each end: "[em_12]" becomes "em_12", which maps to the
                // asset face/em_12.png.
                String num1 = tempText.substring("[".length(), tempText.length() - "]".length());

                String num = num1.concat(".png");
                Bitmap bitmap = decodeFace("face/" + num);
                Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, (int) (textView.getTextSize() * 2), (int) (textView.getTextSize() * 2), true);
                spannableString.setSpan(
                        new MyIm(context, bitmap1), m.start(),
                        m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return spannableString;
    }

    /**
     * try-with-resources closes the asset stream after decoding, even when decoding throws. A
     * missing asset throws IOException to the caller.
     */
    private Bitmap decodeFace(String path) throws IOException {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Works like the two-argument getFace but adds spans to a builder the caller supplies. Match
     * offsets come from Message, so the builder must hold exactly that text.
     */
    private SpannableStringBuilder getFace(String Message,SpannableStringBuilder spannableString, TextView textView) {
        String regexp = "(\\[e*m_)\\d{1,2}(\\])";
        Pattern p = Pattern.compile(regexp);
        Matcher m = p.matcher(Message);
        while (m.find()) {
            String tempText = m.group();

            try {
                String num1 = tempText.substring("[".length(), tempText.length() - "]".length());

                String num = num1.concat(".png");
                Bitmap bitmap = decodeFace("face/" + num);
                Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, (int) (textView.getTextSize() * 2), (int) (textView.getTextSize() * 2), true);
                spannableString.setSpan(
                        new MyIm(context, bitmap1), m.start(),
                        m.end(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return spannableString;
    }


    /**
     * Maps role codes 0, 1, 2 and 4 to their label strings. Any other code gives an empty string.
     */
    private String getRoleStr(int role) {
        if (role == 0) {
            return context.getString(R.string.teacher);
        } else if (role == 2) {
            return context.getString(R.string.student);
        } else if (role == 4) {
            return context.getString(R.string.lass_patrol);
        } else if (role == 1) {
            return context.getString(R.string.assistant);
        } else {
            return "";
        }
    }

    /**
     * Called with a form message's form id, and with its formNum passed as joinId.
     */
    public interface OnChatWjClickListener {

        void onChatWjClick(String formId, String joinId);
    }

    /**
     * Receives the image URL of the tapped chat image.
     */
    public interface OnChatListImageClickListener {
        void onChatListImageClick(String url);
    }

    public void setOnChatListImageClickListener(OnChatListImageClickListener l) {
        this.mOnChatListImageClickListener = l;
    }

    public void setOnChatWjClickListener(OnChatWjClickListener l) {
        this.mOnChatWjClickListener = l;
    }

    /**
     * A linear scan with no break, so if several entries share an id, the last one wins. It
     * returns null for a null or empty list, or when nothing matches. Each entry's id must be
     * non-null, because equals is called on it.
     */
    private RewardTilte getRewardInfo(String id) {
        List<RewardTilte> list = RoomInfo.getInstance().getRewardTilteList();
        RewardTilte rewardTilte = null;
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getId().equals(id)) {
                    rewardTilte = list.get(i);
                }
            }
            return rewardTilte;
        } else {
            return rewardTilte;
        }
    }

    /**
     * Shows a confirmation dialog. On OK it closes the dialog and, 500ms later, shows a
     * report-submitted toast.
     */
    private void showReportDialog(View view) {
        Tools.showDialog(context, R.string.remind, context.getString(R.string.tk_chat_report), new Tools.OnDialogClick() {
            @Override
            public void dialog_ok(Dialog dialog) {
                // The toast is posted on the tapped view and is skipped if the activity is
                // finishing by then.
                view.postDelayed(() -> {
                    if(!((Activity) context).isFinishing()) {
                        TKToast.customToast(context, context.getString(R.string.tk_report_commit_msg));
                    }
                }, 500);

                // The dialog is dismissed at once, before the delayed toast appears.
                dialog.dismiss();
            }
        });
    }

}
