package resale;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "result" array of the event JSON (ApiEndpoints.getEventJsonUrl()): the day as
 * yyyyMMdd and that day's event title. The keys are capitalised like the other keys of that JSON.
 */
public class ResaleRecord {
    @SerializedName("Date")
    public String date;

    @SerializedName("Title")
    public String title;
}
