/*
 * Picks preview sprite sheets from a list of image URLs and shows the frame for a seek position in
 * a SpriteImageView. The constructor runs filterAndSort, which keeps only the URLs of the widest
 * size and orders them. It then reads the cell height and time ranges from the first usable file
 * name. showPreViewPic turns a progress value into a sheet index and a cell index, and loads a
 * sheet through Glide only when the sheet changes. The instance fields hold this shared state, and
 * currentSpriteNo remembers which sheet the view holds.
 */
package com.zalnotra.weplayer.util;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.zalnotra.weplayer.widget.SpriteImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 出回放雪碧图的工具类
 */
public class PreviewSpriteUtil {
    private final static String TAG = "PreviewSpriteUtil";
    //每张预览图片的宽度（像素）
    private static final int PREVIEW_IMAGE_WIDTH_PX = 272;
    //预览图片的最小宽度
    private static final int PREVIEW_IMAGE_MIN_SIZE = 180;
    //预览图片宽度的前缀
    private static final String DEFAULT_PREFIX = "preview_" + PREVIEW_IMAGE_WIDTH_PX ;
    //预览图片的地址规则
    private static final String SPRITE_PICTURE_NAME_REGEX = ".+" + PreviewSpriteUtil.DEFAULT_PREFIX + "(_\\d+(\\.\\d+){0,1}){5}\\..+";
    //每张预览图片的高度（像素）
    private int previewPicHeight = 0;
    //每个预览大图的时间间隔
    private int timeRangePerSprite = 0;
    //每张预览图片时间间隔
    private int timeRangePerPreview = 0;
    //大图预览序号
    private int currentSpriteNo = -1;
    //预览图片的宽度名称后缀。例如“preview_416_676=5_8_64_640_0_0,0_640_0_128_17435,0_640_960_1280_17494,0_640_1920_2030_14437.jpg”，maxSize表示“676”
    private String maxSize = "0";
    private List<String> previewPicUrls;//雪碧图URL集合

    public PreviewSpriteUtil(){}

    /**
     * 实例化预览图片工具
     * @param allPreviewPicUrls 所有预览图片的集合
     */
    public PreviewSpriteUtil(List<String> allPreviewPicUrls){
        filterAndSort(allPreviewPicUrls);//过滤和排序预览图片集合

        // filterAndSort leaves the list null on empty input and empty when every name is filtered
        // out; both cases end here with no sizes set.
        if(isEmpty(previewPicUrls)){
            return;
        }

        for (String pictureUrl : previewPicUrls) {//地址规则符合才进入
            String spritePicName;
            int beginIndex = pictureUrl.lastIndexOf("/");
            int endIndex = pictureUrl.length();
            spritePicName = pictureUrl.substring(beginIndex + 1, endIndex);//获取预览图片的名称
            LogUtils.d("Sprite picture name is: " + spritePicName);

            //定义表达式
            String regExpressions = "\\d+(\\.\\d+){0,1}";
            //创建正则表达式对象
            Pattern pattern = Pattern.compile(regExpressions);
            //匹配文本
            Matcher matcher = pattern.matcher(spritePicName);

            List<Float> digitList = new ArrayList<Float>();

            // For a name such as preview_272_153_5_3_0_45.jpg this collects 272, 153, 5, 3, 0 and
            // 45; the extension adds nothing because it has no digits.
            while (matcher.find()) {//循环获取预览图片名称中符合规则的数字
                digitList.add(Float.valueOf(matcher.group()));//添加进数字集合
            }

            // Index 0 is the width already held in maxSize, and index 3 is not read.
            previewPicHeight = digitList.get(1).intValue();//每张预览图片的高度
            timeRangePerPreview = digitList.get(2).intValue();//每张预览图片时间间隔
            int startTime = digitList.get(4).intValue();//开始时间
            int endTime = digitList.get(5).intValue();//结束时间

            // With start 0, end 45 and 5 per cell, one sheet spans 45 - 0 + 5 = 50, adding one
            // cell's range to the distance from start to end.
            timeRangePerSprite = endTime - startTime + timeRangePerPreview;//每个预览大图片中的时间间隔

            // The fields keep the rejected values, so if no name passes, showPreViewPic's own
            // checks stop it from drawing.
            if(previewPicHeight<=0||timeRangePerPreview<=0||timeRangePerSprite<=0){
                LogUtils.d("Sprite picture name is invalid, try parse the next one.");
                continue;
            }
            LogUtils.d("previewPicHeight="+previewPicHeight+", timeRangePerSprite="+timeRangePerSprite+",timeRangePerPreview="+timeRangePerPreview);
            // Only the first passing name in sorted order sets these values, and they are then
            // used for every sheet.
            break;//成功匹配时退出循环
        }

    }

    /**
     * Returns without drawing on a null context, an empty URL list or any non-positive value from
     * parsing; progress must be in the same unit as the time values in the names.
     */
    public void showPreViewPic(Context context, SpriteImageView siv, int progress, int duration){
        if(context == null){
            LogUtils.d("context is empty, do nothing.");
            return;
        }
        if(isEmpty(previewPicUrls)){
            LogUtils.d("previewPicUrls is empty, do nothing.");
            return;
        }
        if(timeRangePerSprite<=0){
            LogUtils.d("timeRangePerSprite is invalid!");
            return;
        }
        if(timeRangePerPreview<=0){
            LogUtils.d("timeRangePerPreview is invalid!");
            return;
        }
        if(previewPicHeight<=0){
            LogUtils.d("previewPicHeight is invalid!");
            return;
        }

        // With sheet range 50 and cell range 5, progress 120 gives spriteNo 120/50 = 2 and
        // previewNo (120-100)/5 = 4, the fifth cell of the third sheet.
        int spriteNo = progress / timeRangePerSprite;//大图序号
        int previewNo = (progress-spriteNo*timeRangePerSprite) / timeRangePerPreview;//截图在小图中的位置
        LogUtils.d("大图位置 spriteNo="+spriteNo+",小图位置 previewNo="+previewNo);
        // Java division truncates toward zero, so progress -10 gives spriteNo 0 but previewNo -2,
        // and the call is ignored.
        if (spriteNo < 0 || previewNo < 0) return;
        // Nothing is redrawn when both indices match what the view already shows.
        if (previewNo != siv.getCurrentPosition() || spriteNo != currentSpriteNo) {//和截图在大图中的位置或所在的大图不同时
            siv.setPosition(previewNo);
            // Cell width comes from the widest size in the names, or 272 while maxSize is still 0.
            siv.setSpriteSize(Integer.parseInt(maxSize) > 0 ? Integer.parseInt(maxSize) : PREVIEW_IMAGE_WIDTH_PX, previewPicHeight);
            if (spriteNo != currentSpriteNo) {//和截图所在的大图的位置不同时
                currentSpriteNo = spriteNo;
                // currentSpriteNo is updated even when the index is past the last sheet, so the
                // next call with the same index only invalidates and does not log again.
                if (previewPicUrls.size() <= spriteNo) {
                    LogUtils.d("Can not find pic from previewPicUrls, spriteNo=" + spriteNo);
                } else {
                    // The sheet keeps its own size: the preview's place in it is counted in its pixels.
                    Glide.with(context).load(previewPicUrls.get(spriteNo)).override(Target.SIZE_ORIGINAL).into(siv);
                }
            } else {
                // Same sheet, new cell: the loaded image stays, and the view redraws at the new
                // position.
                siv.invalidate();//使视图无效
            }
        }
    }

    /**
     * 过滤及排序预览图片地址集合
     */
    private void filterAndSort(List<String> allPicUrls){
        if(isEmpty(allPicUrls)) {
            LogUtils.d("allPreviewPicUrls is empty, do nothing.");
            return;
        }

        previewPicUrls = new ArrayList<>();
        float maxSize_f = 0.0f;
        //找出最大的图片尺寸
        for (String pictureUrl : allPicUrls) {
            String spritePicName;
            int beginIndex = pictureUrl.lastIndexOf("/");
            int endIndex = pictureUrl.length();
            spritePicName = pictureUrl.substring(beginIndex + 1, endIndex);
            String sizes[] = spritePicName.split("_");
            float size_f;
            try {
                // A name with fewer than two tokens gets -1 and never wins; a token that is not a
                // number skips that URL.
                size_f = sizes.length > 1 ? Float.parseFloat(sizes[1]) : -1f;
            } catch (NumberFormatException e) {
                continue;
            }
            if (sizes.length > 1 && size_f >= maxSize_f) {
                maxSize_f = size_f;
                this.maxSize = sizes[1];
            }
        }
        LogUtils.d("Sprite picture max size is: " + this.maxSize);
        for (String pictureUrl : allPicUrls) {
            // If the widest size is below 180, every URL is rejected and the list stays empty;
            // with names for widths 160 and 272, only the 272 ones are kept.
            if (Float.parseFloat(maxSize) >= PREVIEW_IMAGE_MIN_SIZE && !TextUtils.isEmpty(pictureUrl) && pictureUrl.matches(SPRITE_PICTURE_NAME_REGEX.replace(DEFAULT_PREFIX, "preview_"+maxSize))) {//地址规则符合才加进来，符合maxsize的地址加进来
                previewPicUrls.add(pictureUrl);
            }
        }

        //按照后缀的序号进行升序排列
        Collections.sort(previewPicUrls, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                int pos1 = 0;
                int pos2 = 0;
                if(o1.length()>=o1.lastIndexOf(".")&&o2.length()>=o2.lastIndexOf(".")){
                    // The key is the integer between the last underscore and the last dot; in
                    // preview_272_153_5_3_0_45.jpg that is 45, so sheets come in rising order of
                    // that last number.
                    pos1 = OTTFormat.convertInt(o1.substring(o1.lastIndexOf("_")+1, o1.lastIndexOf(".")));
                    pos2 = OTTFormat.convertInt(o2.substring(o2.lastIndexOf("_")+1, o2.lastIndexOf(".")));
                }
                return pos1 - pos2;
            }
        });
    }

    /**
     * 是否有预览图片，返回
     */
    public boolean hasPreviewPicUrl(){
        // False both when the default constructor was used and when filtering kept nothing.
        return !isEmpty(previewPicUrls);
    }
    /**
     * 判断集合是否为空
     */
    public boolean isEmpty(Collection collection){
        return collection==null||collection.isEmpty();
    }
}
