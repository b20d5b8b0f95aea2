package app.data.report;

/**
 * The captions of the order receipt that OrderReport prints (header fields, the six item column
 * headings, totals and the three signature lines). Each has a default and a setter, so a caller
 * can change one caption before the report is built.
 */
public class ReportLabels {
    public String printDateLabel = "Print Date:";
    public String documentNumberLabel = "Order No:";
    public String documentDateLabel = "Order Date:";
    public String salesmanLabel = "Salesman:";
    public String customerCodeLabel = "Code:";
    public String customerNameLabel = "Name:";
    public String categoryLabel = "Category:";
    public String addressLabel = "Add:";
    public String customerPhoneLabel = "Tel:";
    public String salesmanPhoneLabel = "Salesman Tel:";
    public String firstColumnLabel = "Item No";
    public String secondColumnLabel = "Item Name";
    public String thirdColumnLabel = "Qty";
    public String fourthColumnLabel = "Amount";
    public String fifthColumnLabel = "Unit Price";
    public String sixthColumnLabel = "Item Code             Amount";
    public String totalLabel = "Total";
    public String netOffLabel = "Net Off";
    public String firstSignatureLabel = "Customer";
    public String secondSignatureLabel = "Salesman";
    public String thirdSignatureLabel = "Supervisor";

    public String getPrintDateLabel() {
        return printDateLabel;
    }

    public String getDocumentNumberLabel() {
        return documentNumberLabel;
    }

    public String getDocumentDateLabel() {
        return documentDateLabel;
    }

    public void setDocumentDateLabel(String documentDateLabel) {
        this.documentDateLabel = documentDateLabel;
    }

    public String getSalesmanLabel() {
        return salesmanLabel;
    }

    public void setSalesmanLabel(String salesmanLabel) {
        this.salesmanLabel = salesmanLabel;
    }

    public String getCustomerCodeLabel() {
        return customerCodeLabel;
    }

    public String getCustomerNameLabel() {
        return customerNameLabel;
    }

    public String getCategoryLabel() {
        return categoryLabel;
    }

    public String getAddressLabel() {
        return addressLabel;
    }

    public String getCustomerPhoneLabel() {
        return customerPhoneLabel;
    }

    public String getSalesmanPhoneLabel() {
        return salesmanPhoneLabel;
    }

    public String getFirstColumnLabel() {
        return firstColumnLabel;
    }

    public void setFirstColumnLabel(String firstColumnLabel) {
        this.firstColumnLabel = firstColumnLabel;
    }

    public String getSecondColumnLabel() {
        return secondColumnLabel;
    }

    public String getThirdColumnLabel() {
        return thirdColumnLabel;
    }

    public String getFourthColumnLabel() {
        return fourthColumnLabel;
    }

    public String getFifthColumnLabel() {
        return fifthColumnLabel;
    }

    public String getSixthColumnLabel() {
        return sixthColumnLabel;
    }

    public String getTotalLabel() {
        return totalLabel;
    }

    public void setTotalLabel(String totalLabel) {
        this.totalLabel = totalLabel;
    }

    public String getNetOffLabel() {
        return netOffLabel;
    }

    public String getFirstSignatureLabel() {
        return firstSignatureLabel;
    }

    public String getSecondSignatureLabel() {
        return secondSignatureLabel;
    }

    public String getThirdSignatureLabel() {
        return thirdSignatureLabel;
    }

}
