/*
 * Holds six string fields for one schedule ad entry, each with a plain getter and setter and none
 * of them validated, plus a toString that prints all of them.
 */
package com.mivatra.main.model.schedule;

public class ScheduleADBean {

    private String label_image_link;

    public String getBanner_image_link() {
        return banner_image_link;
    }

    public String getDetail_link() {
        return detail_link;
    }

    public String getLabel_image_link() {
        return label_image_link;
    }

    public String getPage_title() {
        return page_title;
    }

    public String getSelector() {
        return selector;
    }

    public String getText() {
        return text;
    }

    /**
     * The remaining fields are declared after the getters; Java allows this, and the order has no
     * effect on behavior.
     */
    private String text;
    private String detail_link;
    private String banner_image_link;
    private String page_title;
    private String selector;

    public void setBanner_image_link(String banner_image_link) {
        this.banner_image_link = banner_image_link;
    }

    public void setDetail_link(String detail_link) {
        this.detail_link = detail_link;
    }

    public void setLabel_image_link(String label_image_link) {
        this.label_image_link = label_image_link;
    }

    public void setPage_title(String page_title) {
        this.page_title = page_title;
    }

    public void setSelector(String selector) {
        this.selector = selector;
    }

    public void setText(String text) {
        this.text = text;
    }


    @Override
    public String toString() {
        // Builds the text field by field with each value in single quotes, and a null prints as
        // 'null'. For example, label 'a.png' and text null give
        // ScheduleADBean{label_image_link='a.png', text='null', ...}.
        return "ScheduleADBean{" +
                "label_image_link='" + label_image_link + '\'' +
                ", text='" + text + '\'' +
                ", detail_link='" + detail_link + '\'' +
                ", banner_image_link='" + banner_image_link + '\'' +
                ", page_title='" + page_title + '\'' +
                ", selector='" + selector + '\'' +
                '}';
    }

}
