/*
 * Holds one member record read from JSON, with each field tied to a snake_case key through Gson's
 * SerializedName so the Java names can differ from the wire keys. Gson fills the private fields
 * directly by reflection, so the setters serve only code that builds or edits a record by hand.
 * Objects of this type are the elements of Membership's members list. No field is checked or
 * derived, and getters return exactly what was read or set.
 */
package com.mivatra.main.model.membership;

import com.google.gson.annotations.SerializedName;

public class Member {

    /**
     * Dates here and in the other date field are kept as the raw JSON strings; nothing in this
     * class parses them, so their format is whatever the source sends, and null means the key was
     * absent or null.
     */
    @SerializedName("admission_date")
    private String admissionDate;

    @SerializedName("course_color")
    private String courseColor;

    /**
     * Numeric keys use primitive long, so a key that is missing or null in the JSON leaves the
     * field at 0 rather than null, and callers cannot tell an absent value from a real 0.
     */
    @SerializedName("course_display_order")
    private long courseDisplayOrder;

    @SerializedName("course_id")
    private long courseId;

    @SerializedName("course_logo_url")
    private String courseLogoUrl;

    @SerializedName("course_name")
    private String courseName;

    @SerializedName("family_name")
    private String familyName;

    @SerializedName("favorite_person_id")
    private long favoritePersonId;

    @SerializedName("favorite_person_name")
    private String favoritePersonName;

    /**
     * Held as a String, not a number, so any leading zeros or non-digit characters in the JSON
     * come through unchanged.
     */
    @SerializedName("favorite_person_uniform_number")
    private String favoritePersonUniformNumber;

    @SerializedName("fc_member_id")
    private long fcMemberId;

    /**
     * The member number is held twice, here and in the unmasked field further down; both are
     * strings filled independently, and nothing here keeps them consistent.
     */
    @SerializedName("fc_member_no")
    private String fcMemberNo;

    @SerializedName("given_name")
    private String givenName;

    @SerializedName("rakuten_relation_date")
    private String rakutenRelationDate;

    @SerializedName("stage_id")
    private long stageId;

    @SerializedName("stage_level")
    private long stageLevel;

    @SerializedName("stage_name")
    private String stageName;

    /**
     * Read as a long rather than a boolean, so any integer the JSON holds is kept as is, and
     * callers decide what a nonzero value means.
     */
    @SerializedName("ticket_only")
    private long ticketOnly;

    @SerializedName("unmasked_fc_member_no")
    private String unmaskedFcMemberNo;

    @SerializedName("year")
    private long year;

    /**
     * Getters return the stored value or reference without copying or defaulting, so String
     * getters may return null.
     */
    public String getAdmissionDate() {
        return admissionDate;
    }

    public String getCourseColor() {
        return courseColor;
    }

    public long getCourseDisplayOrder() {
        return courseDisplayOrder;
    }

    public long getCourseId() {
        return courseId;
    }

    public String getCourseLogoUrl() {
        return courseLogoUrl;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public long getFavoritePersonId() {
        return favoritePersonId;
    }

    public String getFavoritePersonName() {
        return favoritePersonName;
    }

    public String getFavoritePersonUniformNumber() {
        return favoritePersonUniformNumber;
    }

    public long getFcMemberId() {
        return fcMemberId;
    }

    public String getFcMemberNo() {
        return fcMemberNo;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getRakutenRelationDate() {
        return rakutenRelationDate;
    }

    public long getStageId() {
        return stageId;
    }

    public long getStageLevel() {
        return stageLevel;
    }

    public String getStageName() {
        return stageName;
    }

    public long getTicketOnly() {
        return ticketOnly;
    }

    public String getUnmaskedFcMemberNo() {
        return unmaskedFcMemberNo;
    }

    public long getYear() {
        return year;
    }

    /**
     * Each setter overwrites one field and accepts null for String fields without any check.
     */
    public void setAdmissionDate(String admissionDate) {
        this.admissionDate = admissionDate;
    }

    public void setCourseColor(String courseColor) {
        this.courseColor = courseColor;
    }

    public void setCourseDisplayOrder(long courseDisplayOrder) {
        this.courseDisplayOrder = courseDisplayOrder;
    }

    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public void setCourseLogoUrl(String courseLogoUrl) {
        this.courseLogoUrl = courseLogoUrl;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }

    public void setFavoritePersonId(long favoritePersonId) {
        this.favoritePersonId = favoritePersonId;
    }

    public void setFavoritePersonName(String favoritePersonName) {
        this.favoritePersonName = favoritePersonName;
    }

    public void setFavoritePersonUniformNumber(String favoritePersonUniformNumber) {
        this.favoritePersonUniformNumber = favoritePersonUniformNumber;
    }

    public void setFcMemberId(long fcMemberId) {
        this.fcMemberId = fcMemberId;
    }

    public void setFcMemberNo(String fcMemberNo) {
        this.fcMemberNo = fcMemberNo;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public void setRakutenRelationDate(String rakutenRelationDate) {
        this.rakutenRelationDate = rakutenRelationDate;
    }

    public void setStageId(long stageId) {
        this.stageId = stageId;
    }

    public void setStageLevel(long stageLevel) {
        this.stageLevel = stageLevel;
    }

    public void setStageName(String stageName) {
        this.stageName = stageName;
    }

    public void setTicketOnly(long ticketOnly) {
        this.ticketOnly = ticketOnly;
    }

    public void setUnmaskedFcMemberNo(String unmaskedFcMemberNo) {
        this.unmaskedFcMemberNo = unmaskedFcMemberNo;
    }

    public void setYear(long year) {
        this.year = year;
    }
}
