/*
 * Loads one goods item's description by its id and renders it as HTML. The id travels in the
 * fragment arguments, and onCreateView reads it and sends the goodsinfo request. goods_content
 * from the first result entry is passed through Html.fromHtml. tvContent is set to null in
 * onDestroyView so that a late response does not write to a destroyed view.
 */
package com.melvotia.sftx.activity.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvotia.sftx.R;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 商品详情 (the "详情" tab of ProductActivity): the goods' description text.
 */
public class ProductInfoFragment extends Fragment {
    private static final String GOODS_ID = "goods_id";

    private String goodsId = null;
    private TextView tvContent = null;

    /**
     * onCreateView needs these arguments: it reads GOODS_ID from getArguments() without a null
     * check.
     */
    public ProductInfoFragment newInstance(String goodsId) {
        ProductInfoFragment fragment = new ProductInfoFragment();
        Bundle args = new Bundle();
        args.putString(GOODS_ID, goodsId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_info, container, false);
        tvContent = (TextView) view.findViewById(R.id.tv_content);
        // Read again each time the view is created, and every new view sends a fresh request.
        goodsId = getArguments().getString(GOODS_ID);
        loadData();
        return view;
    }

    private void loadData() {
        RequestParams requestParams = new RequestParams("http://www.shop.example/index.php/Api/User2/goodsinfo");
        requestParams.addParameter("goods_id", goodsId);
        // An empty string is sent when no user_id is saved.
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id", ""));
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                if (result.optInt("status") == 1) {
                    // Only the first element of the result array is used.
                    JSONObject bm = result.optJSONArray("result").optJSONObject(0);
                    // Skips the update when the response arrives after onDestroyView has set
                    // tvContent to null.
                    if (tvContent != null) {
                        tvContent.setText(Html.fromHtml(bm.optString("goods_content")));
                    }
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

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared together with the view, which lets the callback's null check detect a late
        // response.
        tvContent = null;
    }
}
