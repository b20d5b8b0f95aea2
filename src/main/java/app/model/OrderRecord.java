/*
 * Carries one sales order's amounts, counts, identifiers and status between callers as a plain
 * bean. Every field is public, and the getters and setters that name a field read or write only
 * that field, with no checks or conversions. Direct field access and the accessors are therefore
 * interchangeable. Being Serializable, an instance can go through Java serialization as long as
 * its field values can.
 */
package app.model;

import java.io.Serializable;

/**
 * Data record for a sales order.
 */
public class OrderRecord implements Serializable {

    /** Document (reference) number for this order. */
    public String documentNo;

    /**
     * total, weight, amount, price, discount and tax are binary doubles, so sums of them can pick
     * up rounding errors, e.g. 0.1 + 0.2 gives 0.30000000000000004.
     */
    public double total;

    public double weight;

    public double amount;

    public double price;

    public double discount;

    public double tax;

    /**
     * transactionType is kept as free text; no set of allowed values is enforced here.
     */
    public String transactionType;

    public String customerId;

    public String routeNumber;

    public String syncKey;

    /**
     * status is an int and orderStatus a String; they are separate fields, so setting one leaves
     * the other unchanged.
     */
    public int status;

    /**
     * quantity is a double, so it can hold fractional values, unlike the int counts below.
     */
    public double quantity;

    /**
     * Unset ints and doubles read as 0 and unset strings as null, so a freshly built record
     * reports zero totals and null identifiers.
     */
    public int visitCount;

    public int lineCount;

    public int itemCount;

    public String remarks;

    public double latitude;

    public String orderStatus;

    public String getTransactionType() {
        return transactionType;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public double getTotal() {
        return total;
    }

    public void setTax(double tax) {
        this.tax = tax;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setVisitCount(int visitCount) {
        this.visitCount = visitCount;
    }

    public void setRouteNumber(String routeNumber) {
        this.routeNumber = routeNumber;
    }

    public String getRouteNumber() {
        return routeNumber;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setLineCount(int lineCount) {
        this.lineCount = lineCount;
    }

    public void setSyncKey(String syncKey) {
        this.syncKey = syncKey;
    }

    public int getStatus() {
        return status;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getSyncKey() {
        return syncKey;
    }

    public void setQuantity(double quantity) {
        this.quantity = quantity;
    }

    public void setReserved(String reserved) {
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setReserved2(String reserved) {
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public double getTax() {
        return tax;
    }

    public void setDocumentNo(String documentNo) {
        this.documentNo = documentNo;
    }

    public double getWeight() {
        return weight;
    }

    public void setReserved3(String reserved) {
    }

    public double getAmount() {
        return amount;
    }

    public double getPrice() {
        return price;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getDocumentNo() {
        return documentNo;
    }

    public int getVisitCount() {
        return visitCount;
    }

    public int getLineCount() {
        return lineCount;
    }

    public double getQuantity() {
        return quantity;
    }

    public double getDiscount() {
        return discount;
    }

    public double getLatitude() {
        return latitude;
    }
}
