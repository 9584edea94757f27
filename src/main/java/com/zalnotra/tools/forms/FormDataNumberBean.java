/*
 * Holds two string values read from the form-number response, the form number and the answer
 * count, each with a getter and setter.
 */
package com.zalnotra.tools.forms;

public class FormDataNumberBean {
    private String answer_num;
    private String form_number;

    public void setAnswer_num(String answer_num) {
        this.answer_num = answer_num;
    }

    public void setForm_number(String form_number) {
        this.form_number = form_number;
    }

    public String getAnswer_num() {
        return answer_num;
    }

    public String getForm_number() {
        return form_number;
    }
}
