package com.melvotia.sftx.activity.me.order;

/**
 * 订单管理中的退货中Fragment: orders with a return applied for (status 5).
 */
public class TuihuoFragment extends WaitForDeliveryFragment {
    public TuihuoFragment() {
        type = "5";
        state = "退货中";
    }
}
