/*
 * Shows a paged list of info-module items of one target type and opens the detail screen for a
 * tapped item. onCreate injects the presenter and adapter and reads targetType and fromPage from
 * the arguments. onCreateView binds the RecyclerView and empty view and attaches this fragment to
 * the presenter as the View, whose contract methods set up the list, replace it with a first page,
 * append later pages, or show an empty state or an error. Loading starts in onResume when the
 * adapter is empty and continues through onLoadMore. The presenter is detached in onDestroy.
 */
package com.torlanix.module.infomodule.ui.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlanix.analytics.AnalyticsManager;
import com.torlanix.base.data.enumator.TargetType;
import com.torlanix.base.utils.navigator.argument.provider.InfoModuleListArgumentProvider;
import com.torlanix.base.utils.ui.UiUtils;
import com.torlanix.base.views.appcompat.NewPauseOnScrollListener;
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment;
import com.torlanix.base.views.custom.NewLoadMoreScrollListener;
import com.torlanix.base.views.dialog.DialogUtils;
import com.torlanix.module.base.R;
import com.torlanix.module.infomodule.dagger.ComponentProvider;
import com.torlanix.module.infomodule.ui.InfoModuleCommonItemDecoration;
import com.torlanix.module.infomodule.ui.InfoModuleCommonListAdapter;
import com.torlanix.module.infomodule.ui.wrapper.InfoModuleWrapper;
import com.torlanix.utils.ActivityNavUtils;
import com.torlanix.views.TorlanixEmptyView;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class InfoModuleListFragment
        extends RetrofitActionBarFragment
        implements NewLoadMoreScrollListener.Loadable, InfoModuleListFragmentContract.View {

	@Inject
    public InfoModuleListFragmentPresenter mPresenter;
	@Inject
	public InfoModuleCommonListAdapter mAdapter;

    public RecyclerView recyclerView;
    public TorlanixEmptyView emptyView;

    /**
     * Starts as an empty list, so appendInfoModules has something to add to before any refresh.
     * refreshInfoModules replaces it with the list it receives.
     */
    public List<InfoModuleWrapper> infoModules = new ArrayList<>();
	public String targetType;
	public String fromPage;

	public static InfoModuleListFragment newInstance(String targetType,
                                                     String fromPage) {
		InfoModuleListFragment instance = new InfoModuleListFragment();

        Bundle args = new InfoModuleListArgumentProvider.BundleBuilder()
                .setTargetType(targetType)
                .setFromPage(fromPage)
                .build();

		instance.setArguments(args);
		return instance;
	}

	public static String getFragmentName() {
		return InfoModuleListFragment.class.getName();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Injection must happen here, before onCreateView and onResume use mPresenter and
		// mAdapter.
		ComponentProvider.INSTANCE.componentBuilder().build().inject(this);

        InfoModuleListArgumentProvider provider = new InfoModuleListArgumentProvider(getArguments());
		targetType = provider.getTargetType();
		fromPage = provider.getFromPage();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(com.torlanix.module.infomodule.R.layout.infomodule_list_main, container, false);

        recyclerView = v.findViewById(com.torlanix.module.infomodule.R.id.info_module_recyclerview);
        emptyView = v.findViewById(com.torlanix.module.infomodule.R.id.info_module_empty_img);
        // Attaching after the views are found means any presenter callback can already use
        // recyclerView and emptyView.
        mPresenter.attachView(this);
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        mPresenter.detachView();
	}

	@Override
	public void onResume() {
		super.onResume();
		sendAnalyticsEvent();

        // Loads the first page from offset 0 only when nothing is shown yet, so returning to a
        // filled list does not refetch. The last argument is false here and true in onLoadMore.
        if (mAdapter.getItemCount() == 0) {
            mPresenter.loadInfoModules(0, targetType, false);
        }
	}

	@Override
    public void onStart() {
        super.onStart();
        // Screen tracking runs only when this fragment is a top-level screen, not when it is
        // nested inside another fragment.
        if (getParentFragment() == null) {
            trackScreen();
        }
    }

	@Override
	public void onLoadMore() {
        // The offset for the next page is the current item count. For example, with 20 items
        // shown, the request starts at offset 20.
        mPresenter.loadInfoModules(mAdapter.getItemCount(), targetType, true);
	}

	@Override
	public void initViews() {
        setupTitle();
        RecyclerView.LayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);
        recyclerView.setOnScrollListener(new NewPauseOnScrollListener(new NewLoadMoreScrollListener(this)));
        int marginTop = UiUtils.getDimensionPixelSize(R.dimen.middle_margin_top);
        recyclerView.addItemDecoration(new InfoModuleCommonItemDecoration(marginTop));
        recyclerView.setAdapter(mAdapter);
        // A tap opens the detail screen using the item's type and id and this fragment's fromPage.
        mAdapter.setOnItemClickListener(new InfoModuleCommonListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(InfoModuleWrapper item) {
                ActivityNavUtils.navigateToInfoModuleDetail(
                        getActivity(),
                        item.getType(),
                        item.getId(),
                        getFromPage(InfoModuleListFragment.this));
            }
        });
    }

    public static String getFromPage(InfoModuleListFragment fragment) {
        return fragment.fromPage;
    }

    @Override
    public void refreshInfoModules(List<InfoModuleWrapper> infoModules) {
        showContentState();

        // Keeps the received list itself, so later appendInfoModules calls add to the same list
        // given to the adapter here.
        this.infoModules = infoModules;
        mAdapter.setData(this.infoModules);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void appendInfoModules(List<InfoModuleWrapper> infoModules) {
        // Adds the page to the list last given to mAdapter.setData. It then redraws every row
        // instead of notifying only the inserted range.
        this.infoModules.addAll(infoModules);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void showErrorMessage(String error) {
        DialogUtils.showMessageDialog(getContext(), error);
    }

    @Override
    public void showEmptyState() {
        emptyView.show();
        recyclerView.setVisibility(View.GONE);
    }

    // region Display Util
    private void showContentState() {
        emptyView.hide();
        recyclerView.setVisibility(View.VISIBLE);
    }

    public final void setupTitle() {
	    if (getParentFragment() != null) {
	        return;
        }

        // only set the title when not hosted inside another fragment
        setActionBarTitle(fromPage);
    }

    /**
     * targetType is matched against the TargetType names ignoring case, so "article" matches
     * Article. A null or unmatched value sends no screen view.
     */
    public final void trackScreen() {
        if (TargetType.Article.name().equalsIgnoreCase(targetType)) {
            sendScreenView(getString(R.string.ga_infomodule_detail));
        } else if (TargetType.Album.name().equalsIgnoreCase(targetType)) {
            sendScreenView(getString(R.string.ga_infomodule_album_detail));
        } else if (TargetType.Video.name().equalsIgnoreCase(targetType)) {
            sendScreenView(getString(R.string.ga_infomodule_video_detail));
        }
    }

    /**
     * Runs on every onResume, unlike trackScreen. It uses the same case-insensitive matching
     * against Article, Album and Video to pick the analytics screen name.
     */
    private void sendAnalyticsEvent() {
		if (TargetType.Article.name().equalsIgnoreCase(targetType)) {
			AnalyticsManager.Companion.getInstance().sendScreenView(getString(R.string.fa_article), null, null);
		} else if (TargetType.Album.name().equalsIgnoreCase(targetType)) {
			AnalyticsManager.Companion.getInstance().sendScreenView(getString(R.string.fa_album), null, null);
		} else if (TargetType.Video.name().equalsIgnoreCase(targetType)) {
			AnalyticsManager.Companion.getInstance().sendScreenView(getString(R.string.fa_video), null, null);
		}
	}
    // endregion
}
