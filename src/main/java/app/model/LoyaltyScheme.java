package app.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A loyalty scheme the customer can join, with its target and dates.
 */
public class LoyaltyScheme implements Serializable {
    private double achievedAmount;
    private String endDate = "";
    private int enrollStatus;
    private String groupCode = "";
    private String groupDescription = "";
    private String groupDescriptionLocal = "";
    private String paymentEndDate = "";
    private String paymentStartDate = "";
    private String schemeCode = "";
    private String schemeDescription = "";
    private String schemeDescriptionLocal = "";
    private int schemeId;
    private int schemeType;
    private String startDate = "";
    private double targetAmount;

    public double getAchievedAmount() {
        return achievedAmount;
    }
    public void setAchievedAmount(double achievedAmount) {
        this.achievedAmount = achievedAmount;
    }
    public String getEndDate() {
        return endDate;
    }
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
    public int getEnrollStatus() {
        return enrollStatus;
    }
    public void setEnrollStatus(int enrollStatus) {
        this.enrollStatus = enrollStatus;
    }
    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }
    public void setGroupDescription(String groupDescription) {
        this.groupDescription = groupDescription;
    }
    public void setGroupDescriptionLocal(String groupDescriptionLocal) {
        this.groupDescriptionLocal = groupDescriptionLocal;
    }
    public String getLocalizedSchemeCode() {
        return schemeCode;
    }
    public String getLocalizedSchemeDescription() {
        return schemeDescriptionLocal;
    }
    public String getPaymentEndDate() {
        return paymentEndDate;
    }
    public void setPaymentEndDate(String paymentEndDate) {
        this.paymentEndDate = paymentEndDate;
    }
    public String getPaymentStartDate() {
        return paymentStartDate;
    }
    public void setPaymentStartDate(String paymentStartDate) {
        this.paymentStartDate = paymentStartDate;
    }
    public String getSchemeCode() {
        return schemeCode;
    }
    public void setSchemeCode(String schemeCode) {
        this.schemeCode = schemeCode;
    }
    public String getSchemeDescription() {
        return schemeDescription;
    }
    public void setSchemeDescription(String schemeDescription) {
        this.schemeDescription = schemeDescription;
    }
    public void setSchemeDescriptionLocal(String schemeDescriptionLocal) {
        this.schemeDescriptionLocal = schemeDescriptionLocal;
    }
    public void setSchemeId(int schemeId) {
        this.schemeId = schemeId;
    }
    public void setSchemeType(int schemeType) {
        this.schemeType = schemeType;
    }
    public String getStartDate() {
        return startDate;
    }
    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }
    public double getTargetAmount() {
        return targetAmount;
    }
    public void setTargetAmount(double targetAmount) {
        this.targetAmount = targetAmount;
    }
}
