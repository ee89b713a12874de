/*
 * Holds the date window, read from the JSON "start" and "end" keys, during which an app is shown
 * as new. It carries that window through a Parcel as two Serializable Bundle entries, and isNew
 * checks it against the clock each time it is called.
 */
package jp.co.valvilio.sdtd.discover.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class MarkNewInfo implements Parcelable {

    @SerializedName(value = "start")
    private Date startDate;

    @SerializedName(value = "end")
    private Date endDate;

    private MarkNewInfo(Parcel in) {
        Bundle in1 = in.readBundle(this.getClass().getClassLoader());
        this.startDate = (Date) in1.getSerializable("startDate");
        this.endDate = (Date) in1.getSerializable("endDate");
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Bundle out = new Bundle();
        out.putSerializable("startDate", startDate);
        out.putSerializable("endDate", endDate);
        dest.writeBundle(out);
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MarkNewInfo> CREATOR = new Parcelable.Creator<MarkNewInfo>() {
        public MarkNewInfo createFromParcel(Parcel in) {
            return new MarkNewInfo(in);
        }

        public MarkNewInfo[] newArray(int size) {

            return new MarkNewInfo[size];
        }
    };

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    /**
     * Without an end date the app is never new. With a start date, now must be strictly after
     * start and strictly before end; without one, now only has to be before end. Now equal to
     * either bound gives false.
     */
    public boolean isNew() {
        Date currentDate = new Date();
        if (getEndDate() == null)
            return false;
        if (getStartDate() != null && currentDate.after(getStartDate())
                && currentDate.before(getEndDate()))
            return true;
        if (getStartDate() == null && currentDate.before(getEndDate()))
            return true;
        return false;
    }

}
