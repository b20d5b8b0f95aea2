// Stand-in: a ksoap2 PropertyInfo (web-service request parameter) under the name RouteSyncClient imports.
package lib.webservice.params;

import org.ksoap2.serialization.PropertyInfo;

public class QuantityFormatter extends PropertyInfo {
}
