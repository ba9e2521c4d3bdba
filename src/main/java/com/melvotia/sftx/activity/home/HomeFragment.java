/*
 * Home screen that shows the user's available balance and two running totals, and links to the
 * scanning, balance, history and account screens. Which scan button appears depends on the stored
 * utype. The figures are fetched when the view is created and again on every resume, and each
 * network callback checks getView() so it does nothing once the view is gone. onDestroyView
 * releases the ButterKnife bindings made in onCreateView.
 */
package com.melvotia.sftx.activity.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.me.BankcardsActivity;
import com.melvotia.sftx.activity.me.MeInfoActivity;
import com.melvotia.sftx.customeviews.BasePopupWindow2;
import com.melvotia.sftx.google.zxing.activity.CaptureActivity;
import com.melvotia.sftx.utils.CommonUtil;
import com.melvotia.sftx.utils.EmptyUtils;
import com.melvotia.sftx.utils.HttpResultImpl;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HomeFragment extends Fragment {
   @BindView(R.id.btn_scan_code) ImageButton btnScanCode;
   @BindView(R.id.iv_bottom) ImageView ivBottom;

   @BindView(R.id.ly_leiji_fanli) LinearLayout lyLeijiFanli;
   @BindView(R.id.btn_pay_by_card) ImageButton btnPayByCard;
   @BindView(R.id.btn_top_me) ImageButton btnTopMe;
   @BindView(R.id.tv_total_amount) TextView tvTotalAmount;

   @BindView(R.id.tv_ljjl) TextView tvLjjl;
   @BindView(R.id.tv_ljfl) TextView tvLjfl;
   @BindView(R.id.iv_blance) ImageView ivBlance;
   @BindView(R.id.ly_leiji_jiangli) LinearLayout lyLeijiJiangli;

   private TextView btnTopme = null;
   private TextView btnBankCard = null;

   private BasePopupWindow2 topRightView = null;
   private Unbinder unbinder = null;
   private int REQUEST_CODE = 1;

   @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      View view = inflater.inflate(R.layout.fragment_home, container, false);
      unbinder = ButterKnife.bind(this, view);
      init();
      return view;
   }

   private void init() {

      // A utype of "1" reveals the camera pay button; any other value reveals the scan-code
      // button, and the other button keeps its layout visibility.
      if (SPUtils.share().getString("utype").equals("1")) {
         btnPayByCard.setVisibility(View.VISIBLE);
      } else {
         btnScanCode.setVisibility(View.VISIBLE);
      }
      initData();
      loadDBImage();

   }

   /**
    * Fetches a relative image path and loads it into ivBottom with Glide, after prefixing it with
    * the site root.
    */
   private void loadDBImage() {
      RequestParams re = new RequestParams("http://www.shop.example/index.php/Api/User3/app_dbt");
      x.http().post(re, new HttpResultImpl<JSONObject>() {
         @Override public void handleSuccess(JSONObject result) {
            // The reply can arrive after onDestroyView has unbound the views, so it is dropped
            // when no view exists.
            if (getView() == null) return;
            Glide.with(HomeFragment.this).load("http://www.shop.example/" + result.optString("result")).into(ivBottom);
         }
      });
   }

   /**
    * Fetches the figures again each time the fragment comes back to the front, for example after a
    * payment screen closes.
    */
   @Override public void onResume() {
      super.onResume();
      initData();
   }

   /**
    * Sends a GET with the stored user id and utype. On status 1, kyye, zjf and yfjf fill the
    * balance, tvLjjl and tvLjfl, each only when it is non-empty, so a blank value keeps the old
    * text. A missing key throws JSONException, which is caught, and any remaining fields are left
    * unchanged.
    */
   private void initData() {
      RequestParams params = new RequestParams("http://www.shop.example/index.php/Api/User1/app_index");
      params.addParameter("user_id", SPUtils.share().getString("user_id"));
      params.addParameter("utype", SPUtils.share().getString("utype"));
      x.http().get(params, new Callback.CommonCallback<JSONObject>() {
         @Override public void onSuccess(JSONObject result) {
            if (getView() == null) return;
            try {
               if (result.getInt("status") == 1) {
                  JSONObject bm = result.getJSONObject("result");
                  String kyye = bm.getString("kyye");
                  String zjf = bm.getString("zjf");
                  String yfjf = bm.getString("yfjf");
                  if (EmptyUtils.isNotEmpty(kyye))
                     tvTotalAmount.setText(kyye);
                  if (EmptyUtils.isNotEmpty(zjf))
                     tvLjjl.setText(zjf);
                  if (EmptyUtils.isNotEmpty(yfjf))
                     tvLjfl.setText(yfjf);
               } else {
                  ToastUtils.showShortSafe(result.getString("msg") + "");
               }
            } catch (JSONException e) {
               e.printStackTrace();
            }
         }

         @Override public void onError(Throwable ex, boolean isOnCallback) {
         }

         @Override public void onCancelled(Callback.CancelledException cex) {
         }

         @Override public void onFinished() {
         }
      });
   }

   /**
    * btn_top_me and ibtn_to_bank_card open their screens directly; the other views go through the
    * helpers below.
    */
   @OnClick({ R.id.ly_leiji_jiangli, R.id.ly_leiji_fanli, R.id.btn_scan_code, R.id.btn_pay_by_card, R.id.btn_top_me, R.id.ibtn_to_bank_card,
        R.id.iv_blance }) public void onViewClicked(View view) {
      switch (view.getId()) {
         case R.id.ly_leiji_jiangli:
            toLJJLActivity();
            break;
         case R.id.ly_leiji_fanli:
            toLJFLActicity();
            break;
         case R.id.btn_scan_code:
            toScanCodeActivity();
            break;
         case R.id.btn_pay_by_card:
            toPayMoney();
            break;
         case R.id.btn_top_me: // me
            Tools.toActivity(getActivity(), MeInfoActivity.class);
            break;
         case R.id.ibtn_to_bank_card: // bankcard
            Tools.toActivity(getActivity(), BankcardsActivity.class);
            break;
         case R.id.iv_blance:
            toBlanceActivity();
            break;
      }
   }

   private void popMe() {
      if (topRightView == null) {
         View view = LayoutInflater.from(getActivity()).inflate(R.layout.view_pop_home, null, false);
         topRightView = new BasePopupWindow2(getActivity());
         topRightView.setContentView(view);
         btnTopme = (TextView) view.findViewById(R.id.tv_me_info);
         btnBankCard = (TextView) view.findViewById(R.id.tv_bank);
         btnTopme.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
               Tools.toActivity(getActivity(), MeInfoActivity.class);
               topRightView.dismiss();
            }
         });

         btnBankCard.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
               Tools.toActivity(getActivity(), BankcardsActivity.class);
               topRightView.dismiss();
            }
         });
      }
      topRightView.showAsDropDown(btnTopMe, -100, 0);

   }

   /**
    * Opens CaptureActivity when CommonUtil reports the camera usable. Otherwise it asks for CAMERA
    * with request code 291, and onRequestPermissionsResult opens the scanner if the permission is
    * granted.
    */
   private void toPayMoney() {
      if (CommonUtil.isCameraCanUse()) {
         Intent intent = new Intent(getActivity(), CaptureActivity.class);
         startActivity(intent);
      } else {
         requestPermissions(new String[] { Manifest.permission.CAMERA }, 291);
      }

   }

   @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      switch (requestCode) {
         case 291: {
            // Only a granted first result opens the scanner; a denial or an empty result array
            // does nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

               Intent intent = new Intent(getActivity(), CaptureActivity.class);
               startActivity(intent);
            }
         }
      }
   }

   private void toBlanceActivity() {
      Intent intent = new Intent(getActivity(), BalanceActivity.class);
      startActivity(intent);
   }

   private void toLJJLActivity() {
      Intent intent = new Intent(getActivity(), LJJLActivity.class);
      // Passes the total as it is currently displayed, which is the value from the last successful
      // initData.
      intent.putExtra("ljjl",tvLjjl.getText().toString());
      startActivity(intent);
   }

   private void toLJFLActicity() {
      Intent intent = new Intent(getActivity(), LJFXActivity.class);
      startActivity(intent);
   }

   private void toScanCodeActivity() {
      Intent intent = new Intent(getActivity(), ScanCodeActivity.class);
      startActivity(intent);
   }

   @Override public void onDestroyView() {
      super.onDestroyView();
      // Releases the views bound in onCreateView; the network callbacks check getView() because
      // they can still arrive after this point.
      unbinder.unbind();
   }
}
