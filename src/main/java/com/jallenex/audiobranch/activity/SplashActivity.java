/*
 * Launch screen that never shows its own content: it starts translation and base-config setup,
 * then routes by the stored privacy choice, 1 to MainActivity, 2 to OnlyBaseActivity, anything
 * else to the privacy dialog, whose answer is stored before moving on.
 */
package com.jallenex.audiobranch.activity;

import android.content.Intent;
import android.os.Bundle;

import com.jallenex.audiobranch.core.BaseActivity;
import com.jallenex.audiobranch.core.http.ApiService;
import com.jallenex.audiobranch.protocol.PowerUtil;
import com.jallenex.audiobranch.translate.TranslatorMgr;
import com.jallenex.audiobranch.translate.TranslatorProvider;
import com.jallenex.audiobranch.utils.SettingUtils;

import per.goweii.anylayer.AnyLayer;

/**
 * 启动页：首次启动弹出隐私协议，同意进入首页，否则进入基本功能模式
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both start before the privacy branch, so they run on every launch whatever the user
        // chose.
        TranslatorMgr.getInstance().create(TranslatorProvider.Microsoft, this).initLanguage();
        ApiService.getBaseConfig(0);
        if (SettingUtils.isAgreePrivacy() == 1) {
            openHome(MainActivity.class);
        } else if (SettingUtils.isAgreePrivacy() == 2) {
            openHome(OnlyBaseActivity.class);
        } else {
            PowerUtil.openPrivacyView(this, new PowerUtil.PowerListener() {
                @Override
                public void onAgree(AnyLayer anyLayer) {
                    SettingUtils.setIsAgreePrivacy(1);
                    openHome(MainActivity.class);
                }

                @Override
                public void onDiagree(AnyLayer anyLayer) {
                    anyLayer.dismiss();
                    SettingUtils.setIsAgreePrivacy(2);
                    openHome(OnlyBaseActivity.class);
                }
            });
        }
    }

    private void openHome(Class<?> home) {
        startActivity(new Intent(this, home));
        // Finishing removes the splash from the back stack, so Back from the home screen does not
        // return here.
        finish();
    }
}
