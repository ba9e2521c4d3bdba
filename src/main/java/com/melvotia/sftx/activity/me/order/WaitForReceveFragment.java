/*
 * Lists the user's shipped orders (type "3") through WaitReceverAdapter. Loading runs each time
 * the fragment becomes visible to the user and is skipped when offline. The response's "result"
 * array is parsed with Gson into OrderData2 objects, which replace the contents of orderDatas, and
 * the adapter is then notified.
 */
package com.melvotia.sftx.activity.me.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvotia.sftx.R;
import com.melvotia.sftx.activity.me.order.adapter.WaitReceverAdapter;
import com.melvotia.sftx.entity.httpdata.OrderData2;
import com.melvotia.sftx.utils.GsonUtil;
import com.melvotia.sftx.utils.HttpResultImpl;
import com.melvotia.sftx.utils.NetworkUtils;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 订单管理中的待收货Fragment: shipped orders (status 3), shown through WaitReceverAdapter, which
 * confirms receipt, shows the logistics and starts a return.
 */
public class WaitForReceveFragment extends Fragment {
    private ListView listContent;
    /**
     * Handed to the adapter once and afterwards only changed in place, never reassigned, so an
     * adapter that keeps this reference sees every refresh.
     */
    private ArrayList<OrderData2> orderDatas = new ArrayList<>();
    private WaitReceverAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        listContent = (ListView) view.findViewById(R.id.list_content);
        adapter = new WaitReceverAdapter(orderDatas, getActivity());
        listContent.setAdapter(adapter);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // May arrive before onCreateView; loading needs only the list and the null-checked
        // adapter.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            loadOrderList();
        }
    }

    private void loadOrderList() {
        if (!NetworkUtils.isConnected()) {
            // Offline, no request is sent and the old rows remain.
            ToastUtils.showLongSafe("请检查网络链接");
            return;
        }
        RequestParams requestParams = new RequestParams("http://shop.example/index.php/Api/User1/order");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("type", "3");
        x.http().post(requestParams, new HttpResultImpl<JSONObject>() {
            @Override
            public void handleSuccess(JSONObject result) {
                orderDatas.clear();
                // optString turns the "result" array back into JSON text, which GsonUtil parses
                // into a list of OrderData2.
                orderDatas.addAll(GsonUtil.parseJsonArrayWithGson(result.optString("result"), OrderData2.class));
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
