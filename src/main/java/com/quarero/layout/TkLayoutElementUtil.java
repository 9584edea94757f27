/*
 * Computes a grid of equal-sized rectangles for a number of elements inside an area, each returned
 * as an ElementBean holding its left offset, top offset, width and height. Both modes fill
 * elements row by row from the top-left corner, with `interval` pixels between neighbours, and do
 * not centre the grid. Without autoFill it searches for the fewest columns whose rows fit the area
 * height at the given aspect ratio. With autoFill it searches row counts instead, and can fall
 * back to sizing elements from the area height.
 */
package com.quarero.layout;

import com.talmeno.utils.TKLog;

import java.util.ArrayList;
import java.util.List;

public class TkLayoutElementUtil {

    /**
     * Same as the six-argument overload with autoFill off.
     */
    public static List<ElementBean> layoutElements(int areaWidth, int areaHeight, int elementsCount, double eleWidthHeightRatio, int interval) {
        return layoutElements(areaWidth, areaHeight, elementsCount, eleWidthHeightRatio, interval , false);
    }

    /***
     * @param areaWidth   展示区域的宽
     * @param areaHeight  展示区域的高
     * @param elementsCount   要布局的元素个数 （排列要展示的视频个数）
     * @param eleWidthHeightRatio  元素的宽高比
     * @param interval   元素之间的间隔
     * @return    元素的 ElementBean 组成的 list
     * autoFill 布局时，能否调整元素的宽高比例，尽可能让界面填满
     */
    public static List<ElementBean> layoutElements(int areaWidth, int areaHeight, int elementsCount, double eleWidthHeightRatio, int interval , boolean autoFill) {
        TKLog.i("Element","areaWidth="+ areaWidth+ "   areaHeight  ="+ areaHeight +  "  elementCount="+elementsCount+ "    aspectRatio="+ eleWidthHeightRatio+  "   innerPadding=" + interval);
        List<ElementBean> beanList = new ArrayList<>();
        // A zero or negative count yields an empty list rather than an error.
        if(elementsCount <= 0){
            //没有指定元素的个数，无法布局
            return beanList;
        }
        if(!autoFill){
            for (int columns = 1;  ; columns++) {
                // Example: area 1000x600, 4 elements, ratio 16/9, interval 0: one column gives 4
                // rows of 562, too tall; two columns give 2 rows of 281, total 562, which fits.
                double rows = Math.ceil(elementsCount / (double) columns);
                int width = (int) ((areaWidth - (columns - 1) * interval) / (double) columns);
                int height = (int) (width / eleWidthHeightRatio);
                if(height * rows +  interval * (rows - 1) <= areaHeight){
                    for (int i = 0; i < elementsCount; i++) {
                        // indexX holds the row and indexY the column, so element 3 in that example
                        // sits at 500, 281.
                        int indexX = (i) / columns;
                        int indexY = (i) % columns;
                        ElementBean elementBean = new ElementBean(indexY * width +  indexY * interval,indexX * height +  indexX * interval, width, height);
                        beanList.add(elementBean);
                    }
                    break;
                }
            }
        }else {
            //列数
            int cols;
            //视频宽度
            int width;
            //视频高度
            int height;
            for (int i = 1; ; i++){
                // Here i is the row count, and the columns follow from it.
                cols = (int)Math.ceil(elementsCount / (double)i);
                width = (areaWidth - (cols - 1) * interval)/ cols;
                height = (int) (width / eleWidthHeightRatio);
                // If even this width gives a taller element than the area, the height is taken
                // from the area and the width from the ratio.
                if(height > areaHeight){
                    //此时的宽高比不合适了，自动填充
                    width = (int) (areaHeight * eleWidthHeightRatio);
                    height= areaHeight;
                    break;
                }
                int areaHeightTmp = areaHeight - (i * interval );
                // Stops at the first row count whose element height exceeds the per-row height
                // that one more row would leave.
                if(height > areaHeightTmp / (i + 1)){
                    break;
                }
            }
            for (int i = 0; i < elementsCount; i++) {
                int indexX = i / cols;
                int indexY = i % cols;
                beanList.add(new ElementBean(indexY * width + indexY * interval, indexX * height + indexX * interval, width, height));
            }
        }
        return beanList;
    }
}
