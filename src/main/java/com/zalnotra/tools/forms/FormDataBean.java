package com.zalnotra.tools.forms;

import java.util.List;

/**
 * 表单列表（getForms 的回复）：result、count、total_page、message 与表单 data，每个表单带其题目 question
 */
public class FormDataBean {
    private int result;
    private int count;
    private int total_page;
    private String message;
    private List<DataDTO> data;

    public FormDataBean(int result, int count, int total_page, String message, List<DataDTO> data) {
        this.result = result;
        this.count = count;
        this.total_page = total_page;
        this.message = message;
        this.data = data;
    }

    public List<DataDTO> getData() {
        return data;
    }

    public static class DataDTO {
        private String companyid;
        private String type;
        private String title;
        private String create_time;
        private String question_num;
        private String belong_to_room;
        private String total_score;
        private String updateTime;
        private String formid;
        private String status;
        private String relation_status;
        private List<QuestionDTO> question;
        private boolean selected;

        public DataDTO() {
        }

        public DataDTO(String companyid, String type, String title, String create_time, String question_num, String belong_to_room,
                       String total_score, String updateTime, String formid, String status, String relation_status, List<QuestionDTO> question) {
            this.companyid = companyid;
            this.type = type;
            this.title = title;
            this.create_time = create_time;
            this.question_num = question_num;
            this.belong_to_room = belong_to_room;
            this.total_score = total_score;
            this.updateTime = updateTime;
            this.formid = formid;
            this.status = status;
            this.relation_status = relation_status;
            this.question = question;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getquestion_num() {
            return question_num;
        }

        public void setquestion_num(String question_num) {
            this.question_num = question_num;
        }

        public String getbelong_to_room() {
            return belong_to_room;
        }

        public void setbelong_to_room(String belong_to_room) {
            this.belong_to_room = belong_to_room;
        }

        public String getFormid() {
            return formid;
        }

        public void setFormid(String formid) {
            this.formid = formid;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getrelation_status() {
            return relation_status;
        }

        public void setrelation_status(String relation_status) {
            this.relation_status = relation_status;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public static class QuestionDTO {
            private String maxlength;
            private String item_type;
            private String scored;
            private String extra;
            private String name;
            private String input_type;
            private String placeholder;
            private String baseQuestionId;
            private String is_default;
            private String required;

            public QuestionDTO(String maxlength, String item_type, String scored, String extra, String name, String input_type,
                               String placeholder, String baseQuestionId, String is_default, String required) {
                this.maxlength = maxlength;
                this.item_type = item_type;
                this.scored = scored;
                this.extra = extra;
                this.name = name;
                this.input_type = input_type;
                this.placeholder = placeholder;
                this.baseQuestionId = baseQuestionId;
                this.is_default = is_default;
                this.required = required;
            }
        }
    }
}
