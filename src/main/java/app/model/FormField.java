package app.model;

import android.view.View;
import java.util.ArrayList;

/**
 * One field of a configurable form: its caption, control, data source and validation.
 */
public class FormField {
    private String bindFields = "";
    private String caption = "";
    private String columnName = "";
    private String configText = "";
    private String dataSource = "";
    private String dataType = "";
    private String defaultValue = "";
    private String delimiter = "";
    private int displayMode;
    private int displayType;
    private String errorMessage = "";
    private String fieldCode = "";
    private String fieldCodes = "";
    private int fieldType;
    private int formatType;
    private String itemTag = "";
    private String label = "";
    private String labelLocalized = "";
    private String linkedIds = "";
    private boolean mandatory;
    private String parameter = "";
    private String selectedValue = "";
    private String separator = "";
    private int separatorType;
    private String sourceTable = "";
    private String text = "";
    private int type;
    private int validationType;
    private String value = "";
    private String valueFormat = "";
    private double valueType;
    private View view;

    public String getAltCaption() {
        return labelLocalized;
    }
    public String getBindFields() {
        return bindFields;
    }
    public String getCaption() {
        return caption;
    }
    public void setCaption(String caption) {
        this.caption = caption;
    }
    public String getColumnName() {
        return columnName;
    }
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }
    public String getConfigText() {
        return configText;
    }
    public int getControlType() {
        return fieldType;
    }
    public String getDataSource() {
        return dataSource;
    }
    public String getDataType() {
        return dataType;
    }
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }
    public String getDateFormat() {
        return valueFormat;
    }
    public String getDefaultText() {
        return defaultValue;
    }
    public String getDefaultValue() {
        return defaultValue;
    }
    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }
    public String getDelimiter() {
        return delimiter;
    }
    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }
    public int getDisplayMode() {
        return displayMode;
    }
    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }
    public int getDisplayType() {
        return displayType;
    }
    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }
    public String getErrorMessage() {
        return errorMessage;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    public String getFieldCode() {
        return fieldCode;
    }
    public void setFieldCode(String fieldCode) {
        this.fieldCode = fieldCode;
    }
    public String getFieldCodes() {
        return fieldCodes;
    }
    public String getFieldName() {
        return columnName;
    }
    public int getFieldType() {
        return fieldType;
    }
    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }
    public int getFormatType() {
        return formatType;
    }
    public String getItemTag() {
        return itemTag;
    }
    public void setItemTag(String itemTag) {
        this.itemTag = itemTag;
    }
    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }
    public String getLabelLocalized() {
        return labelLocalized;
    }
    public void setLabelLocalized(String labelLocalized) {
        this.labelLocalized = labelLocalized;
    }
    public String getLinkedIds() {
        return linkedIds;
    }
    public boolean isMandatory() {
        return mandatory;
    }
    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }
    public String getParameter() {
        return parameter;
    }
    public boolean isRequired() {
        return mandatory;
    }
    public void setSelectedValue(String selectedValue) {
        this.selectedValue = selectedValue;
    }
    public String getSeparator() {
        return separator;
    }
    public void setSeparator(String separator) {
        this.separator = separator;
    }
    public int getSeparatorType() {
        return separatorType;
    }
    public void setSeparatorType(int separatorType) {
        this.separatorType = separatorType;
    }
    public String getSourceKey() {
        return sourceTable;
    }
    public String getSourceTable() {
        return sourceTable;
    }
    public void setSourceTable(String sourceTable) {
        this.sourceTable = sourceTable;
    }
    public String getSourceType() {
        return sourceTable;
    }
    public String getText() {
        return text;
    }
    public void setText(String text) {
        this.text = text;
    }
    public int getType() {
        return type;
    }
    public String getUniqueId() {
        return fieldCode;
    }
    public String getValidationMessage() {
        return errorMessage;
    }
    public int getValidationType() {
        return validationType;
    }
    public void setValue(String value) {
        this.value = value;
    }
    public String getValueFormat() {
        return valueFormat;
    }
    public void setValueFormat(String valueFormat) {
        this.valueFormat = valueFormat;
    }
    public double getValueType() {
        return valueType;
    }
    // The view that shows the field; callers take it as the kind they built (TextView, EditText ...).
    @SuppressWarnings("unchecked")
    public <T extends View> T getView() {
        return (T) view;
    }
    public void setView(View view) {
        this.view = view;
    }
    public int getViewType() {
        return displayType;
    }
}
