/*
 * Shows the activity_change_bind_phone layout and nothing more: this class binds no views, reads
 * no input and sends no requests.
 */
package com.melvotia.sftx.activity.me;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.melvotia.sftx.R;

public class ChangeBindPhoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_bind_phone);
    }
}
