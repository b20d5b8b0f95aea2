/*
 * Holds one category entry, built either from a product category cursor row by loadCategories or
 * through the alias setters for norm, list and status rows. loadCategories returns an ALL entry
 * first, then one entry per row. Some getters fall back to other fields: getType and getId read
 * each other when their own field is 0, and getCategoryDescription reads name when no description
 * is set. Only seven fields travel through a Parcel, written and read in one fixed order, and
 * clone makes a shallow copy.
 */
package com.evdenor.xnapppresales.database;

import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import app.data.DbCommon;
import app.util.FileLogger;

import com.evdenor.xnappsales.ulca.R;

import java.util.ArrayList;

public class DbCategoryBase implements Parcelable, Cloneable {
    public String label;
    public String name;
    public int level;
    public String categoryNumber;
    public String parentName;
    public String categoryDescription;
    /**
     * loadCategories fills this with the level it was asked for, so every entry from one call
     * holds the same value.
     */
    public int childCount;
    public int type;
    public int count;
    public int depth;
    public int position;
    /**
     * Not written to a Parcel; a clone shares this same list with its original.
     */
    public ArrayList<DbCategoryBase> children;

    public boolean selected;

    /**
     * Android uses this to rebuild entries from a Parcel; createFromParcel relies on the
     * constructor reading in the same order as writeToParcel.
     */
    public static final Parcelable.Creator<DbCategoryBase> CREATOR = new Parcelable.Creator<DbCategoryBase>() {
        public DbCategoryBase createFromParcel(Parcel in) {
            return new DbCategoryBase(in);
        }

        public DbCategoryBase[] newArray(int size) {
            return new DbCategoryBase[size];
        }
    };

    public DbCategoryBase() {

    }

    /**
     * Reads type, categoryNumber, categoryDescription, parentName, label, count and childCount in
     * exactly the order writeToParcel writes them. A change on one side must be matched on the
     * other, or every later field reads the wrong value. Fields left out of the parcel, such as
     * id, name, level, depth and children, come back as defaults.
     */
    public DbCategoryBase(Parcel in) {
        type = in.readInt();
        categoryNumber = in.readString();
        categoryDescription = in.readString();
        parentName = in.readString();
        label = in.readString();
        count = in.readInt();
        childCount = in.readInt();
    }

    /**
     * Returns the ALL entry followed by one entry per row of DbCommon.getProductCategoryDetails
     * for the given level, each with that row's CategoryNumber and CategoryDescription. A null or
     * empty cursor leaves only the ALL entry. An exception is logged and the entries collected so
     * far are returned, so the list is never null. Example: two rows at level 1 give three
     * entries, ALL first.
     */
    public static ArrayList<DbCategoryBase> loadCategories(Context context, int level) {
        ArrayList<DbCategoryBase> list = new ArrayList<>();
        try {

            // First entry stands for all categories
            DbCategoryBase all = new DbCategoryBase();
            all.setCategoryNumber("ALL");
            all.setCategoryDescription(context.getString(R.string.Msg_All));
            list.add(all);

            Cursor cursor = DbCommon.getProductCategoryDetails(context,level);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        DbCategoryBase category = new DbCategoryBase();
                        category.setCategoryNumber(cursor.getString(cursor.getColumnIndex("CategoryNumber")));
                        category.setCategoryDescription(cursor.getString(cursor.getColumnIndex("CategoryDescription")));
                        category.setChildCount(level);
                        list.add(category);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

        } catch (Exception ex) {
            FileLogger.logException("loadCategoryAdvanceSpinner", ex, context.getClass().getSimpleName());
        }
        return list;
    }

    public int getChildCount() {
        return childCount;
    }
    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }
    public int getType() {
        // Because 0 counts as unset here, a real type of 0 cannot be told apart from a missing
        // one, and the id is returned instead.
        return type != 0 ? type : id;
    }
    public void setType(int type) {
        this.type = type;
    }
    public int getPosition() { return position; }
    public void setPosition(int position) {this.position = position;}
    public void setCount(int count) {
        this.count = count;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getLevel() {
        return level;
    }
    public void setLevel(int level) {
        this.level = level;
    }
    public boolean isSelected() {
        return selected;
    }
    public void setSelected(boolean selected) {
        this.selected = selected;
    }
    public ArrayList<DbCategoryBase> getChildren() {
        return children;
    }
    public void setChildren(ArrayList<DbCategoryBase> children) {
        this.children = children;
    }
    public String getParentName() {
        return parentName;
    }
    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    @Override
    public DbCategoryBase clone() {
        try {
            // Object.clone copies fields one by one, so the copy shares the children list, and the
            // entries in it, with the original; a change to a child through either object shows in
            // both.
            DbCategoryBase clone = (DbCategoryBase) super.clone();
            return clone;
        } catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable; it is wrapped so that callers
            // need not catch a checked exception.
            throw new RuntimeException(e);
        }
    }
    public String getCategoryNumber() { return this.categoryNumber; }
    public void setCategoryNumber(String categoryNumber) {this.categoryNumber = categoryNumber;}
    public String getCategoryDescription() {return categoryDescription != null ? categoryDescription : name;}
    public void setCategoryDescription(String categoryDescription) {this.categoryDescription = categoryDescription;}
    public int getDepth() {
        return depth;
    }
    public void setDepth(int depth) {
        this.depth = depth;
    }

    /**
     * Norm and category rows are read under these names too: the id is the norm id, the code is the
     * category number, the description (title) is the category description, the tag is the colour
     * code and the sub categories are the children. An entry given no id (the order's and invoice's
     * list categories, numbered by setType) reads its type as its id; one given no type (the first
     * order screen's list categories and the norm rows, numbered by setId) reads its id as its type,
     * and one given no description (those list categories, titled by setName) its name.
     */
    public int id;
    public String colorCode;
    public String binaryPosition;
    public int complianceDisplay;
    public int fontStyle;
    public int editable;
    public int targetCount;
    public int getId() { return id != 0 ? id : type; }
    public void setId(int id) { this.id = id; }
    /**
     * Returns the raw id with no fallback to type, unlike getId, so an entry numbered only by
     * setType reports 0 here.
     */
    public int getNormId() { return id; }
    public void setNormId(int normId) { this.id = normId; }
    public String getCode() { return categoryNumber; }
    public void setCode(String code) { this.categoryNumber = code; }
    public String getKind() { return categoryNumber; }
    public String getDescription() { return categoryDescription; }
    public void setDescription(String description) { this.categoryDescription = description; }
    public String getTitle() { return categoryDescription; }
    public String getNormName() { return categoryDescription; }
    public String getParent() { return parentName; }
    public String getTag() { return colorCode; }
    public void setColorCode(String colorCode) { this.colorCode = colorCode; }
    public void setBinaryPosition(String binaryPosition) { this.binaryPosition = binaryPosition; }
    public void setComplianceDisplay(int complianceDisplay) { this.complianceDisplay = complianceDisplay; }
    public void setFontStyle(int fontStyle) { this.fontStyle = fontStyle; }
    public int getEditable() { return editable; }
    public int getTargetCount() { return targetCount; }
    /** A norm's item count (NormRepository) is the count its readers take as getTargetCount. */
    public void setTotalItems(int totalItems) { this.targetCount = totalItems; }
    /** The status rows of the stock check read their name as the value. */
    public String getValue() { return name; }
    /**
     * setIndex and setItemType both write type, so the last call wins, and getId falls back to
     * that value when id is 0.
     */
    public void setIndex(int index) { this.type = index; }
    public void setItemType(int itemType) { this.type = itemType; }
    public void setHierarchyLevel(int hierarchyLevel) { this.level = hierarchyLevel; }
    public ArrayList<DbCategoryBase> getSubCategories() { return children; }
    public void setSubCategories(ArrayList<DbCategoryBase> subCategories) { this.children = subCategories; }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The strings may be null, because Parcel.writeString accepts null and readString returns
        // it.
        dest.writeInt(type);
        dest.writeString(categoryNumber);
        dest.writeString(categoryDescription);
        dest.writeString(parentName);
        dest.writeString(label);
        dest.writeInt(count);
        dest.writeInt(childCount);
    }

}
