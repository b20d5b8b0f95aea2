package com.evdenor.xnapppresales.structures;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One presold order not yet delivered, as the undelivered-orders screen lists it: customer, order
 * number, the presold order's prefix and number (the key of its delivery status row), the
 * reason given so far and whether it is selected. The selected orders go to the reasons screen
 * as a parcelable list; there the order is named by its prefix and number (getOrderPrefix,
 * getOrderNo).
 */
public class UnDeliveredOrderData implements Parcelable {

    private String customerId;
    private String orderNumber;
    private String preSoldOrderPrefix;
    private String preSoldOrderNumber;
    private String reasonType;
    private String reasonCode;
    private int selectionFlag;

    public UnDeliveredOrderData() {
    }

    protected UnDeliveredOrderData(Parcel in) {
        customerId = in.readString();
        orderNumber = in.readString();
        preSoldOrderPrefix = in.readString();
        preSoldOrderNumber = in.readString();
        reasonType = in.readString();
        reasonCode = in.readString();
        selectionFlag = in.readInt();
    }

    public static final Creator<UnDeliveredOrderData> CREATOR = new Creator<UnDeliveredOrderData>() {
        @Override
        public UnDeliveredOrderData createFromParcel(Parcel in) {
            return new UnDeliveredOrderData(in);
        }

        @Override
        public UnDeliveredOrderData[] newArray(int size) {
            return new UnDeliveredOrderData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(customerId);
        dest.writeString(orderNumber);
        dest.writeString(preSoldOrderPrefix);
        dest.writeString(preSoldOrderNumber);
        dest.writeString(reasonType);
        dest.writeString(reasonCode);
        dest.writeInt(selectionFlag);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCustomerId() { return customerId; }

    public void setCustomerId(String customerId) { this.customerId = customerId; }

    public String getOrderNumber() { return orderNumber; }

    public void setOrderNumber(String orderNumber) { this.orderNumber = orderNumber; }

    public String getPreSoldOrderPrefix() { return preSoldOrderPrefix; }

    public void setPreSoldOrderPrefix(String preSoldOrderPrefix) { this.preSoldOrderPrefix = preSoldOrderPrefix; }

    public String getPreSoldOrderNumber() { return preSoldOrderNumber; }

    public void setPreSoldOrderNumber(String preSoldOrderNumber) { this.preSoldOrderNumber = preSoldOrderNumber; }

    /** The prefix of the order's delivery status row: the presold order prefix. */
    public String getOrderPrefix() { return preSoldOrderPrefix; }

    /** The number of the order's delivery status row: the presold order number. */
    public String getOrderNo() { return preSoldOrderNumber; }

    public String getReasonType() { return reasonType; }

    public void setReasonType(String reasonType) { this.reasonType = reasonType; }

    public String getReasonCode() { return reasonCode; }

    public void setReasonCode(String reasonCode) { this.reasonCode = reasonCode; }

    public int getSelectionFlag() { return selectionFlag; }

    public void setSelectionFlag(int selectionFlag) { this.selectionFlag = selectionFlag; }
}
