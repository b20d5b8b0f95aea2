package com.evdenor.xnapppresales.forms.invoice;

import java.util.ArrayList;

import app.core.model.OrderLines;

/**
 * The invoice screen under the name the starters use when the invoice version setting is not 1
 * (OperationMenu, PresoldOrder). It runs the same invoice entry as InvoiceSalesV2 and holds the
 * invoice's lines, which the invoice screens, summaries, promotions, finalising and collection
 * read as InvoiceSales.mainOrderList (as OrderTaking.orderLines holds the order's lines).
 */
public class InvoiceSales extends InvoiceSalesV2 {

    public static ArrayList<OrderLines.OrderLine> mainOrderList = new ArrayList<>();
}
