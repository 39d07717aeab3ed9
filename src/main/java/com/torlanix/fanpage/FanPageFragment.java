/*
 * Shows a configured page's posts in a pull-to-refresh list and routes taps on them to in-app
 * screens, a video player, a photo viewer or web pages. onCreateView builds the views and an empty
 * fbDataList. onResume logs in, stores the token in fanPageHelper and fetches posts, but only
 * while that list is empty; onRefresh fetches again with the stored token, and both paths end in
 * renderContainer. Click events arrive over EventBus only between onStart and onStop. A link the
 * classifier cannot parse goes to FanPageRedirectHelper on a background thread, and its
 * FanPageRedirectEvent comes back to openRedirectUrl. Whether the fragment is nested
 * (getParentFragment) changes the decoration, the empty-view placement and the screen views sent.
 */
package com.torlanix.fanpage;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlanix.R;
import com.torlanix.analytics.AnalyticsManager;
import com.torlanix.base.config.NyConfigV2;
import com.torlanix.base.config.data.Modules;
import com.torlanix.base.facebook.FbComponent;
import com.torlanix.base.facebook.model.FBContainer;
import com.torlanix.base.facebook.model.FBData;
import com.torlanix.base.facebook.model.FBLogin;
import com.torlanix.base.helper.YoutubeVideoHelper;
import com.torlanix.base.modulecontract.NaviClassifierProvider;
import com.torlanix.base.modulecontract.Classifier;
import com.torlanix.base.modulecontract.navigator.INavigator;
import com.torlanix.base.retrofit.NySubscriber;
import com.torlanix.base.utils.ui.UiUtils;
import com.torlanix.base.views.appcompat.PullToRefreshFragmentV3;
import com.torlanix.base.views.custom.NySwipeRefreshLayout;
import com.torlanix.event.FanPageRedirectEvent;
import com.torlanix.fanpage.event.FanpageTextLinkClickEvent;
import com.torlanix.fanpage.event.FanpageViewClickEvent;
import com.torlanix.helper.FanPageHelper;
import com.torlanix.helper.HyperlinkPattern;
import com.torlanix.utils.ActivityNavUtils;
import com.torlanix.utils.TargetUtils;
import com.torlanix.views.TorlanixEmptyView;
import com.torlanix.web.NavigatorManagerUtils;

import io.reactivex.Flowable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.reactivestreams.Publisher;

public class FanPageFragment extends PullToRefreshFragmentV3 {

    private RecyclerView mRecyclerView;
    private FrameLayout fanPageProgressBarContainer;
    private TorlanixEmptyView fanPageEmptyView;
    private List<FBData> fbDataList;
    private FanPageHelper fanPageHelper;

    /**
     * The flag is read back in onResume through getArguments(), so the fragment must be created
     * here or be given the same argument key.
     */
    public static FanPageFragment newInstance(boolean isModifyTitle) {
        FanPageFragment fanPageFragment = new FanPageFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("bundle.ismodifytitle", isModifyTitle);
        fanPageFragment.setArguments(bundle);
        return fanPageFragment;
    }

    /**
     * A nested fragment gets a top margin of 100 on its empty view; a top-level one uses
     * setDefaultPosition() instead.
     */
    private void updateEmptyView() {
        if (getParentFragment() == null) {
            fanPageEmptyView.setDefaultPosition();
        } else {
            fanPageEmptyView.setMarginTopWithGravityTop(100);
        }
        fanPageEmptyView.show();
    }

    /**
     * type must be non-null, because equals is called on it.
     */
    private boolean isLinkOrVideoType(String type) {
        return type.equals("link") || type.equals("video");
    }

    /**
     * A null link is checked as an empty string, so it gives YoutubeVideoHelper a non-null value.
     */
    private boolean isYoutubeLink(String link) {
        link = link == null ? "" : link;
        return new YoutubeVideoHelper(link).isYoutubeLink();
    }

    /**
     * Called by both onResume and onRefresh, so each response replaces the rows rather than
     * appending to them.
     */
    private void renderContainer(FBContainer container) {
        fbDataList.clear();
        // container.data must not be null. An empty response shows the empty view and keeps the
        // recycler's current adapter and visibility, the adapter told that its list was emptied.
        if (container.data.size() == 0) {
            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
            updateEmptyView();
            fanPageProgressBarContainer.setVisibility(View.GONE);
        } else {
            fanPageEmptyView.hide();
            // Only items with a non-null status type are kept. For example, 5 items with 2 lacking
            // a status type give 3 rows. If every item is dropped, the empty view still stays
            // hidden and the recycler is shown with no rows.
            for (int i = 0; i < container.data.size(); i++) {
                if (container.data.get(i).getStatusType() != null) {
                    fbDataList.add(container.data.get(i));
                }
            }

            // A new adapter is built for each non-empty response and replaces the one before it.
            FanPageBaseAdapter fanPageBaseAdapter = new FanPageBaseAdapter(fbDataList, fanPageHelper);
            mRecyclerView.setAdapter(fanPageBaseAdapter);
            fanPageProgressBarContainer.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * isShowCommentClicked is true for COMMENT clicks and false for MEDIA clicks.
     */
    private void openFbPost(FBData fbData, boolean isShowCommentClicked) {
        ActivityNavUtils.openFanPagePost(getActivity(), fbData, isShowCommentClicked);
    }

    /**
     * If getVideoId returns null, the tap does nothing.
     */
    private void openYoutubeVideo(FBData fbData) {
        String youtubeVideoId = new YoutubeVideoHelper(fbData.getLink() == null ? "" : fbData.getLink()).getVideoId();
        if (youtubeVideoId != null) {
            ActivityNavUtils.openYoutubeVideo(getActivity(), youtubeVideoId);
        }
    }

    /**
     * The progress container shown here is hidden again when the FanPageRedirectEvent arrives in
     * the subscriber at the end of this class.
     */
    private void openNaviLink(String link) {
        fanPageProgressBarContainer.setVisibility(View.VISIBLE);
        Classifier classifier = NaviClassifierProvider.getClassifier();
        if (classifier == null) {
            return;
        }
        INavigator navigator = classifier.parse(link);
        if (navigator != null) {
            navigator.navigate(getActivity());
        } else {
            // Unparsed links are resolved on a background thread. The result returns as a
            // FanPageRedirectEvent, which onMessageEvent hands to openRedirectUrl, so the
            // classifier is tried a second time on the resolved URL.
            FanPageRedirectHelper fanPageRedirectHelper = new FanPageRedirectHelper(requireContext());
            fanPageRedirectHelper.resolveRedirect(link);
        }
    }

    private void openWebUrl(String link) {
        ActivityNavUtils.INSTANCE.openWebPage(getActivity(), link);
    }

    private void openRedirectUrl(String link) {
        Classifier classifier = NaviClassifierProvider.getClassifier();
        if (classifier == null) {
            return;
        }
        // Order matters: the in-app navigator comes first, then links of the shop's own site (TargetUtils.isInternalUrl),
        // and anything else opens as a plain web URL.
        INavigator navigator = classifier.parse(link);
        if (navigator != null) {
            navigator.navigate(getActivity());
        } else if (TargetUtils.INSTANCE.isInternalUrl(link, false)) {
            NavigatorManagerUtils.INSTANCE.navigateToUrl(getActivity(), link);
        } else {
            openWebUrl(link);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance and not cleared in onDestroyView, so the login token
        // survives the view being rebuilt.
        fanPageHelper = new FanPageHelper();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView sets a fresh empty list, so onResume after a rebuilt view sees size 0 and
        // loads the posts again.
        fbDataList = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With attachToRoot true, inflate returns the root created by createSwipeRefreshLayout
        // rather than the inflated layout. That is why fanPageLayout can be cast to
        // NySwipeRefreshLayout below.
        View fanPageLayout = inflater.inflate(R.layout.fanpage_layout, createSwipeRefreshLayout(inflater, container), true);

        initSwipeRefreshLayout();

        fanPageEmptyView = fanPageLayout.findViewById(R.id.fanpage_emptyview);
        mRecyclerView = fanPageLayout.findViewById(R.id.fanpage_recyclerview);
        ((NySwipeRefreshLayout) fanPageLayout).setScrollableChild(mRecyclerView);

        fanPageProgressBarContainer = fanPageLayout.findViewById(R.id.fan_page_progressbar_container);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.fbDataList = new ArrayList<>();

        // Top-level and nested fragments get different decoration classes, but the two classes
        // compute the same offsets.
        if (getParentFragment() == null) {
            mRecyclerView.addItemDecoration(new FanPageNormalDecoration(getResources()));
        } else {
            mRecyclerView.addItemDecoration(new FanPageHomeDecoration(getResources()));
        }

        return fanPageLayout;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FanpageViewClickEvent event) {
        // The id is split before the click type is known, so every event's data must carry a
        // non-null id.
        FBData fbData = event.getData();
        // The fallback post URL below needs ids of the form "x_y"; with no underscore,
        // postIdParts[1] is out of range.
        String[] postIdParts = fbData.getId().split("_");

        // For a status post, the first http or https URL found in the message is opened, cut out
        // of the message by the matcher's start and end. With no URL, a post address is built from
        // the id; for example, id "123_456" gives ".../123/posts/456".
        if (event.getClickType() == FanpageViewClickEvent.POST) {
            if (fbData.getType().equals("status")) {
                HyperlinkPattern pattern = new HyperlinkPattern("\\b(https?|http)://[-a-zA-Z0-9一-龥+&@#/%?=~_|!:,.;]*[-a-zA-Z0-9一-龥+&@#/%=~_|]");
                Matcher matcher = pattern.matcher(fbData.getMessage());
                if (matcher.find()) {
                    String statusUrl = fbData.getMessage().substring(matcher.start(), matcher.end());
                    FbComponent.getInstance().openUrl(getActivity(), statusUrl);
                } else {
                    FbComponent.getInstance().openUrl(getActivity(), "https://www.facebook.com/" + postIdParts[0] + "/posts/" + postIdParts[1]);
                }
            } else if (fbData.getType().equals("link") || fbData.getType().equals("video")) {
                FbComponent.getInstance().openUrl(getActivity(), fbData.getLink());
            } else {
                FbComponent.getInstance().openUrl(getActivity(), fbData.getLink());
            }
        } else if (event.getClickType() == FanpageViewClickEvent.FANPAGE) {
            // Opens the page on the web by the name in the module config, the same name used to
            // fetch posts.
            openWebUrl("http://www.facebook.com/" + NyConfigV2.INSTANCE.getModuleConfig(Modules.FacebookPage).getName());
        } else if (event.getClickType() == FanpageViewClickEvent.NAVI_LINK) {
            openNaviLink(fbData.getLink());
        } else if (event.getClickType() == FanpageViewClickEvent.COMMENT) {
            // A YouTube link opens the in-app video player; anything else opens the post with
            // comments requested.
            if (isYoutubeLink(fbData.getLink())) {
                openYoutubeVideo(fbData);
            } else {
                openFbPost(fbData, true);
            }
        } else if (event.getClickType() == FanpageViewClickEvent.MEDIA) {
            // Link and video items go to the video player for YouTube links and to the post
            // otherwise. Photo items open the full-screen viewer, and any other type is ignored.
            if (isLinkOrVideoType(fbData.getType())) {
                if (isYoutubeLink(fbData.getLink())) {
                    openYoutubeVideo(fbData);
                } else {
                    openFbPost(fbData, false);
                }
            } else if (fbData.getType().equals("photo")) {
                Intent intent = new Intent(getActivity(), FanPageLargePicActivity.class);
                // The viewer fetches the photos itself, so it needs the token stored by the login
                // in onResume and the post id.
                intent.putExtra("token", fanPageHelper.getToken());
                intent.putExtra("id", fbData.getId());
                startActivity(intent);
            }
        }
    }

    @Override
    public void onRefresh() {
        // Reuses the token already in fanPageHelper instead of logging in again. stopRefreshing is
        // called only when a result arrives.
        addDisposable(FbComponent.getInstance().getPosts(NyConfigV2.INSTANCE.getModuleConfig(Modules.FacebookPage).getName(), fanPageHelper.getToken()).subscribeWith(new NySubscriber<FBContainer>() {
            @Override
            public void onNext(FBContainer fbContainer) {
                FanPageFragment.this.stopRefreshing();
                renderContainer(fbContainer);
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getParentFragment() == null) {
            AnalyticsManager.Companion.getInstance().sendScreenView(getString(com.torlanix.module.base.R.string.fa_fan_page), null, null);
        }

        // Forces portrait orientation on every resume.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (getArguments().getBoolean("bundle.ismodifytitle")) {
            setActionBarTitle(R.string.sidebar_fanpage);
        }
        // Loads only on first display or after the view was rebuilt. Otherwise the rows already
        // present are just made visible. The token is stored inside flatMap before getPosts reads
        // it, so that order must be kept.
        if (fbDataList.size() <= 0) {
            addDisposable(FbComponent.getInstance().login("YOUR_FACEBOOK_APP_ID", "YOUR_FACEBOOK_APP_SECRET").flatMap(new Function<FBLogin, Publisher<FBContainer>>() {
                @NonNull
                @Override
                public Flowable<FBContainer> apply(@NonNull FBLogin fbLogin) throws Exception {
                    fanPageHelper.setToken(fbLogin.getAccessToken());
                    return FbComponent.getInstance().getPosts(NyConfigV2.INSTANCE.getModuleConfig(Modules.FacebookPage).getName(), fanPageHelper.getToken());
                }
            }).subscribeWith(new NySubscriber<FBContainer>() {
                @Override
                public void onNext(FBContainer fbContainer) {
                    renderContainer(fbContainer);
                }
            }));
        } else {
            fanPageProgressBarContainer.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means click and redirect events posted
        // while the fragment is stopped are not delivered to it.
        EventBus.getDefault().register(this);
        if (getParentFragment() == null) {
            sendScreenView(getString(com.torlanix.module.base.R.string.ga_fanpage_list_page));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FanpageTextLinkClickEvent event) {
        openNaviLink(event.getLink());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FanPageRedirectEvent fanpageRedirectEvent) {
        openRedirectUrl(fanpageRedirectEvent.getRedirectUrl());
        fanPageProgressBarContainer.setVisibility(View.GONE);
    }

    /**
     * Sides and bottom come from UiUtils.dpToPx with 16 and 12; only the first item also gets
     * mmiddle_space on top.
     */
    private static class FanPageNormalDecoration extends RecyclerView.ItemDecoration {
        private final int horizontalSpacing;
        private final int topSpacing;
        private int bottomSpacing;

        FanPageNormalDecoration(Resources resources) {
            this.horizontalSpacing = UiUtils.INSTANCE.dpToPx(16f, resources.getDisplayMetrics());
            this.topSpacing = (int) resources.getDimension(com.torlanix.module.base.R.dimen.mmiddle_space);
            this.bottomSpacing = UiUtils.INSTANCE.dpToPx(12f, resources.getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // A view without an adapter position reports NO_POSITION (-1) and takes the else
            // branch, so only adapter position 0 gets the top gap.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(this.horizontalSpacing, this.topSpacing, this.horizontalSpacing, bottomSpacing);
            } else {
                outRect.set(this.horizontalSpacing, 0, this.horizontalSpacing, this.bottomSpacing);
            }
        }
    }

    /**
     * Used for a nested fragment. Its offsets match FanPageNormalDecoration: 16dp on both sides
     * and 12dp below each item, plus mmiddle_space above the first item only.
     */
    private static class FanPageHomeDecoration extends RecyclerView.ItemDecoration {
        private final int horizontalSpacing;
        private final int topSpacing;
        private int bottomSpacing;

        FanPageHomeDecoration(Resources resources) {
            this.horizontalSpacing = UiUtils.INSTANCE.dpToPx(16f, resources.getDisplayMetrics());
            this.topSpacing = (int) resources.getDimension(com.torlanix.module.base.R.dimen.mmiddle_space);
            this.bottomSpacing = UiUtils.INSTANCE.dpToPx(12f, resources.getDisplayMetrics());
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.set(this.horizontalSpacing, this.topSpacing, this.horizontalSpacing, bottomSpacing);
            } else {
                outRect.set(this.horizontalSpacing, 0, this.horizontalSpacing, this.bottomSpacing);
            }
        }
    }
}
