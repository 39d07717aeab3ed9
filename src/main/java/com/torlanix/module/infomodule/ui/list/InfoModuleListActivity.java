/*
 * Hosts the info-module list screen. createContentFragment reads the target type and source page
 * from the launching Intent's extras and builds an InfoModuleListFragment with them.
 */
package com.torlanix.module.infomodule.ui.list;

import androidx.fragment.app.Fragment;

import com.torlanix.activity.NyBaseContentFragmentActivity;
import com.torlanix.base.utils.navigator.argument.provider.InfoModuleListArgumentProvider;

public class InfoModuleListActivity extends NyBaseContentFragmentActivity {

	@Override
	public Fragment createContentFragment() {
        InfoModuleListArgumentProvider provider = new InfoModuleListArgumentProvider(getIntent().getExtras());
		return InfoModuleListFragment.newInstance(
		        provider.getTargetType(),
                provider.getFromPage());
	}
}
