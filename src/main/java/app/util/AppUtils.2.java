package app.util;

import android.content.Context;

import app.data.CustomerData;
import app.data.LocationConfig;
import app.data.OrderTransaction;
import app.data.PromotionQueries;
import app.data.RouteControlDao;
import app.presales.finalise.InvoiceWriter;

import com.evdenor.xnapppresales.common.XnappPreSalesMain;
import com.evdenor.xnappsales.ulca.R;

/**
 * Holds the quota budget check. Its state lives in static fields and in the application object, so
 * every caller shares it.
 */
public class AppUtils {

    public static boolean busy;
    /**
     * Must be set before checkForQuotaBudget runs. It, not the context argument, is passed to the
     * quota queries and supplies most message strings.
     */
    public static Context appContext;

    /**
     * Returns how much of targetAmt a promotion line may keep. The cap, route, customer and
     * location stages run in that order, and each one compares against the value the stage before
     * it left. Only budgetFlag 1 with orderMode 2 or FlagHolder.defaultMode runs any stage; every
     * other call returns targetAmt unchanged. As side effects it rewrites oApp.capMessage and
     * oApp.region and appends to the promo plan lists. lineDiscountPercentage is used as an
     * amount: it is subtracted from each balance and added back when the budget is lowered.
     */
    public static double checkForQuotaBudget(Context context, int orderMode, int budgetFlag, int budgetType, double targetAmt, int lineCode, String lineDescription, int lineType, String linePlanNumber, String itemCode, double lineDiscountPercentage, String reference, int reverseOrder, String uom, int decimalPlaceDigits, int checkLocationQuota, int mustCheckForCap)
    {
        // Allowed value; also what is returned when an exception stops the check
        double budgetVal = targetAmt;
        // Both stay false for budgetType 0 or any value outside 1 to 3. Then only the cap and
        // location stages can run.
        boolean isPerCalendar = false, isPerCustomer = false;
        // Stays -1 unless the customer stage runs. The location condition further down reads it.
        double remainingQuota = -1;

        try {

            // 1: route quota, 2: customer quota, 3: both
            if (budgetType == 0) {
                isPerCalendar = false;
                isPerCustomer = false;

            } else if (budgetType == 1) {
                isPerCalendar = true;
                isPerCustomer = false;

            } else if (budgetType == 2) {
                isPerCalendar = false;
                isPerCustomer = true;

            } else if (budgetType == 3) {
                isPerCalendar = true;
                isPerCustomer = true;
            }
            // The application object must be an XnappPreSalesMain. If it is not, the cast throws
            // before the messages are reset, and the catch below returns targetAmt.
            XnappPreSalesMain oApp = (XnappPreSalesMain) context.getApplicationContext();
            // Cleared on every call so messages from an earlier line are not shown again.
            // capMessage is appended to below, while region is overwritten by each stage that
            // reports.
            oApp.region = "";
            oApp.capMessage = "";

            // orderMode 2 reads and writes the InvoiceWriter lists. FlagHolder.defaultMode reads
            // and writes the OrderTransaction lists.
            if (budgetFlag == 1 && (orderMode == 2 || orderMode == FlagHolder.defaultMode)) {

                // The cap stage depends only on mustCheckForCap, not on budgetType.
                if (mustCheckForCap == 1) {
                    double capBudget = PromotionQueries.getCapQuotaValue(appContext, lineCode, linePlanNumber, reverseOrder);
                    AppLogger.logTrace("getCapQuota: " + capBudget);

                    // -1 from the query means no cap applies, and the whole cap stage is skipped.
                    if (capBudget != -1) {
                        double currentCap = capBudget;
                        if (orderMode == 2) {
                            // Other lines already in this order that share the plan number use up
                            // part of the cap before this line is weighed. A line with the same
                            // lineCode is left out so the line under check does not count against
                            // itself.
                            for (OrderTransaction.OrderLine line : InvoiceWriter.promotionLines) {
                                // A null linePlanNumber never equals a line's plan number, so no
                                // line is subtracted in that case.
                                if (line.getLinePlanNumber() != null && line.getLinePlanNumber().equals(linePlanNumber) && line.getLineCode() != lineCode) {
                                    double previousTrnCap;
                                    // The formula is chosen by the lineType passed in, not by each
                                    // line's own type. For types 1 to 3 a line counts value times
                                    // quantity, for example 2.5 × 4 = 10.
                                    if (lineType == 4 || lineType == 7)
                                        previousTrnCap = line.getLineType();
                                    else if (lineType == 1 || lineType == 2 || lineType == 3)
                                        previousTrnCap = line.getLineValue() * line.getLineQuantity();
                                    else
                                        previousTrnCap = line.getLineValue();

                                    currentCap -= previousTrnCap;
                                }
                            }
                        } else if (orderMode == FlagHolder.defaultMode) {
                            for (OrderTransaction.OrderLine line : OrderTransaction.orderLines) {
                                if (line.getLinePlanNumber() != null && linePlanNumber != null && line.getLinePlanNumber().equals(linePlanNumber) && line.getLineCode() != lineCode) {
                                    double previousTrnCap;
                                    if (lineType == 4 || lineType == 7)
                                        previousTrnCap = line.getLineType();
                                    else if (lineType == 1 || lineType == 2 || lineType == 3)
                                        previousTrnCap = line.getLineValue() * line.getLineQuantity();
                                    else
                                        previousTrnCap = line.getLineValue();

                                    currentCap -= previousTrnCap;
                                }
                            }
                        }

                        // Worked case: cap 100, other lines use 30, lineDiscountPercentage 20, so
                        // remainingCap is 100 − 30 − 20 = 50.
                        double remainingCap = currentCap - lineDiscountPercentage;
                        if (remainingCap > 0) {
                            // The budget only changes when what is left is below the current
                            // budget. Otherwise the line keeps its budget but is still recorded in
                            // the plan list below.
                            if (remainingCap < budgetVal) {
                                // reverseOrder other than 0 suppresses the message, but the budget
                                // is still lowered.
                                if (reverseOrder == 0) {
                                    // Line types 4 and 7 are reported as quantities in the item's
                                    // unit, and all other types as formatted amounts. Cap messages
                                    // are appended, so several lines can report in one capMessage.
                                    if (lineType != 4 && lineType != 7)
                                        oApp.capMessage += reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Amount_Red_From) + " " + formatDecimal(targetAmt) + " " + appContext.getString(R.string.Msg_Red_To) + " " + (remainingCap > 0 ? formatDecimal(remainingCap) : 0);
                                    else {
                                        String localizedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, targetAmt, true);
                                        String reducedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, remainingCap, true);
                                        oApp.capMessage += reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Quantity_Red_From) + " " + localizedQuantity + " " + appContext.getString(R.string.Msg_Red_To) + " " + (remainingCap > 0 ? reducedQuantity : 0);
                                    }

                                    oApp.capMessage += "\n";
                                }

                                // Continuing the case above with targetAmt 80: 50 < 80, so
                                // budgetVal becomes 50 + 20 = 70.
                                if (remainingCap > 0)
                                    budgetVal = remainingCap + lineDiscountPercentage;
                                else
                                    budgetVal = 0;
                            }

                            // Record the plan (or line) as counted against the cap
                            String newBudget;
                            // Recorded only when some balance is left, whether or not the budget
                            // was lowered. Each entry is added with a leading comma.
                            if (orderMode == 2) {
                                // The plan number is recorded when present. A null or empty plan
                                // number falls back to the line code.
                                if (linePlanNumber != null && linePlanNumber.equals("") == false) {
                                    newBudget = InvoiceWriter.getCapPromoPlans() + "," + linePlanNumber;
                                    InvoiceWriter.setCapPromoPlans(newBudget);
                                } else {
                                    newBudget = InvoiceWriter.getCapPromoPlans() + "," + lineCode;
                                    InvoiceWriter.setCapPromoPlans(newBudget);
                                }
                            } else if (orderMode == FlagHolder.defaultMode) {
                                if (linePlanNumber != null && linePlanNumber.equals("") == false) {
                                    newBudget = OrderTransaction.getCapPromoPlans() + "," + linePlanNumber;
                                    OrderTransaction.setCapPromoPlans(newBudget);
                                } else {
                                    newBudget = OrderTransaction.getCapPromoPlans() + "," + lineCode;
                                    OrderTransaction.setCapPromoPlans(newBudget);
                                }
                            }
                        } else if (remainingCap != 0) {
                            // The balance covers part of the line but not lineDiscountPercentage.
                            // The budget is then capped at the balance itself, with nothing added
                            // back. Example: currentCap 10, discount 20, budget 80 gives budgetVal
                            // 10.
                            if (remainingCap < 0 && currentCap != -1) {
                                if (currentCap < budgetVal) {
                                    if (reverseOrder == 0) {
                                        if (lineType != 4 && lineType != 7)
                                            oApp.capMessage += reference + " , " + lineDescription + " : " + oApp.getString(R.string.Msg_Amount_Red_From) + " " + formatDecimal(targetAmt) + " " + oApp.getString(R.string.Msg_Red_To) + " " + (currentCap > 0 ? formatDecimal(currentCap) : 0);
                                        else {
                                            String localizedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, targetAmt, true);
                                            String reducedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, currentCap, true);
                                            oApp.capMessage += reference + " , " + lineDescription + " : " + oApp.getString(R.string.Msg_Quantity_Red_From) + " " + localizedQuantity + " " + oApp.getString(R.string.Msg_Red_To) + " " + (currentCap > 0 ? reducedQuantity : 0);
                                        }
                                        oApp.capMessage += "\n";
                                    }
                                    budgetVal = currentCap > 0 ? currentCap : 0;
                                }
                            } else if (remainingCap < 0 && capBudget != -1) {
                                // Reached when other lines bring the balance to exactly -1, which
                                // is read as nothing left.
                                budgetVal = 0;
                            }
                        } else {
                            // A balance that exactly matches lineDiscountPercentage leaves nothing
                            // for this line.
                            budgetVal = 0;
                            if (reverseOrder == 0) {
                                if (lineType != 4 && lineType != 7)
                                    oApp.capMessage += reference + " , " + lineDescription + appContext.getString(R.string.LblText_CapBudgetZero);
                                else
                                    oApp.capMessage += reference + " , " + lineDescription + appContext.getString(R.string.LblText_CapQuotaZero);
                                oApp.capMessage += "\n";
                            }
                        }
                    }
                }

                // Route Quota
                if (isPerCalendar) {
                    // The route balance is looked up for the current route number. The route stage
                    // runs for budgetType 1 and 3.
                    double routeQuota = PromotionQueries.getPendingRouteQuota(appContext, lineCode, RouteControlDao.getRouteNumber(), linePlanNumber, reverseOrder);
                    AppLogger.logTrace("getPendingRouteQuota: " + routeQuota);

                    double currentRoute = routeQuota;
                    // With -1, no route quota applies. currentRoute stays -1, so remainingRoute is
                    // negative and neither negative branch below changes the budget.
                    if (routeQuota != -1) {
                        if (orderMode == 2) {
                            for (OrderTransaction.OrderLine line : InvoiceWriter.promotionLines) {
                                if (line.getLinePlanNumber() != null && line.getLinePlanNumber().equals(linePlanNumber) && line.getLineCode() != lineCode) {
                                    double previousTrnRoute;
                                    if (lineType == 4 || lineType == 7)
                                        previousTrnRoute = line.getLineType();
                                    else if (lineType == 1 || lineType == 2 || lineType == 3)
                                        previousTrnRoute = line.getLineValue() * line.getLineQuantity();
                                    else
                                        previousTrnRoute = line.getLineValue();

                                    currentRoute -= previousTrnRoute;
                                }
                            }
                        } else if (orderMode == FlagHolder.defaultMode) {
                            for (OrderTransaction.OrderLine line : OrderTransaction.orderLines) {
                                if (line.getLinePlanNumber() != null && linePlanNumber != null && line.getLinePlanNumber().equals(linePlanNumber) && line.getLineCode() != lineCode) {
                                    double previousTrnRoute;
                                    if (lineType == 4 || lineType == 7)
                                        previousTrnRoute = line.getLineType();
                                    else if (lineType == 1 || lineType == 2 || lineType == 3)
                                        previousTrnRoute = line.getLineValue() * line.getLineQuantity();
                                    else
                                        previousTrnRoute = line.getLineValue();

                                    currentRoute -= previousTrnRoute;
                                }
                            }
                        }

                        // When a row is selected, the value getPreviousTrnDetail returns for it is
                        // added back to the balance before the check. The cap stage does no such
                        // add-back.
                        if (oApp.selectedRow != -1 && routeQuota != -1) {
                            currentRoute += PromotionQueries.getPreviousTrnDetail(appContext, oApp.selectedRow, lineCode, lineType, linePlanNumber);
                            AppLogger.logTrace("getPreviousOrderPromoValue : " + currentRoute);
                        }
                    }

                    // Worked case: route balance 60, other lines use 10, discount 5, so
                    // remainingRoute is 45. A budget of 70 then drops to 45 + 5 = 50.
                    double remainingRoute = currentRoute - lineDiscountPercentage;
                    if (remainingRoute > 0) {
                        if (remainingRoute < budgetVal) {
                            if (reverseOrder == 0) {
                                // region is assigned, not appended, so a later stage that reports
                                // replaces this message.
                                if (lineType != 4 && lineType != 7)
                                    oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Amount_Red_From) + " " + formatDecimal(targetAmt) + " " + appContext.getString(R.string.Msg_Red_To) + " " + (remainingRoute > 0 ? formatDecimal(remainingRoute) : 0);
                                else {
                                    String localizedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, targetAmt, true);
                                    String reducedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, remainingRoute, true);
                                    oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Quantity_Red_From) + " " + localizedQuantity + " " + appContext.getString(R.string.Msg_Red_To) + " " + (remainingRoute > 0 ? reducedQuantity : 0);
                                }
                                oApp.region += "\n";
                            }
                            if (remainingRoute > 0)
                                budgetVal = remainingRoute + lineDiscountPercentage;
                            else
                                budgetVal = 0;
                        }

                        // Same recording rule as the cap list: plan number if present, otherwise
                        // line code, each with a leading comma.
                        String newBudget;
                        if (orderMode == 2) {
                            if (linePlanNumber != null && linePlanNumber.equals("") == false) {
                                newBudget = InvoiceWriter.getRoutePromoPlans() + "," + linePlanNumber;
                                InvoiceWriter.setRoutePromoPlans(newBudget);
                            } else {
                                newBudget = InvoiceWriter.getRoutePromoPlans() + "," + lineCode;
                                InvoiceWriter.setRoutePromoPlans(newBudget);
                            }
                        } else if (orderMode == FlagHolder.defaultMode) {
                            if (linePlanNumber != null && linePlanNumber.equals("") == false) {
                                newBudget = OrderTransaction.getRoutePromoPlans() + "," + linePlanNumber;
                                OrderTransaction.setRoutePromoPlans(newBudget);
                            } else {
                                newBudget = OrderTransaction.getRoutePromoPlans() + "," + lineCode;
                                OrderTransaction.setRoutePromoPlans(newBudget);
                            }
                        }

                    } else if (remainingRoute != 0) {
                        // A balance smaller than lineDiscountPercentage caps the budget at the
                        // balance, or at 0 when the balance is not positive.
                        if (remainingRoute < 0 && currentRoute != -1) {
                            if (currentRoute < budgetVal) {
                                if (reverseOrder == 0) {
                                    if (lineType != 4 && lineType != 7)
                                        oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Amount_Red_From) + " " + formatDecimal(targetAmt) + " " + appContext.getString(R.string.Msg_Red_To) + " " + (currentRoute > 0 ? formatDecimal(currentRoute) : 0);
                                    else {
                                        String localizedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, targetAmt, true);
                                        String reducedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, currentRoute, true);
                                        oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Quantity_Red_From) + " " + localizedQuantity + " " + appContext.getString(R.string.Msg_Red_To) + " " + (currentRoute > 0 ? reducedQuantity : 0);
                                    }
                                    oApp.region += "\n";
                                }
                                budgetVal = currentRoute > 0 ? currentRoute : 0;
                            }
                        } else if (remainingRoute < 0 && routeQuota != -1) {
                            // Other lines took the balance to exactly -1, and the line gets
                            // nothing.
                            budgetVal = 0;
                        }
                    } else {
                        // An exact zero always sets the budget to 0, even when messages are
                        // suppressed.
                        budgetVal = 0;
                        if (reverseOrder == 0) {
                            if (lineType != 4 && lineType != 7)
                                oApp.region = reference + " , " + lineDescription + appContext.getString(R.string.LblText_BudgetZero);
                            else
                                oApp.region = reference + " , " + lineDescription + appContext.getString(R.string.LblText_QuotaZero);

                            oApp.region += "\n";
                        }
                    }
                }

                //Customer Quota
                if (isPerCustomer) {
                    // The customer stage runs for budgetType 1 and 3's counterpart values 2 and 3.
                    // Unlike the other queries, this one takes no reverseOrder.
                    double customerBudget = PromotionQueries.getPendingCustomerQuota(appContext, lineCode, CustomerData.getCustomerId(), linePlanNumber);
                    AppLogger.logTrace("getPendingCustomerQuota Customer : " + customerBudget);

                    double currentCustomer = customerBudget;
                    // -1 means no customer quota, and the budget is left as it is.
                    if (customerBudget != -1) {
                        if (orderMode == 2) {
                            for (OrderTransaction.OrderLine line : InvoiceWriter.promotionLines) {
                                if (line.getLinePlanNumber() != null && linePlanNumber != null && line.getLinePlanNumber().equals(linePlanNumber) && line.getLineCode() != lineCode) {
                                    double previousTrnCustomer;
                                    if (lineType == 4 || lineType == 7)
                                        previousTrnCustomer = line.getLineType();
                                    else if (lineType == 1 || lineType == 2 || lineType == 3)
                                        previousTrnCustomer = line.getLineValue() * line.getLineQuantity();
                                    else
                                        previousTrnCustomer = line.getLineValue();

                                    currentCustomer -= previousTrnCustomer;
                                }
                            }
                        } else if (orderMode == FlagHolder.defaultMode) {
                            for (OrderTransaction.OrderLine line : OrderTransaction.orderLines) {
                                if (line.getLinePlanNumber() != null && linePlanNumber != null && line.getLinePlanNumber().equals(linePlanNumber) && line.getLineCode() != lineCode) {
                                    double previousTrnCustomer;
                                    if (lineType == 4 || lineType == 7)
                                        previousTrnCustomer = line.getLineType();
                                    else if (lineType == 1 || lineType == 2 || lineType == 3)
                                        previousTrnCustomer = line.getLineValue() * line.getLineQuantity();
                                    else
                                        previousTrnCustomer = line.getLineValue();

                                    currentCustomer -= previousTrnCustomer;
                                }
                            }
                        }

                        // Adds back the selected row's earlier value, as in the route stage.
                        if (oApp.selectedRow != -1 && customerBudget != -1) {
                            currentCustomer += PromotionQueries.getPreviousTrnDetail(appContext, oApp.selectedRow, lineCode, lineType, linePlanNumber);
                            AppLogger.logTrace("getPreviousOrderPromoValue Customer : " + currentCustomer);
                        }
                    }

                    // Kept in the method-level variable so the location condition can tell whether
                    // any customer quota was left. A value of -1 or below lets the location check
                    // run when getSessionTimeout returns 1.
                    remainingQuota = currentCustomer - lineDiscountPercentage;
                    if (remainingQuota > 0) {
                        if (remainingQuota < budgetVal) {
                            if (reverseOrder == 0) {
                                if (lineType != 4 && lineType != 7)
                                    oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Amount_Red_From) + " " + formatDecimal(targetAmt) + " " + appContext.getString(R.string.Msg_Red_To) + " " + (remainingQuota > 0 ? formatDecimal(remainingQuota) : 0);
                                else {
                                    String localizedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, targetAmt, true);
                                    String reducedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, remainingQuota, true);

                                    oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Quantity_Red_From) + " " + localizedQuantity + " " + appContext.getString(R.string.Msg_Red_To) + " " + (remainingQuota > 0 ? reducedQuantity : 0);
                                }
                                oApp.region += "\n";
                            }
                            // Worked case: customer balance 25, discount 5, so remainingQuota is
                            // 20. A budget of 50 drops to 20 + 5 = 25.
                            if (remainingQuota > 0)
                                budgetVal = remainingQuota + lineDiscountPercentage;
                            else
                                budgetVal = 0;
                        }

                        String newBudget;
                        if (orderMode == 2) {
                            // Same rule as equals("") in the other stages: an empty plan number
                            // falls back to the line code.
                            if (linePlanNumber != null && linePlanNumber.isEmpty() == false) {
                                newBudget = InvoiceWriter.getCustomerPromoPlans() + "," + linePlanNumber;
                                InvoiceWriter.setCustomerPromoPlans(newBudget);
                            } else {
                                newBudget = InvoiceWriter.getCustomerPromoPlans() + "," + lineCode;
                                InvoiceWriter.setCustomerPromoPlans(newBudget);
                            }
                        } else if (orderMode == FlagHolder.defaultMode) {
                            if (linePlanNumber != null && linePlanNumber.isEmpty() == false) {
                                newBudget = OrderTransaction.getCustomerPromoPlans() + "," + linePlanNumber;
                                OrderTransaction.setCustomerPromoPlans(newBudget);
                            } else {
                                newBudget = OrderTransaction.getCustomerPromoPlans() + "," + lineCode;
                                OrderTransaction.setCustomerPromoPlans(newBudget);
                            }
                        }

                    } else if (remainingQuota != 0) {
                        // Same negative-balance rule as the route stage, using the customer
                        // balance.
                        if (remainingQuota < 0 && currentCustomer != -1) {
                            if (currentCustomer < budgetVal) {
                                if (reverseOrder == 0) {
                                    if (lineType != 4 && lineType != 7)
                                        oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Amount_Red_From) + " " + formatDecimal(targetAmt) + " " + appContext.getString(R.string.Msg_Red_To) + " " + (currentCustomer > 0 ? formatDecimal(currentCustomer) : 0);
                                    else {
                                        String localizedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, targetAmt, true);
                                        String reducedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, currentCustomer, true);

                                        oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Quantity_Red_From) + " " + localizedQuantity + " " + appContext.getString(R.string.Msg_Red_To) + " " + (currentCustomer > 0 ? reducedQuantity : 0);
                                    }
                                    oApp.region += "\n";
                                }
                                budgetVal = currentCustomer > 0 ? currentCustomer : 0;
                            }
                        } else if (remainingQuota < 0 && customerBudget != -1) {
                            budgetVal = 0;
                        }
                    } else {
                        // Any customer message replaces a route message already in region.
                        budgetVal = 0;
                        if (reverseOrder == 0) {
                            if (lineType != 4 && lineType != 7)
                                oApp.region = reference + " , " + lineDescription + ": Customer budget is zero";
                            else
                                oApp.region = reference + " , " + lineDescription + ": Customer quota is zero";

                            oApp.region += "\n";
                        }
                    }
                }

                // Location quota; with customer quota on, only checked when no customer quota is left
                if (checkLocationQuota == 1 && (LocationConfig.getSessionTimeout() == 0 || (LocationConfig.getSessionTimeout() == 1 && (!isPerCustomer || remainingQuota <= -1)))) {
                    // getSessionTimeout 0 always runs this stage, and 1 runs it under the existing
                    // condition. Any other value skips the location check.
                    double locationQuotaBalance = PromotionQueries.getPendingLocationQuota(appContext, lineCode, linePlanNumber, reverseOrder);
                    AppLogger.logTrace("getPendingLocationQuota: " + locationQuotaBalance);

                    double currentLocationQuotaBilance = locationQuotaBalance;
                    // -1 means no location quota, and the budget is left unchanged.
                    if (locationQuotaBalance != -1) {
                        if (orderMode == 2) {
                            for (OrderTransaction.OrderLine line : InvoiceWriter.promotionLines) {
                                if (line.getLinePlanNumber() != null && line.getLinePlanNumber().equals(linePlanNumber) && line.getLineCode() != lineCode) {
                                    double changeBy;
                                    if (lineType == 4 || lineType == 7)
                                        changeBy = line.getLineType();
                                    else if (lineType == 1 || lineType == 2 || lineType == 3)
                                        changeBy = line.getLineValue() * line.getLineQuantity();
                                    else
                                        changeBy = line.getLineValue();

                                    // Uses the same per-line value rule as the cap stage, chosen
                                    // by the lineType passed in.
                                    currentLocationQuotaBilance -= changeBy;
                                }
                            }
                        } else if (orderMode == FlagHolder.defaultMode) {
                            for (OrderTransaction.OrderLine line : OrderTransaction.orderLines) {
                                if (line.getLinePlanNumber() != null && linePlanNumber != null && line.getLinePlanNumber().equals(linePlanNumber) && line.getLineCode() != lineCode) {
                                    double changeBy;
                                    if (lineType == 4 || lineType == 7)
                                        changeBy = line.getLineType();
                                    else if (lineType == 1 || lineType == 2 || lineType == 3)
                                        changeBy = line.getLineValue() * line.getLineQuantity();
                                    else
                                        changeBy = line.getLineValue();

                                    currentLocationQuotaBilance -= changeBy;
                                }
                            }
                        }

                        // Adds back the selected row's earlier value, as in the route and customer
                        // stages.
                        if (oApp.selectedRow != -1 && locationQuotaBalance != -1) {
                            currentLocationQuotaBilance += PromotionQueries.getPreviousTrnDetail(appContext, oApp.selectedRow, lineCode, lineType, linePlanNumber);
                            AppLogger.logTrace("getPreviousOrderPromoValue : " + currentLocationQuotaBilance);
                        }
                    }

                    // Worked case: location balance 40, others use 15, discount 5, so
                    // remainingLocationQuota is 20. A budget of 30 drops to 20 + 5 = 25.
                    double remainingLocationQuota = currentLocationQuotaBilance - lineDiscountPercentage;
                    if (remainingLocationQuota > 0) {
                        if (remainingLocationQuota < budgetVal) {
                            if (reverseOrder == 0) {
                                if (lineType != 4 && lineType != 7)
                                    oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Amount_Red_From) + " " + formatDecimal(targetAmt) + " " + appContext.getString(R.string.Msg_Red_To) + " " + (remainingLocationQuota > 0 ? formatDecimal(remainingLocationQuota) : 0);
                                else {
                                    String localizedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, targetAmt, true);
                                    String reducedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, remainingLocationQuota, true);

                                    oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Quantity_Red_From) + " " + localizedQuantity + " " + appContext.getString(R.string.Msg_Red_To) + " " + (remainingLocationQuota > 0 ? reducedQuantity : 0);
                                }
                                oApp.region += "\n";
                            }
                            // Always true inside this branch, so there is no zero fallback here.
                            if (remainingLocationQuota > 0)
                                budgetVal = remainingLocationQuota + lineDiscountPercentage;
                        }

                        // Same recording rule as the other plan lists.
                        String newBudget;
                        if (orderMode == 2) {
                            if (linePlanNumber != null && linePlanNumber.equals("") == false) {
                                newBudget = InvoiceWriter.getLocationPromoPlans() + "," + linePlanNumber;
                                InvoiceWriter.setLocationPromoPlans(newBudget);
                            } else {
                                newBudget = InvoiceWriter.getLocationPromoPlans() + "," + lineCode;
                                InvoiceWriter.setLocationPromoPlans(newBudget);
                            }
                        } else if (orderMode == FlagHolder.defaultMode) {
                            if (linePlanNumber != null && linePlanNumber.equals("") == false) {
                                newBudget = OrderTransaction.getLocationPromoPlans() + "," + linePlanNumber;
                                OrderTransaction.setLocationPromoPlans(newBudget);
                            } else {
                                newBudget = OrderTransaction.getLocationPromoPlans() + "," + lineCode;
                                OrderTransaction.setLocationPromoPlans(newBudget);
                            }
                        }

                    } else if (remainingLocationQuota != 0) {
                        // Same negative-balance rule as the earlier stages, using the location
                        // balance.
                        if (remainingLocationQuota < 0 && currentLocationQuotaBilance != -1) {
                            if (currentLocationQuotaBilance < budgetVal) {
                                if (reverseOrder == 0) {
                                    if (lineType != 4 && lineType != 7)
                                        oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Amount_Red_From) + " " + formatDecimal(targetAmt) + " " + appContext.getString(R.string.Msg_Red_To) + " " + (currentLocationQuotaBilance > 0 ? formatDecimal(currentLocationQuotaBilance) : 0);
                                    else {
                                        String localizedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, targetAmt, true);
                                        String reducedQuantity = UnitFormatter.setUnitDisplay(context, itemCode, uom, decimalPlaceDigits, currentLocationQuotaBilance, true);

                                        oApp.region = reference + " , " + lineDescription + " : " + appContext.getString(R.string.Msg_Quantity_Red_From) + " " + localizedQuantity + " " + appContext.getString(R.string.Msg_Red_To) + " " + (currentLocationQuotaBilance > 0 ? reducedQuantity : 0);
                                    }
                                    oApp.region += "\n";
                                }
                                budgetVal = currentLocationQuotaBilance > 0 ? currentLocationQuotaBilance : 0;
                            }
                        } else if (remainingLocationQuota < 0 && locationQuotaBalance != -1) {
                            // Other lines took the balance to exactly -1, and the line gets
                            // nothing.
                            budgetVal = 0;
                        }
                    } else {
                        oApp.capMessage = "";
                        // An exact zero leaves the line nothing. The location message replaces any
                        // region text set earlier.
                        budgetVal = 0;
                        if (reverseOrder == 0)
                        {
                            if (lineType != 4 && lineType != 7)
                                oApp.region = reference + " , " + lineDescription + appContext.getString(R.string.LblText_Location_BudgetZero);
                            else
                                oApp.region = reference + " , " + lineDescription + appContext.getString(R.string.LblText_Location_QuotaZero);

                            oApp.region += "\n";
                        }
                    }
                }
            }
        }catch (Exception ex){
            // Any failure ends the remaining stages. budgetVal keeps whatever the completed stages
            // set, and messages or plan-list entries already written stay in place.
            AppLogger.logException("checkForQuotaBudget ", ex, AppConstants.errorLogFlag);
        }

        AppLogger.logTrace("checkForQuotaBudget  : "+budgetVal);

        // Never above targetAmt + lineDiscountPercentage by the formulas above. It can be 0 when a
        // balance is exhausted.
        return budgetVal;
    }

}
