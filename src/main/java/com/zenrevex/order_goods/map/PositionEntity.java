package com.zenrevex.order_goods.map;

/**
 * 逆地理编码得到的位置
 */
public class PositionEntity {
    public String address;

    public PositionEntity(String address) {
        this.address = address;
    }
}
