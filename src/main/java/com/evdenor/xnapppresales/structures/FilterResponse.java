/*
 * Holds one filter entry (a numeric code, a name, a value and a list of MultiFilter items) and
 * passes it between Android components as a Parcelable. The Parcel constructor and writeToParcel
 * must keep the same field order: code, name, value, then filters. CREATOR rebuilds instances
 * through that constructor. compareTo orders entries by code alone, while equals matches on both
 * code and name.
 */
package com.evdenor.xnapppresales.structures;

import android.os.Parcel;
import android.os.Parcelable;

import com.evdenor.xnapppresales.common.MultiFilter;

import java.util.ArrayList;

public class FilterResponse implements Parcelable, Comparable {

    public Integer code;
    public String name;
    public String value;
    public ArrayList<MultiFilter> filters;



    public FilterResponse() {}
    public FilterResponse(int code, String name) {
        this.code = code;
        this.name = name;
    }

    public FilterResponse(int code, String name, String value) {
        this.code = code;
        this.name = name;
        this.value = value;
    }

    public FilterResponse(int code, String name, String value, ArrayList<MultiFilter> filters) {
        this.code = code;
        this.name = name;
        this.value = value;
        this.filters = filters;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, so changing one side
     * without the other shifts every later field.
     */
    public FilterResponse(Parcel in) {
        // This empty list is replaced by readArrayList below, so the final filters value comes
        // from the parcel.
        filters = new ArrayList<>();
        this.code = in.readInt();
        this.name = in.readString();
        this.value = in.readString();
        this.filters = in.readArrayList(MultiFilter.class.getClassLoader());
    }

    public String getValue() {
        return value;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setFilters(ArrayList<MultiFilter> filters) {
        this.filters = filters;
    }

    /** The filter list and the code under the names the filter screens' callers read. */
    public ArrayList<MultiFilter> getMultiFilters() { return filters; }
    public int getType() { return code; }
    /** The customer list reads the code as the filter type and the value as its description. */
    public int getFilterType() { return code; }
    public String getDescription() { return value; }

    public Integer getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(Object o) {
        // The argument must be a FilterResponse, and both codes must be non-null because they are
        // unboxed to int.
        int compareCode=((FilterResponse)o).getCode();
        // Sorts in ascending order of code: codes 7 and 3 give 4, so this entry sorts after the
        // other one.
        int i = this.code - compareCode;
        return i;
    }

    public ArrayList<MultiFilter> getFilters() {
        return filters;
    }

    public static final Creator<FilterResponse> CREATOR = new Creator<FilterResponse>() {
        public FilterResponse createFromParcel(Parcel in) {
            return new FilterResponse(in);
        }

        public FilterResponse[] newArray(int size) {
            return new FilterResponse[size];
        }
    };


    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object obj) {
        // A name of "-1" on this side matches any name with the same code
        return getCode().equals(((FilterResponse) obj).getCode()) && (getName().equals(((FilterResponse) obj).getName()) || getName().equals("-1"));
    }

    /**
     * writeInt unboxes code, so code must be set before parceling. The list is written with
     * writeList and read back with the MultiFilter class loader.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeList(this.filters);
    }

}
