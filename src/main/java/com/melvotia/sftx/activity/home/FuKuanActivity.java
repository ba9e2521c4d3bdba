/*
 * Collects a payment amount and a payment method for a shop, then posts the order to the server.
 * The intent extras supply the shop id, an index into the server's rate list and an optional
 * preset amount. loadData fetches that list and stores the chosen entry in bdblData, and submit
 * will not post until it is set. For method 1, submit passes the server's order fields to
 * AliPayThread, and the outcome comes back through mHandler on the main thread. For method 3, the
 * user first enters the pay password, which yzmm checks before calling submit; both success paths
 * open PaySuccessActivity with the shop id and finish.
 */
package com.melvotia.sftx.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.me.SetPayPwdActivity;
import com.melvotia.sftx.alipay.AlipayAPI;
import com.melvotia.sftx.alipay.PayResult;
import com.melvotia.sftx.constant.Constant;
import com.melvotia.sftx.customeviews.BasePopupWindow;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.BDBLData;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Tools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FuKuanActivity extends AppCompatActivity {

   @BindView(R.id.titleView) TitleView titleView;
   @BindView(R.id.et_money) EditText etMoney;
   @BindView(R.id.btn_sel_pay_way) Button btnSelPayWay;
   @BindView(R.id.btn_bdbl) Button btnBdbl;
   @BindView(R.id.btn_submit) Button btnSubmit;

   /**
    * Built on first use and then reused, like payWayDialog; the Activity is passed in when each
    * one is created.
    */
   private BasePopupWindow payWayDialog = null;
   private Button btnCancel, btnPay1, btnPay2, btnPay3;
   private BasePopupWindow payPwdDialog = null;
   /**
    * Content of the password popup; once it is non-null, its buttons are already wired and it is
    * not inflated again.
    */
   private View setMoneyView = null;
   private String user_id = null;
   private String money = null;
   /**
    * Index into the array returned by loadData that picks which rate entry applies to this
    * payment.
    */
   private int bl = 0;
   private int payType = 1; // 1 支付宝 2 微信 3 余额
   /**
    * Stays null until loadData succeeds; submit checks it so an order is never posted without
    * rates.
    */
   private BDBLData bdblData = null;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_fu_kuan);
      ButterKnife.bind(this);
      // Must come after ButterKnife.bind because initData writes to etMoney.
      initData();
      initView();
   }

   private void initView() {
      titleView.setTitleText("付款");
      // Limits the amount to two decimal places. Typing "." into an empty field becomes "0.". Once
      // the text holds a dot followed by two characters, as in "12.34" where the part from the
      // dot, ".34", has length 3, every further insertion is replaced with "" and dropped.
      // Returning null keeps the input as typed.
      etMoney.setFilters(new InputFilter[] {new InputFilter() {
         @Override
         public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (source.equals(".") && dest.toString().length() == 0) {
               return "0.";
            }
            if (dest.toString().contains(".")) {
               int index = dest.toString().indexOf(".");
               String ss = dest.toString().substring(index);
               if (ss.length() == 3) {
                  return "";
               }
            }
            return null;

         }
      }});
   }

   private void initData() {
      user_id = getIntent().getStringExtra("shop_id");
      bl = Integer.parseInt(getIntent().getStringExtra("id"));
      money = getIntent().getStringExtra("money");
      // A money extra of "0" means no preset amount, so the field stays editable; any other value
      // is shown in the field and locked.
      if (money.equals("0")) {
         etMoney.setFocusable(true);
         etMoney.setFocusableInTouchMode(true);
      } else {
         etMoney.setText(money);
         etMoney.setFocusable(false);
         etMoney.setFocusableInTouchMode(false);
      }
      loadData();
   }

   @OnClick({R.id.btn_submit, R.id.btn_sel_pay_way}) public void onViewClicked(View view) {
      switch (view.getId()) {
         case R.id.btn_submit:
            // Balance payments go through the password popup first, and submit runs only after
            // yzmm hears that the server accepted the password.
            if (payType == 3) {
               popSetMoneyView();
            } else {
               submit();
            }
            break;
         case R.id.btn_sel_pay_way:
            selPayWay();
            break;
      }
   }

   private void submit() {
      if (bdblData == null) {
         ToastUtils.showShortSafe("数据加载中，请稍后再试");
         return;
      }
      // Posts only when an amount has been entered; the three rates from bdblData go with it, and
      // payType is sent as pay_code.
      if (etMoney.getText().toString() != null && !etMoney.getText().toString().isEmpty()) {

         RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User2/smmd");
         requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
         requestParams.addParameter("shop_id", user_id);
         requestParams.addParameter("bdbl", bdblData.getBdbl());
         requestParams.addParameter("flbl", bdblData.getFlbl());
         requestParams.addParameter("sjflbl", bdblData.getSjflbl());
         requestParams.addParameter("money", etMoney.getText().toString());
         requestParams.addParameter("pay_code", payType);
         x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
               try {
                  int status = result.getInt("status");
                  if (status == 1) {
                     // For a balance payment, status 1 ends the flow here by opening the success
                     // screen with the shop id.
                     if (payType == 3) {
                        Intent intent = new Intent(FuKuanActivity.this, PaySuccessActivity.class);
                        intent.putExtra("shop_id",user_id);
                        startActivity(intent);
                        finish();
                     }
                     // For Alipay, the response's result object carries the order fields passed to
                     // the SDK; the pay call runs on its own thread and reports back through
                     // mHandler.
                     if (payType == 1) {
                        JSONObject bm = result.getJSONObject("result");
                        String out_trade_no = bm.optString("out_trade_no");
                        String subject = bm.optString("subject");
                        String body = bm.optString("body");
                        String total_fee = bm.optString("total_fee");
                        String notify_url = bm.optString("notify_url");
                        new AliPayThread(out_trade_no, subject, body, total_fee, notify_url).start();
                     }

                  }
                  // Shows the server's message for every parsed response, whatever the status.
                  ToastUtils.showShortSafe(result.getString("msg"));
               } catch (JSONException e) {
                  e.printStackTrace();
               }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
         });
      } else {
         ToastUtils.showShortSafe("请输入消费金额");
      }
   }

   /**
    * Posts the entered pay password together with the stored user id. Status 1 continues into
    * submit, and any other status shows the server's message.
    */
   private void yzmm(String pwd) {
      RequestParams requestParams = new RequestParams("https://www.shop.example/index.php/Api/User1/subform_pwd");
      requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
      requestParams.addParameter("password", pwd);
      x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {

         @Override
         public void onSuccess(JSONObject result) {
            try {
               int status = result.getInt("status");
               if (status == 1) {
                  submit();
               } else {
                  ToastUtils.showShortSafe(result.getString("msg"));
               }
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }

         @Override
         public void onError(Throwable ex, boolean isOnCallback) {
         }

         @Override
         public void onCancelled(Callback.CancelledException cex) {
         }

         @Override
         public void onFinished() {
         }
      });
   }

   private void popSetMoneyView() {
      // When SPUtils has no pay password flagged as set, the user is sent to SetPayPwdActivity
      // instead of seeing the popup.
      if (!SPUtils.share().getBoolean(Constant.IS_SET_PAY_PWD, false)) {
         Tools.toActivity(FuKuanActivity.this, SetPayPwdActivity.class);
      } else {
         if (payPwdDialog == null) {
            payPwdDialog = new BasePopupWindow(this);
         }
         if (setMoneyView == null) {
            setMoneyView = LayoutInflater.from(this).inflate(R.layout.view_pay_pwd, null);
            payPwdDialog.setContentView(setMoneyView);
            payPwdDialog.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            payPwdDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            Button btnCancel = (Button) setMoneyView.findViewById(R.id.btn_cancel);
            Button btnOk = (Button) setMoneyView.findViewById(R.id.btn_ok);
            // This local name hides the amount field: it is the popup's own input and holds the
            // password.
            final EditText etMoney = (EditText) setMoneyView.findViewById(R.id.et_money);
            btnCancel.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  payPwdDialog.dismiss();
               }
            });
            btnOk.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  // An empty entry leaves the popup open; otherwise verification starts and the
                  // popup closes without waiting for the reply.
                  if (!TextUtils.isEmpty(etMoney.getText())) {
                     yzmm(etMoney.getText().toString());
                     payPwdDialog.dismiss();
                  }
               }
            });

         }
         payPwdDialog.showAtLocation(findViewById(R.id.btn_submit), Gravity.CENTER, 0, 0);
      }
   }

   /**
    * Builds the method sheet once. Each method button sets payType to 1, 2 or 3 and copies the
    * choice into btnSelPayWay's label before closing the sheet.
    */
   private void selPayWay() {
      if (payWayDialog == null) {
         payWayDialog = new BasePopupWindow(this);
         View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_pay_way_sel, null);
         payWayDialog.setContentView(view);
         payWayDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
         btnCancel = (Button) view.findViewById(R.id.btn_cancel_1);
         btnPay1 = (Button) view.findViewById(R.id.btn_zfb);
         btnPay2 = (Button) view.findViewById(R.id.btn_wx);
         btnPay3 = (Button) view.findViewById(R.id.btn_yue);
         btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               payWayDialog.dismiss();
            }
         });
         btnPay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               payType = 1;
               btnSelPayWay.setText("支付宝");
               payWayDialog.dismiss();
            }
         });
         btnPay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               payType = 2;
               btnSelPayWay.setText("微信");
               payWayDialog.dismiss();
            }
         });
         btnPay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               payType = 3;
               btnSelPayWay.setText("余额");
               payWayDialog.dismiss();
            }
         });
      }
      payWayDialog.showAtLocation(findViewById(R.id.btn_sel_pay_way), Gravity.BOTTOM, 0, 0);
   }

   /**
    * Fetches the rate list and keeps entry bl. For example, with bl = 1 the second object becomes
    * bdblData, and btnBdbl shows its bdbl percentage with the flbl percentage in brackets. An
    * index outside the array throws JSONException, which is caught, so bdblData stays null.
    */
   private void loadData() {
      RequestParams re = new RequestParams("http://www.shop.example/index.php/Api/user1/subform");
      x.http().post(re, new Callback.CommonCallback<JSONObject>() {
         @Override
         public void onSuccess(JSONObject result) {
            try {
               if (result.getInt("status") == 1) {
                  JSONArray data = result.getJSONArray("result");
                  bdblData = new BDBLData(data.getJSONObject(bl));
                  btnBdbl.setText(bdblData.getBdbl() + "% （可得返利积分" + bdblData.getFlbl() + "%）");
               }
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }

         @Override
         public void onError(Throwable ex, boolean isOnCallback) {
         }

         @Override
         public void onCancelled(Callback.CancelledException cex) {
         }

         @Override
         public void onFinished() {
         }
      });
   }

   /**
    * Tags the messages that carry Alipay results from AliPayThread to mHandler.
    */
   private static final int SDK_PAY_FLAG = 1;

   /**
    * Created as a field while the activity is constructed on the main thread, so handleMessage
    * runs there and may show toasts and start activities.
    */
   private Handler mHandler = new Handler() {
      public void handleMessage(Message msg) {
         switch (msg.what) {
            case SDK_PAY_FLAG:
               // Parses the raw string returned by the SDK; only its resultStatus decides which
               // branch runs.
               PayResult payResult = new PayResult((String) msg.obj);
               payResult.getResult();

               String resultStatus = payResult.getResultStatus();
               // 判断resultStatus 为9000则代表支付成功
               if (TextUtils.equals(resultStatus, "9000")) {
                  ToastUtils.showShortSafe("支付成功");
                  Intent intent = new Intent(FuKuanActivity.this,PaySuccessActivity.class);
                  intent.putExtra("shop_id",user_id);
                  startActivity(intent);
                  finish();
               } else {
                  // "8000"代表支付结果还在等待确认
                  if (TextUtils.equals(resultStatus, "8000")) {
                     ToastUtils.showShortSafe("支付结果确认中");
                  } else {
                     // 其他值判断为支付失败
                     ToastUtils.showShortSafe("支付失败");
                  }
               }
               break;
         }
      }

      ;
   };

   /**
    * Holds the order fields taken from the server's response, calls AlipayAPI.pay away from the
    * main thread, and posts the returned string to mHandler as an SDK_PAY_FLAG message.
    */
   private class AliPayThread extends Thread {

      String out_trade_no,
      subject,
      body,
      total_fee,
      notify_url;

      public AliPayThread(String out_trade_no,
      String subject,
      String body,
      String total_fee,
      String notify_url){
         this.out_trade_no = out_trade_no;
         this.subject = subject;
         this.body = body;
         this.total_fee = total_fee;
         this.notify_url = notify_url;
      }

      @Override
      public void run() {

         String result = AlipayAPI.pay(FuKuanActivity.this,out_trade_no,subject,body,total_fee,notify_url);
         Message msg = new Message();
         msg.what = SDK_PAY_FLAG;
         msg.obj = result;
         mHandler.sendMessage(msg);

      }

   }
}
