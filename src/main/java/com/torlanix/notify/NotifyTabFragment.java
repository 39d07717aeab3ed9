/*
 * Shows the notification screen as three swipeable tabs: activity messages, other messages and the
 * shop announcement, built from two API calls. When the view resumes with no tabs yet,
 * loadNotifyData runs both requests and pairs their results in a NotifyWrapper. It then splits the
 * messages by type into pages, installs the adapter and tab titles, and selects currentTab. Each
 * message page compares its first message's time with a time saved in NotifyMessagePrefs to decide
 * its new-message dot, and it stores any newer time. A custom action bar offers a
 * confirm-then-hide-dots action and, on long press, a dialog of build, identity and configuration
 * values.
 */
package com.torlanix.notify;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.viewpager.widget.ViewPager;

import com.torlanix.IdManager;
import com.torlanix.R;
import com.torlanix.adtracking.AdTrackingHelper;
import com.torlanix.analytics.AdvertisingIdProvider;
import com.torlanix.analytics.AnalyticsManager;
import com.torlanix.badge.DotTextView;
import com.torlanix.base.config.CmsConfig;
import com.torlanix.base.config.NyConfigV2;
import com.torlanix.base.config.data.Modules;
import com.torlanix.base.helper.CensorHelper;
import com.torlanix.base.repo.NyRepo;
import com.torlanix.base.repo.sharedprefs.TorlaNixCookieStore;
import com.torlanix.base.retrofit.NySubscriber;
import com.torlanix.base.utils.ContextUtils;
import com.torlanix.base.utils.EnumUtils;
import com.torlanix.base.utils.ui.CmsColor;
import com.torlanix.base.utils.ui.Elevation;
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment;
import com.torlanix.base.views.dialog.DialogUtilsKt;
import com.torlanix.base.views.toolbartab.SlidingTabLayout;
import com.torlanix.data.enumator.NotifyMessageType;
import com.torlanix.data.model.NotifyMessage;
import com.torlanix.data.model.shopinfo.ShopIntroduction;
import com.torlanix.retrofit.TorlaNixApiClient;
import com.torlanix.shareprefs.NotifyMessagePrefs;
import com.torlanix.utils.Utils;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.BiFunction;

import java.util.ArrayList;
import java.util.List;

public class NotifyTabFragment extends RetrofitActionBarFragment {

    /**
     * Argument key holding a NotifyTab name; onCreate converts it with EnumUtils.fromName, and
     * when the key is absent the default tab below stays.
     */
    public static final String ARG_INITIAL_TAB = "com.torlanix.notifytab.tab";

    /**
     * Tab selected once pages are loaded; its getPosition value indexes the page list built in
     * loadNotifyData, so it must agree with that page order.
     */
    public NotifyTab currentTab = NotifyTab.NormalMessage;

    public ViewPager viewPager;

    public SlidingTabLayout slidingTabLayout;

    /**
     * Replaced by a new adapter every time onNext delivers data.
     */
    public NotifyFragmentPageAdapter pageAdapter;

    public ProgressBar progressBar;

    /**
     * Created in onCreate; showDeviceInfo reads the tracking id and its timestamp from it, so it
     * must exist before the long-press dialog opens.
     */
    public AdTrackingHelper adTrackingHelper;

    /**
     * Handler for the second button of the mark-all-read dialog; dismissing needs no further
     * action.
     */
    public static void noOpDialogClick(DialogInterface dialog, int which) {
        // Intentionally empty
    }

    /**
     * Inflates the custom action bar without a parent and hands it to setActionBarView. The
     * mark-all-read view appears only when both the NyConfigV2 flag and the CmsConfig flag are
     * true. Otherwise it is GONE and takes no space.
     */
    private void setupActionBar() {
        View customActionBarView = LayoutInflater.from(this.getContext()).inflate(R.layout.actionbar_notifytab_fragment, null);

        TextView title = customActionBarView.findViewById(R.id.actionbar_title);
        View deviceInfo = customActionBarView.findViewById(R.id.device_info_view);
        TextView markAllReadView = customActionBarView.findViewById(R.id.mark_all_read_view);
        
        title.setTextColor(CmsColor.getInstance().getActionBarTextColor());
        // A long press on this view opens the device info dialog through onDeviceInfoLongClick.
        deviceInfo.setOnLongClickListener(this::onDeviceInfoLongClick);

        if (NyConfigV2.INSTANCE.isNotifyMarkAllReadEnabled() && CmsConfig.getInstance().isMarkAllReadEnabled()) {
            markAllReadView.setVisibility(View.VISIBLE);
            markAllReadView.setTextColor(CmsColor.getInstance().getActionBarTextColor());
            markAllReadView.setOnClickListener(this::onMarkAllReadClick);
        } else {
            markAllReadView.setVisibility(View.GONE);
        }
        setActionBarView(customActionBarView);
    }

    /**
     * Shows the progress bar, then subscribes to both requests; the messages request is called
     * with the arguments 0 and 30. combineLatest emits only after the shop introduction and the
     * message list have each emitted at least once. If either source emits again, onNext runs
     * again and rebuilds every page and the adapter. The subscription is registered through
     * addDisposable.
     */
    public final void loadNotifyData() {
        this.progressBar.setVisibility(View.VISIBLE);

        final NyConfigV2 config = NyConfigV2.INSTANCE;

        addDisposable(
                io.reactivex.Flowable.combineLatest(
                        TorlaNixApiClient.getShopIntroduction(config.getShopId()), // shopIntroductionApi
                        TorlaNixApiClient.getNotifyMessages(config.getShopId(), 0, 30), // getNotifyMessages
                        new BiFunction<ShopIntroduction, ArrayList<NotifyMessage>, NotifyWrapper>() {
                            @Override
                            public NotifyWrapper apply(@NonNull ShopIntroduction shopInfo, @NonNull ArrayList<NotifyMessage> notifyMessages) throws Exception {
                                return new NotifyWrapper(shopInfo, notifyMessages);
                            }
                        }
                )
                .subscribeWith(
                        new NySubscriber<NotifyWrapper>() {
                            @Override
                            public void onNext(NotifyWrapper data) {
                                // Page order fixes the tab positions: activity messages at 0, the
                                // other messages at 1 and the announcement at 2. trackTabAnalytics
                                // and currentTab.getPosition both rely on these indexes.
                                List<PagerWrapper> pages = new ArrayList<>();
                                pages.add(buildActMessagePage(NotifyFragment.class.getName(), data, getString(R.string.notify_notify_message)));
                                pages.add(buildNormalMessagePage(NotifyFragment.class.getName(), data, getString(R.string.notify_notify_member_only)));
                                pages.add(buildAnnouncePage(NotifyAnnounceFragment.class.getName(), data, getString(R.string.notify_notify_store_announcement)));

                                // A new adapter on the child fragment manager, so the page
                                // fragments belong to this fragment rather than to the activity.
                                pageAdapter = new NotifyFragmentPageAdapter(getActivity(), getChildFragmentManager(), pages);
                                viewPager.setAdapter(pageAdapter);
                                // bindTabTitles reads tab views by index, so the tab strip is
                                // linked to the pager before it runs.
                                slidingTabLayout.setViewPager(viewPager);

                                bindTabTitles(pages);
                                // Tab changes, the move to an initial tab other than the new
                                // adapter's first page included, are reported by the listener set
                                // in bindTabTitles. An initial tab already current is reported
                                // directly below.
                                boolean isTabChanged = viewPager.getCurrentItem() != currentTab.getPosition();
                                viewPager.setCurrentItem(currentTab.getPosition());

                                if (!isTabChanged) {
                                    trackTabAnalytics(currentTab.getPosition());
                                }
                                // The progress bar is hidden only here, after the pages, titles
                                // and selected tab are in place.
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                )
        );
    }

    /**
     * Builds the announcement page from the shop note text in the shop introduction under its own
     * bundle key. Its new flag is always false, so this tab never shows a dot.
     */
    public final PagerWrapper buildAnnouncePage(String className, NotifyWrapper data, String title) {
        ShopIntroduction shopIntro = data.getShopIntroduction();
        Bundle args = new Bundle();
        args.putString("com.torlanix.notify.announce.bundle", shopIntro.ShopIntroduceEntity_2.ShopNote);
        return new PagerWrapper(className, args, title, false);
    }

    /**
     * Keeps, in their original order, the messages whose Type matches AllAct or ShopAct. It then
     * decides the dot by comparing with the saved activity-message time and passes the filtered
     * list to the page.
     */
    public final PagerWrapper buildActMessagePage(String className, NotifyWrapper data, String title) {

        ArrayList<NotifyMessage> actNotifyMessage = new ArrayList<>();
        for (NotifyMessage notifyMessage: data.getNotifyMessages()) {
            if (isActMessageType(notifyMessage.Type)) {
                actNotifyMessage.add(notifyMessage);
            }
        }

        boolean isNewAction = false;
        if (!actNotifyMessage.isEmpty()) {
            NotifyMessagePrefs notifyPrefs = new NotifyMessagePrefs(getActivity());
            // Only the first filtered message is compared, so the list order decides which time
            // counts. Example: saved 1000 and first message 1500, so 1500 is saved and the dot
            // shows. A reload of the same data compares 1500 with 1500, which is not greater, so
            // there is no dot. An empty list leaves the prefs untouched and the flag false.
            long last = actNotifyMessage.get(0).DateTime.getTimeLong();
            long savedTime = notifyPrefs.getLastActMessageTime();
            if (last > savedTime) {
                notifyPrefs.setLastActMessageTime(last);
                isNewAction = true;
            }
        }

        Bundle args = new Bundle();
        // Same bundle key as the other message page, since both pages use NotifyFragment as their
        // class.
        args.putParcelableArrayList("com.torlanix.notify.bundle", actNotifyMessage);
        return new PagerWrapper(className, args, title, isNewAction);
    }

    /**
     * The filter is the exact complement of the activity filter, so each message lands on exactly
     * one of the two pages. This page keeps its own saved time, so its dot is decided
     * independently of the activity page. The empty-list and comparison rules match
     * buildActMessagePage.
     */
    public final PagerWrapper buildNormalMessagePage(String className, NotifyWrapper data, String title) {

        ArrayList<NotifyMessage> normalNotifyMessage = new ArrayList<>();
        for (NotifyMessage notifyMessage: data.getNotifyMessages()) {
            if (!isActMessageType(notifyMessage.Type)) {
                normalNotifyMessage.add(notifyMessage);
            }
        }

        boolean isNewNormal = false;
        if (!normalNotifyMessage.isEmpty()) {
            NotifyMessagePrefs notifyPrefs = new NotifyMessagePrefs(getActivity());
            // Same first-element comparison as the activity page, against
            // getLastNormalMessageTime; a newer time is written back before the flag is set.
            long last = normalNotifyMessage.get(0).DateTime.getTimeLong();
            long savedTime = notifyPrefs.getLastNormalMessageTime();
            if (last > savedTime) {
                notifyPrefs.setLastNormalMessageTime(last);
                isNewNormal = true;
            }
        }

        Bundle args = new Bundle();
        args.putParcelableArrayList("com.torlanix.notify.bundle", normalNotifyMessage);
        return new PagerWrapper(className, args, title, isNewNormal);
    }

    /**
     * Gathers ids, tokens, auth cookies, server addresses, module configs and flags into one text.
     * Each entry is a label and value followed by a blank line, and the text is shown in a dialog
     * titled "Device Info". When the package lookup failed, the version code shows -1 and the name
     * and package are empty.
     */
    public final void showDeviceInfo(String versionName, int versionCode, String packageName) {
        String gitVersion = getString(com.torlanix.module.base.R.string.git_version);
        String advertisingId = AdvertisingIdProvider.getInstance().getAdvertisingId();
        String androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        IdManager idManager = new IdManager();
        String guid = idManager.getGuid();
        String fcmToken = idManager.getFcmToken();
        String frCookie = this.adTrackingHelper.getAdTrackId();
        String frCookieTime = this.adTrackingHelper.getAdTrackIdTimeStamp();
        TorlaNixCookieStore cookieStore = TorlaNixCookieStore.getInstance(getActivity());
        String uAuth = cookieStore.getUAuth();
        String auth = cookieStore.getAuth();
        // Turned into the text "true" or "false", telling whether the system currently allows
        // notifications from this app.
        String systemNotification = String.valueOf(NotificationManagerCompat.from(this.getActivity()).areNotificationsEnabled());

        String deviceDetail = new StringBuffer()
                .append("Shop Id: ")
                .append(NyConfigV2.INSTANCE.getShopId())
                .append("\n\n")
                .append("Version Name: ")
                .append(versionName)
                .append("\n\n")
                .append("Version Code: ")
                .append(versionCode)
                .append("\n\n")
                .append("Version Git: ")
                .append(gitVersion)
                .append("\n\n")
                .append("GUID: ")
                .append(guid)
                .append("\n\n")
                .append("FCM Token: ")
                .append(fcmToken)
                .append("\n\n")
                .append("FR Cookie: ")
                .append(frCookie)
                .append("\n\n")
                .append("FR Cookie TimeStamp: ")
                .append(frCookieTime)
                .append("\n\n")
                .append("Package Name: ")
                .append(packageName)
                .append("\n\n")
                .append("API server: ")
                .append(NyConfigV2.INSTANCE.getApiServer())
                .append("\n\n")
                .append("Web Server: ")
                .append(NyConfigV2.INSTANCE.getWebServer())
                .append("\n\n")
                .append("APP Server: ")
                .append(NyConfigV2.INSTANCE.getAppServer())
                .append("\n\n")
                .append("PHP Server: ")
                .append(NyConfigV2.INSTANCE.getPhpServer())
                .append("\n\n")
                .append("CDN Server: ")
                .append(NyConfigV2.INSTANCE.getCdnServer())
                .append("\n\n")
                .append("CMS Server: ")
                .append(NyConfigV2.INSTANCE.getCmsServer())
                .append("\n\n")
                .append("FTS API Server: ")
                .append(NyConfigV2.INSTANCE.getFtsApiServer())
                .append("\n\n")
                .append("GraphQL Server: ")
                .append(NyConfigV2.INSTANCE.getGraphQlServer())
                .append("\n\n")
                .append("FDL Domain: ")
                .append(NyConfigV2.INSTANCE.getFdlDomain())
                .append("\n\n")
                .append("advertising Id: ")
                .append(advertisingId)
                .append("\n\n")
                .append("androidID: ")
                .append(androidId)
                .append("\n\n")
                .append("uAuth: ")
                .append(uAuth)
                .append("\n\n")
                .append("Auth: ")
                .append(auth)
                .append("\n\n")
                .append("ECoupon: ")
                .append(NyConfigV2.INSTANCE.getModuleConfig(com.torlanix.base.config.data.Modules.ECoupon))
                .append("\n\n")
                .append("LBS: ")
                .append(NyConfigV2.INSTANCE.getLbsConfig())
                .append("\n\n")
                .append("BrandIdentity: ")
                .append(NyConfigV2.INSTANCE.isBrandIdentity() + " (" + this.getBrandIdentityLevel() + ")")
                .append("\n\n")
                .append("Left Link: ")
                .append(NyConfigV2.INSTANCE.getLeftLink())
                .append("\n\n")
                .append("Right Link: ")
                .append(NyConfigV2.INSTANCE.getRightLink())
                .append("\n\n")
                .append("Article: ")
                .append(NyConfigV2.INSTANCE.getModuleConfig(Modules.Article))
                .append("\n\n")
                .append("Album: ")
                .append(NyConfigV2.INSTANCE.getModuleConfig(Modules.Album))
                .append("\n\n")
                .append("Video: ")
                .append(NyConfigV2.INSTANCE.getModuleConfig(Modules.Video))
                .append("\n\n")
                .append("FanPage: ")
                .append(NyConfigV2.INSTANCE.getModuleConfig(Modules.FacebookPage))
                .append("\n\n")
                .append("LocationWizard: ")
                .append(NyConfigV2.INSTANCE.getModuleConfig(Modules.LocationWizard))
                .append("\n\n")
                .append("LocationMember: ")
                .append(NyConfigV2.INSTANCE.getModuleConfig(Modules.LocationMember))
                .append("\n\n")
                .append("Referee: ")
                .append(NyConfigV2.INSTANCE.getModuleConfig(Modules.Referee))
                .append("\n\n")
                .append("Member: ")
                .append(NyConfigV2.INSTANCE.getModuleConfig(Modules.MemberModule))
                .append("\n\n")
                .append("OfficialShopUrl: ")
                .append(NyConfigV2.INSTANCE.getModuleConfig(Modules.OfficialShopUrl))
                .append("\n\n")
                .append("OfficialShopUrl Host: ")
                .append(NyConfigV2.getOfficialShopUrlHost())
                .append("\n\n")
                .append("Facebook Ref Scheme:")
                .append(getString(com.torlanix.module.base.R.string.face_book_ref_scheme))
                .append("\n\n")
                .append("FacebookAppID:")
                .append(getString(com.torlanix.module.base.R.string.fb_app_id))
                .append("\n\n")
                .append("FacebookClientToken:")
                .append(getString(com.torlanix.module.base.R.string.fb_client_token))
                .append("\n\n")
                .append("Fanpage display name: ")
                .append(NyConfigV2.INSTANCE.getModuleConfig(Modules.FacebookPage).getDisplayName())
                .append("\n\n")
                .append("System Notification: ")
                .append(systemNotification)
                .append("\n\n")
                .append("CensorType: ")
                .append(NyConfigV2.INSTANCE.getCensorType())
                .append("\n\n")
                .append("Censor expire time: ")
                .append(NyRepo.getInstance().getCensorExpireTime())
                .append("\n\n")
                .append("IsNeedToBlur: ")
                .append(CensorHelper.getInstance().isNeedToBlur())
                .append("\n\n").append("\n\n")
                .toString();
        Utils.showMessageDialog(getActivity(), "Device Info", deviceDetail, true);
    }

    /**
     * 0 when brand identity is off. When it is on, the result is 1 if both the left and right
     * links are empty and 2 if either one has text. Example: on, left "" and right "x" gives 2.
     */
    public final int getBrandIdentityLevel() {
        NyConfigV2 config = NyConfigV2.INSTANCE;
        int brandIdentityLevel = 0;
        if (config.isBrandIdentity()) {
            brandIdentityLevel = 2;
            if (config.getLeftLink().isEmpty() && config.getRightLink().isEmpty()) {
                brandIdentityLevel = 1;
            }
        }

        return brandIdentityLevel;
    }

    /**
     * Case-insensitive match against the toString of AllAct and ShopAct. A null messageType throws
     * a NullPointerException because the method is called on it.
     */
    public final boolean isActMessageType(String messageType) {
        return messageType.equalsIgnoreCase(NotifyMessageType.AllAct.toString()) ||
                messageType.equalsIgnoreCase(NotifyMessageType.ShopAct.toString());
    }

    @Override
    public void onAttach(@androidx.annotation.NonNull Context context) {
        super.onAttach(context);
        // The setup inflates from getContext, which is available once super.onAttach has returned;
        // it runs on every attach.
        this.setupActionBar();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, otherwise containsKey throws a NullPointerException.
        if (getArguments().containsKey(ARG_INITIAL_TAB)) {
            currentTab = EnumUtils.fromName(getArguments().getString(ARG_INITIAL_TAB), NotifyTab.values());
        }
        // The unread count is cleared every time the fragment is created, before any data is
        // loaded.
        new NotifyMessagePrefs(getActivity()).resetUnreadCount();
        adTrackingHelper = new AdTrackingHelper(getActivity());
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notify_list,
                container,
                false);

        slidingTabLayout = view.findViewById(R.id.notify_tabs);
        // The custom tab layout makes each tab view a DotTextView; the casts in bindTabTitles and
        // markAllRead depend on it.
        slidingTabLayout.setCustomTabView(R.layout.dotview, R.id.sidebar_card_badge_textview);
        viewPager = view.findViewById(R.id.notify_viewpager);
        progressBar = view.findViewById(R.id.notify_progressbar);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A tab count of zero means no data has been bound yet. Once pages exist, a later resume
        // does not fetch again.
        if (slidingTabLayout.getTabCount() == 0) {
            loadNotifyData();
        }
        Elevation.elevate(slidingTabLayout, Elevation.LevelOne);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A screen view is sent on every start, separately from the per-tab events sent by
        // trackTabAnalytics.
        sendScreenView(getString(com.torlanix.module.base.R.string.ga_screen_name_msg_notify));
    }

    /**
     * Reads the version name, version code and package name of this app and opens the device info
     * dialog. It returns true so the long press is consumed.
     */
    public final boolean onDeviceInfoLongClick(View view) {
        int versionCode = -1;
        String versionName = "";
        String packageName = "";

        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        // If the lookup threw, the defaults set above are passed on unchanged.
        showDeviceInfo(versionName, versionCode, packageName);
        return true;
    }

    public final void onMarkAllReadClick(View customActionView) {
        showMarkAllReadDialog();
    }

    public final void onMarkAllReadConfirmed(DialogInterface dialog, int which) {
        markAllRead();
    }

    /**
     * Hides the dot on every current tab view and then shows a toast. It neither writes
     * NotifyMessagePrefs nor contacts the server; the saved times were already advanced when the
     * dots were decided.
     */
    public final void markAllRead() {
        for (int i = 0; i < slidingTabLayout.getTabCount(); i++) {
            DotTextView dotTextView = (DotTextView) slidingTabLayout.getTabView(i);
            dotTextView.hideDot();
        }

        ContextUtils.showToast(requireContext(), getString(R.string.notify_mark_all_read_done));
    }

    /**
     * Maps the tab position to a screen name and sends a select-item event. Positions 0, 1 and 2
     * follow the page order in onNext; for example, 1 sends the personal notification name. Any
     * other position sends an empty screen name.
     */
    public final void trackTabAnalytics(int position) {

        String screenName;
        switch (position) {
            case 0:
                screenName = getString(com.torlanix.module.base.R.string.fa_shop_notification);
                break;
            case 1:
                screenName = getString(com.torlanix.module.base.R.string.fa_personal_notification);
                break;
            case 2:
                screenName = getString(com.torlanix.module.base.R.string.fa_shop_announcement);
                break;
            default:
                screenName = "";
                break;
        }

        AnalyticsManager.Companion.getInstance().sendSelectItemEvent(
                getString(com.torlanix.module.base.R.string.fa_notification_list_item),
                null,
                screenName,
                getString(com.torlanix.module.base.R.string.fa_notification_list),
                null,
                null);
    }

    /**
     * Sets each tab's text and dot from the page at the same index, so the tab strip must already
     * hold at least as many tab views as there are pages. It then installs the page listener that
     * reports tab analytics.
     */
    public final void bindTabTitles(List<PagerWrapper> pages) {
        for (int i = 0; i < pages.size(); i++) {
            DotTextView dotTextView = ((DotTextView) slidingTabLayout.getTabView(i));
            PagerWrapper pagerWrapper = pages.get(i);
            dotTextView.setText(pagerWrapper.getTitle());

            if (pagerWrapper.hasNew()) {
                dotTextView.showDot();
            } else {
                dotTextView.hideDot();
            }
        }

        // Track the selected tab whenever the page changes
        slidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) { }

            // Runs on swipes and also when setCurrentItem moves to a different page.
            @Override
            public void onPageSelected(int position) {
                trackTabAnalytics(position);
            }
        });
    }

    /**
     * The confirm handler runs onMarkAllReadConfirmed, which calls markAllRead; the second handler
     * does nothing.
     */
    public final void showMarkAllReadDialog() {
        DialogUtilsKt.showConfirmDialog(requireContext(),
                null,
                this.getString(R.string.notify_check_mark_all_read),
                (dialog, which) -> onMarkAllReadConfirmed(dialog, which),
                this.getString(R.string.ok),
                (dialog, which) -> noOpDialogClick(dialog, which));
    }

    @Override
    public Elevation getActionBarElevation() {
        // The action bar stays flat, while onResume gives the tab strip LevelOne elevation
        // instead.
        return Elevation.LevelZero;
    }
}
