package com.melvotia.sftx.activity.me;

import com.melvotia.sftx.activity.home.TXMXActivity;

// 交易详情就是 TXMXActivity 的页面（收款记录、提现记录两页）
public class DealInfoActivity extends TXMXActivity { }
