package app.data;

/** The highest route-book category under the name the order queries use (see CategoryLimits). */
public class ProductGroupCap {
    public static int getMaxCategoryId() {
        return CategoryLimits.getMaxCategoryId();
    }
}
