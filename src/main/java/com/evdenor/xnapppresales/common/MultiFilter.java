/*
 * Holds one filter entry as a key, a value, an index and an on/off flag, and carries it between
 * Android components as a Parcelable. Two sets of accessors read and write the same four fields,
 * so a value set through one name is seen through the other. The parcel constructor reads the
 * fields back in the exact order writeToParcel writes them: flag, index, key, value.
 */
package com.evdenor.xnapppresales.common;

import android.os.Parcel;
import android.os.Parcelable;

public class MultiFilter implements Parcelable {
    public String key;
    public String value;
    public int selectedIndex;
    public boolean enabled;

    public MultiFilter() { }

    /**
     * Reads in the same order writeToParcel writes, because a Parcel holds values by position
     * only; reordering either side alone shifts every later field, so the index would be read from
     * the bytes of a string.
     */
    public MultiFilter(Parcel in) {
        enabled = in.readByte() != 0;
        selectedIndex = in.readInt();
        key = in.readString();
        value = in.readString();
    }

    public static final Creator<MultiFilter> CREATOR = new Creator<MultiFilter>() {
        @Override
        public MultiFilter createFromParcel(Parcel in) {
            return new MultiFilter(in);
        }

        @Override
        public MultiFilter[] newArray(int size) {
            return new MultiFilter[size];
        }
    };

    public String getKey() { return key; }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getValue() { return value; }

    public boolean isEnabled() { return enabled; }

    public void setValue(String value) {
        this.value = value;
    }

    /*
     * The filter screens' readers and the stock take name the same parts differently: the code is
     * the key, the name the value, the id the selected index and "selected" the enabled flag.
     */
    public String getCode() { return key; }

    public String getName() { return value; }

    public boolean isSelected() { return enabled; }

    public void setFilterCode(String filterCode) { this.key = filterCode; }

    public void setFilterName(String filterName) { this.value = filterName; }

    public void setFilterId(int filterId) { this.selectedIndex = filterId; }

    public void setSelected(boolean selected) { this.enabled = selected; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flag goes out as one byte, 1 or 0, and the constructor turns any non-zero byte back
        // into true.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeInt(selectedIndex);
        dest.writeString(key);
        dest.writeString(value);
    }
}
