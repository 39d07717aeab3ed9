package com.torlanix.nineyirouter;

public final class R {
    public static final class attr {

        public static int argsName = 2130968648;

        public static int argsType = 2130968649;

        public static int code = 2130968858;

        public static int contentId = 2130968960;

        public static int enterAnim = 2130969095;

        public static int exitAnim = 2130969110;

        public static int nullable = 2130969616;

        public static int nyflags = 2130969621;

        public static int parent = 2130969645;

        public static int path = 2130969651;
    }
    public static final class id {

        public static int clearTop = 2131362358;

        public static int clearTop_newTask = 2131362359;

        public static int newTask = 2131363675;

        public static int newTask_clearTask = 2131363676;

        public static int newTask_clearTop = 2131363677;

        public static int routingExternal = 2131364365;
    }
    public static final class string {

        public static int routingCouponDetailActivity = 2131954668;

        public static int routingCouponHistoryFragment = 2131954669;

        public static int routingCouponListTabFragment = 2131954670;

        public static int routingCouponMainActivity = 2131954671;

        public static int routingCouponPointExchangeListActivity = 2131954672;

        public static int routingCouponProductActivity = 2131954673;

        public static int routingCouponSelectStoreWebViewFragment = 2131954674;

        public static int routingExternalDestination = 2131954675;

        public static int routingFDLDestination = 2131954676;

        public static int routingForceResetPasswordFragment = 2131954677;

        public static int routingIndependentThirdPartyLoginWebFragment = 2131954678;

        public static int routingLoginChecksumFragment = 2131954679;

        public static int routingLoginMainActivity = 2131954680;

        public static int routingLoginMainFragment = 2131954681;

        public static int routingLoginPasswordFragment = 2131954682;

        public static int routingLoginRegisterFragment = 2131954683;

        public static int routingLoginSimpleFragment = 2131954684;

        public static int routingLoginThirdPartyPhoneVerifyFragment = 2131954685;

        public static int routingLoginThirdPartyReadyWebFragment = 2131954686;

        public static int routingMyCouponTabFragment = 2131954687;

        public static int routingShopCouponDetailActivity = 2131954688;

        public static int routingSocialSignInRegisterFragment = 2131954689;
    }
    public static final class styleable {

        public static int NyBypass_android_name = 0;

        public static int NyDeterminer_android_name = 0;

        public static int NyInterceptor_android_name = 0;

        public static int NyRouteActivity_android_id = 1;

        public static int NyRouteActivity_android_name = 0;

        public static int NyRouteActivity_code = 2;

        public static int NyRouteActivity_enterAnim = 3;

        public static int NyRouteActivity_exitAnim = 4;

        public static int NyRouteActivity_nyflags = 5;

        public static int NyRouteActivity_path = 6;

        public static int NyRouteArgs_android_defaultValue = 0;

        public static int NyRouteArgs_argsName = 1;

        public static int NyRouteArgs_argsType = 2;

        public static int NyRouteArgs_nullable = 3;

        public static int NyRouteDest_android_id = 1;

        public static int NyRouteDest_android_name = 0;

        public static int NyRouteExternal_android_id = 1;

        public static int NyRouteExternal_android_name = 0;

        public static int NyRouteFragment_android_id = 1;

        public static int NyRouteFragment_android_name = 0;

        public static int NyRouteFragment_contentId = 2;

        public static int NyRouteFragment_enterAnim = 3;

        public static int NyRouteFragment_exitAnim = 4;

        public static int NyRouteFragment_parent = 5;

        public static int NyRouteFragment_path = 6;

        public static int NyRouter_android_id = 0;

        public static int[] NyBypass = { 16842755 };

        public static int[] NyDeterminer = { 16842755 };

        public static int[] NyInterceptor = { 16842755 };

        public static int[] NyRouteActivity = { 16842755, 16842960, 2130968858, 2130969095, 2130969110, 2130969621,
                2130969651 };

        public static int[] NyRouteArgs = { 16843245, 2130968648, 2130968649, 2130969616 };

        public static int[] NyRouteDest = { 16842755, 16842960 };

        public static int[] NyRouteExternal = { 16842755, 16842960 };

        public static int[] NyRouteFragment = { 16842755, 16842960, 2130968960, 2130969095, 2130969110, 2130969645,
                2130969651 };

        public static int[] NyRouter = { 16842960 };
    }
    public static final class xml {

        public static int routing_router = 2132213770;
    }
}
