/*
 * Keeps the current route's configuration in static fields that any class reads through static
 * getters, and fills them from the route database. The context-taking constructor stores the
 * context and resets every field to its default. loadRouteDetails then reads the route row and
 * calls loadWarehouseDetails and loadRouteParameters, which maps numbered parameters onto these
 * fields and onto AppConfig. Named settings are fetched through AppDataGateway by the getters at
 * the end, and reset refreshes routeMode and several AppConfig copies. Because all state is
 * static, a later constructor call or load changes what every reader sees.
 */
package app.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import app.chat.ChatContact;
import app.util.AppConfig;
import app.util.AppUtils;
import app.util.FileLogger;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;

import java.util.ArrayList;
import java.util.Map;

/**
 * Instances carry no state of their own: the constructor resets the shared static fields and the
 * instance methods load them, so callers create an instance only to drive a load.
 */
public class RouteSettings {
	
	/**
	 * Value of parameter 211. loadRouteParameters sets it, and so does setForceGpsOff, which also
	 * writes it back to RtRouteParameters; getForceGpsOff returns it.
	 */
	public static byte forceGpsOff;
	
	//Settings
	public static int routeNumber;
	/**
	 * The route-row fields here are filled by loadRouteDetails from RtRouteDetails joined with
	 * RtRouteControl; the constructor sets the strings to empty and the numbers to 0.
	 */
	public static String routeCode;
	public static String routeName;
	public static String routeNameA;
	/**
	 * The query does not coalesce MaxLoadLimit, unlike WarehouseID and CreditLimit, so a NULL
	 * column reaches AppUtils.parseDoubleSafe as it comes back from the cursor.
	 */
	public static double maxLoadLimit;
	public static int warehouseId;
	public static double creditLimit;
	
	/**
	 * Parameter IDs 201 to 209 fill routeFlagJ through routeFlagR in order, 210 fills
	 * forceGpsOffFlag, 212 to 214 fill routeFlagU to routeFlagW, and 220, 221 and 223 fill
	 * routeFlagX, routeFlagY and routeFlagZ. Each value is narrowed to a byte, so 300 in the table
	 * becomes 300 - 256 = 44.
	 */
	public static byte routeFlagJ;
	public static byte routeFlagK;
	public static byte routeFlagL;
	public static byte routeFlagM;
	public static byte routeFlagN;
	public static byte routeFlagO;
	public static byte routeFlagP;
	public static byte routeFlagQ;
	public static byte routeFlagR;
	public static byte forceGpsOffFlag;
	public static byte routeFlagU;
	public static byte routeFlagV;
	public static byte routeFlagW;
	public static byte routeFlagX;
	public static byte routeFlagY;
	public static byte routeFlagZ;
	
	/**
	 * routeParamA to routeParamJ come from parameters 225, 226, 227, 229, 230, 232, 233, 234, 235
	 * and 236. routeParamD and routeParamE can also be forced to 1 by parameter 292.
	 */
	public static byte routeParamA;
	public static byte routeParamB;
	public static byte routeParamC;
	public static byte routeParamD;
	public static byte routeParamE;
	public static byte routeParamF;
	public static byte routeParamG;
	public static byte routeParamH;
	public static byte routeParamI;
	public static byte routeParamJ;
	/**
	 * Parameter 239 is kept as text rather than narrowed like its neighbours, and it becomes null
	 * when the ParameterValue column is NULL.
	 */
	public static String routeKeyValue;
	/**
	 * routeParamL and routeParamM come from 242 and 243, and N, O and P from 245 to 247 as full
	 * ints. Q to Z come from 249, 250, 254, 255, 257, 258, 260, 262, 263 and 266 as bytes.
	 */
	public static byte routeParamL;
	public static byte routeParamM;
	public static int routeParamN;
	public static int routeParamO;
	public static int routeParamP;
	public static byte routeParamQ;
	public static byte routeParamR;
	public static byte routeParamS;
	public static byte routeParamT;
	public static byte routeParamU;
	public static byte routeParamV;
	public static byte routeParamW;
	public static byte routeParamX;
	public static byte routeParamY;
	public static byte routeParamZ;
	
	/**
	 * Parameters 270 and 271 fill routeSettingA0 and routeSettingB0.
	 */
	public static byte routeSettingA0;

	public static byte routeSettingB0;
	/**
	 * Parameter 275. loadRouteParameters replaces any value shorter than five characters with the
	 * constructor's default of five ones, so a stored 123 becomes 11111.
	 */
	public static String routeDefaultPrefix;


	/**
	 * Parameter 277.
	 */
	public static byte routeFlagD0;

	//Warehouse Details
	public static String warehouseDescription;
	/**
	 * Description and IsActive of the first row returned by the stored query that
	 * loadWarehouseDetails runs. They keep the constructor defaults when that query is missing or
	 * returns no row.
	 */
	public static byte warehouseIsActive;

	/**
	 * routeSettingG0 to routeSettingV0 map to parameters 326 to 343 in order, skipping 333 and
	 * 336. routeSettingQ0 starts at 1 rather than 0, so it reads 1 when parameter 338 is absent
	 * from the loaded rows.
	 */
	public static int routeSettingG0;
	public static int routeSettingH0;
	public static int routeSettingI0;
	public static int routeSettingJ0;
	public static int routeSettingK0;
	public static int routeSettingL0;
	public static int routeSettingM0;
	public static int routeSettingN0;
	public static int routeSettingO0;
	public static int routeSettingP0;
	public static int routeSettingQ0;
	public static int routeSettingR0;
	public static int routeSettingS0;
	public static int routeSettingT0;
	public static int routeSettingU0;
    public static int routeSettingV0;


    /**
     * Parameter 346.
     */
    public static int routeParamF0;
	/**
	 * currentHhtVersion, currentConfigVersion, adminEmail and routeDescription come from the route
	 * row read by loadRouteDetails, not from the parameter table.
	 */
	public static String currentHhtVersion;
	public static String currentConfigVersion;
	public static String adminEmail;
	/**
	 * routeParamZ0 maps to 298, and routeParamA0 to C0 map to 295 to 297. D0 to O0 map to 344 to
	 * 355, with K0 and L0 at 349 and 350 placed between H0 at 348 and I0 at 351. routeParamE0
	 * defaults to 1.
	 */
	public static int routeParamZ0;
	public static int routeParamA0;
	public static int routeParamB0;
	public static int routeParamC0;
	public static int routeParamD0;
	public static int routeParamE0;
	public static int routeParamG0;
	public static int routeParamH0;
	public static int routeParamI0;
	public static int routeParamJ0;
	public static int routeParamK0;
	public static int routeParamL0;
	public static int routeParamM0;
	public static int routeParamN0;
	public static int routeParamO0;
	public static String routeDescription;
	/**
	 * routeParamQ0, R0, T0 and U0 come from 376, 378, 384 and 385, while routeParamS0 comes from
	 * 336.
	 */
	public static int routeParamQ0;
	public static int routeParamR0;
	public static int routeParamS0;
	public static int routeParamT0;
	public static int routeParamU0;

	
	/**
	 * Stored by the context-taking constructor and used by loadRouteDetails when it calls
	 * loadRouteParameters. setForceGpsOff and loadRouteParameters take their own context argument
	 * instead.
	 */
	public static Context context;
	/**
	 * Application object whose database field every query here goes through. The constructor sets
	 * it, and so does the start of each loadRouteParameters call. When it is still null, the
	 * static query methods hit a NullPointerException inside their try blocks, log it and return
	 * their fallback result.
	 */
	public static XnappPreSalesMain appContext;

	/**
	 * Leaves every static field as it is, so it neither resets the defaults nor sets the context.
	 */
	public RouteSettings() {
	}
		
	/**
	 * Resets every field to its default, so a route loaded earlier is forgotten until
	 * loadRouteDetails runs again. The context is stored before the cast. If the application
	 * object is not an XnappPreSalesMain, the ClassCastException leaves the constructor with the
	 * fields unchanged.
	 */
	public RouteSettings(Context con) {
		context = con;
		appContext = (XnappPreSalesMain) context.getApplicationContext();

		routeNumber = 0;
		routeCode = "";
		routeName = "";
		routeNameA = "";
		maxLoadLimit = (double) 0;
		warehouseId = 0;
		creditLimit = 0;
		routeFlagJ = 0;
		routeFlagK = 0;
		routeFlagL = 0;
		routeFlagM = 0;
		routeFlagN = 0;
		routeFlagO = 0;
		routeFlagP = 0;
		routeFlagQ = 0;
		routeFlagR = 0;
		forceGpsOffFlag = 0;
		forceGpsOff = 0;
		routeFlagU = 0;
		routeFlagV = 0;
		routeFlagW = 0;
		routeFlagX = 0;
		routeFlagY = 0;
		routeFlagZ = 0;
		routeParamA = 0;
		routeParamB = 0;
		routeParamC = 0;
		routeParamD = 0;
		routeParamE = 0;
		routeParamF = 0;
		routeParamG = 0;
		routeParamH = 0;
		routeParamI = 0;
		routeParamJ = 0;
		routeKeyValue = "";
		routeParamL = 0;
		routeParamM = 0;
		routeParamN = 0;
		routeParamO = 0;
		routeParamP = 0;
		routeParamQ = 0;
		routeParamR = 0;
		routeParamS = 0;
		routeParamT = 0;
		routeParamU = 0;
		routeParamV = 0;
		routeParamW = 0;
		routeParamX = 0;
		routeParamY = 0;
		routeParamZ = 0;
		routeSettingA0 = 0;
		routeSettingB0 = 0;
		// Five ones is also what loadRouteParameters falls back to for a parameter 275 shorter
		// than five characters, so both paths give the same prefix.
		routeDefaultPrefix = "11111";

		routeFlagD0 = 0;

		warehouseDescription = "";
		warehouseIsActive = 0;

		routeSettingG0 = 0;
		routeSettingH0 = 0;
		routeSettingI0 = 0;
		routeSettingJ0 = 0;
		routeSettingK0 = 0;
		routeSettingL0 = 0;
		routeSettingM0 = 0;
		routeSettingN0 = 0;
		routeSettingO0 = 0;
		routeSettingP0 = 0;
		// routeSettingQ0 and routeParamE0 start at 1; every other numeric field starts at 0.
		routeSettingQ0 = 1;
		routeSettingR0 = 0;
		routeSettingS0 = 0;
		routeSettingT0 = 0;
		routeSettingU0 = 0;
        routeSettingV0 = 0;

        routeParamF0 = 0;
		currentHhtVersion = "";
		currentConfigVersion = "";
		adminEmail = "";
		routeParamZ0 = 0;
		routeParamA0 = 0;
		routeParamB0 = 0;
		routeParamC0 = 0;
		routeParamD0 = 0;
		routeParamE0 = 1;
		routeParamG0 = 0;
		routeParamH0 = 0;
		routeParamI0 = 0;
		routeParamJ0 = 0;
		routeParamK0 = 0;
		routeParamL0 = 0;
		routeParamM0 = 0;
		routeParamN0 = 0;
		routeParamO0 = 0;
		routeDescription = "";
		routeParamQ0 = 0;
		routeParamR0 = 0;
		routeParamS0 = 0;
		routeParamT0 = 0;
		routeParamU0 = 0;
	}
	
	public static int getRouteSettingP0() {
        return routeSettingP0;
    }
	
	/**
	 * The plain getters in this part return the static fields as last set by the constructor or a
	 * load, without touching the database. The methods that run queries are interleaved among
	 * them.
	 */
	public static String getRouteName() {
		return routeName;
	}
		
	public static byte getRouteFlagY() {
		return routeFlagY;
	}
	
	public static String getRouteNameA() {
		return routeNameA;
	}
	
	public static int getRouteParamR0() {
		return routeParamR0;
	}

	public static int getRouteNumber() {
		return routeNumber;
	}
	
	public static byte getRouteFlagU() {
		return routeFlagU;
	}
	
	public static int getRouteParamU0() {
		return routeParamU0;
	}

	public static int getRouteParamG0() {
		return routeParamG0;
	}

	public static byte getRouteParamM() {
		return routeParamM;
	}

	public static int getRouteSettingL0() {
		return routeSettingL0;
	}
	
	public static int getRouteParamI0() {
		return routeParamI0;
	}

    public static byte getRouteFlagN() {
        return routeFlagN;
    }
    
    public static int getRouteParamJ0() {
		return routeParamJ0;
	}
    
    public static byte getRouteFlagD0() {
		return routeFlagD0;
	}
    
    public static int getRouteSettingR0() {
        return routeSettingR0;
    }
    
    public static int getRouteSettingO0() {
        return routeSettingO0;
    }
    
    public static int getRouteSettingT0() {
        return routeSettingT0;
    }
    
    public static int getRouteSettingM0() {
        return routeSettingM0;
    }
    
    public static int getRouteSettingQ0() {
        return routeSettingQ0;
    }
    
    public static byte getRouteParamV() {
        return routeParamV;
    }
    
    public static int getRouteSettingS0() {
        return routeSettingS0;
    }
    
    public static byte getRouteParamY() {
        return routeParamY;
    }
    
    public static byte getRouteSettingB0() {
        return routeSettingB0;
    }
    
    public static byte getRouteFlagR() {
        return routeFlagR;
    }
    
    /**
     * Sums the outstanding part of each row in RtRouteCredits. With rows of 100 credited and 40
     * received, and 50 credited and 50 received, the result is 60 + 0 = 60. COALESCE turns the
     * NULL sum of an empty table into 0, and a row where either amount is NULL drops out of the
     * sum. Any failure is logged and returns 0, which reads the same as no credit used.
     */
    public static double getUsedRouteCredit() {
		double usedCredit = 0;
		
		try {
			String sql = "SELECT COALESCE(SUM(CreditAmount - ReceivedAmount),0) AS UsedCredit FROM RtRouteCredits";

            usedCredit = appContext.database.queryDouble(sql);
		}catch (Exception ex) {
			FileLogger.logException("getUsedRouteCredit", ex, "DbCreditControl");
		}
		
		return usedCredit;
	}

    public static int getRouteSettingI0() {
        return routeSettingI0;
    }

    public static int getRouteParamB0() {
		return routeParamB0;
	}

	public static int getRouteParamQ0() {
		return routeParamQ0;
	}

	 public static int getRouteParamA0() {
	return routeParamA0;
	}
	
	public static byte getRouteFlagV() {
	    return routeFlagV;
	}
	
	public static String getWarehouseDescription() {
		return warehouseDescription;
    }
    
	public static int getRouteSettingK0() {
		return routeSettingK0;
	}
	 
	/**
	 * Runs the SQL stored under the key clsRouteDetails_getWarehouseDetails and copies Description
	 * and IsActive from the first row only. A null or empty stored query leaves the cursor null,
	 * so both fields keep their earlier values and no error is raised. Failures are logged, and
	 * the finally block closes whatever cursor was opened.
	 */
	public static void loadWarehouseDetails() {

        Cursor cursor = null;
        try {

            String selectQuery = appContext.database.getQuery("clsRouteDetails_getWarehouseDetails");
            if (selectQuery != null && !selectQuery.equals("")) {
                cursor = appContext.database.rawQuery(selectQuery, null);
            }
            
			if (cursor != null && cursor.moveToFirst()) {
				warehouseDescription = cursor.getString(cursor.getColumnIndex("Description"));
				// IsActive is narrowed to a byte, so only its low eight bits are kept.
				warehouseIsActive = (byte) cursor.getInt(cursor.getColumnIndex("IsActive"));
			}

		}catch (Exception ex) {
			FileLogger.logException("getWarehouseDetails", ex, "DbCreditControl");
		}finally {
			if (cursor != null) cursor.close();
		}
	}

    public static int getRouteParamZ0() {
        return routeParamZ0;
    }

	/**
	 * WarehouseID from the route row, or 0 when the column is NULL. This is a different value from
	 * getWarehouseKey, which reads a named setting.
	 */
	public static int getWarehouseIdValue() {
		return warehouseId;
	}

	public static byte getRouteParamF() {
		return routeParamF;
	}
	
    public static int getRouteParamH0() {
		return routeParamH0;
	}

    public static byte getRouteParamG() {
        return routeParamG;
    }
    
    public static int getRouteParamM0() {
		return routeParamM0;
	}
    
    public static byte getRouteParamH() {
		return routeParamH;
	}
    
    public static int getRouteParamD0() {
		return routeParamD0;
	}
    
    public static int getRouteSettingJ0() {
		return routeSettingJ0;
	}
    
    public static int getRouteParamS0() {
        return routeParamS0;
    }
    
    public static byte getRouteParamI() {
        return routeParamI;
    }
    
    public static byte getRouteFlagO() {
        return routeFlagO;
    }
    
    public static int getRouteSettingU0() {
        return routeSettingU0;
    }

	public static byte getRouteParamW() {
		return routeParamW;
	}

	/**
	 * Writes the value into parameter 211 of RtRouteParameters and into forceGpsOff. The field is
	 * assigned before execSQL, so it holds the new value even when the update throws. The UPDATE
	 * changes only an existing 211 row; with none, the next load takes 211 from
	 * RtLocationParameters. Errors are logged under the simple class name of the given context, so
	 * that context must not be null.
	 */
	public static void setForceGpsOff(Context context, byte value) {
        String sql;
        try {
            // The byte is concatenated as its signed decimal text, so 255 narrowed to a byte is
            // written as -1.
            sql = "UPDATE RtRouteParameters "
                    + "SET "
                    + "ParameterValue = " + value + " "
                    + "WHERE "
                    + "ParameterID = 211";
            forceGpsOff = value;
            appContext.database.execSQL(sql);
        } catch (Exception ex) {
            FileLogger.logException("setForceGPSOff", ex, context.getClass().getSimpleName());
        }
    }

    public static byte getRouteParamX() {
	    return routeParamX;
    }

    public static String getAdminEmail() {
	    return adminEmail;
    }

    public static int getRouteSettingG0() {
        return routeSettingG0;
    }

    /**
     * Builds the chat contact list: a synthetic ALL entry first, then every other route from
     * RtRouteDetails and every user from xdUserList. The own route is left out by comparing
     * RouteNumber with routeNumber, which is still 0 before loadRouteDetails has run. UNION drops
     * rows that are identical in all four columns. ORDER BY UserName sorts only the query rows,
     * and the ALL entry stays first.
     */
    public static ArrayList<ChatContact.ContactDetails> getAllRouteDetails() {
        ArrayList<ChatContact.ContactDetails> allRouteList = new ArrayList<>();

        try {
            ChatContact chatContact = new ChatContact();
            // UserType 1 marks a route and 2 a user. COALESCE gives a route without RouteNameA its
            // RouteName as the second name.
            String sql = "SELECT RouteCode AS UserCode, RouteName AS UserName, "
                    + "COALESCE(RouteNameA, RouteName) AS UserNameA,"
                    + "1 AS UserType "
                    + " FROM RtRouteDetails WHERE RouteNumber != " + RouteSettings.getRouteNumber()
                    + " UNION SELECT UserName AS UserCode, Description AS UserName, Description AS UserNameA, 2 AS UserType FROM xdUserList"
                    + " ORDER BY UserName";

            Cursor cursor = appContext.database.rawQuery(sql, null);

            // ContactDetails is an inner class, so each one is created through the ChatContact
            // instance above.
            ChatContact.ContactDetails allContactDetails = chatContact.new ContactDetails();
            // The ALL code joins the location code and ALL with a dot, while the query rows use an
            // underscore. A location code L1 therefore gives L1.ALL here, and L1_R05 for a route
            // code R05.
            allContactDetails.setUserCode(LocationConfig.getLocationCode() + ".ALL");
            allContactDetails.setUserName("ALL");
            allContactDetails.setUserNameA("ALL");
            allContactDetails.setUserType(1);
            // The ALL entry is added only after rawQuery has returned. If that call throws, the
            // catch returns an empty list; a later failure returns the ALL entry plus the rows
            // read so far.
            allRouteList.add(allContactDetails);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ChatContact.ContactDetails contactDetails = chatContact.new ContactDetails();
                    // LocationConfig.getLocationCode is called again for every row to build the
                    // prefix.
                    contactDetails.setUserCode(LocationConfig.getLocationCode() +"_"+ cursor.getString(cursor.getColumnIndex("UserCode")));
                    contactDetails.setUserName(cursor.getString(cursor.getColumnIndex("UserName")));
                    contactDetails.setUserNameA(cursor.getString(cursor.getColumnIndex("UserNameA")));
                    contactDetails.setUserType(cursor.getInt(cursor.getColumnIndex("UserType")));
                    allRouteList.add(contactDetails);
                } while (cursor.moveToNext());
            }
            if (cursor != null) cursor.close();
        } catch (Exception ex) {
            FileLogger.logException("getAllRouteDetails", ex, "DbCreditControl");
        }

        return allRouteList;
    }

    public static int getRouteSettingH0() {
        return routeSettingH0;
    }

    public static byte getRouteFlagJ() {
        return routeFlagJ;
    }

    public static int getRouteParamO0() {
        return routeParamO0;
    }

    public static byte getRouteFlagZ() {
        return routeFlagZ;
    }

	public static int getRouteSettingN0() {
		return routeSettingN0;
	}

    public static byte getRouteSettingA0(){
        return routeSettingA0;
    }

    public static byte getRouteParamL() {
        return routeParamL;
    }

    public static byte getForceGpsOffFlag() {
        return forceGpsOffFlag;
    }

    public static byte getRouteParamJ() {
        return routeParamJ;
    }

    public static byte getRouteFlagL() {
        return routeFlagL;
    }

    public static String getRouteDefaultPrefix() {
	    return routeDefaultPrefix;
    }

    public static byte getRouteFlagM() {
        return routeFlagM;
    }
    
    public static int getRouteParamF0() {
		return routeParamF0;
	}

    public static byte getRouteParamC() {
        return routeParamC;
    }

    public static byte getRouteParamZ() {
        return routeParamZ;
    }

    public static int getRouteParamT0() {
		return routeParamT0;
	}
    
    public static byte getRouteParamQ() {
        return routeParamQ;
    }

    public static byte getRouteParamB() {
        return routeParamB;
    }

    public static byte getForceGpsOff() {
        return forceGpsOff;
    }

    public static byte getRouteParamA() {
        return routeParamA;
    }

    public static byte getRouteFlagW() {
        return routeFlagW;
    }

    public static byte getRouteParamE() {
        return routeParamE;
    }

    public static byte getRouteParamR() {
        return routeParamR;
    }

    public static byte getRouteParamD() {
        return routeParamD;
    }

    public static byte getWarehouseIsActive() {
        return warehouseIsActive;
    }

    public static byte getRouteParamS() {
        return routeParamS;
    }

    public static String getRouteKeyValue() {
        return routeKeyValue;
    }

    public static byte getRouteFlagX() {
        return routeFlagX;
    }

    public static int getRouteParamN() {
        return routeParamN;
    }

    public static int getRouteSettingV0(){
	    return routeSettingV0;
    }

    public static double getMaxLoadLimit() {
	    return maxLoadLimit;
    }
    
    public static int getRouteParamN0() {
		return routeParamN0;
	}
    
    public static int getRouteParamO() {
        return routeParamO;
    }

    public static int getRouteParamC0() {
        return routeParamC0;
    }
    
    public static int getRouteParamP() {
        return routeParamP;
    }

    public static double getCreditLimit() {
        return creditLimit;
    }

    public static int getRouteParamK0() {
        return routeParamK0;
    }
    
    public static String getCurrentConfigVersion() {
        return currentConfigVersion;
    }
    
    public static int getRouteParamL0() {
		return routeParamL0;
	}

    public static String getCurrentHhtVersion() {
        return currentHhtVersion;
    }

    public static byte getRouteParamT() {
        return routeParamT;
    }

    public static byte getRouteFlagP() {
        return routeFlagP;
    }

    public static byte getRouteParamU() {
        return routeParamU;
    }

    public static byte getRouteFlagQ() {
        return routeFlagQ;
    }

    public static String getRouteCode() {
        return routeCode;
    }

    public static byte getRouteFlagK() {
        return routeFlagK;
    }
    
    /**
     * Returns the Description column of the route row loaded by loadRouteDetails, not a numbered
     * parameter. getRouteDescription reads a named setting instead.
     */
    public static String getRouteParamDescription() {
		return routeDescription;
	}
    
	/**
	 * Reads the route row, then the warehouse details, then the merged location and route
	 * parameters. It relies on the static context stored by the context-taking constructor. An
	 * exception while reading the route row skips both later loads. loadWarehouseDetails catches
	 * its own errors, and errors from the untried opening lines of loadRouteParameters land in the
	 * catch here.
	 */
	public void loadRouteDetails() {
        
        try {
            
            // The INNER JOIN keeps only routes that have a matching RtRouteControl row. COALESCE
            // defaults RouteNameA to an empty string and WarehouseID, CreditLimit and
            // ExposureLimit to 0; the other columns can come back NULL.
            String sql = "SELECT A.RouteNumber, A.RouteCode, A.RouteName, COALESCE(A.RouteNameA, '') AS RouteNameA, A.MaxLoadLimit, COALESCE(A.WarehouseID, 0) AS WarehouseID," +
                    "COALESCE(A.CreditLimit, 0) AS CreditLimit, COALESCE(A.ExposureLimit, 0) AS ExposureLimit, A.CurrentHHTVersion," +
                    "A.CurrentConfigVersion, A.AdminEmail, A.Description FROM RtRouteDetails AS A " +
                    "INNER JOIN RtRouteControl AS B ON A.RouteNumber = B.RouteNumber";

            Cursor cursor = appContext.database.rawQuery(sql, null);
            if(cursor != null) {
	            // Only the first joined row is copied. If the join returns nothing, the fields
	            // keep their earlier values, which are the constructor defaults right after
	            // construction.
	            if (cursor.moveToFirst()) {
	                // RouteNumber is read as text and parsed. getAllRouteDetails compares against
	                // routeNumber to leave the own route out.
	                routeNumber = AppUtils.parseIntSafe(cursor.getString(cursor.getColumnIndex("RouteNumber")));
	                routeCode = cursor.getString(cursor.getColumnIndex("RouteCode"));
	                routeName = cursor.getString(cursor.getColumnIndex("RouteName"));
	                routeNameA = cursor.getString(cursor.getColumnIndex("RouteNameA"));
	                maxLoadLimit = AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("MaxLoadLimit")));
	                warehouseId = AppUtils.parseIntSafe(cursor.getString(cursor.getColumnIndex("WarehouseID")));
	                creditLimit = AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("CreditLimit")));
	                AppUtils.parseDoubleSafe(cursor.getString(cursor.getColumnIndex("ExposureLimit")));
	                currentHhtVersion = cursor.getString(cursor.getColumnIndex("CurrentHHTVersion"));
					currentConfigVersion = cursor.getString(cursor.getColumnIndex("CurrentConfigVersion"));
					adminEmail = cursor.getString(cursor.getColumnIndex("AdminEmail"));
					routeDescription = cursor.getString(cursor.getColumnIndex("Description"));
	            }
				cursor.close();
            }
            loadWarehouseDetails(); // the route's warehouse, whose IsActive the start round's exit check reads

            // -1 selects the merged location and route parameters rather than the rows of one
            // business type.
            loadRouteParameters(context, -1);
        }catch (Exception ex) {
            FileLogger.logException("getRouteDetails", ex, RouteSettings.class.getSimpleName());
        };
		
	}

	/**
	 * Loads numbered parameters and writes each recognised ID into a field here or in AppConfig.
	 * outletType -1 reads every location parameter with any route override. Any other value reads
	 * that business type's rows, and falls back to the -1 query when there are none. Only IDs
	 * present in the rows are assigned, so with a smaller business-type set every other field
	 * keeps its value from the previous load or the constructor.
	 */
	public void loadRouteParameters(Context context, int outletType){
        // Replaces the static appContext with the given context's application object, which also
        // prepares the static query methods. These lines run outside the try, so a null context or
        // a failing cast leaves the method with an exception.
        appContext = (XnappPreSalesMain) context.getApplicationContext();
        SharedPreferences sh = context.getSharedPreferences("AppConfig", Context.MODE_PRIVATE);
        // Snapshot of the AppConfig preferences, taken once before the loop. Case 278 consults it
        // to decide whether a saved unit of measure already exists.
        Map<String, ?> map = sh.getAll();
        SharedPreferences.Editor ed = sh.edit();

        String sql;

        Cursor cursor = null;
        try {

            if (outletType == -1) {
                // The LEFT JOIN starts from RtLocationParameters, so an ID that exists only in
                // RtRouteParameters is not returned. A non-NULL route value overrides the location
                // value for the same ID: location 292 = 2 and route 292 = 1 yields 1. A NULL route
                // value falls back to the location value.
                sql = "SELECT COALESCE(B.ParameterID, A.ParameterID) AS ParameterID, COALESCE(B.ParameterValue, A.ParameterValue) AS ParameterValue FROM RtLocationParameters AS A LEFT JOIN RtRouteParameters AS B ON A.ParameterID = B.ParameterID ";
            } else {
                // outletType is an int, so it is concatenated as a plain number. Rows are ordered
                // by ParameterID, which puts 229 and 230 before 292.
                sql = "SELECT ParameterID,ParameterValue FROM RtBusinessTypeParameters WHERE BusinessType = " + outletType + " ORDER BY ParameterID";
            }

            cursor = appContext.database.rawQuery(sql, null);

            // A null cursor or zero rows triggers the merged location and route query. With -1
            // this runs the same query a second time.
            if (cursor == null || cursor.getCount() == 0) {
                // The first cursor is closed before the variable is reused, because the finally
                // block only sees the last cursor.
                if (cursor != null) cursor.close();
                sql = "SELECT COALESCE(B.ParameterID, A.ParameterID) AS ParameterID, COALESCE(B.ParameterValue, A.ParameterValue) AS ParameterValue FROM RtLocationParameters AS A LEFT JOIN RtRouteParameters AS B ON A.ParameterID = B.ParameterID ";
                cursor = appContext.database.rawQuery(sql, null);
            }

            // Any exception inside the loop ends it through the outer catch, so parameters on
            // later rows keep their earlier values. The finally block then closes the cursor.
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    // IDs that match no case are skipped without reading their value.
                    int parameterID = cursor.getInt(cursor.getColumnIndex("ParameterID"));
                    switch (parameterID) {
                        case 201:
                            // The narrowing cast keeps the low eight bits: 1 stays 1, and 255
                            // becomes -1.
                            routeFlagJ = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 202:
                            routeFlagK = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 203:
                            routeFlagL = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 204:
                            routeFlagM = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 205:
                            routeFlagN = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 206:
                            routeFlagO = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 207:
                            routeFlagP = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 208:
                            routeFlagQ = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 209:
                            routeFlagR = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 210:
                            // forceGpsOffFlag (210) and forceGpsOff (211) are separate fields;
                            // setForceGpsOff changes only the latter.
                            forceGpsOffFlag = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 211:
                            forceGpsOff = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 212:
                            routeFlagU = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 213:
                            routeFlagV = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 214:
                            routeFlagW = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        // Parameters whose values are read but not kept
                        case 215:
                        case 216:
                        case 217:
                        case 224:
                        case 228:
                        case 231:
                        case 248:
                        case 251:
                        case 252:
                        case 253:
                        case 256:
                        case 259:
                        case 261:
                        case 264:
                        case 265:
                        case 267:
                        case 268:
                        case 269:
                        case 272:
                        case 273:
                        case 274:
                        case 299:
                        case 333:
                        case 366:
                        case 381:
                            cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 218:
                            // The value is only read and discarded.
                            cursor.getString(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 219:
                        case 222:
                        case 237:
                        case 238:
                        case 240:
                        case 241:
                        case 244:
                            cursor.getString(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 220:
                            routeFlagX = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 221:
                            routeFlagY = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 223:
                            routeFlagZ = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 225:
                            routeParamA = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 226:
                            routeParamB = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 227:
                            routeParamC = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 229:
                            routeParamD = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 230:
                            routeParamE = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 232:
                            routeParamF = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 233:
                            routeParamG = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 234:
                            routeParamH = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 235:
                            routeParamI = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 236:
                            routeParamJ = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 239:
                            // Unlike the byte cases, the raw text is kept here, and it is null for
                            // a NULL value.
                            routeKeyValue = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 242:
                            routeParamL = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 243:
                            routeParamM = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 245:
                            // 245 to 247 are stored as full ints, without the byte narrowing used
                            // for their neighbours.
                            routeParamN = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 246:
                            routeParamO = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 247:
                            routeParamP = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 249:
                            routeParamQ = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 250:
                            routeParamR = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 254:
                            routeParamS = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 255:
                            routeParamT = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 257:
                            routeParamU = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 258:
                            routeParamV = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 260:
                            routeParamW = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 262:
                            routeParamX = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 263:
                            routeParamY = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 266:
                            routeParamZ = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 270:
                            routeSettingA0 = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 271:
                            routeSettingB0 = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 275:
                            // A NULL value makes getString return null. The null stays in
                            // routeDefaultPrefix, and length() then throws, so the outer catch
                            // logs it and ends the loop. A value such as 1234 has four characters
                            // and is replaced by 11111.
                            routeDefaultPrefix = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                            if (routeDefaultPrefix.length() < 5)
                                routeDefaultPrefix = "11111";
                            break;

                        case 277:
                            routeFlagD0 = (byte) cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 278:
                            // A unit of measure saved in the preferences takes precedence over the route parameter
                            if (map.get("DEFAULTUOM") != null && map.get("DEFAULTUOM").toString().length() != 0) {
                                // Once DEFAULTUOM is saved with a non-empty value, later loads
                                // take the unit from the preference and never from parameter 278.
                                // A changed route parameter gets through only after that
                                // preference is cleared.
                                AppConfig.defaultUom = String.valueOf(map.get("DEFAULTUOM"));
                            } else {
                                AppConfig.defaultUom = cursor.getString(cursor.getColumnIndex("ParameterValue"));
                                // apply writes asynchronously. AppConfig.defaultUom already holds
                                // the value for this session, and the map snapshot is not
                                // refreshed.
                                ed.putString("DEFAULTUOM", AppConfig.defaultUom);
                                ed.apply();
                            }
                            break;

                        case 279:
                            // From 279 to 325 the values go to AppConfig statics, so other classes
                            // read them there and not through getters here. Only 292 and 295 to
                            // 298 in that range touch fields of this class.
                            AppConfig.parameter279 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 280:
                            AppConfig.parameter280 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 281:
                            AppConfig.defaultPrecision = cursor.getInt(cursor.getColumnIndex("ParameterValue"));

                            // When RouteControlDao.getRouteType returns 6, the precision is forced
                            // to 1 whatever parameter 281 says.
                            if (RouteControlDao.getRouteType() == 6) {
                                AppConfig.defaultPrecision = 1;
                            }

                            break;

                        case 282:
                            AppConfig.parameter282 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 283:
                            AppConfig.parameter283 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 284:
                            AppConfig.parameter284 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 285:
                            AppConfig.parameter285 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 286:
                            AppConfig.parameter286 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 287:
                            AppConfig.defaultFlags = cursor.getString(cursor.getColumnIndex("ParameterValue"));

                            // A value shorter than eight characters, such as 1101, is replaced by
                            // eight ones. A NULL value stays in defaultFlags, throws on length()
                            // and ends the loop through the outer catch.
                            if (AppConfig.defaultFlags.length() < 8) {
                                AppConfig.defaultFlags = "11111111";
                            }

                            break;

                        case 288:
                            AppConfig.parameter288 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 289:
                            AppConfig.parameter289 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 290:
                            AppConfig.parameter290 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 291:
                            AppConfig.parameter291 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 292:
                            AppConfig.printCopies = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            // Only a value of exactly 1 forces routeParamD and routeParamE to 1.
                            // The business-type query is sorted by ID, so rows 229 and 230 are
                            // read first and this override wins. The -1 query has no ORDER BY, so
                            // there a 229 or 230 row that arrives later overwrites it.
                            if (AppConfig.printCopies == 1) {
                                routeParamD = 1;
                                routeParamE = 1;
                            }
                            break;

                        case 293:
                            AppConfig.parameter293 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 294:
                            AppConfig.parameter294 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 295:
                            routeParamA0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 296:
                            routeParamB0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 297:
                            routeParamC0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 298:
                            routeParamZ0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 300:
                            AppConfig.frameCount = cursor.getInt(cursor.getColumnIndex("ParameterValue"));

                            // Route type 6 forces frameCount to 0 after the parameter has been
                            // read.
                            if (RouteControlDao.getRouteType() == 6) {
                                AppConfig.frameCount = 0;
                            }

                            break;

                        case 301:
                            AppConfig.parameter301 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 302:
                            AppConfig.parameter302 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 303:
                            AppConfig.parameter303 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 304:
                            AppConfig.parameter304 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 305:
                            AppConfig.parameter305 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 306:
                            AppConfig.parameter306 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 307:
                            AppConfig.parameter307 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 308:
                            AppConfig.parameter308 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 309:
                            AppConfig.parameter309 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 310:
                            AppConfig.parameter310 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 311:
                            AppConfig.parameter311 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 312:
                            AppConfig.parameter312 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 313:
                            AppConfig.parameter313 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 314:
                            AppConfig.parameter314 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 315:
                            AppConfig.parameter315 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 316:
                            AppConfig.parameter316 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 317:
                            AppConfig.parameter317 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 318:
                            AppConfig.parameter318 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 319:
                            AppConfig.parameter319 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 320:
                            AppConfig.parameter320 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 321:
                            AppConfig.parameter321 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 322:
                            AppConfig.parameter322 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 323:
                            AppConfig.parameter323 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 324:
                            AppConfig.parameter324 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 325:
                            AppConfig.parameter325 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 326:
                            routeSettingG0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 327:
                            routeSettingH0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 328:
                            routeSettingI0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 329:
                            routeSettingJ0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 330:
                            routeSettingK0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 331:
                            routeSettingL0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 332:
                            routeSettingM0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 334:
                            routeSettingN0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 335:
                            routeSettingO0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 336:
                            // 336 fills routeParamS0 even though it falls among the routeSetting
                            // IDs.
                            routeParamS0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 337:
                            routeSettingP0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 338:
                            routeSettingQ0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 339:
                            routeSettingR0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 340:
                            routeSettingS0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 341:
                            routeSettingT0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 342:
                            routeSettingU0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 343:
                            routeSettingV0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 344:
                            routeParamD0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 345:
                            routeParamE0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 346:
                            routeParamF0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 347:
                            routeParamG0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 348:
                            routeParamH0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 349:
                            routeParamK0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 350:
                            routeParamL0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 351:
                            routeParamI0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 352:
                            routeParamJ0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 353:
                            routeParamM0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 354:
                            routeParamN0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 355:
                            routeParamO0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        // IDs from 356 to 375, and 377, 379, 380, 382 and 383, match no case and
                        // are skipped.
                        case 376:
                            routeParamQ0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 378:
                            routeParamR0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 384:
                            routeParamT0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;

                        case 385:
                            routeParamU0 = cursor.getInt(cursor.getColumnIndex("ParameterValue"));
                            break;
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            FileLogger.logException("getRouteParameters", ex, this.getClass().getSimpleName());
        } finally {
            // If the fallback rawQuery throws, the variable still points at the first cursor,
            // which is already closed. isClosed keeps it from being closed again.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    // ---- Route settings the parameter table above does not carry: named settings of the route database
    // (AppDataGateway.getSetting, table RtAppSettings), each under the name of its getter without "get".

    /** Route mode (setting RouteMode), refreshed by reset. */
    public static int routeMode;

    /** Forgets the named settings read so far and reads the route mode again, after the route was loaded. */
    public static void reset() {
        AppDataGateway.clearSettings();
        // routeMode is a snapshot. getRouteMode reads the setting again on every call, so the two
        // can differ until reset runs again.
        routeMode = (int) AppDataGateway.getNumberSetting("RouteMode");
        // The switches the screens read from AppConfig are named settings of the route as well.
        AppConfig.dayOffset = (int) AppDataGateway.getNumberSetting("OrderSyncFlag");
        // These AppConfig values are copies, so a setting that changes later reaches them only
        // through another reset call.
        AppConfig.nodeCount = (int) AppDataGateway.getNumberSetting("MiddayUploadFlag");
        AppConfig.labelWidth = (int) AppDataGateway.getNumberSetting("GpsTrackingMode");
        AppConfig.xCoordinate = (int) AppDataGateway.getNumberSetting("AutoUploadFlag");
        AppConfig.connectTimeout = (int) AppDataGateway.getNumberSetting("MerchandiseMode");
        // PreviousOrderMode is fetched with the default text 5 and parsed with Integer.parseInt. A
        // stored non-numeric value throws NumberFormatException out of reset, so the AppConfig
        // fields assigned after this line keep their old values.
        AppConfig.maxRetryCount = Integer.parseInt(AppDataGateway.getSetting("PreviousOrderMode", "5"));
        AppConfig.appState = (int) AppDataGateway.getNumberSetting("VanSpoilFlag");
        AppConfig.lineCount = (int) AppDataGateway.getNumberSetting("AssetSurveyMode");
        AppConfig.numberOfRows = (int) AppDataGateway.getNumberSetting("VisitGpsCaptureFlag");
        AppConfig.tickCount = (int) AppDataGateway.getNumberSetting("VisitGpsMode");
        AppConfig.updateCount = (int) AppDataGateway.getNumberSetting("StockSyncFlag");
    }

    /**
     * Each getter from here on asks AppDataGateway on every call and casts a numeric result to
     * int. Nothing is kept in this class, unlike routeMode and the fields filled by
     * loadRouteParameters.
     */
    public static int getAchievementFlag() { return (int) AppDataGateway.getNumberSetting("AchievementFlag"); }
    public static int getAllocationMode() { return (int) AppDataGateway.getNumberSetting("AllocationMode"); }
    /** Version authorization flag the server gives the route (setting AuthorizedFlag); 0 unless the data says otherwise. */
    public static int getAuthorizedFlag() { return (int) AppDataGateway.getNumberSetting("AuthorizedFlag"); }
    public static int getAutoCalculateLoadOut() { return (int) AppDataGateway.getNumberSetting("AutoCalculateLoadOut"); }
    public static int getAutoOpenMenu() { return (int) AppDataGateway.getNumberSetting("AutoOpenMenu"); }
    public static int getB2BDashboardFlag() { return (int) AppDataGateway.getNumberSetting("B2BDashboardFlag"); }
    public static int getB2bFlag() { return (int) AppDataGateway.getNumberSetting("B2bFlag"); }
    public static int getBeatSelectionMode() { return (int) AppDataGateway.getNumberSetting("BeatSelectionMode"); }
    public static int getBeatSelectionV2Flag() { return (int) AppDataGateway.getNumberSetting("BeatSelectionV2Flag"); }
    public static int getBeatSelectionVersion() { return (int) AppDataGateway.getNumberSetting("BeatSelectionVersion"); }
    public static int getBluetoothMode() { return (int) AppDataGateway.getNumberSetting("BluetoothMode"); }
    public static int getBtScanMode() { return (int) AppDataGateway.getNumberSetting("BtScanMode"); }
    public static int getCapQuotaFlag() { return (int) AppDataGateway.getNumberSetting("CapQuotaFlag"); }
    public static int getCapQuotaMode() { return (int) AppDataGateway.getNumberSetting("CapQuotaMode"); }
    public static int getCategoryGroupMode() { return (int) AppDataGateway.getNumberSetting("CategoryGroupMode"); }
    public static int getCheckerFlag() { return (int) AppDataGateway.getNumberSetting("CheckerFlag"); }
    public static int getCollectionCopies() { return (int) AppDataGateway.getNumberSetting("CollectionCopies"); }
    public static int getCollectionLayoutMode() { return (int) AppDataGateway.getNumberSetting("CollectionLayoutMode"); }
    public static int getCollectionMode() { return (int) AppDataGateway.getNumberSetting("CollectionMode"); }
    public static int getCollectionType() { return (int) AppDataGateway.getNumberSetting("CollectionType"); }
    public static int getCollectionsVersion() { return (int) AppDataGateway.getNumberSetting("CollectionsVersion"); }
    public static int getCreditCheckMode() { return (int) AppDataGateway.getNumberSetting("CreditCheckMode"); }
    public static int getCreditDaysFlag() { return (int) AppDataGateway.getNumberSetting("CreditDaysFlag"); }
    public static int getCreditDaysMode() { return (int) AppDataGateway.getNumberSetting("CreditDaysMode"); }
    public static int getCreditMode() { return (int) AppDataGateway.getNumberSetting("CreditMode"); }
    /**
     * Text settings pass an explicit default, here an empty string.
     */
    public static String getCreditRouteCode() { return AppDataGateway.getSetting("CreditRouteCode", ""); }
    /**
     * Delegates to getExistingCustomerLimit, as does getMaxExistingCustomers, so all three return
     * the ExistingCustomerLimit setting.
     */
    public static int getCustomerAddLimit() { return getExistingCustomerLimit(); }
    public static int getCustomerEditFlag() { return (int) AppDataGateway.getNumberSetting("CustomerEditFlag"); }
    public static int getCustomerEditMode() { return (int) AppDataGateway.getNumberSetting("CustomerEditMode"); }
    public static int getDashboardVersion() { return (int) AppDataGateway.getNumberSetting("DashboardVersion"); }
    public static int getDeliveryDateEditFlag() { return (int) AppDataGateway.getNumberSetting("DeliveryDateEditFlag"); }
    public static int getDeliveryDateFlag() { return (int) AppDataGateway.getNumberSetting("DeliveryDateFlag"); }
    public static int getDeliveryDateMode() { return (int) AppDataGateway.getNumberSetting("DeliveryDateMode"); }
    public static int getDeviceType() { return (int) AppDataGateway.getNumberSetting("DeviceType"); }
    public static int getDraftDocumentFlag() { return (int) AppDataGateway.getNumberSetting("DraftDocumentFlag"); }
    public static int getDraftPriceListFlag() { return (int) AppDataGateway.getNumberSetting("DraftPriceListFlag"); }
    public static int getDuplicateCopyLimit() { return (int) AppDataGateway.getNumberSetting("DuplicateCopyLimit"); }
    public static int getEntryType() { return (int) AppDataGateway.getNumberSetting("EntryType"); }
    public static int getEodSyncMode() { return (int) AppDataGateway.getNumberSetting("EodSyncMode"); }
    public static int getEodSyncPromptMode() { return (int) AppDataGateway.getNumberSetting("EodSyncPromptMode"); }
    public static int getEodUploadMode() { return (int) AppDataGateway.getNumberSetting("EodUploadMode"); }
    public static int getExistingCustomerLimit() { return (int) AppDataGateway.getNumberSetting("ExistingCustomerLimit"); }
    public static int getExpandedRowMode() { return (int) AppDataGateway.getNumberSetting("ExpandedRowMode"); }
    public static int getExtraRowFlag() { return (int) AppDataGateway.getNumberSetting("ExtraRowFlag"); }
    public static int getExtraTabFlag() { return (int) AppDataGateway.getNumberSetting("ExtraTabFlag"); }
    public static int getFastEntry() { return (int) AppDataGateway.getNumberSetting("FastEntry"); }
    public static int getForceDocumentPrint() { return (int) AppDataGateway.getNumberSetting("ForceDocumentPrint"); }
    /**
     * Widens the byte from parameter 210 held in forceGpsOffFlag to int; it reads no named
     * setting.
     */
    public static int getForceGpsOffFlagValue() { return getForceGpsOffFlag(); }
    public static int getFormVersion() { return (int) AppDataGateway.getNumberSetting("FormVersion"); }
    public static int getGeoCodeMode() { return (int) AppDataGateway.getNumberSetting("GeoCodeMode"); }
    public static int getGroupLevel() { return (int) AppDataGateway.getNumberSetting("GroupLevel"); }
    public static int getGroupedOrderFlag() { return (int) AppDataGateway.getNumberSetting("GroupedOrderFlag"); }
    public static int getHierarchyCheckMode() { return (int) AppDataGateway.getNumberSetting("HierarchyCheckMode"); }
    public static int getIntradayCreditFlag() { return (int) AppDataGateway.getNumberSetting("IntradayCreditFlag"); }
    public static int getInviteCodeMode() { return (int) AppDataGateway.getNumberSetting("InviteCodeMode"); }
    public static int getInvoiceCopies() { return (int) AppDataGateway.getNumberSetting("InvoiceCopies"); }
    /**
     * Reads the InvoiceVersion setting, the same one getInvoiceVersion reads.
     */
    public static int getInvoiceMode() { return (int) AppDataGateway.getNumberSetting("InvoiceVersion"); }
    public static int getInvoiceSalesVersion() { return (int) AppDataGateway.getNumberSetting("InvoiceSalesVersion"); }
    public static int getInvoiceVersion() { return (int) AppDataGateway.getNumberSetting("InvoiceVersion"); }
    public static int getItemTypeFilterMode() { return (int) AppDataGateway.getNumberSetting("ItemTypeFilterMode"); }
    public static int getJourneyDateFlag() { return (int) AppDataGateway.getNumberSetting("JourneyDateFlag"); }
    public static int getJourneyDateMode() { return (int) AppDataGateway.getNumberSetting("JourneyDateMode"); }
    public static int getLayoutMode() { return (int) AppDataGateway.getNumberSetting("LayoutMode"); }
    public static int getLevelFlag() { return (int) AppDataGateway.getNumberSetting("LevelFlag"); }
    public static int getLinkedItemMode() { return (int) AppDataGateway.getNumberSetting("LinkedItemMode"); }
    public static int getLoadInStatus() { return (int) AppDataGateway.getNumberSetting("LoadInStatus"); }
    public static int getLoadInVarianceCheck() { return (int) AppDataGateway.getNumberSetting("LoadInVarianceCheck"); }
    public static int getLoadOutMode() { return (int) AppDataGateway.getNumberSetting("LoadOutMode"); }
    public static int getLoadOutStatus() { return (int) AppDataGateway.getNumberSetting("LoadOutStatus"); }
    public static int getLoadOutVarianceCheck() { return (int) AppDataGateway.getNumberSetting("LoadOutVarianceCheck"); }
    public static int getLoadSheetPrintMandatory() { return (int) AppDataGateway.getNumberSetting("LoadSheetPrintMandatory"); }
    public static int getLoadStatus() { return (int) AppDataGateway.getNumberSetting("LoadStatus"); }
    public static int getMandatoryStockMode() { return (int) AppDataGateway.getNumberSetting("MandatoryStockMode"); }
    public static int getMaxExistingCustomers() { return getExistingCustomerLimit(); }
    /**
     * Unlike getMaxLoadLimit, which returns the MaxLoadLimit of the route row, this parses the
     * MaxLoad setting with Double.parseDouble and passes 0 as the default text. Non-numeric text
     * throws NumberFormatException to the caller.
     */
    public static double getMaxLoad() { return Double.parseDouble(AppDataGateway.getSetting("MaxLoad", "0")); }
    public static int getMaxPrintCount() { return (int) AppDataGateway.getNumberSetting("MaxPrintCount"); }
    public static int getNewCustomerLimit() { return (int) AppDataGateway.getNumberSetting("NewCustomerLimit"); }
    public static int getOdometerFlag() { return (int) AppDataGateway.getNumberSetting("OdometerFlag"); }
    public static int getOdometerMode() { return (int) AppDataGateway.getNumberSetting("OdometerMode"); }
    public static int getOnAccountMode() { return (int) AppDataGateway.getNumberSetting("OnAccountMode"); }
    public static int getOosCheckMode() { return (int) AppDataGateway.getNumberSetting("OosCheckMode"); }
    public static int getOosMode() { return (int) AppDataGateway.getNumberSetting("OosMode"); }
    public static int getOrderScreenVersion() { return (int) AppDataGateway.getNumberSetting("OrderScreenVersion"); }
    public static int getOrderSummaryV2Flag() { return (int) AppDataGateway.getNumberSetting("OrderSummaryV2Flag"); }
    public static int getOrderTakingVersion() { return (int) AppDataGateway.getNumberSetting("OrderTakingVersion"); }
    public static int getPaymentMode() { return (int) AppDataGateway.getNumberSetting("PaymentMode"); }
    public static int getPendingInvoiceCheck() { return (int) AppDataGateway.getNumberSetting("PendingInvoiceCheck"); }
    public static int getPendingUpdateFlag() { return (int) AppDataGateway.getNumberSetting("PendingUpdateFlag"); }
    public static int getPhoneIconMode() { return (int) AppDataGateway.getNumberSetting("PhoneIconMode"); }
    public static int getPhotoCaptureMode() { return (int) AppDataGateway.getNumberSetting("PhotoCaptureMode"); }
    public static int getPhotoUpdateFlag() { return (int) AppDataGateway.getNumberSetting("PhotoUpdateFlag"); }
    public static int getPickListGroupLevel() { return (int) AppDataGateway.getNumberSetting("PickListGroupLevel"); }
    public static int getPreOrderMode() { return (int) AppDataGateway.getNumberSetting("PreOrderMode"); }
    public static int getPreloadMode() { return (int) AppDataGateway.getNumberSetting("PreloadMode"); }
    public static int getPreviousVisitFlag() { return (int) AppDataGateway.getNumberSetting("PreviousVisitFlag"); }
    public static int getPreviousVisitMode() { return (int) AppDataGateway.getNumberSetting("PreviousVisitMode"); }
    public static int getPricingFlag() { return (int) AppDataGateway.getNumberSetting("PricingFlag"); }
    public static int getPricingMode() { return (int) AppDataGateway.getNumberSetting("PricingMode"); }
    public static int getPrintFormat() { return (int) AppDataGateway.getNumberSetting("PrintFormat"); }
    public static int getPrintLabelFlag() { return (int) AppDataGateway.getNumberSetting("PrintLabelFlag"); }
    public static int getPrintMode() { return (int) AppDataGateway.getNumberSetting("PrintMode"); }
    public static int getPrintStyle() { return (int) AppDataGateway.getNumberSetting("PrintStyle"); }
    public static int getPrinterMode() { return (int) AppDataGateway.getNumberSetting("PrinterMode"); }
    public static int getPrinterModel() { return (int) AppDataGateway.getNumberSetting("PrinterModel"); }
    public static int getPrinterVendorCode() { return (int) AppDataGateway.getNumberSetting("PrinterVendorCode"); }
    public static int getPromotionFlag() { return (int) AppDataGateway.getNumberSetting("PromotionFlag"); }
    public static int getPromotionMode() { return (int) AppDataGateway.getNumberSetting("PromotionMode"); }
    public static int getQuotaEnabled() { return (int) AppDataGateway.getNumberSetting("QuotaEnabled"); }
    public static int getReportFormat() { return (int) AppDataGateway.getNumberSetting("ReportFormat"); }
    public static int getRouteB2BEnabled() { return (int) AppDataGateway.getNumberSetting("RouteB2BEnabled"); }
    /**
     * Reads the RouteDescription setting, whereas getRouteParamDescription returns the Description
     * column of the route row.
     */
    public static String getRouteDescription() { return AppDataGateway.getSetting("RouteDescription", ""); }
    /**
     * Reads RouteMode afresh, whereas the routeMode field holds the value from the last reset.
     */
    public static int getRouteMode() { return (int) AppDataGateway.getNumberSetting("RouteMode"); }
    public static int getRouteModeFlag() { return (int) AppDataGateway.getNumberSetting("RouteModeFlag"); }
    public static int getRouteVisitType() { return (int) AppDataGateway.getNumberSetting("RouteVisitType"); }
    public static int getRow2DisplayFlag() { return (int) AppDataGateway.getNumberSetting("Row2DisplayFlag"); }
    public static int getSalesFlag() { return (int) AppDataGateway.getNumberSetting("SalesFlag"); }
    public static int getSalesmanSupportMode() { return (int) AppDataGateway.getNumberSetting("SalesmanSupportMode"); }
    public static int getScannerMode() { return (int) AppDataGateway.getNumberSetting("ScannerMode"); }
    public static int getSelectionMode() { return (int) AppDataGateway.getNumberSetting("SelectionMode"); }
    public static int getShelfStockGrouping() { return (int) AppDataGateway.getNumberSetting("ShelfStockGrouping"); }
    public static int getShortageInvoiceFlag() { return (int) AppDataGateway.getNumberSetting("ShortageInvoiceFlag"); }
    public static int getShowB2b() { return (int) AppDataGateway.getNumberSetting("ShowB2b"); }
    public static int getShowQuota() { return (int) AppDataGateway.getNumberSetting("ShowQuota"); }
    public static int getStockCheckMode() { return (int) AppDataGateway.getNumberSetting("StockCheckMode"); }
    public static int getStockHistoryFlag() { return (int) AppDataGateway.getNumberSetting("StockHistoryFlag"); }
    public static int getStockMode() { return (int) AppDataGateway.getNumberSetting("StockMode"); }
    public static int getSummaryMode() { return (int) AppDataGateway.getNumberSetting("SummaryMode"); }
    public static int getSurveyVersion() { return (int) AppDataGateway.getNumberSetting("SurveyVersion"); }
    public static int getSyncMode() { return (int) AppDataGateway.getNumberSetting("SyncMode"); }
    public static int getTaxLevel() { return (int) AppDataGateway.getNumberSetting("TaxLevel"); }
    public static int getTouchMode() { return (int) AppDataGateway.getNumberSetting("TouchMode"); }
    public static int getTransactionMode() { return (int) AppDataGateway.getNumberSetting("TransactionMode"); }
    public static int getUiVersion() { return (int) AppDataGateway.getNumberSetting("UiVersion"); }
    public static int getVoidMode() { return (int) AppDataGateway.getNumberSetting("VoidMode"); }
    /**
     * A named setting, separate from warehouseId, which loadRouteDetails takes from the route row.
     */
    public static int getWarehouseKey() { return (int) AppDataGateway.getNumberSetting("WarehouseKey"); }
    public static int getWeighableFlag() { return (int) AppDataGateway.getNumberSetting("WeighableFlag"); }
}
