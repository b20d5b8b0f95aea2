package app.data;

/** The route's code (RtRouteControl, loaded by RouteControlDao) under the name the order report imports. */
public class RouteData {
    public static String getSalesRouteCode() {
        return RouteControlDao.getRouteCode();
    }
}
