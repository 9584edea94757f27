/*
 * Keeps one shared instance that scales a course RelativeLayout evenly on both axes and sets
 * itself as that layout's touch listener. initView must run before onPageScale, because scaling
 * writes to the stored layout. The touch handler consumes nothing, so touches still reach the
 * layout's own handling.
 */
package com.zalnotra.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ViewScaleUtils implements View.OnTouchListener{
	private static volatile ViewScaleUtils mInstance;
	private int whiteBoardwidth,whiteBoardheight;
	private RelativeLayout rlCourse;

	/**
	 * Throws once an instance exists, so getInstance stays the only way to create one.
	 */
	private ViewScaleUtils(){
		if(mInstance!=null){    
			throw new RuntimeException("instance is exist!");    
		}	
	}
	
    /**
     * The volatile field lets a thread that skips the lock still see a fully built instance.
     */
    public static ViewScaleUtils getInstance(){  
        // 对象实例化时与否判断（不使用同步代码块，instance不等于null时，直接返回对象，提高运行效 率）  
    	if (mInstance == null) {  
            // 同步代码块（对象未初始化时，使用同步代码块，保证多线程访问时对象在第一次创建后，不再重复被创建）  
            synchronized (VideoProfileUtil.class) {  
                // 未初始化，则初始instance变量  
            	if (mInstance == null) {  
                    mInstance = new ViewScaleUtils();  
                }
            }  
        }  
        return mInstance;  
    }  
    
    public void initView(RelativeLayout rlCourse){
    	this.rlCourse = rlCourse;
        rlCourse.setOnTouchListener(this);
    }
    
    public void onPageScale(float x){
    	onScale(x);
    }   
    
    /**
     * Both axes get the same factor, so proportions hold; for example, 1.5 draws the layout at
     * 150% around its pivot.
     */
    private void onScale(float x){
    	rlCourse.setScaleX(x);
    	rlCourse.setScaleY(x);
    }
    
    private void onScaleItem(ViewGroup con,int width,int height){
    	for (int i = 0; i < con.getChildCount(); i++) {
    		ViewGroup.LayoutParams vlp = con.getChildAt(i).getLayoutParams();
			vlp.width = width;
    		vlp.height = height;
    		con.getChildAt(i).setLayoutParams(vlp);
			if(con.getChildAt(i) instanceof ViewGroup && ((ViewGroup)con.getChildAt(i)).getChildCount()>0){
				onScaleItem((ViewGroup)con.getChildAt(i),width,height);
			}
    	}
    }
    
    public void  SetFaceShareSize(int whiteBoardwidth, int whiteBoardheight){
    	this.whiteBoardwidth = whiteBoardwidth;
    	this.whiteBoardheight = whiteBoardheight;
    }

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		// Returning false leaves the event unconsumed, so the layout's own touch handling still
		// runs.
		return false;
	}
 
}
