/*
 * Shows the logged-in user's shopping cart, lets the user pick items and change quantities, and
 * sends the chosen items to checkout. shopCarDatas is the shared state. loadData fills it from the
 * server, the inner adapter renders it, calculateAmount totals the chosen entries, and jiesuan
 * builds the checkout request from it. The cart is loaded once with a progress dialog in onCreate,
 * then silently again each time the window regains focus and after each successful delete. A
 * successful checkout opens ConfirmOrderActivity with the server's response.
 */
package com.melvotia.sftx.activity.store;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.LoadingDialog;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.ShopCarData;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.ViewHolder;
import com.melvotia.sftx.utils.XUtilsImageUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShopCarActivity extends AppCompatActivity {

    @BindView(R.id.tv_prive_all)
    TextView tvPriveAll;
    @BindView(R.id.btn_jiesuan)
    Button btnJiesuan;
    @BindView(R.id.list_content)
    ListView listContent;
    @BindView(R.id.ibtn_choose_all)
    ImageButton ibtnChooseAll;
    @BindView(R.id.titleView)
    TitleView titleView;

    private LoadingDialog loadingDialog = null;
    private ArrayList<ShopCarData> shopCarDatas = null;
    private ShopCarInnerAdapter shopCarInnerAdapter = null;

    private String kfPhone = "";

    /**
     * The chosen items' total, rounded to two decimal places by calculateAmount.
     */
    private double amount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_car);
        ButterKnife.bind(this);

        initViews();

        loadData(true);
    }

    private void initViews() {
        titleView.setTitleText("购物车");

        loadingDialog = new LoadingDialog(this, "");

        // The select-all button starts selected. Items keep their own choosed flags until this
        // button is pressed.
        ibtnChooseAll.setSelected(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reloads without the dialog whenever the window regains focus, for example on
            // returning from ConfirmOrderActivity. Local quantity changes are then replaced by
            // server data. On first display this runs in addition to the load from onCreate.
            loadData(false);
        }
    }

    private void loadData(boolean showProgress) {
        if (shopCarDatas == null) {
            shopCarDatas = new ArrayList<>();
        }
        // The list is emptied before the request; the ListView only gets a fresh adapter once a
        // status-1 response arrives.
        shopCarDatas.clear();

        if (showProgress) {
            loadingDialog.show();
        }
        RequestParams requestParams = new RequestParams("http://www.shop-api.example/index.php/Api/User2/cart_list");
        // The user id comes from shared preferences, so the cart belongs to whoever is stored
        // there.
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1) {
                        shopCarDatas.clear();
                        JSONArray data = result.getJSONArray("result");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject item = data.getJSONObject(i);
                            ShopCarData shopCarData = new ShopCarData(item);
                            shopCarDatas.add(shopCarData);
                        }
                        // A new adapter is built on each load and kept in the field so select-all
                        // can notify it.
                        listContent.setAdapter(shopCarInnerAdapter = new ShopCarInnerAdapter());
                        calculateAmount();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Dismisses whether or not the dialog was shown, since silent reloads also pass
                // through here.
                loadingDialog.dismiss();
            }
        });
    }

    private void deleteShopCardData(String cardId) {
        RequestParams requestParams = new RequestParams("http://www.shop-api.example/index.php/Api/User2/cart_del");
        requestParams.addParameter("cart_id", cardId);
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1) {
                        ToastUtils.showShortSafe(result.getString("msg"));
                        shopCarDatas.clear();
                        // After a successful delete the whole cart is fetched again, so the
                        // removed row and the total come from the server.
                        loadData(false);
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
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Sums price times quantity over the chosen items only, then rounds to cents. For example,
     * price "19.99" with quantity "3" gives about 59.970000000000006; times 100 and Math.round
     * gives 5997, and dividing by 100.0 gives 59.97.
     */
    private void calculateAmount() {
        double toatal = 0;
        for (ShopCarData s : shopCarDatas) {
            if (s.isChoosed()) {
                toatal += Double.parseDouble(s.getGoods_price()) * Double.parseDouble(s.getGoods_num());
            }
        }
        amount = Math.round(toatal * 100) / 100.0;
        tvPriveAll.setText("总计: " + amount + "元");
    }

    private void jiesuan() {

        // An empty cart and an empty selection give different toasts, so the two checks stay
        // separate.
        if (shopCarDatas.isEmpty()) {
            ToastUtils.showShortSafe("购物车为空");
        } else {
            ArrayList<ShopCarData> temps = new ArrayList<>();
            // Flat array of cart id / quantity pairs for the chosen items
            JSONArray data = new JSONArray();
            for (ShopCarData s : shopCarDatas) {
                if (s.isChoosed()) {
                    temps.add(s);
                    data.put(s.getId());
                    data.put(s.getGoods_num());
                }
            }

            if (temps.isEmpty()) {
                ToastUtils.showShortSafe("请选择商品");
            } else {
                RequestParams requestParams = new RequestParams("http://www.shop-api.example/index.php/Api/User2/order1");
                requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
                // The parameter carries the flat id/quantity array as a JSON string, for example
                // ["7","2","9","1"] for two chosen items.
                requestParams.addParameter("c_josn", data.toString());
                x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            if (result.getInt("status") == 1) {
                                Intent intent = new Intent(ShopCarActivity.this, ConfirmOrderActivity.class);
                                // The whole response is passed on as a string, and the confirm
                                // screen reads the goods from it.
                                intent.putExtra("goods_list", result.toString());
                                startActivity(intent);
                                ToastUtils.showShortSafe(result.getString("msg"));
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
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }

        }
    }

    @OnClick({R.id.btn_jiesuan, R.id.ibtn_choose_all})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_jiesuan:
                jiesuan();
                break;
            case R.id.ibtn_choose_all: {
                // Toggles first, then copies the new state onto every item, so each item ends up
                // matching the button.
                ibtnChooseAll.setSelected(!ibtnChooseAll.isSelected());
                for (ShopCarData s : shopCarDatas) {
                    s.setChoosed(ibtnChooseAll.isSelected());
                }
                calculateAmount();
                // Can be null if select-all is pressed before any load has succeeded.
                if (shopCarInnerAdapter != null) {
                    shopCarInnerAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    private class ShopCarInnerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return shopCarDatas.size();
        }

        /**
         * Returns null and id 0; code that needs a row's data reads shopCarDatas directly.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled: a passed-in view is reused, and every field and listener below is
            // set again for the current item.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_shop_car, viewGroup, false);
            }

            TextView tvSupplier = ViewHolder.get(view, R.id.tv_gonghuoshang);
            TextView tvGoosName = ViewHolder.get(view, R.id.tv_goods_name);
            TextView tvPrice = ViewHolder.get(view, R.id.tv_price);
            TextView tvPriceOld = ViewHolder.get(view, R.id.tv_price_old);
            Button btnAdd = ViewHolder.get(view, R.id.btn_addnum);
            Button btnDesc = ViewHolder.get(view, R.id.btn_desc);
            EditText etNum = ViewHolder.get(view, R.id.tv_num);
            ImageButton ibtnDelete = ViewHolder.get(view, R.id.ibtn_delete);
            ImageButton ibtnChoose = ViewHolder.get(view, R.id.ibtn_choose);
            ImageView ivPic = ViewHolder.get(view, R.id.iv_pic);

            tvPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            // Final so each listener works on the item this row shows now, not on the item from an
            // earlier binding.
            final ShopCarData shopCarData = shopCarDatas.get(i);

            tvGoosName.setText(shopCarData.getGoods_name());
            tvPriceOld.setText(shopCarData.getMarket_price());
            tvPrice.setText(shopCarData.getGoods_price());
            // Shows the stored quantity only; quantity changes come from the +/- buttons, not from
            // typing.
            etNum.setText(shopCarData.getGoods_num());
            ibtnChoose.setSelected(shopCarData.isChoosed());

            XUtilsImageUtils.displayInList(ivPic, shopCarData.getImg());

            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Quantities are kept as strings, so each click parses, changes and writes
                    // back: "2" becomes "3".
                    int num = Integer.parseInt(shopCarData.getGoods_num());
                    num++;
                    shopCarData.setGoods_num(num + "");
                    ShopCarInnerAdapter.this.notifyDataSetChanged();
                    // The rows and the total are refreshed together so the display matches the
                    // changed quantity.
                    calculateAmount();
                }
            });
            btnDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int num = Integer.parseInt(shopCarData.getGoods_num());
                    // The minus button stops at 1, so a quantity never drops below one from here;
                    // removing an item goes through delete.
                    if (num > 1) {
                        num--;
                        shopCarData.setGoods_num(num + "");
                        ShopCarInnerAdapter.this.notifyDataSetChanged();
                        calculateAmount();
                    }
                }
            });
            ibtnChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shopCarData.setChoosed(!shopCarData.isChoosed());
                    ShopCarInnerAdapter.this.notifyDataSetChanged();
                    calculateAmount();
                }
            });
            ibtnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deleting goes to the server by cart id; the local list only changes when the
                    // reload after a successful delete arrives.
                    deleteShopCardData(shopCarData.getId());
                }
            });

            return view;
        }
    }

}
