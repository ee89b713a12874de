/*
 * Shows a licence agreement screen whose button stores the agreement through AppHelper, returns
 * RESULT_OK and closes. SelectLoginActivity starts it with request code 3 and reads that result.
 * onCreate places an AgreementFragment in the content container, and onResume closes the screen at
 * once when the agreement is already stored.
 */
package com.mivatra.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.biometric.R;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mivatra.main.display.AgreementFragment;
import com.mivatra.main.util.AppHelper;

public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ////// Initialization

        this.setContentView(2131558428);

        Button btn = this.findViewById(2131361928);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ライセンス確認をとろうかな
                AppHelper.getInstance().setLicenceAgreed(AgreementActivity.this, true);
                AgreementActivity.this.setResult(RESULT_OK);
                AgreementActivity.this.finish();
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace( R.id.content ,new AgreementFragment());
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // すでに同意しているなら自動で閉じる
        if(AppHelper.getInstance().isLicenceAgreed(getApplicationContext())){
            // Finishing here sets no result of its own. Once the flag is stored, the agreement
            // check in SelectLoginActivity.onCreate also skips this screen.
            finish();
        }
    }
}
