/*
 * Shows a two-pane category browser built directly from the goods_category JSON. The left ListView
 * lists top categories, and the right ExpandableListView shows the selected one's children as
 * groups, with each child's goods array as its rows. Both adapters read the shared categories
 * array and the selected index on every call. So selectCategory only has to change the index,
 * notify both adapters and expand every group. Tapping a goods row opens ProductActivity with a
 * Goods built from that row's JSON.
 */
package com.melvotia.sftx.activity.store;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.entity.Goods;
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

/**
 * 商品分类: top categories on the left; on the right the chosen category's sub-categories, each
 * opened to show its goods. A sub-category title opens all its goods in GoodsListActivity.
 */
public class SPFLActivity extends AppCompatActivity implements AdapterView.OnItemClickListener,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {
    // Set by SPFLActivity_ViewBinding (titleView, list_left, list_right).
    TitleView titleView;
    ListView listLeft;
    ExpandableListView listRight;

    /**
     * Starts empty, so both adapters report zero rows until the response arrives; a successful
     * load replaces it whole.
     */
    private JSONArray categories = new JSONArray();
    /**
     * Index into categories of the top category shown on the right; both adapters depend on it.
     */
    private int selected = 0;
    private LeftAdapter leftAdapter = null;
    private RightAdapter rightAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spfl);
        ButterKnife.bind(this);

        titleView.setTitleText("商品分类");
        // Both adapters read the activity's fields directly, so they can be attached before any
        // data exists.
        listLeft.setAdapter(leftAdapter = new LeftAdapter());
        listRight.setAdapter(rightAdapter = new RightAdapter());
        listLeft.setOnItemClickListener(this);
        listRight.setOnGroupClickListener(this);
        listRight.setOnChildClickListener(this);
        loadCategories();
    }

    private void loadCategories() {
        RequestParams requestParams = new RequestParams("http://www.shop-api.example/index.php/Api/Index/goods_category");
        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("status") == 1) {
                        categories = result.getJSONArray("result");
                        // Each load resets the selection to the first top category, which also
                        // redraws and expands the right side.
                        selectCategory(0);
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

    private void selectCategory(int position) {
        selected = position;
        // The left list redraws to move the highlight, and the right list rebuilds from the new
        // subCategories.
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
        // Groups are expanded in code after every switch; onGroupClick returns true, so tapping a
        // group title never collapses it.
        for (int i = 0; i < rightAdapter.getGroupCount(); i++) {
            listRight.expandGroup(i);
        }
    }

    /**
     * Called afresh by every adapter method, so no copy is kept and the result always matches the
     * current selected.
     */
    private JSONArray subCategories() {
        // optJSONObject returns null for an index out of range, so before the first load, or for a
        // top category without children, this gives an empty array instead of throwing.
        JSONObject top = categories.optJSONObject(selected);
        if (top == null || top.optJSONArray("children") == null) {
            return new JSONArray();
        }
        return top.optJSONArray("children");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The left list has no header, so the tapped position is the categories index.
        selectCategory(position);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        // groupPosition indexes subCategories directly, matching RightAdapter.
        JSONObject sub = subCategories().optJSONObject(groupPosition);
        Intent intent = new Intent(this, GoodsListActivity.class);
        // Both extras are set, so GoodsListActivity filters by id and uses the name only as its
        // title.
        intent.putExtra(GoodsListActivity.TYPE_ID, sub.optString("id"));
        intent.putExtra(GoodsListActivity.TYPE_NAME, sub.optString("name"));
        startActivity(intent);
        // Returning true consumes the click, so the list does not expand or collapse the group.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        Intent intent = new Intent(this, ProductActivity.class);
        // getChild builds a new Goods on each call, so the one sent is a fresh object parsed from
        // the tapped row's JSON.
        intent.putExtra(ProductActivity.GOODS, (Goods) rightAdapter.getChild(groupPosition, childPosition));
        startActivity(intent);
        return true;
    }

    private class LeftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return categories.length();
        }

        @Override
        public Object getItem(int position) {
            return categories.optJSONObject(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_spfl_left, parent, false);
            }
            TextView tvName = ViewHolder.get(convertView, R.id.tv_name);
            tvName.setText(categories.optJSONObject(position).optString("name"));
            // The else branch matters as much as the if: a recycled row may have been highlighted
            // before, so its colors are always reset.
            if (position == selected) {
                tvName.setTextColor(Color.parseColor("#ff4444"));
                convertView.setBackgroundColor(Color.WHITE);
            } else {
                tvName.setTextColor(Color.parseColor("#333333"));
                convertView.setBackgroundColor(Color.parseColor("#f5f5f5"));
            }
            return convertView;
        }
    }

    private class RightAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            // Zero before loading or when the selected top category has no children.
            return subCategories().length();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // A sub-category without a goods array counts as having no rows.
            JSONArray goods = subCategories().optJSONObject(groupPosition).optJSONArray("goods");
            return goods == null ? 0 : goods.length();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return subCategories().optJSONObject(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // Unlike getChildrenCount this assumes the goods array exists; it is only asked for
            // positions that getChildrenCount counted, which is zero when the array is missing.
            return new Goods(subCategories().optJSONObject(groupPosition).optJSONArray("goods").optJSONObject(childPosition));
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which is why hasStableIds reports false.
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_spfl_group, parent, false);
            }
            TextView tvName = ViewHolder.get(convertView, R.id.tv_name);
            tvName.setText(subCategories().optJSONObject(groupPosition).optString("name"));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_spfl_goods, parent, false);
            }
            ImageView ivPic = ViewHolder.get(convertView, R.id.iv_pic);
            TextView tvGoodsName = ViewHolder.get(convertView, R.id.tv_goods_name);
            TextView tvPrice = ViewHolder.get(convertView, R.id.tv_price);
            // Every bind parses the row's JSON into a new Goods through getChild.
            Goods goods = (Goods) getChild(groupPosition, childPosition);
            XUtilsImageUtils.displayInList(ivPic, goods.getOriginal_img());
            tvGoodsName.setText(goods.getGoods_name());
            tvPrice.setText("￥" + goods.getShop_price());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // true keeps goods rows enabled, so taps on them reach onChildClick.
            return true;
        }
    }
}
