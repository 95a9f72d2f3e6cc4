/*
 * Read-only view of one order: header values plus order and return line lists, with numeric
 * strings turned into two-decimal text when read. There are no setters or constructors, so the
 * package-private fields are filled without going through any method of this class.
 */
package com.zenrevex.order_goods.bean;

import com.zenrevex.order_goods.utils.CommonUtil;

import java.util.List;

public class OrderBean {
    String orderCode;
    String orderDate;
    String customerShortName;

    public List<OrderGoodsBean> getReturnBVOS() {
        return returnBVOS;
    }

    String contractMobilePhone;

    public String getCustomerShortName() {
        return customerShortName;
    }

    public String getContractMobilePhone() {
        return contractMobilePhone;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public String getPsnName() {
        return psnName;
    }

    public String getPsnMobile() {
        return psnMobile;
    }

    /**
     * Parses the stored string with CommonUtil.getFloatFromString and formats it with %.2f in the
     * default locale, so "12.5" reads back as "12.50", and some locales print a comma instead of
     * the point.
     */
    public String getSumQuantity() {
        return String.format("%.2f", CommonUtil.getFloatFromString(sumQuantity));
    }

    public String getSumAmount() {
        return String.format("%.2f",CommonUtil.getFloatFromString( sumAmount ));
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it show up in the bean.
     */
    public List<OrderGoodsBean> getOrderBVOS() {
        return orderBVOS;
    }

    String psnName;//	联系人姓名
    String psnMobile;//	联系人手机号
    String sumQuantity;//	总数量

    String sumAmount;//	总金额
    List<OrderGoodsBean> orderBVOS;
    List<OrderGoodsBean> returnBVOS;

    /**
     * One line item; its price, quantity and amount getters use the same two-decimal formatting as
     * the order totals.
     */
    public static class OrderGoodsBean {
        public String getGoodsName() {
            return goodsName;
        }

        public String getHsPrice() {
            return String.format("%.2f", CommonUtil.getFloatFromString(hsPrice));
        }

        public String getQuantity() {
            return String.format("%.2f",CommonUtil.getFloatFromString(quantity) );
        }

        public String getHsAmount() {
            return String.format("%.2f", CommonUtil.getFloatFromString(hsAmount));
        }

        String goodsName;
        String hsPrice;
        String quantity;
        String hsAmount;
    }
}
