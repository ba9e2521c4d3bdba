/*
 * Lists the signed-in user's bank cards and can also act as a picker that hands one card back to
 * the caller. loadData posts the user_id and utype held in SPUtils, turns each entry of the
 * reply's result array into a BankCard in mData, and tells InnerAdapter to redraw; the adapter
 * reads mData directly, so the list and the rows always share one source. Data is loaded in init
 * and again every time the window regains focus, so the list refreshes after returning from
 * AddBankCardActivity. In picker mode, tapping a row returns that card and closes the screen.
 */
package com.melvotia.sftx.activity.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.BankCard;
import com.melvotia.sftx.utils.SPUtils;
import com.melvotia.sftx.utils.ToastUtils;
import com.melvotia.sftx.utils.Tools;
import com.melvotia.sftx.utils.ViewHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class BankcardsActivity extends AppCompatActivity {
    /**
     * Result code passed to setResult when a card is picked; a caller's onActivityResult compares
     * its resultCode against this value.
     */
    public static int RET_BANK_ITEM = 4387;
    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.list_content)
    ListView listContent;
    private ArrayList<BankCard> mData = null;
    private InnerAdapter adapter = null;
    /**
     * True when the launching Intent carries a "BeChooser" extra; only its presence is checked, so
     * any value, even false, turns picker mode on.
     */
    private boolean isBeChooser = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bankcards);
        ButterKnife.bind(this);
        init();
        setListener();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus returns after another activity on top, such as the add-card screen, closes, so a
        // card added there shows up here. On the first display this runs on top of the load
        // started in init, which can send a second request.
        if (hasFocus){
            loadData();
        }
    }

    private void init(){
        titleView.setTitleText("我的银行卡");
        // A caller opens the screen as a picker by putting any "BeChooser" extra into the Intent.
        isBeChooser = getIntent().hasExtra("BeChooser");
        mData = new ArrayList<>();
        // The adapter is created and attached before the first loadData, so the success callback
        // always has an adapter to notify.
        listContent.setAdapter(adapter = new InnerAdapter());
        loadData();
    }
    private void setListener(){
        listContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside picker mode a tap does nothing.
                if (isBeChooser){
                    // The position indexes mData directly, matching the order getView draws rows
                    // in.
                    BankCard bankCard =  mData.get(position);
                    Intent intent = new Intent();
                    // This putExtra overload accepts only a Serializable or Parcelable object, so
                    // BankCard must be one of those to compile.
                    intent.putExtra("bankcard",bankCard);
                    setResult(RET_BANK_ITEM,intent);
                    finish();
                }
            }
        });
    }

    @OnClick(R.id.ibtn_add)
    public void addBankCards(){
        Tools.toActivity(this,AddBankCardActivity.class);
    }

    private void loadData(){
        RequestParams requestParams = new RequestParams("https://www.shop-api.example/index.php/Api/Index/bank");
        requestParams.addParameter("user_id", SPUtils.share().getString("user_id"));
        requestParams.addParameter("utype",SPUtils.share().getString("utype"));
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Only status 1 replaces the list; any other status shows the server's msg and
                    // leaves the current rows in place. A reply missing status, result or msg
                    // throws JSONException, which is only logged.
                    if (result.getInt("status") == 1){
                        // The list is cleared just before refilling, so repeated loads do not
                        // duplicate cards. A reply holding two entries leaves exactly two rows.
                        mData.clear();
                        JSONArray data = result.getJSONArray("result");
                        for (int i = 0 ;i<data.length();i++){
                            BankCard bankCard = new BankCard(data.getJSONObject(i));
                            mData.add(bankCard);
                        }
                        adapter.notifyDataSetChanged();


                    }else {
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

    /**
     * Row count and row content both come from the activity's mData, so mData must be changed
     * before notifyDataSetChanged is called.
     */
    private class InnerAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return mData.size();
        }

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
            // A recycled row is reused as is; every field is set again below, so no old card's
            // text remains.
            if (view == null) {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_bank_card, viewGroup, false);
            }
            BankCard bankCard = mData.get(i);
            TextView tv_bank_name =  ViewHolder.get(view, R.id.tv_bank_name);
            TextView tv_bank_code_pre =  ViewHolder.get(view, R.id.tv_bank_code_pre);
            TextView tv_bank_code_last =  ViewHolder.get(view, R.id.tv_bank_code_last);
            tv_bank_name.setText(bankCard.getBank_name());
            // Each card's number is shown as two separate parts, one in the "pre" field and one in
            // the "last" field.
            tv_bank_code_pre.setText(bankCard.getCart_no1());
            tv_bank_code_last.setText(bankCard.getCart_no2());
            return view;
        }
    }
}
