/*
 * Carries one sub-task's settings, ten public fields of text and numbers, between Android
 * components as a Parcelable. The fields can be reached directly or through plain getters and
 * setters that store values as given, with no checks. The parcel constructor and writeToParcel
 * must list the fields in the same order, since a Parcel holds values by position only.
 */
package com.evdenor.xnapppresales.common;

import android.os.Parcel;
import android.os.Parcelable;

public class SubTaskDefinition implements Parcelable {
    public String taskId;
    public String taskName;
    public String taskType;
    public int sequence;
    public int duration;
    public String detailText;
    public String label;
    public String remark;
    public boolean required;
    public int limit;

    public SubTaskDefinition() { }

    /**
     * Reads id, name, type, sequence, duration, detail text, label, remark, required and limit,
     * the order writeToParcel writes them, so a new field has to be added at the same place in
     * both.
     */
    public SubTaskDefinition(Parcel in) {
        taskId = in.readString();
        taskName = in.readString();
        taskType = in.readString();
        sequence = in.readInt();
        duration = in.readInt();
        detailText = in.readString();
        label = in.readString();
        remark = in.readString();
        // The flag travels as an int, and only 1 reads back as true, so any other number gives
        // false.
        required = in.readInt() == 1;
        limit = in.readInt();
    }

    /**
     * Android uses this creator to rebuild instances, and arrays of them, from a parcel.
     */
    public static final Creator<SubTaskDefinition> CREATOR = new Creator<SubTaskDefinition>() {
        @Override
        public SubTaskDefinition createFromParcel(Parcel in) {
            return new SubTaskDefinition(in);
        }

        @Override
        public SubTaskDefinition[] newArray(int size) {
            return new SubTaskDefinition[size];
        }
    };

    public String getLabel() {
        return label;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public int getLimit() {
        return limit;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setDetailText(String detailText) {
        this.detailText = detailText;
    }

    public String getDetailText() {
        return detailText;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSequence() {
        return sequence;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getRemark() {
        return remark;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public int getDuration() {
        return duration;
    }

    public boolean isRequired() {
        return required;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(taskId);
        dest.writeString(taskName);
        dest.writeString(taskType);
        dest.writeInt(sequence);
        dest.writeInt(duration);
        dest.writeString(detailText);
        dest.writeString(label);
        dest.writeString(remark);
        // required is written as 1 or 0 to match the int read in the constructor.
        dest.writeInt(required ? 1 : 0);
        dest.writeInt(limit);
    }
}
