package shared.common.core.model;

import android.view.View;

import app.model.FormField;
import app.util.AppUtils;

/**
 * One field of a configurable dashboard header (a row of RtXnappUIConfig built by
 * CustomHeaderBuilder): the form field with its view, read under the names the header code uses.
 * The calculated-field ids are the field's DB field name ("27:32" joins two values), the source
 * name its DB table name.
 */
public class HeaderField {

    private final FormField field;

    public HeaderField(FormField field) {
        this.field = field;
    }

    public FormField getField() {
        return field;
    }

    /** Colon-separated ids of the values shown in this field. */
    public String getCalcFieldIds() {
        return field.getColumnName();
    }

    public String getSourceName() {
        return field.getSourceTable();
    }

    public String getDefaultText() {
        return field.getDefaultText();
    }

    /** The value type; 5 keeps values as they are produced. */
    public int getDataType() {
        return AppUtils.convertStringToInteger(field.getDataType());
    }

    public int getSeparatorType() {
        return field.getSeparatorType();
    }

    public View getView() {
        return field.getView();
    }

    /** The field's view type; 0 is a text. */
    public int getViewType() {
        return field.getFieldType();
    }
}
