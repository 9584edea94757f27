package com.zalnotra.ui.live.model;

/**
 * A sign-in the teacher started (signaling "InitSignIn"): its id, prompt and duration in ms.
 */
public class TKSignInModel {
    private long timer;
    private String prompt;
    private String signinid;

    public long getTimer() {
        return timer;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getSigninid() {
        return signinid;
    }

    public void setSigninid(String signinid) {
        this.signinid = signinid;
    }
}
