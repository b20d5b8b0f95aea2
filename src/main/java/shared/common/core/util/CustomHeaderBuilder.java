package shared.common.core.util;

import android.content.Context;
import android.widget.LinearLayout;

import app.model.FormField;
import app.util.DashboardLoader;

import shared.common.core.model.HeaderField;

import java.util.ArrayList;

/**
 * The form and header builder (DashboardLoader) under the name the customer B2B dashboard imports.
 */
public class CustomHeaderBuilder extends DashboardLoader {
    public CustomHeaderBuilder(Context context) {
        super(context);
    }

    /** The header's fields, built into the layout like any configured form, as HeaderFields. */
    public ArrayList<HeaderField> buildFields(Context context, LinearLayout layout, String formCode, String componentCode, int orientation) {
        ArrayList<HeaderField> headers = new ArrayList<>();
        for (FormField field : loadFields(context, layout, formCode, componentCode, orientation)) {
            headers.add(new HeaderField(field));
        }
        return headers;
    }

    public String formatValue(HeaderField header, String value) {
        return formatValue(header.getField(), value);
    }
}
