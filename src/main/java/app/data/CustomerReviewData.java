package app.data;

import android.content.Context;

/** The customer review queries (see CustomerReview) under the name the customer screens import. */
public class CustomerReviewData extends CustomerReview {
    public CustomerReviewData(Context context) {
        super(context);
    }
}
