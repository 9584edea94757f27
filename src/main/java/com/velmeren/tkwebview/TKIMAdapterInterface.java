/*
 * Keeps one JavaScript-bridge object. Its IMadapterAction method, called from page script,
 * forwards the message string to whichever callback was last set. resetInstance clears both the
 * callback and the shared instance, so the next getInstance builds a fresh one.
 */
package com.velmeren.tkwebview;

import android.webkit.JavascriptInterface;

public class TKIMAdapterInterface {
    private volatile static TKIMAdapterInterface mInstance;
    private IWBCallback  callBack;
    private TKIMAdapterInterface(){

        if(mInstance != null){
            throw new RuntimeException("instance is exist!");
        }
    }


    public static TKIMAdapterInterface getInstance(){
        if (mInstance == null){
            synchronized (TKIMAdapterInterface.class) {
                if (mInstance == null) {
                    mInstance = new TKIMAdapterInterface();
                }
            }
        }

        return mInstance;
    }

    public void resetInstance(){
        callBack = null;
        mInstance = null;
    }


    public interface IWBCallback{
        void  IMadapterAction(String msg);
    }


    public void setWBCallBack(IWBCallback callback){
        this.callBack = callback;
    }

    @JavascriptInterface
    public void IMadapterAction(String msg){
        // Copying to a local keeps the null check and the call on the same callback even if
        // another thread changes the field in between.
        IWBCallback callBack = this.callBack;
        if(callBack != null){
            callBack.IMadapterAction(msg);
        }
    }

}
