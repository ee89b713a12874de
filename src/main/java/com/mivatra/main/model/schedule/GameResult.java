/*
 * Holds one game record as Gson builds it from JSON. ScheduleModel.fetchDayGame converts the first
 * element of the games API's "result" array into this type and passes it to
 * OnFetchDayGameListener. Each field is tied to its JSON key by @SerializedName, so renaming a
 * Java field is harmless, but changing an annotation value breaks the mapping. Every value,
 * including scores, IDs and the state code, is kept as a String. The getters and setters only read
 * and write the fields, with no checks or conversion.
 */
package com.mivatra.main.model.schedule;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Because it implements Serializable, an instance can go through Java serialization, for example
 * inside an Android Bundle. All of its fields are Strings, so none of them block that.
 */
@SuppressWarnings("ALL")
public class GameResult implements Serializable {

    /**
     * Gson leaves a field null when its key is absent from the JSON object, so any getter here may
     * return null.
     */
    @SerializedName("DayNight")
    private String dayNight;
    @SerializedName("DoubleHeaderF")
    private String doubleHeaderF;
    @SerializedName("Key")
    private String key;
    @SerializedName("Result")
    private String result;
    @SerializedName("Round")
    private String round;
    @SerializedName("StadiumID")
    private String stadiumID;
    @SerializedName("StadiumNameS")
    private String stadiumNameS;
    /**
     * This is the same "State" key that ScheduleData parses with Integer.parseInt into a
     * GameStateType. Here it stays raw text, and ScheduleData checks for an empty value before
     * parsing it.
     */
    @SerializedName("State")
    private String state;
    @SerializedName("Time")
    private String time;
    @SerializedName("Date")
    private String date;
    @SerializedName("HomeTeamID")
    private String homeTeamID;
    @SerializedName("HomeTeamInitial")
    private String homeTeamInitial;
    @SerializedName("HomeTeamNameE")
    private String homeTeamNameE;
    @SerializedName("HomeTeamNameES")
    private String homeTeamNameES;
    @SerializedName("HomeTeamNameS")
    private String homeTeamNameS;
    /**
     * Scores are kept as text rather than numbers. Gson's String handling reads a JSON number
     * token as its textual form, so numeric scores in the response still load into this field.
     */
    @SerializedName("HomeScore")
    private String homeScore;
    @SerializedName("VisitorTeamID")
    private String visitorTeamID;
    @SerializedName("VisitorTeamInitial")
    private String visitorTeamInitial;
    @SerializedName("VisitorTeamNameE")
    private String visitorTeamNameE;
    @SerializedName("VisitorTeamNameES")
    private String visitorTeamNameES;
    @SerializedName("VisitorTeamNameS")
    private String visitorTeamNameS;
    @SerializedName("VisitorScore")
    private String visitorScore;
    /**
     * The "ID" key maps to the field id, whose accessors are named getid and setid rather than
     * getId and setId. Callers and bean-style tools that expect the capitalised form will not find
     * them.
     */
    @SerializedName("ID")
    private String id;
    @SerializedName("Week")
    private String week;

    /**
     * Returns the raw "Date" text as received. ScheduleData reads the same key as a string whose
     * first eight characters are year, month and day digits, but no parsing or validation happens
     * here.
     */
    public String getDate() {
        return date;
    }

    public String getDayNight() {
        return dayNight;
    }

    public String getDoubleHeaderF() {
        return doubleHeaderF;
    }

    public String getHomeScore() {
        return homeScore;
    }

    public String getHomeTeamID() {
        return homeTeamID;
    }

    public String getHomeTeamInitial() {
        return homeTeamInitial;
    }

    public String getHomeTeamNameE() {
        return homeTeamNameE;
    }

    public String getHomeTeamNameES() {
        return homeTeamNameES;
    }

    public String getHomeTeamNameS() {
        return homeTeamNameS;
    }

    public String getKey() {
        return key;
    }

    public String getResult() {
        return result;
    }

    public String getRound() {
        return round;
    }

    public String getStadiumID() {
        return stadiumID;
    }

    public String getStadiumNameS() {
        return stadiumNameS;
    }

    public String getState() {
        return state;
    }

    public String getTime() {
        return time;
    }

    public String getVisitorScore() {
        return visitorScore;
    }

    public String getVisitorTeamID() {
        return visitorTeamID;
    }

    public String getVisitorTeamInitial() {
        return visitorTeamInitial;
    }

    public String getVisitorTeamNameE() {
        return visitorTeamNameE;
    }

    public String getVisitorTeamNameES() {
        return visitorTeamNameES;
    }

    public String getVisitorTeamNameS() {
        return visitorTeamNameS;
    }

    public String getWeek() {
        return week;
    }

    public String getid() {
        return id;
    }

    /**
     * Setters overwrite the field without validation. They matter only for code that builds or
     * edits instances by hand, since Gson assigns the fields directly.
     */
    public void setDate(String date) {
        this.date = date;
    }

    public void setDayNight(String dayNight) {
        this.dayNight = dayNight;
    }

    public void setDoubleHeaderF(String doubleHeaderF) {
        this.doubleHeaderF = doubleHeaderF;
    }

    public void setHomeScore(String homeScore) {
        this.homeScore = homeScore;
    }

    public void setHomeTeamID(String homeTeamID) {
        this.homeTeamID = homeTeamID;
    }

    public void setHomeTeamInitial(String homeTeamInitial) {
        this.homeTeamInitial = homeTeamInitial;
    }

    public void setHomeTeamNameE(String homeTeamNameE) {
        this.homeTeamNameE = homeTeamNameE;
    }

    public void setHomeTeamNameES(String homeTeamNameES) {
        this.homeTeamNameES = homeTeamNameES;
    }

    public void setHomeTeamNameS(String homeTeamNameS) {
        this.homeTeamNameS = homeTeamNameS;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setRound(String round) {
        this.round = round;
    }

    public void setStadiumID(String stadiumID) {
        this.stadiumID = stadiumID;
    }

    public void setStadiumNameS(String stadiumNameS) {
        this.stadiumNameS = stadiumNameS;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setVisitorScore(String visitorScore) {
        this.visitorScore = visitorScore;
    }

    public void setVisitorTeamID(String visitorTeamID) {
        this.visitorTeamID = visitorTeamID;
    }

    public void setVisitorTeamInitial(String visitorTeamInitial) {
        this.visitorTeamInitial = visitorTeamInitial;
    }

    public void setVisitorTeamNameE(String visitorTeamNameE) {
        this.visitorTeamNameE = visitorTeamNameE;
    }

    public void setVisitorTeamNameES(String visitorTeamNameES) {
        this.visitorTeamNameES = visitorTeamNameES;
    }

    public void setVisitorTeamNameS(String visitorTeamNameS) {
        this.visitorTeamNameS = visitorTeamNameS;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public void setid(String id) {
        this.id = id;
    }
}
