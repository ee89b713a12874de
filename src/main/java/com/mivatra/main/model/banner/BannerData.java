/*
 * Holds the banner slots of the home and schedule screens, filled from one JSON object by setData.
 * Each slot is a Banner whose string fields come from a nested object, and the footer sponsor slot
 * is a list. getBannerByItemName maps a layout item name to its slots and getNameByBanner maps a
 * slot back to a name by reference, so both only mean something after setData has run.
 */
package com.mivatra.main.model.banner;

import com.mivatra.main.model.ForJsonObject;
import com.mivatra.main.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerData extends ForJsonObject {
    public Banner head_2_banner1 = null;
    public Banner head_2_banner2 = null;
    public Banner head_1_banner = null;
    public Banner top_banner = null;
    public Banner middle_banner1 = null;
    public Banner middle_banner2 = null;
    public Banner schedule_banner = null;
    public Banner home_footer_lucky_lottery = null;
    public List<Banner> home_footer_sponsor_banner = null;

    /**
     * Taken from the middle object's divide flag; false when it is absent or not a boolean.
     */
    public boolean divide = false;

    public BannerData() {
    }

    /**
     * Unknown names give an empty list, while a known slot that was never filled is added as null,
     * so the list may hold nulls; e.g. "middle_banner" always gives two entries.
     */
    public List<Banner> getBannerByItemName(String name) {
        List<Banner> ret = new ArrayList<>();
        if(name==null) return ret;
        switch (name) {
            case "head_2_banner":
                ret.add(head_2_banner1);
                ret.add(head_2_banner2);
                break;
            case "head_1_banner":
                ret.add(head_1_banner);
                break;
            case "top_banner":
                ret.add(top_banner);
                break;
            case "middle_banner":
                ret.add(middle_banner1);
                ret.add(middle_banner2);
                break;
            case "home_footer_lucky_lottery":
                ret.add(home_footer_lucky_lottery);
                break;
            case "home_footer_sponsor_banner":
                // Returns the field's own list rather than a new one, and it is null before
                // setData runs.
                ret = home_footer_sponsor_banner;
                break;
            case "schedule_banner":
                ret.add(schedule_banner);
                break;
        }

        return ret;
    }

    /**
     * Compares references, so only the instance held in a field matches, and a null argument
     * matches the first slot that is still null. The two footer slots have no name here and give
     * null.
     */
    public String getNameByBanner(Banner banner) {
        if(banner==head_1_banner) {
            return "head_1_banner";
        }
        else if(banner==head_2_banner1) {
            return "head_2_banner_1";
        }
        else if(banner==head_2_banner2) {
            return "head_2_banner_2";
        }
        else if(banner==top_banner) {
            return "top_banner";
        }
        else if(banner==middle_banner1) {
            return "middle_banner1";
        }
        else if(banner==middle_banner2) {
            return "middle_banner2";
        }
        else if(banner==schedule_banner) {
            return "schedule_banner";
        }

        return null;
    }

    /**
     * Explicit head2 and middle objects take precedence over the top_banner and middle_banner
     * entries of data. With all three null no slot changes and the sponsor list becomes empty.
     * Slots whose key is absent keep their earlier value, since nothing resets them.
     */
    public BannerData setData(JSONObject data, JSONObject head2, JSONObject middle) {
        JSONObject head2Data = getObject( data, "head_2_banner");
        if(head2Data!=null) {
            head_2_banner1 = new Banner().setData( getObject( head2Data, "head_2_banner1"));
            head_2_banner2 = new Banner().setData( getObject( head2Data, "head_2_banner2"));
        }

        JSONObject head1Data = getObject(data, "head_1_banner");
        if(head1Data!=null) {
            head_1_banner = new Banner().setData(head1Data);
        }

        if(head2==null) {
            head2 = getObject( data, "top_banner");
        }
        if(head2!=null) {
            top_banner = new Banner().setData(head2);
        }

        if(middle==null) {
            middle = getObject( data, "middle_banner");
        }
        if(middle!=null) {
            divide = getBoolean( middle, "divide", false);
            JSONObject middle1Data = getObject( middle, "middle_banner1");
            JSONObject middle2Data = getObject( middle, "middle_banner2");
            // Both middle banners are created whenever the middle object exists, even if a
            // sub-object is missing; such a Banner has all fields null.
            middle_banner1 = new Banner().setData(middle1Data);
            middle_banner2 = new Banner().setData(middle2Data);
        }

        JSONObject scheduleData = getObject(data, "schedule_banner");
        if(scheduleData!=null) {
            schedule_banner = new Banner().setData(scheduleData);
        }

        JSONObject luckyLottery = getObject( data, "home_footer_lucky_lottery");
        if(luckyLottery!=null) {
            home_footer_lucky_lottery = new Banner().setData(luckyLottery);
        }

        getObject(data, "home_footer_sponsor_banner");
        // The sponsor list is replaced on every call, unlike the other slots.
        home_footer_sponsor_banner = new ArrayList<>();
        JSONArray bannerArray = getArray(data,"home_footer_sponsor_banner");
        if(bannerArray!=null) {
            for(int i=0;i<bannerArray.length();i++) {
                try {
                    JSONObject item = bannerArray.getJSONObject(i);
                    home_footer_sponsor_banner.add(new Banner().setData(item));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return this;
    }

    public static class Banner extends ForJsonObject{
        public String selector;
        public String page_title;
        public String image_url;
        public String page_url;
        public String start;
        public String end;

        /**
         * True only when current lies between start and end, both ends included and parsed with
         * the pattern below; a missing or unparsable bound, or a null current, gives false.
         */
        public boolean isEnable(Date current) {
            if(start==null || end==null || current==null) return false;
            Date s = DateUtils.parseDate(start, "yyyy/MM/dd HH:mm:ss");
            Date e = DateUtils.parseDate(end, "yyyy/MM/dd HH:mm:ss");

            if(s==null || e==null) return false;

            if(current.compareTo(s)>=0 && current.compareTo(e)<=0) {
                return true;
            }

            return false;
        }

        /**
         * Every field is overwritten, so a missing key or a null data sets it to null; the image
         * URL is also trimmed of surrounding whitespace.
         */
        public Banner setData(JSONObject data) {
            selector = getString( data, "selector");
            page_title = getString(data, "page_title");
            image_url = getString( data, "image_url");
            if(image_url!=null) {
                image_url = image_url.trim();
            }
            page_url = getString( data, "page_url");
            start = getString( data, "start");
            end = getString( data, "end");

            return this;
        }

    }
}
