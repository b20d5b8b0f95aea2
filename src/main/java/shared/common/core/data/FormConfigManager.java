package shared.common.core.data;

import android.content.Context;

import app.data.FormCustomization;

/**
 * The form customization store (FormCustomization) under the name the customer B2B dashboard
 * imports; getFieldCount is its count of configured fields for a form and component.
 */
public class FormConfigManager extends FormCustomization {

    public FormConfigManager(Context context) {
        super(context);
    }

    public long getFieldCount(String formCode, String componentCode) {
        return getCustomizationCount(formCode, componentCode);
    }
}
