/*
 * Carries the settings of one start or end time date rule as plain properties with no logic, so it
 * maps to and from the stored JSON by property name.
 */
package kd.swc.hsbs.common.vo;

import java.io.Serializable;

/**
 * The date rule of a pay node's start or end time, as the rule dialog returns it and a pay node group row stores it (JSON).
 */
public class PayNodeTimeConfig implements Serializable {
    /**
     * Both flags are primitives and read false on a new object.
     */
    private boolean autoCreateEnable;
    private String radio;
    /**
     * Boxed, so it stays null when the rule sets no working calendar day.
     */
    private Integer workCalDay;
    private String calPeriodField;
    private String calPeriodWay;
    private int calPeriodDays;
    private boolean holidayEnable;
    private String holidayWay;
    /**
     * specificTime and calPeriodDays are primitive ints, so an unset value and zero look the same
     * to any reader.
     */
    private int specificTime;
    /**
     * Boxed like workCalDay, so an absent time zone stays null instead of turning into 0.
     */
    private Long inteTimeZoneId;

    public boolean getAutoCreateEnable() {
        return autoCreateEnable;
    }

    public void setAutoCreateEnable(boolean autoCreateEnable) {
        this.autoCreateEnable = autoCreateEnable;
    }

    public String getRadio() {
        return radio;
    }

    public void setRadio(String radio) {
        this.radio = radio;
    }

    public Integer getWorkCalDay() {
        return workCalDay;
    }

    public void setWorkCalDay(Integer workCalDay) {
        this.workCalDay = workCalDay;
    }

    public String getCalPeriodField() {
        return calPeriodField;
    }

    public void setCalPeriodField(String calPeriodField) {
        this.calPeriodField = calPeriodField;
    }

    public String getCalPeriodWay() {
        return calPeriodWay;
    }

    public void setCalPeriodWay(String calPeriodWay) {
        this.calPeriodWay = calPeriodWay;
    }

    public int getCalPeriodDays() {
        return calPeriodDays;
    }

    public void setCalPeriodDays(int calPeriodDays) {
        this.calPeriodDays = calPeriodDays;
    }

    public boolean getHolidayEnable() {
        return holidayEnable;
    }

    public void setHolidayEnable(boolean holidayEnable) {
        this.holidayEnable = holidayEnable;
    }

    public String getHolidayWay() {
        return holidayWay;
    }

    public void setHolidayWay(String holidayWay) {
        this.holidayWay = holidayWay;
    }

    public int getSpecificTime() {
        return specificTime;
    }

    public void setSpecificTime(int specificTime) {
        this.specificTime = specificTime;
    }

    public Long getInteTimeZoneId() {
        return inteTimeZoneId;
    }

    public void setInteTimeZoneId(Long inteTimeZoneId) {
        this.inteTimeZoneId = inteTimeZoneId;
    }
}
