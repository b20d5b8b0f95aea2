package app.model;

import java.util.ArrayList;

/**
 * One row of a dashboard: a target, what was achieved and the thresholds.
 */
public class DashboardRow {
    private double achieved;
    private double balance;
    private double baseTarget;
    private double baseTotal;
    private float displayIndicator;
    private int fillType;
    private String group = "";
    private int includeTarget;
    private double monthTarget;
    private String name = "";
    private String nameLocal = "";
    private double passThreshold;
    private long percentAchieved;
    private int percentAchievedMonth;
    private double percentageAchieved;
    private float percentageAchievedMonth;
    private int statusColor;
    private double target;
    private String targetGroup = "";
    private String targetName = "";
    private String targetNameAlt = "";
    private long threshold;
    private float threshold1;
    private double thresholdBalance;
    private double thresholdMonthTarget;
    private double tillDateTarget;
    private int tillDateTargetAmount;
    private float tillDateTargetRounded;
    private double totalTarget;
    private double unitTarget;

    public double getAchieved() {
        return achieved;
    }
    public void setAchieved(double achieved) {
        this.achieved = achieved;
    }
    public double getAchievedValue() {
        return percentageAchieved;
    }
    public double getActual() {
        return achieved;
    }
    public String getAlternateLabel() {
        return targetNameAlt;
    }
    public String getAlternateName() {
        return targetNameAlt;
    }
    public void setAlternateName(String alternateName) {
        this.targetNameAlt = alternateName;
    }
    public double getBalance() {
        return balance;
    }
    public void setBalance(double balance) {
        this.balance = balance;
    }
    public double getBalanceAmount() {
        return balance;
    }
    public double getBaseTarget() {
        return baseTarget;
    }
    public double getBaseTotal() {
        return baseTotal;
    }
    public int getColor() {
        return statusColor;
    }
    public void setColor(int color) {
        this.statusColor = color;
    }
    public float getDisplayIndicator() {
        return displayIndicator;
    }
    public void setDisplayIndicator(float displayIndicator) {
        this.displayIndicator = displayIndicator;
        this.fillType = (int) displayIndicator;
    }
    public String getDisplayName() {
        return targetName;
    }
    public void setDisplayName(String displayName) {
        this.targetName = displayName;
    }
    public int getFillType() {
        return fillType;
    }
    public void setFillType(int fillType) {
        this.fillType = fillType;
    }
    public float getFraction() {
        return percentAchievedMonth;
    }
    public String getGroup() {
        return group;
    }
    public void setGroup(String group) {
        this.group = group;
    }
    public String getGroupName() {
        return targetGroup;
    }
    public int getIncludeTarget() {
        return includeTarget;
    }
    public void setIncludeTarget(int includeTarget) {
        this.includeTarget = includeTarget;
    }
    public String getLabel() {
        return targetName;
    }
    public double getMonthTarget() {
        return monthTarget;
    }
    public void setMonthTarget(double monthTarget) {
        this.monthTarget = monthTarget;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getNameLocal() {
        return nameLocal;
    }
    public void setNameLocal(String nameLocal) {
        this.nameLocal = nameLocal;
    }
    public double getPassThreshold() {
        return passThreshold;
    }
    public long getPercentAchieved() {
        return percentAchieved;
    }
    public void setPercentAchieved(long percentAchieved) {
        this.percentAchieved = percentAchieved;
    }
    public void setPercentAchievedMonth(int percentAchievedMonth) {
        this.percentAchievedMonth = percentAchievedMonth;
    }
    public float getPercentage() {
        return (float) percentageAchieved;
    }
    public double getPercentageAchieved() {
        return percentageAchieved;
    }
    public void setPercentageAchieved(double percentageAchieved) {
        this.percentageAchieved = percentageAchieved;
    }
    public float getPercentageAchievedMonth() {
        return percentageAchievedMonth;
    }
    public void setPercentageAchievedMonth(float percentageAchievedMonth) {
        this.percentageAchievedMonth = percentageAchievedMonth;
    }
    public double getRequiredValue() {
        return threshold;
    }
    public int getStatusColor() {
        return statusColor;
    }
    public void setStatusColor(int statusColor) {
        this.statusColor = statusColor;
    }
    public double getTarget() {
        return target;
    }
    public void setTarget(double target) {
        this.target = target;
    }
    public float getTargetAchieved() {
        return (float) achieved;
    }
    public void setTargetAchieved(float targetAchieved) {
        this.achieved = targetAchieved;
    }
    public double getTargetAmount() {
        return target;
    }
    public String getTargetGroup() {
        return targetGroup;
    }
    public void setTargetGroup(String targetGroup) {
        this.targetGroup = targetGroup;
    }
    public String getTargetName() {
        return targetName;
    }
    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }
    public String getTargetNameAlt() {
        return targetNameAlt;
    }
    public void setTargetNameAlt(String targetNameAlt) {
        this.targetNameAlt = targetNameAlt;
    }
    public void setTargetNameAlternate(String targetNameAlternate) {
        this.targetNameAlt = targetNameAlternate;
    }
    public void setTargetNameLocal(String targetNameLocal) {
        this.targetNameAlt = targetNameLocal;
    }
    public long getThreshold() {
        return threshold;
    }
    public void setThreshold(long threshold) {
        this.threshold = threshold;
    }
    public float getThreshold1() {
        return threshold1;
    }
    public void setThreshold1(float threshold1) {
        this.threshold1 = threshold1;
    }
    public double getThresholdBalance() {
        return thresholdBalance;
    }
    public void setThresholdBalance(double thresholdBalance) {
        this.thresholdBalance = thresholdBalance;
    }
    public double getThresholdMonthTarget() {
        return thresholdMonthTarget;
    }
    public void setThresholdMonthTarget(double thresholdMonthTarget) {
        this.thresholdMonthTarget = thresholdMonthTarget;
    }
    public double getTillDateTarget() {
        return tillDateTarget;
    }
    public void setTillDateTarget(double tillDateTarget) {
        this.tillDateTarget = tillDateTarget;
    }
    public void setTillDateTargetAmount(int tillDateTargetAmount) {
        this.tillDateTargetAmount = tillDateTargetAmount;
    }
    public void setTillDateTargetRounded(float tillDateTargetRounded) {
        this.tillDateTargetRounded = tillDateTargetRounded;
    }
    public double getTotalTarget() {
        return totalTarget;
    }
    public double getUnitTarget() {
        return unitTarget;
    }
}
