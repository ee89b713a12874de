/*
 * Wraps a list of DiscoverApp so it can be stored in a Bundle as one Parcelable, iterated over,
 * and compared by content. setApps and getAll each copy the list, so changes made to a caller's
 * list after setApps, or to the list returned by getAll, do not reach this object. The parcel form
 * stores the list under the single key "apps".
 */
package jp.co.valvilio.sdtd.discover.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DiscoverAppList implements Parcelable, Iterable<DiscoverApp> {

    /**
     * Starts as an immutable empty list, so size is 0 and get throws for any index until setApps
     * is called.
     */
    private List<DiscoverApp> apps = Collections.emptyList();

    public DiscoverAppList() {
    }

    private DiscoverAppList(Parcel in) {
        Bundle in1 = in.readBundle(this.getClass().getClassLoader());
        this.apps = in1.getParcelableArrayList("apps");
    }

    public static DiscoverAppList of(List<DiscoverApp> apps) {
        DiscoverAppList list = new DiscoverAppList();
        list.setApps(apps);
        return list;
    }

    public void setApps(List<DiscoverApp> apps) {
        this.apps = new ArrayList<>(apps);
    }

    public int size() {
        return apps.size();
    }

    public DiscoverApp get(int index) {
        return apps.get(index);
    }

    public List<DiscoverApp> getAll() {
        return new ArrayList<>(apps);
    }

    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append(DiscoverAppList.class.getSimpleName());
        s.append(":");
        // Prints only the count. For example, three apps give DiscoverAppList:size=3 and none give
        // DiscoverAppList:empty.
        if(size() == 0) {
            s.append("empty");
        } else {
            s.append("size=");
            s.append(size());
        }

        return s.toString();
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Delegates to List.equals. DiscoverApp does not override equals, so two lists match only when
     * they hold the same instances in the same order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DiscoverAppList)) return false;

        DiscoverAppList appList = (DiscoverAppList) o;

        return apps.equals(appList.apps);
    }

    @Override
    public int hashCode() {
        return apps.hashCode();
    }

    public void writeToParcel(Parcel dest, int flags) {
        Bundle out = new Bundle();
        // Copied into an ArrayList because putParcelableArrayList needs that type, and the field
        // may hold the immutable empty list.
        out.putParcelableArrayList("apps", new ArrayList<>(this.apps));
        dest.writeBundle(out);
    }

    public static final Parcelable.Creator<DiscoverAppList> CREATOR = new Parcelable.Creator<DiscoverAppList>() {
        public DiscoverAppList createFromParcel(Parcel in) {
            return new DiscoverAppList(in);
        }

        public DiscoverAppList[] newArray(int size) {
            return new DiscoverAppList[size];
        }
    };

    @Override
    public Iterator<DiscoverApp> iterator() {
        return apps.iterator();
    }
}
