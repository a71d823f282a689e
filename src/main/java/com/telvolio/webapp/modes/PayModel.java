/*
 * Payment request from a page: the payment type, the order data and the script callback run when
 * payment finishes.
 */
package com.telvolio.webapp.modes;

/**
 * 支付参数：paytype 支付类型（WEIXIN/ALIPAY），forwardurl 订单数据，callbackMethod 支付完成后的 JS 回调
 */
public class PayModel {
    private String paytype;
    private String forwardurl;
    private String callbackMethod;

    public PayModel(String paytype, String order, String callbackMethod) {
        this.paytype = paytype;
        // The constructor's order argument is stored in forwardurl, so getForwardurl returns the
        // order data, not a page address.
        this.forwardurl = order;
        this.callbackMethod = callbackMethod;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getForwardurl() {
        return forwardurl;
    }

    public String getCallbackMethod() {
        return callbackMethod;
    }
}
