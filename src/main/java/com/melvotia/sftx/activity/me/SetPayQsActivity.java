/*
 * Shows three security question labels with answer fields under a pay-security title. Submitting
 * opens SetPayPwdActivity through Tools.toActivity, and this handler does not read the answer
 * fields.
 */
package com.melvotia.sftx.activity.me;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvotia.sftx.R;
import com.melvotia.sftx.customeviews.TitleView;
import com.melvotia.sftx.utils.Tools;

public class SetPayQsActivity extends AppCompatActivity {

    @BindView(R.id.titleView)
    TitleView titleView;
    @BindView(R.id.tv_qu_first)
    TextView tvQuFirst;
    @BindView(R.id.et_ans_first)
    EditText etAnsFirst;
    @BindView(R.id.tv_qu_second)
    TextView tvQuSecond;
    @BindView(R.id.et_ans_second)
    EditText etAnsSecond;
    @BindView(R.id.tv_qu_third)
    TextView tvQuThird;
    @BindView(R.id.et_ans_third)
    EditText etAnsThird;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_qs);
        ButterKnife.bind(this);

        titleView.setTitleText("设置支付密保问题");
        
    }

    /**
     * This screen is left open when the pay-password screen is started.
     */
    @OnClick(R.id.btn_submit)
    public void onViewClicked() {
        Tools.toActivity(this, SetPayPwdActivity.class);
    }
}
