/*
 * Serializable data holder for one visit check-in: the planned visit and visitor, the customer's
 * stored position and address, and the check-in's own time, position, address and statuses. Values
 * are stored as given, with no parsing or checks. Coordinates and the distance difference stay
 * Strings, and every status is a raw int. Fields are package-private, so same-package code can
 * read and write them without the accessors.
 */
package com.zenrevex.order_goods.bean;

import java.io.Serializable;

public class MapRegisterBean implements Serializable {
    String visitPlanId;//	拜访流水id(主键)
    String psndocId;//	拜访人员
    int registerType;//	打卡类型
    /**
     * Int flags such as this one read 0 until set, so an unset bean cannot be told apart from one
     * explicitly set to 0.
     */
    int forceStatus;//	是否强制签到
    int positionAbnormalStatus;//	取消原因（位置异常）
    String distanceDifference;//	距离差异
    String shopsId;//	客户id
    String shopsLat;//	客户纬度
    String shopsLon;//	客户经度
    String shopsAddress;//	客户地址

    public String getVisitPlanId() {
        return visitPlanId;
    }

    /**
     * Only this setter returns this, so new MapRegisterBean().setVisitPlanId(id) can start a
     * chain, but every other setter returns void and must be a separate statement.
     */
    public MapRegisterBean setVisitPlanId(String visitPlanId) {
        this.visitPlanId = visitPlanId;
        return this;
    }

    public String getPsndocId() {
        return psndocId;
    }

    public void setPsndocId(String psndocId) {
        this.psndocId = psndocId;
    }

    public int getRegisterType() {
        return registerType;
    }

    public void setRegisterType(int registerType) {
        this.registerType = registerType;
    }

    public int getForceStatus() {
        return forceStatus;
    }

    public void setForceStatus(int forceStatus) {
        this.forceStatus = forceStatus;
    }

    public int getPositionAbnormalStatus() {
        return positionAbnormalStatus;
    }

    public void setPositionAbnormalStatus(int positionAbnormalStatus) {
        this.positionAbnormalStatus = positionAbnormalStatus;
    }

    public String getDistanceDifference() {
        return distanceDifference;
    }

    public void setDistanceDifference(String distanceDifference) {
        this.distanceDifference = distanceDifference;
    }

    public String getShopsId() {
        return shopsId;
    }

    public void setShopsId(String shopsId) {
        this.shopsId = shopsId;
    }

    public String getShopsLat() {
        return shopsLat;
    }

    public void setShopsLat(String shopsLat) {
        this.shopsLat = shopsLat;
    }

    public String getShopsLon() {
        return shopsLon;
    }

    public void setShopsLon(String shopsLon) {
        this.shopsLon = shopsLon;
    }

    public String getShopsAddress() {
        return shopsAddress;
    }

    public void setShopsAddress(String shopsAddress) {
        this.shopsAddress = shopsAddress;
    }

    /**
     * Check-in half of the record; registerDate is a plain String, so whatever date format the
     * caller supplies is kept unchanged.
     */
    int registerStatus;//	打卡状态
    String registerDate;//	打卡时间
    String registerLat;//	打卡纬度
    String registerLon;//	打卡经度
    String registerAddress;//	打卡地址
    int visitStatus;//	拜访状态

    public int getRegisterStatus() {
        return registerStatus;
    }

    public void setRegisterStatus(int registerStatus) {
        this.registerStatus = registerStatus;
    }

    public String getRegisterDate() {
        return registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String getRegisterLat() {
        return registerLat;
    }

    public void setRegisterLat(String registerLat) {
        this.registerLat = registerLat;
    }

    public String getRegisterLon() {
        return registerLon;
    }

    public void setRegisterLon(String registerLon) {
        this.registerLon = registerLon;
    }

    public String getRegisterAddress() {
        return registerAddress;
    }

    public void setRegisterAddress(String registerAddress) {
        this.registerAddress = registerAddress;
    }

    public int getVisitStatus() {
        return visitStatus;
    }

    public void setVisitStatus(int visitStatus) {
        this.visitStatus = visitStatus;
    }


    /**
     * address, positionStatus, positionDifference, lat and lon have setters but no getters in this
     * class, so code outside the package can write them but cannot read them back through methods.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    String address;

    public void setPositionStatus(int positionStatus) {
        this.positionStatus = positionStatus;
    }

    int positionStatus;

    public void setPositionDifference(String positionDifference) {
        this.positionDifference = positionDifference;
    }

    String positionDifference;

    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    String lat;
    String lon;
}
