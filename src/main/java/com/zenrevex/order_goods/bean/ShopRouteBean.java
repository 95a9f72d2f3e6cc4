/*
 * Holds one visit route: the person and date it covers, a route id and status, and the shops on it
 * as ShopBean entries. Setters and getters only store and return values, and none of them checks
 * its input.
 */
package com.zenrevex.order_goods.bean;

import java.util.List;

public class ShopRouteBean {
    String psndocId;
    String visitDate;

    /**
     * Keeps the caller's list reference, so later changes to that list are seen through
     * getBodyInfo.
     */
    public void setBodyInfo(List<ShopBean> bodyInfo) {
        this.bodyInfo = bodyInfo;
    }

    List<ShopBean> bodyInfo;

    /**
     * shopsId can be set here but has no getter in this class.
     */
    public void setShopsId(String shopsId) {
        this.shopsId = shopsId;
    }

    String shopsId;

    public void setPsndocId(String psndocId) {
        this.psndocId = psndocId;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public void setReturnId(String returnId) {
        this.returnId = returnId;
    }

    /**
     * returnStatus has a getter but no setter, so it reads 0 unless the field is filled directly.
     */
    int returnStatus;// 路线状态

    public int getReturnStatus() {
        return returnStatus;
    }

    public String getPsndocId() {
        return psndocId;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public String getReturnId() {
        return returnId;
    }

    public List<ShopBean> getBodyInfo() {
        return bodyInfo;
    }

    /**
     * One shop on the route; visitFlag, like returnStatus, has only a getter, while visitStatus
     * has both a setter and a getter.
     */
    public static class ShopBean {
        public void setShopsId(String shopsId) {
            this.shopsId = shopsId;
        }

        public void setShopsName(String shopsName) {
            this.shopsName = shopsName;
        }

        public void setShopsLat(String shopsLat) {
            this.shopsLat = shopsLat;
        }

        public void setShopsLon(String shopsLon) {
            this.shopsLon = shopsLon;
        }

        public void setShopsAddress(String shopsAddress) {
            this.shopsAddress = shopsAddress;
        }

        public void setVisitStatus(int visitStatus) {
            this.visitStatus = visitStatus;
        }

        public String getShopsId() {
            return shopsId;
        }

        public String getShopsName() {
            return shopsName;
        }

        public String getShopsLat() {
            return shopsLat;
        }

        public String getShopsLon() {
            return shopsLon;
        }

        public String getShopsAddress() {
            return shopsAddress;
        }

        public int getVisitStatus() {
            return visitStatus;
        }

        public int getVisitFlag() {
            return visitFlag;
        }

        String shopsId;
        String shopsName;
        String shopsLat;
        String shopsLon;
        String shopsAddress;
        int visitStatus; // 状态
        int visitFlag; // 拜访标识
    }

    String returnId;
}
