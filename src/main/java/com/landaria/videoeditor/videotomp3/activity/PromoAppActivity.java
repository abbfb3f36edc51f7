/*
 * Screen that builds its list in code: one PromoAppTabView is added to the layout's promo_view
 * container at creation. The back arrow goes through onBackPressed, so both exits share one path.
 */
package com.landaria.videoeditor.videotomp3.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.landaria.videoeditor.videotomp3.R;
import com.landaria.videoeditor.videotomp3.tabview.PromoAppTabView;

/**
 * Lists promoted apps. The back arrow and system back both leave through showAdThenFinish(0).
 */
public class PromoAppActivity extends SuperActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTransparentStatusBar();

        setContentView(R.layout.activity_promo_app);
        findViewById(R.id.img_back).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.promo_view)).addView(new PromoAppTabView(this,false));
    }

    @Override
    public void onBackPressed() {
        // There is no super call, so system back never finishes the screen directly. Closing
        // depends on showAdThenFinish.
        showAdThenFinish(0);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_back) {
            onBackPressed();
        }
    }
}
