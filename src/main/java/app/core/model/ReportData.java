/*
 * Groups two plain data holders for report rows. ReportDetail carries per-item norm values plus a
 * second set of identity, period-count and amount fields, and ReportSummary carries a code,
 * description, index, count and total. Both are non-static inner classes, so each instance is
 * created through a ReportData object, for example new ReportData().new ReportSummary(). Neither
 * class computes or checks anything: every field is public and starts at 0, 0.0 or null until set.
 */
package app.core.model;

public class ReportData {

    /**
     * The norm fields from itemNumber through unservicedQty have setters but no getters, so they
     * are read straight from the public fields. The fields from code onward have both.
     */
    public class ReportDetail {

        // A norm line of the customer (NormRepository): the item, its suggested and average
        // quantities, stock on the shelves and the display quantities.
        public String itemNumber;
        /**
         * Kept as the String it was given; nothing here splits or interprets it.
         */
        public String normBinaryValues;
        /**
         * These three quantities are doubles, so fractional values are kept as given.
         */
        public double suggestedOrder;
        public double csq;
        public double averageSales;
        /**
         * Any int is accepted; no range is enforced.
         */
        public int trendIndicator;
        public int oos;
        /**
         * The location and shelf quantities are ints, unlike suggestedOrder and the sales figures,
         * so a fractional quantity has to be converted to int before it can be set here.
         */
        public int qtyLoc1Case;
        public int qtyLoc2Case;
        public int qtyLoc3Case;
        public int shelfStockCase;
        public int invCheckFlag;
        public double lastSalesQuantity;
        public double buildToQty;
        public int transmitIndicator;
        public int available;
        /**
         * The display quantities are text stored apart from the numeric ones; setting one does not
         * update any number, and setting a number does not update them.
         */
        public String displayItemQuantity1;
        public String displayItemQuantity2;
        public String displayItemQuantity3;
        public String displayItemQuantity4;
        public String displayTotalQty;
        /**
         * A double like the other sales quantities, stored as given.
         */
        public double unservicedQty;

        public void setItemNumber(String itemNumber) {
            this.itemNumber = itemNumber;
        }

        public void setNormBinaryValues(String normBinaryValues) {
            this.normBinaryValues = normBinaryValues;
        }

        public void setSuggestedOrder(double suggestedOrder) {
            this.suggestedOrder = suggestedOrder;
        }

        public void setCsq(double csq) {
            this.csq = csq;
        }

        public void setAverageSales(double averageSales) {
            this.averageSales = averageSales;
        }

        public void setTrendIndicator(int trendIndicator) {
            this.trendIndicator = trendIndicator;
        }

        public void setOos(int oos) {
            this.oos = oos;
        }

        public void setQtyLoc1Case(int qtyLoc1Case) {
            this.qtyLoc1Case = qtyLoc1Case;
        }

        public void setQtyLoc2Case(int qtyLoc2Case) {
            this.qtyLoc2Case = qtyLoc2Case;
        }

        public void setQtyLoc3Case(int qtyLoc3Case) {
            this.qtyLoc3Case = qtyLoc3Case;
        }

        public void setShelfStockCase(int shelfStockCase) {
            this.shelfStockCase = shelfStockCase;
        }

        public void setInvCheckFlag(int invCheckFlag) {
            this.invCheckFlag = invCheckFlag;
        }

        public void setLastSalesQuantity(double lastSalesQuantity) {
            this.lastSalesQuantity = lastSalesQuantity;
        }

        public void setBuildToQty(double buildToQty) {
            this.buildToQty = buildToQty;
        }

        public void setTransmitIndicator(int transmitIndicator) {
            this.transmitIndicator = transmitIndicator;
        }

        public void setAvailable(int available) {
            this.available = available;
        }

        public void setDisplayItemQuantity1(String displayItemQuantity1) {
            this.displayItemQuantity1 = displayItemQuantity1;
        }

        public void setDisplayItemQuantity2(String displayItemQuantity2) {
            this.displayItemQuantity2 = displayItemQuantity2;
        }

        public void setDisplayItemQuantity3(String displayItemQuantity3) {
            this.displayItemQuantity3 = displayItemQuantity3;
        }

        public void setDisplayItemQuantity4(String displayItemQuantity4) {
            this.displayItemQuantity4 = displayItemQuantity4;
        }

        public void setDisplayTotalQty(String displayTotalQty) {
            this.displayTotalQty = displayTotalQty;
        }

        public void setUnservicedQty(double unservicedQty) {
            this.unservicedQty = unservicedQty;
        }

        /**
         * Second block: code and name, then the branch, route, area, zone and region labels as
         * plain strings.
         */
        public String code;
        public String name;
        public String branch;
        public String route;
        public String area;
        public String zone;
        public String region;
        /**
         * Counts are plain ints with no relation enforced among them; weekCount is not derived
         * from dayCount, for example.
         */
        public int batchSize;
        public int dayCount;
        public int weekCount;
        public int monthCount;
        public int yearCount;
        public int lineCount;
        public int visitCount;
        public int sequence;
        /**
         * Any int is accepted as a status; nothing maps or validates it.
         */
        public int status;
        /**
         * Nothing here links grossAmount, discount and netAmount. Each is set on its own, so
         * changing one leaves the others unchanged, and the same holds for unitCost and unitPrice.
         */
        public double rate;
        public double grossAmount;
        public double discount;
        public double netAmount;
        public double unitCost;
        public double unitPrice;

        public int getStatus() {
            return status;
        }

        public void setUnitPrice(double unitPrice) {
            this.unitPrice = unitPrice;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getUnitPrice() {
            return unitPrice;
        }

        public void setGrossAmount(double grossAmount) {
            this.grossAmount = grossAmount;
        }

        public void setVisitCount(int visitCount) {
            this.visitCount = visitCount;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getName() {
            return name;
        }

        public void setNetAmount(double netAmount) {
            this.netAmount = netAmount;
        }

        public void setDayCount(int dayCount) {
            this.dayCount = dayCount;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public double getGrossAmount() {
            return grossAmount;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }

        public void setWeekCount(int weekCount) {
            this.weekCount = weekCount;
        }

        public void setZone(String zone) {
            this.zone = zone;
        }

        public String getRegion() {
            return region;
        }

        public void setUnitCost(double unitCost) {
            this.unitCost = unitCost;
        }

        public void setMonthCount(int monthCount) {
            this.monthCount = monthCount;
        }

        public void setRoute(String route) {
            this.route = route;
        }

        public String getArea() {
            return area;
        }

        public void setRate(double rate) {
            this.rate = rate;
        }

        public void setYearCount(int yearCount) {
            this.yearCount = yearCount;
        }

        public void setBranch(String branch) {
            this.branch = branch;
        }

        public String getZone() {
            return zone;
        }

        public void setBatchSize(int batchSize) {
            this.batchSize = batchSize;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getRoute() {
            return route;
        }

        public void setLineCount(int lineCount) {
            this.lineCount = lineCount;
        }

        public String getBranch() {
            return branch;
        }

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }

        public int getVisitCount() {
            return visitCount;
        }

        public String getCode() {
            return code;
        }

        public double getNetAmount() {
            return netAmount;
        }

        public int getDayCount() {
            return dayCount;
        }

        public int getWeekCount() {
            return weekCount;
        }

        public int getMonthCount() {
            return monthCount;
        }

        public int getYearCount() {
            return yearCount;
        }

        public int getBatchSize() {
            return batchSize;
        }

        public double getDiscount() {
            return discount;
        }

        public double getUnitCost() {
            return unitCost;
        }

        public int getLineCount() {
            return lineCount;
        }

        public int getSequence() {
            return sequence;
        }

        public double getRate() {
            return rate;
        }
    }

    /**
     * One summary line. Code and description are the text fields, while index, count and total are
     * stored as given; nothing ties count or total to any ReportDetail rows.
     */
    public class ReportSummary {
        public String code;
        public String description;
        public int index;
        public int count;
        /**
         * A double starting at 0.0, set only through setTotal or direct assignment.
         */
        public double total;

        public String getDescription() {
            return description;
        }

        public void setTotal(double total) {
            this.total = total;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getCode() {
            return code;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getIndex() {
            return index;
        }

        public double getTotal() {
            return total;
        }

        public int getCount() {
            return count;
        }
    }
}
