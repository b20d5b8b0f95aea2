package app.util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;

import app.data.PromotionQueries;
import app.data.RouteControlDao;

import app.data.CustomerData;
import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import java.util.Calendar;

public class AppUtils {
	
	public static Context appContext;
	
	public static double calculateAmount(Context pContext,int isQuota, int quotabasis,int quotaBudgetType, double quantity, int productCode,String productDivCode, int routeId, String remoteCustomerId, String customerName, String availableAmt, int AssociateId,String associateName, int classid,int showPerDay ,int  preViewOrState)
	{
		double amount = 0;
		amount  =checkForQuotaBudget(pContext, isQuota,quotabasis, quotaBudgetType, quantity, productCode, productDivCode, routeId,remoteCustomerId, customerName, amount, availableAmt, AssociateId, associateName, classid,showPerDay, preViewOrState);
		return amount;
		
	}
	
	/**
	 * Returns the quota budget left for a product, or 0 when quota checks do not apply. Route and
	 * customer budgets are read only when the quota flag matches and quotabasis is 1. On any
	 * exception the value reached so far is returned after logging.
	 */
	public static double checkQuotaBudget(Context pContext,int isQuota, int quotabasis, int quotaBudgetType , int productCode,String productDivCode, int routeId, String customerName,int btQuotaGroupId) {
		boolean isRoute = false;
		boolean isCustomer = false;
		
		double qBudgetFrmTbl =  0;
		
		try {
			// 1 = route-wise, 2 = customer-wise, 3 = both
			switch(quotaBudgetType) {
			case 1:
				isRoute=true;
				break;
			case 2:
				isCustomer=true;
				break;
			case 3:
				isCustomer=true;
				isRoute = true;
			}
			
			double qCustBudgetFrmTbl = 0;
			XnappPreSalesMain applicationContext = (XnappPreSalesMain) pContext.getApplicationContext();
			
			if((isQuota == 2 || isQuota == FlagHolder.quotaMode) && quotabasis == 1) {
				if (isRoute) {
					 double qBudgetRouteFrmTbl = PromotionQueries.getRouteQuotaBudget(appContext,productCode,RouteControlDao.getRouteNumber(),customerName,btQuotaGroupId) ;
		     	    	 // When a row is selected, its recorded usage is added back so the order
		     	    	 // being edited is not counted against its own budget. A table value of
		     	    	 // -1.0 is left as it is.
		     	    	 if(applicationContext.selectedRow != -1   && qBudgetRouteFrmTbl != -1.0) {
					       	    qCustBudgetFrmTbl = PromotionQueries.getOrderQuotaUsage(appContext,applicationContext.selectedRow,productCode,routeId,customerName) ; 
				       	    	qBudgetRouteFrmTbl = qBudgetRouteFrmTbl + qCustBudgetFrmTbl;
		     	    	 }
		     	    	 qBudgetFrmTbl = qBudgetRouteFrmTbl;
			    }
				
					if (isCustomer) {
							double qBudgetCusFrmTbl = PromotionQueries.getCustomerQuotaBudget(appContext,productCode,CustomerData.getCustomerId(),customerName) ;
					     	   if(applicationContext.selectedRow != -1   && qBudgetCusFrmTbl != -1.0) {
							       		qBudgetCusFrmTbl = qBudgetCusFrmTbl + PromotionQueries.getOrderQuotaUsage(appContext,applicationContext.selectedRow,productCode,routeId,customerName); 
							       	 }
	      
							// With both route and customer checks on, the smaller of the two
							// budgets is kept.
							if(qBudgetCusFrmTbl < qBudgetFrmTbl) {
									qBudgetFrmTbl = qBudgetCusFrmTbl;
							}			
					}
			}
		} catch (Exception e) {
			AppLogger.logException( "checkForQuotaBudget ", e, AppConfig.logTag);
		}
		return qBudgetFrmTbl;
	}

	public static float distanceMiles(double lat1, double lon1,double lat2, double lon2) {
		float[] results = new float[1];
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		// distanceBetween gives metres, and this factor converts them to miles.
		return results[0] * 0.000621371192f;
	}
	/**
	 * Ceiling division: 25 items with a page size of 10 gives 3. A page size of 0 throws, which is
	 * logged, and 0 is returned.
	 */
	public static int getPageCount(int totalCount,int pageSize) {
		int count = 0;
		try {
			count = totalCount / pageSize;
			if(totalCount % pageSize > 0) {
				++count;
			}
		} catch (Exception ex) {
			AppLogger.logException("getPageCount", ex, appContext.getClass().getSimpleName());
		}
		return count;
	}
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
	
		if (height > reqHeight || width > reqWidth) {
	
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
	
			// Choose the smallest ratio as inSampleSize value, this will guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
	
		return inSampleSize;
	}
	/**
	 * Color.rgb sets full alpha. Input that is not exactly three values returns 0, a fully
	 * transparent colour.
	 */
	public static int getColorId(String[] colorValues) {
		try {
			if(colorValues != null && colorValues.length == 3) {
				int R = parseIntSafe(colorValues[0]);
				int G = parseIntSafe(colorValues[1]);
				int B = parseIntSafe(colorValues[2]);
				return Color.rgb(R, G, B);				
			}
		} catch (Exception ex) {
			AppLogger.logException("getColorId",ex, appContext.getClass().getSimpleName());
		}
		return 0;
				
	}
	
	// Returns the 1-based position of the first case-insensitive match, or -1
	public static int indexOfIgnoreCase(String[] source,String value) {
		for(int i = 0, s = source.length; i<s; i++) { 
			if(source[i].equalsIgnoreCase(value)) {
				return ++i;
			}
		}
		return -1;
	}
	
	
	/**
	 * Returns the day count from CurrentDate to sLatestTransDate. It is negative when the first
	 * date is earlier: three days before gives -3. It returns 0 when either string is null or
	 * empty, or when parsing fails.
	 */
	public static long calculateDaysDifference(String sLatestTransDate,String CurrentDate) {
		long difference = 0;	
		try {

			if(sLatestTransDate != null && sLatestTransDate.length() > 0 && CurrentDate != null && CurrentDate.length() > 0) {
				
				sLatestTransDate = stripSeparators(sLatestTransDate);
				CurrentDate = stripSeparators(CurrentDate);
	            Calendar dob = getCalendar(sLatestTransDate);
	            Calendar current = getCalendar(CurrentDate);
	            Calendar currentDate = (Calendar) dob.clone();
	            
	            currentDate.set(Calendar.HOUR_OF_DAY, 0);
			    // Both hour fields are cleared so the time of day cannot tip before() or after()
			    // and add a day.
			    currentDate.set(Calendar.HOUR, 0);
			    currentDate.set(Calendar.MINUTE, 0);
			    currentDate.set(Calendar.SECOND, 0);
			    currentDate.set(Calendar.MILLISECOND, 0);
			    
			    current.set(Calendar.HOUR_OF_DAY, 0);
			    current.set(Calendar.HOUR, 0);
			    current.set(Calendar.MINUTE, 0);
			    current.set(Calendar.SECOND, 0);
			    current.set(Calendar.MILLISECOND, 0);
			    
			    if(currentDate.before(current)) 
			    {
				    // This steps one day at a time, so the loop count grows with the size of the
				    // gap.
				    for(;currentDate.before(current); ++difference) {			    	
				    	currentDate.add(Calendar.DAY_OF_MONTH, 1);
				    }
				    difference = difference * -1;
			    }
			    else if(currentDate.after(current)) 
			    {
			    	for(;currentDate.after(current); ++difference) {			    	
				    	currentDate.add(Calendar.DAY_OF_MONTH, -1);
				    }
			    }
			    else if(currentDate.equals(current)) 
			    {
			    	difference = 0;
			    }
			}
		} catch (Exception ex) {
			AppLogger.logException("calculateDaysDifference", ex, AppConfig.logTag);
		}
		
		return difference;	
	}
	
}
