package app.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.FormCustomization;
import app.model.FormField;
import app.model.ParsedResult;

import com.evdenor.xnappsales.ulca.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Builds the configurable forms and dashboard headers: the rows of RtXnappUIConfig for a form and
 * component (FormCustomization.getCustomizationDetails) become views in the given layout, one
 * horizontal line per field row, each field with its label (when it has one) and its view: a text
 * for type 0, an entry box for type 2, a pick box carrying a ParsedResult for types 3 and 5, and a
 * text for the others. The fields are returned in order, each holding its view, so the screen can
 * fill and read them. It also formats field values and the separators between joined values.
 */
public class DashboardLoader {
    public Context context;

    public DashboardLoader(Context context) {
        this.context = context;
    }

    public ArrayList<FormField> loadFields(Context context, ViewGroup layout, String formCode, String componentCode) {
        return loadFields(context, layout, formCode, componentCode, -1);
    }

    // orientation: the container's orientation (LinearLayout.VERTICAL is 1); -1 keeps it.
    public ArrayList<FormField> loadFields(Context context, ViewGroup layout, String formCode, String componentCode, int orientation) {
        ArrayList<FormField> fields = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (orientation >= 0 && layout instanceof LinearLayout) {
                ((LinearLayout) layout).setOrientation(orientation);
            }
            cursor = new FormCustomization(context).getCustomizationDetails(formCode, componentCode);
            if (cursor == null || !cursor.moveToFirst()) {
                return fields;
            }
            boolean localLabels = AppConfig.language != null && AppConfig.language.length() > 0
                    && !AppConfig.language.equalsIgnoreCase(context.getString(R.string.LblText_English));
            int currentRow = Integer.MIN_VALUE;
            LinearLayout rowLayout = null;
            do {
                int rowNumber = cursor.getInt(cursor.getColumnIndex("FieldRowNumber"));
                if (rowLayout == null || rowNumber != currentRow) {
                    currentRow = rowNumber;
                    rowLayout = new LinearLayout(context);
                    rowLayout.setOrientation(cursor.getInt(cursor.getColumnIndex("FieldLayoutOrientation")) == 1
                            ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                    rowLayout.setWeightSum(cursor.getFloat(cursor.getColumnIndex("LayoutWeightSum")));
                    layout.addView(rowLayout, new LinearLayout.LayoutParams(
                            cursor.getInt(cursor.getColumnIndex("LayoutWidth")) == -2 ? ViewGroup.LayoutParams.MATCH_PARENT
                                    : cursor.getInt(cursor.getColumnIndex("LayoutWidth")),
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                FormField field = readField(cursor, localLabels);
                float weight = cursor.getFloat(cursor.getColumnIndex("FieldWeight"));
                if (cursor.getInt(cursor.getColumnIndex("HasTextLabel")) == 1) {
                    TextView label = new TextView(context);
                    label.setText(field.getLabel());
                    label.setTypeface(null, Typeface.BOLD);
                    rowLayout.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight > 0 ? weight : 1));
                }
                View view = createView(context, field, fields.size());
                int width = cursor.getInt(cursor.getColumnIndex("FieldWidth"));
                LinearLayout.LayoutParams params = weight > 0 || width == -3
                        ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight > 0 ? weight : 1)
                        : new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                rowLayout.addView(view, params);
                field.setView(view);
                fields.add(field);
            } while (cursor.moveToNext());
        } catch (Exception ex) {
            FileLogger.logException("loadFields", ex, DashboardLoader.class.getSimpleName());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return fields;
    }

    private FormField readField(Cursor cursor, boolean localLabels) {
        FormField field = new FormField();
        field.setFieldCode(cursor.getString(cursor.getColumnIndex("FieldCode")));
        String label = cursor.getString(cursor.getColumnIndex("FieldLabel"));
        String localLabel = cursor.getString(cursor.getColumnIndex("FieldLabelA"));
        field.setLabelLocalized(localLabel);
        field.setLabel(localLabels ? localLabel : label);
        field.setCaption(field.getLabel());
        field.setFieldType(cursor.getInt(cursor.getColumnIndex("FieldType")));
        field.setMandatory(cursor.getInt(cursor.getColumnIndex("IsMandatory")) == 1);
        String value = cursor.getString(cursor.getColumnIndex("FieldValue"));
        field.setText(value);
        field.setDefaultValue(value);
        field.setErrorMessage(cursor.getString(cursor.getColumnIndex(localLabels ? "FieldErrorMessageA" : "FieldErrorMessage")));
        field.setDataType(cursor.getString(cursor.getColumnIndex("FieldInputType")));
        String column = cursor.getString(cursor.getColumnIndex("DBFieldName"));
        field.setColumnName(column);
        field.setItemTag(column);
        field.setSourceTable(cursor.getString(cursor.getColumnIndex("DBFieldTableName")));
        field.setValueFormat(cursor.getString(cursor.getColumnIndex("FieldValueFormat")));
        String separator = cursor.getString(cursor.getColumnIndex("FieldSeparator"));
        field.setSeparator(separator);
        field.setDelimiter(separator);
        field.setSeparatorType(AppUtils.convertStringToInteger(separator));
        int displayType = cursor.getInt(cursor.getColumnIndex("FieldDisplayType"));
        field.setDisplayType(displayType);
        field.setDisplayMode(displayType);
        return field;
    }

    private View createView(Context context, FormField field, int index) {
        TextView view;
        switch (field.getFieldType()) {
            case 2:
                view = new EditText(context);
                view.setText(field.getText());
                break;
            case 3:
            case 5:
                view = new TextView(context);
                ParsedResult picked = new ParsedResult();
                picked.title = "";
                picked.count = index;
                view.setTag(picked);
                break;
            default:
                view = new TextView(context);
                view.setText(field.getText());
                break;
        }
        view.setTextColor(Color.BLACK);
        return view;
    }

    // The names under which the screens build their forms.
    public ArrayList<FormField> buildFields(Context context, ViewGroup layout, String formCode, String componentCode) {
        return loadFields(context, layout, formCode, componentCode);
    }

    public ArrayList<FormField> buildFields(Context context, ViewGroup layout, String formCode, String componentCode, int orientation) {
        return loadFields(context, layout, formCode, componentCode, orientation);
    }

    public ArrayList<FormField> buildForm(Context context, ViewGroup layout, String formCode, String componentCode) {
        return loadFields(context, layout, formCode, componentCode);
    }

    public ArrayList<FormField> buildDashboard(Context context, ViewGroup layout, String formCode, String componentCode) {
        return loadFields(context, layout, formCode, componentCode);
    }

    public ArrayList<FormField> buildDashboard(Context context, ViewGroup layout, String formCode, String componentCode, int orientation) {
        return loadFields(context, layout, formCode, componentCode, orientation);
    }

    public ArrayList<FormField> loadDashboardFields(Context context, ViewGroup layout, String formCode, String componentCode, int orientation) {
        return loadFields(context, layout, formCode, componentCode, orientation);
    }

    // A value in the field's number format (a DecimalFormat pattern such as "#,##0.00"); a value
    // that is not a number, or a field without a format, is returned as it is.
    public String formatValue(FormField field, String value) {
        String format = field.getValueFormat();
        if (value == null || format == null || format.trim().length() == 0) {
            return value;
        }
        try {
            return new DecimalFormat(format.trim()).format(Double.parseDouble(value.trim()));
        } catch (Exception ex) {
            return value;
        }
    }

    public String formatFieldValue(FormField field, String value) {
        return formatValue(field, value);
    }

    public String applyDisplayFormat(FormField field, String value) {
        return formatValue(field, value);
    }

    // The text put between two joined values: a separator name or the separator itself.
    public String getDelimiterText(String separator) {
        if (separator == null || separator.length() == 0) {
            return " ";
        }
        switch (separator.trim().toUpperCase()) {
            case "NEWLINE":
            case "\\N":
                return "\n";
            case "COMMA":
                return ", ";
            case "SLASH":
                return " / ";
            case "HYPHEN":
            case "DASH":
                return " - ";
            case "PIPE":
                return " | ";
            case "COLON":
                return " : ";
            case "SPACE":
                return " ";
            default:
                return separator;
        }
    }

    public String formatSeparator(String separator) {
        return getDelimiterText(separator);
    }

    public String resolveSeparator(String separator) {
        return getDelimiterText(separator);
    }

    // Separator by type: 0 space, 1 new line, 2 comma, 3 slash, 4 hyphen, 5 pipe.
    public String getSeparator(int separatorType) {
        switch (separatorType) {
            case 1:
                return "\n";
            case 2:
                return ", ";
            case 3:
                return " / ";
            case 4:
                return " - ";
            case 5:
                return " | ";
            default:
                return " ";
        }
    }
}
