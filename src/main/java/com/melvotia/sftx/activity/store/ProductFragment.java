/*
 * Shows one product's detail page: it reads the Goods passed in its arguments, then fires
 * asynchronous requests for the product details, its spec categories and prices, and a
 * customer-service value. Each response fills the bound views or the bottom spec dialog. The spec
 * dialog feeds selections back through oncilck, which builds keyForPrice and updates price. The
 * purchase and cart actions read keyForPrice, price and num from there. Every response callback
 * first checks getView(), because replies can arrive after onDestroyView has unbound the views and
 * cleared loadingDialog and goods.
 */
package com.melvotia.sftx.activity.store;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.main.MainActivity;
import com.melvotia.sftx.activity.near.StoreInfoActivity;
import com.melvotia.sftx.activity.store.adapter.GuiGeAdapter;
import com.melvotia.sftx.customeviews.LoadingDialog;
import com.melvotia.sftx.entity.Goods;
import com.melvotia.sftx.entity.GuiGeFenleiData;
import com.melvotia.sftx.entity.SPGGPriceData;
import com.melvotia.sftx.utils.BannerImageLoader;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Tools;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 商品详情
 */
public class ProductFragment extends Fragment implements GuiGeAdapter.onTagItemClick {

    /**
     * Argument key under which newInstance stores the Goods and onCreateView reads it back.
     */
    public static String GOODS = "goods";
    /**
     * ButterKnife fills these views in onCreateView; they may be used only until unbinder.unbind()
     * runs in onDestroyView.
     */
    @BindView(R.id.banner)
    Banner banner;
    @BindView(R.id.tv_pru_title)
    TextView tvPruTitle;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_price_old)
    TextView tvPriceOld;
    @BindView(R.id.tv_store_count)
    TextView tvStoreCount;
    @BindView(R.id.tv_pingjia)
    TextView tvPingjia;
    @BindView(R.id.ly_bottom)
    LinearLayout lyBottom;
    @BindView(R.id.btn_home)
    Button btnHome;
    @BindView(R.id.btn_kefu)
    Button btnKefu;
    @BindView(R.id.btn_add_shop_car)
    Button btnAddShopCar;
    @BindView(R.id.btn_buy_now)
    Button btnBuyNow;
    @BindView(R.id.ibtn_to_shop)
    ImageButton ibtnToShop;
    @BindView(R.id.btn_collect)
    Button btnCollect;
    @BindView(R.id.btn_share)
    Button btnShare;
    @BindView(R.id.tv_fanli_desc)
    TextView tvFanliDesc;
    @BindView(R.id.btn_guige)
    Button btnGuige;
    @BindView(R.id.tv_has_sel)
    TextView tvHasSel;
    @BindView(R.id.tv_zhqkou)
    TextView tvZhqkou;
    /**
     * Holds the binding made in onCreateView so onDestroyView can release it.
     */
    Unbinder unbinder;
    /**
     * Reports the share outcome from the share panel opened in shareGoods as a long toast; a
     * failure adds the throwable's message to the toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(getActivity(), "分享失败" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(getActivity(), "取消了", Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Whether the current user has collected this product. loadData sets it from the server's sc
     * flag, and scGoods or qxsc flip it only on status 1, so it decides which request the collect
     * button sends next.
     */
    private boolean isSC = false;
    private Goods goods = null;
    private LoadingDialog loadingDialog = null;
    private ArrayList<String> bannerData = null;
    /**
     * Stock figure from the detail response; it is only displayed and is not checked against num.
     */
    private String store_count = "";
    /**
     * Quantity chosen in the spec dialog. The minus button stops at 1 and the plus button has no
     * upper limit, so the quantity stays at least 1.
     */
    private int num = 1;
    /**
     * Filled by loadKeFu from the response's result field when status is 1.
     */
    private String kfPhone = "";
    private Dialog guigeDialog = null;
    private ListView listGuige = null;
    /**
     * Spec categories in the order loadGuiGe met them. The adapter shares this same list, so
     * adding to it is enough before the adapter is attached.
     */
    private ArrayList<GuiGeFenleiData> guiGeFenleiDatas = null;
    /**
     * Spec key to price data, built by loadGuiGe from spec_goods_price.
     */
    private HashMap<String, SPGGPriceData> ggPriceMap = null;
    private GuiGeAdapter guiGeAdapter = null;
    private String shopId;
    private TextView tvPriceDialog;
    private ImageView ivPicDialog;
    Button btnAdd1, btnDesc;
    TextView tvNum1;
    /**
     * Raw spec price object from loadGuiGe. oncilck reads the price of the chosen combination from
     * it by keyForPrice.
     */
    private JSONObject spec_goods_price = null;
    /**
     * Unit price sent by the cart requests and passed on to the order screen: first the shop price
     * from loadData, then the price of each complete spec combination.
     */
    private String price = "";
    /**
     * Underscore-joined selected item IDs, one per category. It is empty while any category lacks
     * a choice, which the purchase actions treat as not chosen yet.
     */
    private String keyForPrice = "";


    /**
     * Instance method returning a new fragment whose arguments carry the Goods as a Serializable
     * under GOODS. onCreateView needs exactly these arguments, so the fragment should be built
     * here.
     */
    public ProductFragment newInstance(Goods goods) {
        ProductFragment pf = new ProductFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(GOODS, goods);
        pf.setArguments(bundle);
        return pf;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of the calls below matters. setDialog must create the dialog views that the
        // loadGuiGe and loadData callbacks fill. initView must create loadingDialog before
        // loadKeFu shows it.
        View view = inflater.inflate(R.layout.fragment_product, container, false);
        unbinder = ButterKnife.bind(this, view);
        goods = (Goods) getArguments().getSerializable(GOODS);
        guiGeFenleiDatas = new ArrayList<>();
        // The adapter and this fragment share guiGeFenleiDatas, and clicks on spec items come back
        // through oncilck.
        guiGeAdapter = new GuiGeAdapter(guiGeFenleiDatas);
        guiGeAdapter.setOnTagItemClick(this);
        // The dialog views must exist before loadGuiGe and loadData start, since their callbacks
        // write into listGuige, ivPicDialog and tvPriceDialog.
        setDialog();
        loadGuiGe();
        initView();
        loadData();
        loadKeFu();

        return view;
    }


    /**
     * Single handler for the bottom bar and header buttons, dispatched by view id.
     */
    @OnClick({R.id.btn_collect, R.id.btn_kefu, R.id.btn_share, R.id.ibtn_to_shop, R.id.btn_guige, R.id.btn_home, R.id.btn_add_shop_car, R.id.btn_buy_now})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_collect:   //收藏或取消收藏
                // isSC decides whether this tap collects or uncollects the product.
                if (!isSC) {
                    scGoods();
                } else {
                    qxsc();
                }
                break;
            case R.id.btn_kefu:

                // The store buttons do nothing when shopId is empty or the text "null". org.json's
                // optString gives that text for a JSON null, and loadData reads shop_id that way.
                if (!TextUtils.isEmpty(shopId) && !shopId.equals("null")) {//进入店铺

                    Intent intent = new Intent(getActivity(), StoreInfoActivity.class);
                    intent.putExtra("shop_id", shopId);
                    startActivity(intent);

                }
                break;
            case R.id.btn_share:
                shareGoods();
                break;
            case R.id.ibtn_to_shop:
                if (!TextUtils.isEmpty(shopId) && !shopId.equals("null")) {//进入店铺

                    Intent intent = new Intent(getActivity(), StoreInfoActivity.class);
                    intent.putExtra("shop_id", shopId);
                    startActivity(intent);

                }
                break;

            case R.id.btn_guige:
                // The dialog is created once in setDialog and reused, so it is only shown here,
                // never rebuilt.
                if (!guigeDialog.isShowing()) {
                    guigeDialog.show();
                }
                break;

            case R.id.btn_home://进入首页
                // Sets the static flag on MainActivity before starting it with NEW_TASK and
                // CLEAR_TASK, which closes the current task.
                MainActivity.isToShop = true;
                Intent intent = new Intent(getActivity(), MainActivity.class).setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);
                break;
            case R.id.btn_add_shop_car://添加到购物车

                addToShopCar();

                break;
            case R.id.btn_buy_now:

                buyNow2();

                break;
        }
    }

    /**
     * Builds the bottom spec dialog only once: the null check keeps a later call from replacing
     * the dialog and its listeners.
     */
    private void setDialog() {


        if (guigeDialog == null) {
            guigeDialog = new Dialog(getActivity(), R.style.BottomDialog);

            FrameLayout view = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.view_good_guige, null);
            tvPriceDialog = (TextView) view.findViewById(R.id.tv_price);
            ivPicDialog = (ImageView) view.findViewById(R.id.iv_pic);
            listGuige = (ListView) view.findViewById(R.id.list_guige);
            btnDesc = (Button) view.findViewById(R.id.btn_desc);
            btnAdd1 = (Button) view.findViewById(R.id.btn_add_1);
            tvNum1 = (TextView) view.findViewById(R.id.tv_num_1);

            btnDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The guard keeps the quantity at 1 or more: pressing minus at 1 leaves num at
                    // 1.
                    if (num > 1) {
                        num -= 1;
                        tvNum1.setText("" + num);
                    }
                }
            });

            btnAdd1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    num += 1;
                    tvNum1.setText("" + num);
                }
            });

            View ok = view.findViewById(R.id.btn_guige_ok);

            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming only closes the dialog. The selection was already applied by
                    // oncilck while items were tapped.
                    guigeDialog.dismiss();
                }
            });

            guigeDialog.setContentView(view);
            Window dialogWindow = guigeDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.x = 0;
            lp.y = 0;
            // The dialog spans the full screen width.
            lp.width = getResources().getDisplayMetrics().widthPixels; //设置宽度为屏幕的宽度
            // measure(0, 0) passes an UNSPECIFIED spec for both sides, so the dialog window height
            // becomes the layout's natural content height.
            view.measure(0, 0);
            lp.height = view.getMeasuredHeight();
            lp.alpha = 9f; //设置透明度
            dialogWindow.setAttributes(lp);
        }


    }


    private void shareGoods() {
        // nothing to share before the goods and their pictures have loaded
        if (bannerData == null || bannerData.isEmpty()) return;
        UMImage umImage = new UMImage(getActivity(), bannerData.get(0));

        // Shares a web link built from the goods id, with the product name as description and the
        // first banner image as thumbnail. The panel offers only the two listed platforms.
        UMWeb web = new UMWeb("http://www.shop.example/index.php/Mobile/Goods/goodsInfo/id/" + goods.getGoods_id());
        web.setDescription(goods.getGoods_name());
        web.setTitle("【示例商城】");
        web.setThumb(umImage);  //缩略图
        new ShareAction(getActivity())
                .withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener)
                .open();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK receives results from the platform apps through this forwarding; without
        // it the share callbacks would not run.
        UMShareAPI.get(getActivity()).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Posts a collect request for the current user and product. Only status 1 turns the button to
     * selected and sets isSC; the server message is shown either way.
     */
    private void scGoods() {
        RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User1/sc_goods");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("goods_id", goods.getGoods_id());
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (getView() == null) return;
                try {

                    if (result.getInt("status") == 1) {
                        btnCollect.setSelected(true);
                        isSC = true;

                    }
                    ToastUtils.showShortSafe(result.getString("msg"));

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
     * Reverse of scGoods: status 1 clears the button's selected state and isSC. The message is
     * shown in every case.
     */
    private void qxsc() {
        RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User2/qxspsc");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("goods_id", goods.getGoods_id());
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (getView() == null) return;

                try {

                    if (result.getInt("status") == 1) {
                        btnCollect.setSelected(false);
                        isSC = false;

                    }
                    ToastUtils.showShortSafe(result.getString("msg"));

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
     * Loads the product detail. On status 1 it reads name and prices from the first element of the
     * result array, while hdfh, sc, shop_id and goods_img come from the top level of the response.
     */
    private void loadData() {

        //加载产品数据
        RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User2/goodsinfo");
        requestParams.addParameter("goods_id", goods.getGoods_id());
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id", ""));

        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (getView() == null) return;

                try {
                    if (result.getInt("status") == 1) {
                        // The list is only created if missing and is then appended to, so the
                        // banner shows the images in response order.
                        if (bannerData == null) {
                            bannerData = new ArrayList<String>();
                        }

                        JSONObject bm = result.optJSONArray("result").optJSONObject(0);
                        String goods_name = bm.optString("goods_name");
                        store_count = bm.optString("store_count");
                        String shop_price = bm.optString("shop_price");
                        String market_price = bm.optString("market_price");
                        String hdfh = result.optString("hdfh");//返利
                        int sc = result.optInt("sc");  //是否被收藏
                        shopId = result.optString("shop_id");
                        // Hides the store button when there is no usable shop id, using the same
                        // empty or "null" test as the click handler.
                        if (TextUtils.isEmpty(shopId) || shopId.equals("null")) {
                            ibtnToShop.setVisibility(View.GONE);
                        }

                        isSC = (sc == 1);

                        if (isSC) {
                            btnCollect.setSelected(true);
                        } else {
                            btnCollect.setSelected(false);
                        }

                        JSONArray imgs = result.optJSONArray("goods_img");

                        // Each image goes into the banner list and is also loaded into the one
                        // dialog thumbnail. A new Glide load on the same view replaces the earlier
                        // one, so the thumbnail ends on the last image.
                        for (int i = 0; i < imgs.length(); i++) {

                            String image_url = imgs.getJSONObject(i).optString("image_url");
                            bannerData.add(image_url);
                            Glide.with(getActivity()).load(image_url).into(ivPicDialog);   //弹出框显示商品图片

                        }
                        banner.setImages(bannerData);
                        banner.start();

                        tvPruTitle.setText(goods_name);
                        tvPriceOld.setText("原价: ¥" + market_price);
                        tvPrice.setText("¥" + shop_price);
                        tvStoreCount.setText("库存: " + store_count);
                        tvPriceDialog.setText("￥" + shop_price);//dialog里面的显示
                        // Sets the starting unit price from the shop price until a full spec
                        // combination replaces it in oncilck.
                        price = shop_price;
                        tvFanliDesc.setText("增加分红权益" + hdfh);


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
     * Buy-now path. If spec categories exist and none is fully chosen, it prompts and opens the
     * spec dialog instead of sending. With no categories it sends an empty spec_key.
     */
    private void buyNow2() {
        if (TextUtils.isEmpty(keyForPrice) && guiGeFenleiDatas.size() > 0) {
            ToastUtils.showShortSafe("请输入商品规格");
            guigeDialog.show();
        } else {
            loadingDialog.show();
            //立即购买
            RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User3/now_pay");
            requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
            requestParams.addParameter("goods_id", goods.getGoods_id());
            requestParams.addParameter("price", goods.getShop_price());
            requestParams.addParameter("num", num);
            requestParams.addParameter("spec_key", keyForPrice);

            x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject result) {
                    if (getView() == null) return;

                    // Status is compared as text through optString, so a numeric 1 and the string
                    // "1" both pass.
                    if (result.optString("status").equals("1")) {

                        // The order screen gets the whole response as JSON text, plus quantity,
                        // unit price, goods id, spec key and the spec_key_name of the first result
                        // item.
                        Intent intent = new Intent(getActivity(), ConfirmOrderActivity.class);
                        intent.putExtra("goods_list", result.toString());
                        intent.putExtra("num", "" + num);
                        intent.putExtra("price",price);
                        intent.putExtra("goods_id",goods.getGoods_id());
                        intent.putExtra("spec_key",keyForPrice);
                        intent.putExtra("spec_key_name",result.optJSONArray("result").optJSONObject(0).optString("spec_key_name"));

                        startActivity(intent);

                    } else {
                        ToastUtils.showShortSafe(result.optString("msg"));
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
                    // onFinished runs after success, error or cancel, so the loading dialog is
                    // closed in every case while the view still exists.
                    if (getView() != null) loadingDialog.dismiss();
                }
            });


        }
    }

    /**
     * Same spec check as buyNow2. It then posts the price, num and spec_key fields to the add_cart
     * endpoint and, on status 1, opens ShopCarActivity after showing the server message.
     */
    private void buyNow() {

        if (TextUtils.isEmpty(keyForPrice) && guiGeFenleiDatas.size() > 0) {
            ToastUtils.showShortSafe("请输入商品规格");
            guigeDialog.show();

        } else {


            loadingDialog.show();
            //添加到购物车
            RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User2/add_cart");
            requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
            requestParams.addParameter("goods_id", goods.getGoods_id());
            requestParams.addParameter("price", price);
            requestParams.addParameter("num", num);
            requestParams.addParameter("spec_key", keyForPrice);

            x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {

                @Override
                public void onSuccess(JSONObject result) {
                    if (getView() == null) return;
                    try {
                        if (result.getInt("status") == 1) {

                            ToastUtils.showShortSafe(result.getString("msg"));
                            Tools.toActivity(getActivity(), ShopCarActivity.class);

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
                    if (getView() != null) loadingDialog.dismiss();
                }
            });


        }

    }

    /**
     * Adds the chosen quantity and spec to the cart through add_cart1, which takes the fields
     * goods_price and goods_num. On success it stays on this page and only shows a toast.
     */
    private void addToShopCar() {
        if (TextUtils.isEmpty(keyForPrice) && guiGeFenleiDatas.size() > 0) {
            ToastUtils.showShortSafe("请输入商品规格");
            guigeDialog.show();

        } else {
            loadingDialog.show();
            //添加到购物车
            RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User2/add_cart1");
            requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
            requestParams.addParameter("goods_id", goods.getGoods_id());
            requestParams.addParameter("goods_price", price);
            requestParams.addParameter("goods_num", num);
            requestParams.addParameter("spec_key", keyForPrice);

            x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {

                @Override
                public void onSuccess(JSONObject result) {
                    if (getView() == null) return;
                    try {
                        if (result.getInt("status") == 1) {
                            ToastUtils.showShortSafe("加入到购物车成功!");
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
                    if (getView() != null) loadingDialog.dismiss();
                }
            });

        }
    }

    /**
     * Fetches the customer-service value into kfPhone while the loading dialog is shown. This
     * relies on initView having created loadingDialog first.
     */
    private void loadKeFu() {
        loadingDialog.show();
        RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User1/kefu");

        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (getView() == null) return;
                try {
                    if (result.getInt("status") == 1) {
                        kfPhone = result.getString("result");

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
                if (getView() != null) loadingDialog.dismiss();
            }
        });

    }

    /**
     * Loads spec data. filter_spec maps each category name to its item array, and spec_goods_price
     * maps a combined item key to that combination's price data.
     */
    private void loadGuiGe() {
        RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User2/goodsgg");
        requestParams.addParameter("goods_id", goods.getGoods_id());

        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (getView() == null) return;
                try {

                    if (result.getInt("status") == 1) {

                        JSONObject filter_spec = result.getJSONObject("filter_spec");
                        Iterator<String> names = filter_spec.keys();
                        // Categories are added in the key order of filter_spec. oncilck joins
                        // selected IDs in this same order, so the combined key matches
                        // spec_goods_price only when the server uses that order too.
                        while (names.hasNext()) {
                            String name = names.next();
                            JSONArray arr = filter_spec.getJSONArray(name);
                            GuiGeFenleiData guiGeFenleiData = new GuiGeFenleiData(name, arr);
                            guiGeFenleiDatas.add(guiGeFenleiData);
                        }
                        // The adapter is attached only after the list is full, so the dialog shows
                        // nothing until this response arrives.
                        listGuige.setAdapter(guiGeAdapter);


                        spec_goods_price = result.getJSONObject("spec_goods_price");
                        ggPriceMap = new HashMap<>();

                        Iterator<String> keys = spec_goods_price.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            SPGGPriceData spggPriceData = new SPGGPriceData(spec_goods_price.getJSONObject(key));
                            ggPriceMap.put(key, spggPriceData);
                        }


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
     * Strikes through the old price, sets the banner's image loader and creates the shared loading
     * dialog used by the network calls.
     */
    private void initView() {
        tvPriceOld.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        banner.setImageLoader(new BannerImageLoader());
        loadingDialog = new LoadingDialog(getActivity(), "加载中");


    }

    /**
     * Runs on every spec item tap and rebuilds the whole selection from every category, whatever
     * position was tapped.
     */
    @Override
    public void oncilck(int parentPostion, int childPosition) {

        String keyForPriceTemp = "";
        String keyForItemTemp = "";

        for (GuiGeFenleiData g : guiGeFenleiDatas) {
            // One unchosen category clears the key and the label and stops here, so a partial
            // choice never sets a price.
            if (TextUtils.isEmpty(g.getSelItemID())) {
                keyForPrice = "";
                tvHasSel.setText("");
                return;
            }
            // Example: selected IDs 12 and 34 give "_12_34"; substring(1) below drops the leading
            // underscore to give "12_34". The names build a label in the same way, with a leading
            // space.
            keyForPriceTemp += "_" + g.getSelItemID();
            keyForItemTemp += " " + g.getSelName();
        }
        keyForPrice = keyForPriceTemp.substring(1);

        tvHasSel.setText(keyForItemTemp);

        try {
            // Looks up the completed key in the spec price object. If the combination is absent,
            // the JSONException is caught and price keeps its previous value.
            String onePrice = spec_goods_price.getJSONObject(keyForPrice).getString("price");
            // the unit price: it is sent together with the quantity
            price = onePrice;
            tvPriceDialog.setText("￥" + price);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onDestroyView() {
        // Clears loadingDialog, goods and the banner list, then unbinds the views. The getView()
        // checks in pending callbacks keep late replies from touching them.
        super.onDestroyView();
        loadingDialog = null;
        goods = null;
        bannerData = null;
        unbinder.unbind();
    }
}
