package app.model;

/**
 * Plain holder for two keys and a label/value pair. Setters store values as given, nulls included,
 * and unlike OrderRecord this class is not Serializable.
 */
public class CodeRecord {

    public String primaryKey;

    public String secondaryKey;

    public String label;

    public String value;

    public String getLabel() {
        return label;
    }

    public void setReserved(int reserved) {
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getSecondaryKey() {
        return secondaryKey;
    }

    public void setSecondaryKey(String secondaryKey) {
        this.secondaryKey = secondaryKey;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    // As the table details of a download: the column names are kept in label, the column types in
    // value and the sync type (the insert mode) in secondaryKey.
    public String getColumnNames() {
        return label;
    }

    public String getColumnTypes() {
        return value;
    }

    public String getKeyColumns() {
        return secondaryKey;
    }
}
