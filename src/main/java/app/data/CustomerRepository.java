package app.data;

import android.content.Context;

/** The customer review queries (see CustomerReview) under the name the customer screens import. */
public class CustomerRepository extends CustomerReview {
    public CustomerRepository(Context context) {
        super(context);
    }
}
