package app.data;

import android.content.Context;

/** The current division's credit details under the name the invoice finaliser imports (see CreditControl). */
public class DivisionSession extends CreditControl {
    public DivisionSession(Context context) {
        super(context);
    }
}
