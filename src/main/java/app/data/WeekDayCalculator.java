package app.data;

import android.content.Context;

/** The route week and day of a date (see RouteControlDao.calculateWeekDay) under the name LoadRequest imports. */
public class WeekDayCalculator extends RouteControlDao {
    public WeekDayCalculator(Context context) {
        super(context);
    }
}
