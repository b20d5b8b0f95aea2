package app.data;

import android.content.Context;

/** The stock review queries (see StockReview) under the name the stock review screen imports. */
public class StockReviewRepo extends StockReview {
    public StockReviewRepo(Context context) {
        super(context);
    }
}
