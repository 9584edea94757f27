package com.talmeno.bean;

/**
 * One student's row in the answer statistics: who answered, what, when, and whether it was right.
 */
public class AnswerDetailsBean {
    private String peerId;
    private String nickname;
    private String answer;
    private String time;
    private boolean correct;

    public AnswerDetailsBean() {
    }

    public AnswerDetailsBean(String nickname, String answer) {
        this.nickname = nickname;
        this.answer = answer;
    }

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public boolean isCorrect() {
        return correct;
    }

    public void setCorrect(boolean correct) {
        this.correct = correct;
    }
}
