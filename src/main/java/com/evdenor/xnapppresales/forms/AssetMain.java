package com.evdenor.xnapppresales.forms;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Asset types shared by the asset screens.
 */
public class AssetMain {

    /**
     * One asset at a customer, as AssetDetails receives it under AssetDetails.ASSET_DETAILS_KEY:
     * its master data (RtAssetDetails) and the route's verification remark.
     */
    public static class AssetsDetailsClass implements Parcelable {
        public int assetId;
        public int customerId;
        public int isVerified;
        public String assetCode;
        public int type;
        public String serialNo;
        public int model;
        public int make;
        public String issueDate;
        public double value;
        public String serviceDate;
        public String capacity;
        public double width;
        public double height;
        public double depth;
        public String branding;
        public String routeRemark;

        public AssetsDetailsClass() {
        }

        // Reads in the order writeToParcel writes.
        public AssetsDetailsClass(Parcel in) {
            assetId = in.readInt();
            customerId = in.readInt();
            isVerified = in.readInt();
            assetCode = in.readString();
            type = in.readInt();
            serialNo = in.readString();
            model = in.readInt();
            make = in.readInt();
            issueDate = in.readString();
            value = in.readDouble();
            serviceDate = in.readString();
            capacity = in.readString();
            width = in.readDouble();
            height = in.readDouble();
            depth = in.readDouble();
            branding = in.readString();
            routeRemark = in.readString();
        }

        public static final Parcelable.Creator<AssetsDetailsClass> CREATOR = new Parcelable.Creator<AssetsDetailsClass>() {
            public AssetsDetailsClass createFromParcel(Parcel in) {
                return new AssetsDetailsClass(in);
            }

            public AssetsDetailsClass[] newArray(int size) {
                return new AssetsDetailsClass[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(assetId);
            dest.writeInt(customerId);
            dest.writeInt(isVerified);
            dest.writeString(assetCode);
            dest.writeInt(type);
            dest.writeString(serialNo);
            dest.writeInt(model);
            dest.writeInt(make);
            dest.writeString(issueDate);
            dest.writeDouble(value);
            dest.writeString(serviceDate);
            dest.writeString(capacity);
            dest.writeDouble(width);
            dest.writeDouble(height);
            dest.writeDouble(depth);
            dest.writeString(branding);
            dest.writeString(routeRemark);
        }

        public int getAssetId() { return assetId; }
        public int getCustomerId() { return customerId; }
        public int getIsVerified() { return isVerified; }
        public String getAssetCode() { return assetCode; }
        public int getType() { return type; }
        public String getSerialNo() { return serialNo; }
        public int getModel() { return model; }
        public int getMake() { return make; }
        public String getIssueDate() { return issueDate; }
        public double getValue() { return value; }
        public String getServiceDate() { return serviceDate; }
        public String getCapacity() { return capacity; }
        public double getWidth() { return width; }
        public double getHeight() { return height; }
        public double getDepth() { return depth; }
        public String getBranding() { return branding; }
        public String getRouteRemark() { return routeRemark; }
    }
}
