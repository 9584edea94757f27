/*
 * Displays question or chat text with its first line indented, optionally turning URLs into links
 * and bracketed emoji codes into inline images. The three setQuestionText overloads cover three
 * cases. The first uses a fixed 22 dp indent. The second adds role-dependent URL handling plus
 * emoji images. The third sizes the indent from a neighbouring view once that view is laid out.
 * Emoji images are read from the app's assets under face/ and scaled to the current text size.
 */
package com.zalnotra.ui.live;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.LeadingMarginSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalnotra.room.RoomControler;
import com.zalnotra.tools.HttpTextView;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.ui.view.MyIm;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TKQuestionTextView extends AppCompatTextView {

    private Context mContext;
    /**
     * Created on the first URL formatting and reused afterwards.
     */
    private HttpTextView htv;

    public TKQuestionTextView(Context context) {
        this(context, null);
    }

    public TKQuestionTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TKQuestionTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    /**
     * 设置消息内容
     *
     * @param content
     */
    public void setQuestionText(String content) {
        SpannableString spannableString = new SpannableString(content);
        // LeadingMarginSpan.Standard(first, rest) indents the first line of each paragraph by 22
        // dp and the other lines by 0, across the whole text.
        LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(KeyBoardUtil.dp2px(mContext, 22), 0);
        spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        setText(spannableString);
    }

    /**
     * 设置消息内容
     *
     * @param fromroleid
     * @param content
     */
    public void setQuestionText(int fromroleid, String content) {
        SpannableStringBuilder spannableString;
        switch (fromroleid) {
            // Roles 2 and 98 get URL formatting only when the room allows chat URLs; every other
            // role always gets it.
            case 2:
            case 98:
                if (RoomControler.isAllowedSendChatUrl()){
                    spannableString = formatUrlContent(content);
                } else {
                    spannableString = new SpannableStringBuilder(content);
                }
                break;
            default:
                spannableString = formatUrlContent(content);
                break;
        }

        //首行缩进
        LeadingMarginSpan.Standard span1 = new LeadingMarginSpan.Standard(KeyBoardUtil.dp2px(mContext, 22), 0);
        spannableString.setSpan(span1, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        // Matches "[", zero or more "e", "m_", one or two digits and "]", such as [em_5], [m_7] or
        // [em_12]; [em_123] does not match.
        String emojiCode = "(\\[e*m_)\\d{1,2}(\\])";
        Pattern pattern = Pattern.compile(emojiCode);
        Matcher matcher = pattern.matcher(content);
        while (matcher.find()) {
            String key = matcher.group();
            try {
                int symbol = "[".length();  // 去掉开头的[
                int end = "]".length(); // 例如：[em_88]
                // Strips one character from each end, so [em_12] becomes em_12.png and is read
                // from face/em_12.png.
                key = key.substring(symbol, key.length() - end) + ".png";
                AssetManager am = mContext.getAssets();
                String f = "face/" + key;
                InputStream is = am.open(f);
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                // The image is scaled to a square whose side equals the text size in pixels, so it
                // sits on the line like a character.
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) getTextSize(), (int) getTextSize(), true);
                spannableString.setSpan(new MyIm(mContext, bitmap), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setText(spannableString);
        // Without this movement method, link spans from URL formatting would not respond to taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 识别url并格式化内容
     */
    private SpannableStringBuilder formatUrlContent(String content) {
        if (htv == null) {
            htv = new HttpTextView(mContext);
        }
        return htv.recognUrl(content);
    }

    /**
     * 设置消息内容，异步按pointView的宽度设置首行缩进
     */
    public void setQuestionText(final TextView pointView, final String content) {

        // Posting waits until pointView has its measured width; for example, a 60 px view gives an
        // indent of 60 px plus 4 dp. The text is set later, so a setText made after this call can
        // be overwritten.
        pointView.post(new Runnable() {
            @Override
            public void run() {
                SpannableString spannableString = new SpannableString(content);

                LeadingMarginSpan.Standard span = new LeadingMarginSpan.Standard(pointView.getWidth() + KeyBoardUtil.dp2px(mContext, 4), 0);
                spannableString.setSpan(span, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                setText(spannableString);
            }
        });
    }

}
