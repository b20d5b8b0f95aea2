/*
 * Holds the caption texts for an order or delivery-note layout. Each caption is a public string
 * field preset to an English default, which can be replaced before it is read back through its
 * getter. Because the fields are public, assigning one directly has the same effect as calling its
 * setter. Neither path checks for null or empty text, and each getter returns whatever was stored
 * last.
 */
package app.report;

public class OrderLabels {

    /**
     * Several defaults carry their own punctuation, such as trailing colons and the # sign, so a
     * replacement text must include any separator that should still appear.
     */
    public String deliveryNoteLabel = "Delivery Note";
    public String orderNoLabel = "Order No:";
    public String orderDateLabel = "Order Date:";
    public String salesmanLabel = "Salesman:";
    public String custNoLabel = "Cust #";
    public String salesmanTelLabel = "Salesman Tel";
    public String itemNoLabel = "Item#";
    public String itemDescriptionLabel = "Item Description";
    public String pcPriceLabel = "Pc.Price";
    public String qtyLabel = "Qty(Cs/Pcs)";
    public String lineDiscLabel = "Line Disc";
    public String itemNetValueLabel = "Item net value";
    public String totalLabel = "Total";
    public String docDiscLabel = "Doc Disc";
    public String netSalesValueLabel = "Net Sales Value";
    public String deliveryLabel = "Delivery";
    public String customerLabel = "Customer";
    public String salesmanHeaderLabel = "Salesman";
    public String telLabel = "Tel:";
    /**
     * The brackets, spaces and underscores are part of the caption itself, so setting a new cash
     * or credit text replaces them as well.
     */
    public String cashOptionLabel = "[  ]Cash";
    public String creditOptionLabel = "[  ]Credit____Days";
    public String nameLabel = "Name:";
    public String psTypeLabel = "PS Type:";
    public String addressLabel = "Add:";
    public String csPriceLabel = "Cs.Price";


    /**
     * addressLabel, telLabel, nameLabel and psTypeLabel have getters but no setters, so they are
     * changed by assigning the public field.
     */
    public String getAddressLabel() {
        return addressLabel;
    }


    /**
     * Setters store the given reference as it is; after a null is set, the matching getter returns
     * null.
     */
    public void setCashOptionLabel(String cashOptionLabel) {
        this.cashOptionLabel = cashOptionLabel;
    }


    public String getCashOptionLabel() {
        return cashOptionLabel;
    }

    public void setCreditOptionLabel(String creditOptionLabel) {
        this.creditOptionLabel = creditOptionLabel;
    }

    public String getCreditOptionLabel() {
        return creditOptionLabel;
    }


    public void setCustNoLabel(String custNoLabel) {
        this.custNoLabel = custNoLabel;
    }

    public String getCustNoLabel() {
        return custNoLabel;
    }

    public void setCustomerLabel(String customerLabel) {
        this.customerLabel = customerLabel;
    }

    public String getCustomerLabel() {
        return customerLabel;
    }

    /**
     * The parameter name differs, but the value goes into deliveryLabel, which is the field
     * getDeliveryLabel returns.
     */
    public void setDeliveryLabel(String deliveryValue) {
        this.deliveryLabel = deliveryValue;
    }


    public String getTelLabel() {
        return telLabel;
    }

    public void setDeliveryNoteLabel(String deliveryNoteValue) {
        this.deliveryNoteLabel = deliveryNoteValue;
    }

    public String getDeliveryLabel() {
        return deliveryLabel;
    }

    public void setDocDiscLabel(String docDiscValue) {
        this.docDiscLabel = docDiscValue;
    }

    public String getDeliveryNoteLabel() {
        return deliveryNoteLabel;
    }

    public void setItemNoLabel(String itemNo) {
        this.itemNoLabel = itemNo;
    }

    public String getDocDiscLabel() {
        return docDiscLabel;
    }

    public void setItemDescriptionLabel(String itemDescriptionValue) {
        this.itemDescriptionLabel = itemDescriptionValue;
    }

    public String getItemNoLabel() {
        return itemNoLabel;
    }

    public void setItemNetValueLabel(String itemNetValue) {
        this.itemNetValueLabel = itemNetValue;
    }

    public String getItemDescriptionLabel() {
        return itemDescriptionLabel;
    }

    /**
     * qtyLabel is one caption covering both the case and the piece quantity; there is no separate
     * field for each unit.
     */
    public void setQtyLabel(String qtyPcsValue) {
        this.qtyLabel = qtyPcsValue;
    }

    public String getItemNetValueLabel() {
        return itemNetValueLabel;
    }

    public void setLineDiscLabel(String lineDiscValue) {
        this.lineDiscLabel = lineDiscValue;
    }

    public String getQtyLabel() {
        return qtyLabel;
    }

    public void setNetSalesValueLabel(String netSalesValue) {
        this.netSalesValueLabel = netSalesValue;
    }

    public String getLineDiscLabel() {
        return lineDiscLabel;
    }

    public void setOrderDateLabel(String orderDate) {
        this.orderDateLabel = orderDate;
    }

    public String getNameLabel() {
        return nameLabel;
    }

    public void setOrderNoLabel(String orderNo) {
        this.orderNoLabel = orderNo;
    }

    public String getNetSalesValueLabel() {
        return netSalesValueLabel;
    }

    public void setPcPriceLabel(String pcPriceValue) {
        this.pcPriceLabel = pcPriceValue;
    }

    public String getOrderDateLabel() {
        return orderDateLabel;
    }

    public void setSalesmanTelLabel(String salesmanTelValue) {
        this.salesmanTelLabel = salesmanTelValue;
    }

    public String getOrderNoLabel() {
        return orderNoLabel;
    }

    public void setSalesmanLabel(String salesmanValue) {
        this.salesmanLabel = salesmanValue;
    }

    public String getPcPriceLabel() {
        return pcPriceLabel;
    }

    /**
     * salesmanHeaderLabel, default "Salesman", is a separate field from salesmanLabel, default
     * "Salesman:", so each must be set on its own.
     */
    public void setSalesmanHeaderLabel(String salesmanValue) {
        this.salesmanHeaderLabel = salesmanValue;
    }

    public String getPsTypeLabel() {
        return psTypeLabel;
    }

    public void setTotalLabel(String totalValue) {
        this.totalLabel = totalValue;
    }

    public String getSalesmanTelLabel() {
        return salesmanTelLabel;
    }

    public void setCsPriceLabel(String csPriceValue) {
        this.csPriceLabel = csPriceValue;
    }

    public String getSalesmanLabel() {
        return salesmanLabel;
    }

    public String getSalesmanHeaderLabel() {
        return salesmanHeaderLabel;
    }

    public String getTotalLabel() {
        return totalLabel;
    }

    public String getCsPriceLabel() {
        return csPriceLabel;
    }
}
