/*
 * Hosts the info-module detail screen. createContentFragment reads the id, source page and target
 * type from the launching Intent's extras and passes them to
 * InfoModuleDetailFragmentV2.newInstance.
 */
package com.torlanix.module.infomodule.ui.detail;

import androidx.fragment.app.Fragment;

import com.torlanix.activity.NyBaseContentFragmentActivity;
import com.torlanix.base.utils.navigator.argument.provider.InfoModuleDetailArgumentProvider;

public class InfoModuleDetailActivity extends NyBaseContentFragmentActivity {


    @Override
    public Fragment createContentFragment() {
        InfoModuleDetailArgumentProvider provider = new InfoModuleDetailArgumentProvider(getIntent().getExtras());
        return InfoModuleDetailFragmentV2.newInstance(provider.getInfoModuleId(), provider.getFromPage(), provider.getTargetType());
    }
}
