/*
 * Lets the user pick a city and returns it to the caller. The current city from Constant.CITY is
 * shown at the top and, when known, can be tapped; the list below comes from the city_names string
 * array. Either choice puts the name in the result intent and finishes with RESULT_CITY.
 */
package com.melvotia.sftx.activity.near;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.constant.Constant;
import com.melvotia.sftx.customeviews.TitleView;

/**
 * 选择城市：结果码291，城市名放在 choose_city_name
 */
public class ChooseCityActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Callers must compare the resultCode against this value, since the screen never returns
     * RESULT_OK.
     */
    public static final int RESULT_CITY = 291;
    public static final String CHOOSE_CITY_NAME = "choose_city_name";

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.tv_current_city)
    TextView tvCurrentCity;
    @BindView(R.id.list_content)
    ListView listContent;

    private String[] cities = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_city);
        ButterKnife.bind(this);
        titleView.setTitleText("选择城市");
        // Read once here, so a city that becomes known while the screen is open is not shown.
        tvCurrentCity.setText(TextUtils.isEmpty(Constant.CITY) ? "定位中" : Constant.CITY);
        cities = getResources().getStringArray(R.array.city_names);
        listContent.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, cities));
        listContent.setOnItemClickListener(this);
    }

    @OnClick(R.id.tv_current_city)
    public void onViewClicked(View view) {
        // While no city is known, the tap does nothing, so an empty name is never returned.
        if (!TextUtils.isEmpty(Constant.CITY)) {
            chooseCity(Constant.CITY);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes cities directly because the adapter is built from the same array.
        chooseCity(cities[position]);
    }

    private void chooseCity(String cityName) {
        Intent intent = new Intent();
        intent.putExtra(CHOOSE_CITY_NAME, cityName);
        // The result must be set before finish so the caller receives it.
        setResult(RESULT_CITY, intent);
        finish();
    }
}
