package com.talmeno.bean;

/**
 * One option of an answer card: its letter (or the add/remove marker) and whether it is chosen.
 */
public class AnswerBean {
    private String name;
    private boolean checked;

    public AnswerBean(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
