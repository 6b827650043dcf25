/*
 * Plain purchase record of dealtype, purchaseTime, trail, orderId and type, with no behaviour.
 */
package com.brinedor.photoplus.model;

/**
 * 购买信息
 */

public class MBuyInfo {
    public int dealtype;
    public long purchaseTime;
    public int trail;
    public String orderId;
    public int type;
}
