/*
 * Builds the first, scrollable screen of a product page as one RecyclerView list of typed models.
 * newInstance packs the arguments and onCreateView unpacks them, creating the list and an empty
 * adapter. onViewCreated then calls setupFirstScreenIfReady, which builds the rows only once the
 * host ProductPageActivity reports the sale page loaded, reading the wrapper, staff board cards,
 * smart tags and activity details from that activity. setupProductModels registers a view holder
 * per model class and appends rows in a fixed order that depends on which data is present. Host
 * callbacks are captured in onAttach and cleared in onDetach, and later events update single rows
 * in place.
 */
package com.torlanix.product.firstscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlanix.R;
import com.torlanix.analytics.AnalyticsManager;
import com.torlanix.base.config.NyConfigV2;
import com.torlanix.base.config.SoldOutActionType;
import com.torlanix.base.helper.YoutubeVideoHelper;
import com.torlanix.base.router.args.ContentRedirectUtils;
import com.torlanix.base.router.args.LegacyDcWebEntryUtils;
import com.torlanix.base.router.args.StoreStockQueryFragmentArg;
import com.torlanix.base.utils.ui.Elevation;
import com.torlanix.base.utils.ui.UiUtils;
import com.torlanix.base.views.appcompat.ActionBarFragment;
import com.torlanix.base.views.multiadapter.OnItemClickListener;
import com.torlanix.base.views.overlapimage.OverlapImage;
import com.torlanix.category.productcardcomponent.ProductCardEntity;
import com.torlanix.data.TorlaNixWSConfig;
import com.torlanix.data.bffmodel.staffboard.StaffBoardCardData;
import com.torlanix.data.enumator.SalePageStatus;
import com.torlanix.data.model.salepage.RegularOrderProvider;
import com.torlanix.data.model.salepage.SalePageSmartTagData;
import com.torlanix.data.model.salepagev2info.SalePageWrapper;
import com.torlanix.nineyirouter.routeargs.argsgen.NyRouteDestinations;
import com.torlanix.product.FirstScreenScrollListener;
import com.torlanix.product.IProduct;
import com.torlanix.product.ProductDecoration;
import com.torlanix.product.ProductPageActivity;
import com.torlanix.product.ProductPageSKUShower;
import com.torlanix.product.ProductPageViewModel;
import com.torlanix.product.ProductPageWebViewNavigator;
import com.torlanix.product.ProductRecyclerView;
import com.torlanix.product.SalePageGroupControl;
import com.torlanix.product.activities.ApplicableActivityOnClickHelper;
import com.torlanix.product.data.BundleInfoData;
import com.torlanix.product.data.SalePageAddOnsInfo;
import com.torlanix.product.data.SalePageReviewPreview;
import com.torlanix.product.data.SpecChartViewData;
import com.torlanix.product.deliverypayment.DeliveryPaymentDialogFragment;
import com.torlanix.product.firstscreen.model.AddOnsModel;
import com.torlanix.product.firstscreen.model.ProductAdModel;
import com.torlanix.product.firstscreen.model.ProductApplicableActivityDetailModel;
import com.torlanix.product.firstscreen.model.ProductApplicableActivityHeaderModel;
import com.torlanix.product.firstscreen.model.ProductBrandTagModel;
import com.torlanix.product.firstscreen.model.ProductDeliveryModel;
import com.torlanix.product.firstscreen.model.ProductDividerModel;
import com.torlanix.product.firstscreen.model.ProductPleasePullUpModel;
import com.torlanix.product.firstscreen.model.ProductRecommendProductModel;
import com.torlanix.product.firstscreen.model.ProductSKUModel;
import com.torlanix.product.firstscreen.model.ProductSmartTagModel;
import com.torlanix.product.firstscreen.model.ProductSpecChartModel;
import com.torlanix.product.firstscreen.model.ProductStaffBoardModel;
import com.torlanix.product.firstscreen.model.ProductStoreStockModel;
import com.torlanix.product.firstscreen.model.ProductViewPagerModel;
import com.torlanix.product.firstscreen.model.SalePageBundleModel;
import com.torlanix.product.firstscreen.ui.imagepager.ProductImagePagerAdapter;
import com.torlanix.product.firstscreen.viewholder.AddOnsViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductAdViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductApplicableActivityDetailViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductApplicableActivityHeaderViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductBrandTagViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductDeliveryViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductDividerViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductPageSKUViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductPagerViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductPleasePullUpViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductRecommendViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductSmartTagViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductSpecChartViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductStaffBoardViewHolder;
import com.torlanix.product.firstscreen.viewholder.ProductStoreStockViewHolder;
import com.torlanix.product.firstscreen.viewholder.SalePageBundleViewHolder;
import com.torlanix.product.firstscreen.viewmodel.ProductApplicableActivityDetailViewModel;
import com.torlanix.product.model.ProductDottedTextModel;
import com.torlanix.product.model.ProductSimpleBoldHeaderModel;
import com.torlanix.product.viewholder.ProductDottedTextViewHolder;
import com.torlanix.product.viewholder.ProductSimpleBoldHeaderViewHolder;
import com.torlanix.productcard.viewmodel.ProductCardViewModel;
import com.torlanix.routeargs.argsgen.StoreStockQueryFragmentEntryObj;
import com.torlanix.ui.AddShoppingCartMode;
import com.torlanix.ui.ProductContentMode;
import com.torlanix.ui.ShoppingCartProductContentMode;
import com.torlanix.utils.ActivityNavUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;

public class ProductFirstScreenFragment extends ActionBarFragment {

	/**
	 * Argument keys are the simple class name plus a suffix. newInstance writes them and
	 * onCreateView reads them back, so a key changed in one place must change in both.
	 */
	public static final String isShoppingCartKey =
			ProductFirstScreenFragment.class.getSimpleName() + ".is.shoppingcart";

	public static final String salePageIdKey =
			ProductFirstScreenFragment.class.getSimpleName() + ".sale.page.id";

	public static final String salePageKey =
			ProductFirstScreenFragment.class.getSimpleName() + ".sale.page";

	public static final String activitiesKey =
			ProductFirstScreenFragment.class.getSimpleName() + ".activities";

	public static final String tagsKey =
			ProductFirstScreenFragment.class.getSimpleName() + ".tags";

	public static final String descriptionsKey =
			ProductFirstScreenFragment.class.getSimpleName() + ".descriptions";

	public static final String adsKey =
			ProductFirstScreenFragment.class.getSimpleName() + ".ads";

	public static final String reviewPreviewKey =
			ProductFirstScreenFragment.class.getSimpleName() + ".review_preview";

	public static final String stockQtyKey = ProductFirstScreenFragment.class.getSimpleName() + ".stock.qty";

    public static final String regularOrderProviderKey =
            ProductFirstScreenFragment.class.getSimpleName() + ".regular.order.provider";

	public static final String specChartViewDataKey =
			ProductFirstScreenFragment.class.getSimpleName() + ".spec.chart.view.data";

	public static final String addOnsInfoKey =
			ProductFirstScreenFragment.class.getSimpleName() + ".add.ons.info";

	public static final String bundleInfoKey =
			ProductFirstScreenFragment.class.getSimpleName() + ".bundle.info";

	/**
	 * Unlike the keys above, this key and viewPagerHeightKey are not arguments:
	 * onSaveInstanceState writes them and onViewStateRestored reads them.
	 */
	public static final String scrollYKey = ProductFirstScreenFragment.class.getSimpleName() + ".scrollY";

	public static final String viewPagerHeightKey = ProductFirstScreenFragment.class.getSimpleName() + ".viewpager.height";

	public static final String isUnableToBuyKey = ProductFirstScreenFragment.class.getSimpleName() + ".isunabletobuy";

	/**
	 * Created in onCreateView. getViewPagerTargetHeight and getRecyclerScrollY check it for null,
	 * but the other methods expect onCreateView to have run.
	 */
	public ProductRecyclerView recyclerView;

	/**
	 * Created empty in onCreateView and filled only by setupProductModels. Several methods find
	 * rows by model class through getPosition, and refreshRecommendProducts treats -1 as the row
	 * being absent.
	 */
	public ProductFirstScreenAdapter adapter;

	public boolean isShoppingCart;

	public int salePageId;

	/**
	 * Set only when the sale page has SKUs. updateSkuModel finds its row by reference identity, so
	 * this exact instance must stay in the adapter.
	 */
	@Nullable
	public ProductSKUModel skuModel;

	/**
	 * Assigned in setupProductModels from the wrapper's status, and used there to decide whether
	 * the SKU row starts enabled.
	 */
	@NonNull
	public SalePageStatus salePageStatus;

	/**
	 * While this is true, the SKU row is built disabled whatever the status is; updateSkuModel is
	 * what enables it later.
	 */
	public boolean isShareToBuy = false;

	public DeliveryPaymentDialogFragment deliveryPaymentDialog;

	public FirstScreenScrollListener scrollListener;

	public ProductPageSKUShower skuShower;

	public ProductPageWebViewNavigator webViewNavigator;

	/**
	 * Holds the image pager page last selected in the pager or returned by the image viewer.
	 * onResume pushes it back to the adapter so the pager comes back on that page.
	 */
	public int selectedPageIndex;

	public SalePageWrapper salePageWrapper;

	/**
	 * setupProductModels replaces this list with the host activity's list, so after setup it is
	 * the host's object, not the one created here.
	 */
	@NonNull
	public ArrayList<ProductApplicableActivityDetailModel> activityDetails = new ArrayList<>();

	@Nullable
	public ArrayList<String> tags;

	public String[] descriptions;

	@Nullable
	public String[] ads;

	/**
	 * Defaults to the empty preview, so the pager model gets a non-null value even when the
	 * argument is absent.
	 */
	@NonNull
	public SalePageReviewPreview reviewPreview = SalePageReviewPreview.empty();

	/**
	 * Read with a default of 0 when the argument is missing.
	 */
	public int stockQty;

    public RegularOrderProvider regularOrderProvider;

	public ProductPageViewModel productPageViewModel;

	public ProductCardViewModel productCardViewModel;

	@Nullable
	public SpecChartViewData specChartData = null;

	@Nullable
	public SalePageAddOnsInfo addOnsInfo = null;

	@Nullable
	public List<BundleInfoData> bundleInfoList = null;

	/**
	 * When true, the add-ons row is left out even if add-ons data exists.
	 */
	public boolean isUnableToBuy;

	public SalePageSmartTagData smartTagData;

	/**
	 * Related works from the host; shown under the JP staff title and opened through
	 * openStaffBoardJp.
	 */
	public List<StaffBoardCardData> staffBoardCards;
	/**
	 * Coordinate items from the host; titled by getStaffBoardTitle and opened through
	 * openStaffBoardTw.
	 */
	public List<StaffBoardCardData> staffBoardCardsSecondary;

	/**
	 * Return a new instance of ProductFirstScreenFragment with given parameters
	 *
	 * @param isShoppingCart is called from ShoppingCart or not
	 * @param salePageId     provide the unique id of current Sale Page Wrapper
	 * @param tags           tags of the sale page
	 * @param ads            ads strings shown on the page
	 * @param reviewPreview  the review preview
	 * @param stockQty       the stock quantity
	 */
	public static ProductFirstScreenFragment newInstance(
			boolean isShoppingCart, int salePageId,
			@Nullable ArrayList<String> tags,
			String[] descriptions,
			String[] ads,
			SalePageReviewPreview reviewPreview,
			int stockQty,
			@Nullable RegularOrderProvider regularOrderProvider,
			@Nullable SpecChartViewData specChartViewData,
			@Nullable SalePageAddOnsInfo addOnsInfo,
			@NonNull List<BundleInfoData> bundleInfoList,
			@NonNull Boolean isUnableToBuy
	) {
		// Nullable values such as tags, descriptions and the provider are stored as given, so
		// onCreateView may read null back for them.
		Bundle args = new Bundle();
		args.putBoolean(isShoppingCartKey, isShoppingCart);
		args.putInt(salePageIdKey, salePageId);
		args.putStringArrayList(tagsKey, tags);
		args.putStringArray(descriptionsKey, descriptions);
		args.putStringArray(adsKey, ads);
		args.putParcelable(reviewPreviewKey, reviewPreview);
		args.putInt(stockQtyKey, stockQty);
        // Stored as Serializable, and onCreateView casts it back to RegularOrderProvider.
        args.putSerializable(regularOrderProviderKey, regularOrderProvider);
		args.putParcelable(specChartViewDataKey, specChartViewData);
		args.putParcelable(addOnsInfoKey, addOnsInfo);
		// putParcelableArrayList needs an ArrayList, so the list is copied. A null list would
		// throw NullPointerException in the ArrayList constructor, which is why the parameter is
		// @NonNull.
		args.putParcelableArrayList(bundleInfoKey, new ArrayList<>(bundleInfoList));
		args.putBoolean(isUnableToBuyKey, isUnableToBuy);

        ProductFirstScreenFragment fragment = new ProductFirstScreenFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Read the SalePageWrapper from the host activity, then prepare all the models
	 * and bind them to the list.
	 */
	private void setupProductModels() {
		// Precondition: the fragment must be attached to a ProductPageActivity, because this
		// unchecked cast fails for any other host or when detached.
		ProductPageActivity hostActivity = (ProductPageActivity) this.getActivity();
		this.salePageWrapper = hostActivity.getSalePageWrapper();
		this.staffBoardCards = hostActivity.getStaffBoardRelatedWorks();
		this.staffBoardCardsSecondary = hostActivity.getStaffBoardCoordinateItems();
		this.smartTagData = hostActivity.getSmartTagInfo();
		// clear empties the previous list object before the field is pointed at the host's list,
		// so any other reference to the old list also sees it empty.
		this.activityDetails.clear();
		this.activityDetails = hostActivity.getApplicableActivityDetails();
		this.salePageStatus = SalePageStatus.valueOf(salePageWrapper.getStatusDef());
		this.isShareToBuy = salePageWrapper.isShareToBuy();

		// Each model class is registered with its holder class, its layout and an optional click
		// listener. Rows registered with null get no click handling from this fragment.
		adapter.registerViewHolder(ProductViewPagerModel.class, ProductPagerViewHolder.class, R.layout.viewholder_product_pager, null);
		// A click does nothing while the SKU row is disabled. When it is enabled, the click logs
		// an analytics event and then opens the SKU selector through the host.
		adapter.registerViewHolder(ProductSKUModel.class, ProductPageSKUViewHolder.class, R.layout.viewholder_product_options_bar, new OnItemClickListener<ProductSKUModel>() {
			@Override
			public void onItemClick(ProductSKUModel iProduct, int position) {
				if (iProduct.isEnabled()) {
                    AddShoppingCartMode mode;
                    // Chooses the analytics category and action by entry point: the shopping-cart
                    // mode or the normal product mode. The sale page id is sent as the label.
                    if (isShoppingCart) {
                        mode = new ShoppingCartProductContentMode();
                    } else {
                        mode = new ProductContentMode();
                    }

                    AnalyticsManager.Companion.getInstance().sendGaEvent(
                            mode.getGaCategory(requireContext()),
                            mode.getGaAction(requireContext()),
                            String.valueOf(salePageId));

                    showSkuOptions();
                }
			}
		});
		adapter.registerViewHolder(SalePageBundleModel.class, SalePageBundleViewHolder.class, R.layout.viewholder_salepage_bundle, null);

		// This holder is registered only when spec data exists, which matches the one place a
		// ProductSpecChartModel row is added below. The listener reads the field specChartData
		// when it is clicked.
		if (specChartData != null) {
			adapter.registerViewHolder(ProductSpecChartModel.class, ProductSpecChartViewHolder.class, R.layout.viewholder_product_options_bar, new OnItemClickListener<ProductSpecChartModel>() {
				@Override
				public void onItemClick(ProductSpecChartModel model, int position) {
					openSpecChart(specChartData);
				}
			});
		}

		// Opens the store stock query screen through the router, passing the whole sale page
		// wrapper as the destination's argument bundle.
		adapter.registerViewHolder(ProductStoreStockModel.class, ProductStoreStockViewHolder.class,
				R.layout.viewholder_product_options_bar, new OnItemClickListener<ProductStoreStockModel>() {
					@Override
					public void onItemClick(ProductStoreStockModel model, int position) {
						ContentRedirectUtils.toRouteMeta(
								NyRouteDestinations.INSTANCE,
								StoreStockQueryFragmentEntryObj.INSTANCE.getKey(),
								new StoreStockQueryFragmentArg(salePageWrapper).toBundle()
						).navigate(getContext());
					}
				});

		// Shows the dialog first and then logs the click. getContext() is called without a null
		// check, so this relies on the fragment still being attached.
		adapter.registerViewHolder(ProductDeliveryModel.class, ProductDeliveryViewHolder.class, R.layout.viewholder_product_delivery, new OnItemClickListener<ProductDeliveryModel>() {
			@Override
			public void onItemClick(ProductDeliveryModel model, int position) {
				showDeliveryPaymentDialog();
                AnalyticsManager.Companion.getInstance().sendGaEvent(
                        getContext().getString(com.torlanix.module.base.R.string.ga_category_product_page),
                        getContext().getString(com.torlanix.module.base.R.string.ga_action_product_page_click_delivery)
                );
            }
		});
		adapter.registerViewHolder(ProductApplicableActivityHeaderModel.class, ProductApplicableActivityHeaderViewHolder.class, R.layout.viewholder_product_applicable_activity_header, null);
		// Each activity detail row hands its detail to the click helper, which decides where to
		// go.
		adapter.registerViewHolder(ProductApplicableActivityDetailViewModel.class, ProductApplicableActivityDetailViewHolder.class, R.layout.viewholder_product_applicable_activity_detail, new OnItemClickListener<ProductApplicableActivityDetailViewModel>() {
			@Override
			public void onItemClick(ProductApplicableActivityDetailViewModel model, int position) {
				new ApplicableActivityOnClickHelper().onClick(model.getDetail(), requireContext());
			}
		});
		adapter.registerViewHolder(ProductAdModel.class, ProductAdViewHolder.class, R.layout.viewholder_product_ad, null);
		adapter.registerViewHolder(ProductBrandTagModel.class, ProductBrandTagViewHolder.class, R.layout.viewholder_product_brand_tag, null);
		adapter.registerViewHolder(ProductSimpleBoldHeaderModel.class, ProductSimpleBoldHeaderViewHolder.class, R.layout.viewholder_product_simple_header, null);
		adapter.registerViewHolder(ProductDottedTextModel.class, ProductDottedTextViewHolder.class, R.layout.viewholder_product_dotted_textview, null);
		adapter.registerViewHolder(ProductStaffBoardModel.class, ProductStaffBoardViewHolder.class, R.layout.viewholder_compose_product_board_module, null);
		adapter.registerViewHolder(AddOnsModel.class, AddOnsViewHolder.class, R.layout.viewholder_product_add_ons, null);
		adapter.registerViewHolder(ProductSmartTagModel.class, ProductSmartTagViewHolder.class, R.layout.viewholder_product_smart_tag_module, null);
		adapter.registerViewHolder(ProductRecommendProductModel.class, ProductRecommendViewHolder.class, R.layout.viewholder_product_recommend_product, null);
		adapter.registerViewHolder(ProductPleasePullUpModel.class, ProductPleasePullUpViewHolder.class, R.layout.viewholder_product_please_pull_up, new OnItemClickListener<ProductPleasePullUpModel>() {
			@Override
			public void onItemClick(ProductPleasePullUpModel data, int position) {
				// Without a host scroll listener, the click neither scrolls nor logs anything.
				if (scrollListener != null) {
					scrollListener.scrollToSecondScreen();
					AnalyticsManager.Companion.getInstance().sendGaEvent(
                            getContext().getString(com.torlanix.module.base.R.string.ga_category_product_page),
                            getContext().getString(com.torlanix.module.base.R.string.ga_action_product_page_page_change),
                            getContext().getString(com.torlanix.module.base.R.string.ga_label_product_page_page_change_click_to_second)
                    );
				}
			}
		});
		adapter.registerViewHolder(ProductDividerModel.class, ProductDividerViewHolder.class, R.layout.viewholder_product_divider, null);

		// The pager model is always added first. The parallax scroll listener below looks up
		// adapter position 0 for the pager view, so nothing may be inserted before it.
		final ProductViewPagerModel pagerItem = ProductViewPagerModel.create(
				salePageId,
				salePageWrapper,
				tags,
				reviewPreview,
				stockQty,
                regularOrderProvider,
				hostActivity.getMemberCollectionIds(),
				hostActivity.getListingAdditionalInfo()
		);
		// Two spacings, 8dp and 32dp, converted to pixels for this display. They are passed as the
		// middle spacing argument of addItem: 8dp mostly within a section and 32dp before a new
		// section.
		final int dividerTopMargin = UiUtils.dpToPx(
				8f,
				this.requireContext().getResources().getDisplayMetrics());
		final int dividerMediumMargin = UiUtils.dpToPx(
				32f,
				this.requireContext().getResources().getDisplayMetrics());
		adapter.addItem(pagerItem, 0, 0, 0);

        // Add SKU model in this order of appearance
        if (salePageWrapper.hasSKU()) {

        	// && binds tighter than ||, so this reads Normal || NoStart || (SoldOut && the action
        	// is back-in-stock alert, ignoring case). A SoldOut page with that alert action stays
        	// enabled, and a SoldOut page with any other action does not. The action type is read
        	// only for SoldOut.
        	boolean isNeedEnable = this.salePageStatus == SalePageStatus.Normal ||
						this.salePageStatus == SalePageStatus.NoStart ||
						this.salePageStatus == SalePageStatus.SoldOut &&
								salePageWrapper.getSoldOutActionType().equalsIgnoreCase(SoldOutActionType.BACK_IN_STOCK_ALERT.getValue());

            // Share-to-buy overrides the status rule, so for example a Normal page that is
            // share-to-buy starts disabled.
            this.skuModel = new ProductSKUModel(isNeedEnable && !isShareToBuy);

            adapter.addItem(skuModel, 0, dividerTopMargin, 0);
            adapter.addItem(new ProductDividerModel(), 0, dividerTopMargin, 0);
        }

		// 套組模組
		if (bundleInfoList != null && !bundleInfoList.isEmpty()) {
			// The bundle row is added only for a non-null, non-empty bundle list; null or empty
			// adds nothing.
			adapter.addItem(
					new SalePageBundleModel(
							Integer.toString(this.salePageId),
							salePageWrapper.getHiddenCode(),
							this.bundleInfoList,
							salePageWrapper.isShareToBuy()
					),
					0, dividerMediumMargin, 0);
		}

		// The title row and its divider are added together, as with the SKU and store stock rows.
		if (specChartData != null) {
			adapter.addItem(new ProductSpecChartModel(specChartData.getTitle()), 0, dividerTopMargin, 0);
			adapter.addItem(new ProductDividerModel(), 0, dividerTopMargin, 0);
		}

		// Shown only when the shop configuration enables store stock queries.
		if (NyConfigV2.INSTANCE.getShopConfig().isStoreStockQueryEnabled()) {
			adapter.addItem(new ProductStoreStockModel(getString(R.string.store_stock_query_title)), 0, dividerTopMargin, 0);
			adapter.addItem(new ProductDividerModel(), 0, dividerTopMargin, 0);
		}

		// Shown unless the custom UI configuration hides delivery info. Unlike the rows above, it
		// adds no divider after itself.
		if (!NyConfigV2.CustomUi.INSTANCE.isDeliveryInfoHidden()) {
			adapter.addItem(new ProductDeliveryModel(salePageWrapper.getPayProfileTypeList(), salePageWrapper.getFreeShippingTag()), 0, dividerTopMargin, 0);
		}

        // A header that carries the count and the list comes first, followed by one detail row per
        // activity that the header builds.
        if (hasActivities(this.activityDetails)) {
            ProductApplicableActivityHeaderModel headerModel = new ProductApplicableActivityHeaderModel(this.activityDetails.size(), this.activityDetails);
            adapter.addItem(headerModel, 0, dividerMediumMargin, 0);

            adapter.addItems(headerModel.toDetailItems(this.activityDetails), 0, dividerTopMargin, 0);
        }

		// Joins the ads with newlines into one row. For example, ["A", "B"] becomes "A\nB\n" and
		// then "A\nB".
		if (!this.isEmptyStringArray(this.ads)) {

			final StringBuilder builder = new StringBuilder();
			for (String ad : this.ads) {
				builder.append(ad).append("\n");
			}
			// Removes the trailing newline. This is safe because the array was checked to be
			// non-empty, so at least one newline was appended.
			builder.deleteCharAt(builder.length() - 1);
			adapter.addItem(new ProductAdModel(builder.toString()), 0, dividerMediumMargin, 0);

		}

		// Add Ons模組
		if (addOnsInfo != null && addOnsInfo.getItems().size() != 0 && !this.isUnableToBuy) {
			// Needs non-null add-ons with at least one item and a buyable page. Each item is
			// converted to a ProductCardEntity for the card row.
			adapter.addItem(new AddOnsModel(
					this.salePageId,
					this.addOnsInfo.getTitle(),
					this.addOnsInfo.getItems().stream().map(ProductCardEntity.Companion::from).collect(Collectors.toList())
			), 0, dividerMediumMargin, 0);
		}

		// Brand tags come straight from the host; an empty list adds no row.
		if (!hostActivity.getRelatedBrandInfoList().isEmpty()) {
			adapter.addItem(new ProductBrandTagModel(
					String.valueOf(salePageId),
					hostActivity.getRelatedBrandInfoList()
			), 0, dividerMediumMargin, 0);
		}

		// Adds one bold "features" header, then one dotted text row per description entry.
		if (!this.isEmptyStringArray(this.descriptions)) {
			adapter.addItem(new ProductSimpleBoldHeaderModel(this.getString(R.string.product_features)), 0, dividerMediumMargin, 0);

			for (String description : this.descriptions) {
				adapter.addItem(new ProductDottedTextModel(description), 0, dividerTopMargin, 0);
			}
		}

		// Needs non-null smart tag data with at least one tag.
		if (this.smartTagData != null && !this.smartTagData.getTags().isEmpty()) {
			adapter.addItem(new ProductSmartTagModel(
					this.smartTagData.getTags(),
					this.salePageId), 0, dividerMediumMargin, 0);
		}

		// Added when the view model reports recommendations enabled. refreshRecommendProducts
		// later either fills this row or removes it once data arrives.
		if (productPageViewModel.isRecommendProductEnabled()) {
			adapter.addItem(new ProductRecommendProductModel(true, productPageViewModel.getRecommendProductData()), 0, dividerMediumMargin, 0);
		}

		// Each staff board row is added only when its card list is non-null and non-empty, and
		// each has its own title and click handler.
		if (this.staffBoardCards != null && !this.staffBoardCards.isEmpty()) {
			adapter.addItem(new ProductStaffBoardModel(
					getString(R.string.jp_staff_recommended_outfits),
					this.staffBoardCards,
					this::openStaffBoardJp), 0, dividerMediumMargin, 0);
		}

		if (this.staffBoardCardsSecondary != null && !this.staffBoardCardsSecondary.isEmpty()) {
			adapter.addItem(new ProductStaffBoardModel(
					getStaffBoardTitle(),
					this.staffBoardCardsSecondary,
					this::openStaffBoardTw), 0, dividerMediumMargin, 0);
		}

		adapter.setActivity(requireActivity());

		// The pull-up row is always appended last. showPleasePullUp and hidePleasePullUp find it
		// by class.
		adapter.addItem(new ProductPleasePullUpModel(true), 0, 0, 0);

		// Does nothing when detached. Otherwise it opens the full-screen viewer with every image
		// at the tapped position.
		adapter.setOnPagerImageClickListener(new ProductImagePagerAdapter.OnPagerImageClickListener() {
			@Override
			public void onPagerImageClick(final List<OverlapImage> images, int position) {
				FragmentActivity activity = getActivity();
				if (activity == null) {
					return;
				}
				ArrayList<String> imageUrls = new ArrayList<>();
				// The scheme "https:" is prefixed to each image URL exactly as the pager holds it.
				images.forEach(image -> imageUrls.add("https:" + image.getUrl()));
				// The last argument, 1, is the same value that onActivityResult checks to read
				// back the page index.
				ActivityNavUtils.openImageViewer(activity, imageUrls, position, null, 1);
			}
		});

		// Video and YouTube clicks are ignored when the fragment is no longer attached.
		adapter.setOnPagerViewHolderItemClickListener(new ProductPagerViewHolder.OnPagerViewHolderItemClickListener() {
			@Override
			public void onVideoClick(String videoUrl) {
				FragmentActivity activity = getActivity();
				if (activity == null) {
					return;
				}
				ActivityNavUtils.openVideo(activity, videoUrl, isShoppingCart);
			}

			@Override
			public void onYoutubeClick(@NonNull String youtubeUrl) {
				FragmentActivity activity = getActivity();
				if (activity == null) {
					return;
				}
				AnalyticsManager.Companion.getInstance().sendGaEvent(
                        getString(com.torlanix.module.base.R.string.ga_category_product_page),
                        getString(com.torlanix.module.base.R.string.ga_action_product_page_click_youtube)
                );
				ProductFirstScreenFragment.this.launchYoutubeVideo(activity, youtubeUrl);
			}
		});

		// Only records the index; onResume and onActivityResult reapply it to the adapter.
		adapter.setOnPagerImagePageSelected(new ProductPagerViewHolder.OnPagerImagePageSelected() {
			@Override
			public void onPageSelected(int position) {
				selectedPageIndex = position;
			}
		});

		// Forwards a chosen sale page in the group to the host; see onSalePageGroupSelected.
		adapter.setOnSalePageGroupSelected(this::onSalePageGroupSelected);

		adapter.setShoppingCart(isShoppingCart);
		// The adapter is attached only after every row has been added, and the
		// notifyDataSetChanged at the end rebinds them all.
		recyclerView.setAdapter(adapter);
		// Parallax: the pager moves down by one third of the computed scroll. For example, 300px
		// of scroll gives a 100px translation. This applies only while the position-0 view is laid
		// out.
		recyclerView.addOnScrolledListener(new ProductRecyclerView.OnScrolledListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
				if (layoutManager instanceof LinearLayoutManager) {
					LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
					View firstItem = linearLayoutManager.findViewByPosition(0);

					if (firstItem != null) {
						// This relies on position 0 being the pager row, as added above.
						firstItem.findViewById(R.id.viewholder_product_pager_pager).setTranslationY(((ProductRecyclerView) recyclerView).getComputedScrollY() / 3f);
					}
				}
			}
		});
		// Passes each vertical scroll delta to the host, if the host implements the listener.
		recyclerView.addOnScrolledListener(new ProductRecyclerView.OnScrolledListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (scrollListener != null) {
					scrollListener.onFirstScreenScrolled(dy);
				}
			}
		});
		recyclerView.addItemDecoration(new ProductDecoration());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Applies only to share-to-buy pages whose SKU row was built disabled. It enables the row and
	 * rebinds just that row, found by an identity scan of the items.
	 */
	public void updateSkuModel() {
		if (this.skuModel != null && this.isShareToBuy) {
			this.skuModel.setEnabled(true);
			List<IProduct> productList = adapter.getItems();
			for (int i = 0; i < productList.size(); i++) {
				if (productList.get(i) == this.skuModel) {
					adapter.notifyItemChanged(i);
					break;
				}
			}
		}
	}

	/** 取得商品圖片區高度的三分之二，無法取得時回傳 0 */
	public final int getViewPagerTargetHeight() {
		if (this.adapter != null && this.recyclerView != null) {
			// Looks up the pager row by class rather than assuming it sits at position 0.
			int viewPagerPosition = this.adapter.getPosition(ProductViewPagerModel.class);
			RecyclerView.LayoutManager layoutManager = this.recyclerView.getLayoutManager();
			View firstItem = layoutManager.findViewByPosition(viewPagerPosition);

			if (firstItem != null) {
				View viewPager = firstItem.findViewById(R.id.viewholder_product_pager_pager);
				if (viewPager != null) {
					int height = viewPager.getMeasuredHeight();
					this.recyclerView.setViewPagerCacheHeight(height);
					// While the pager is laid out, its measured height is cached in the recycler
					// and two thirds is returned. For example, 900 gives 600, and 100 gives 66
					// because of integer division.
					return Math.max(viewPager.getMeasuredHeight() * 2 / 3, 0);
				}
			} else {
				// Once the pager has scrolled out of layout, the cached height is used instead; 0
				// means nothing was cached yet, and the result is then 0.
				int height = this.recyclerView.getViewPagerCacheHeight();
				return (height > 0) ? Math.max((height * 2) / 3, 0) : 0;
			}
		}

		return 0;
	}

	/**
	 * Returns 0 before onCreateView has run; otherwise it returns the offset tracked by
	 * ProductRecyclerView, which onViewStateRestored can set.
	 */
	public final int getRecyclerScrollY() {
		if (this.recyclerView == null) {
			return 0;
		}

		return this.recyclerView.getComputedScrollY();
	}

	/**
	 * The shop configuration picks the TW title; otherwise the generic staff title is used.
	 */
	public final String getStaffBoardTitle() {
		if (NyConfigV2.INSTANCE.getShopConfig().isTwStaffBoard()) {
			return getString(R.string.tw_staff_recommended_outfits);
		}

		return getString(R.string.staff_recommended_outfits);
	}

	/**
	 * Null and empty lists are treated alike.
	 */
	public final boolean hasActivities(List<ProductApplicableActivityDetailModel> activityDetails) {
		return activityDetails != null && activityDetails.size() > 0;
	}

	/**
	 * Null and zero-length arrays are treated alike. An array whose only element is an empty
	 * string still counts as non-empty.
	 */
	public final boolean isEmptyStringArray(@Nullable String[] strings) {
		return strings == null || strings.length == 0;
	}

	/**
	 * An unknown target height (0) counts as already scrolled past the pager.
	 */
	public boolean isScrolledPastPager() {
		int viewPagerTarget = getViewPagerTargetHeight();

		if (viewPagerTarget <= 0) {
			return true;
		} else {
			// For example, with a target of 600, a scroll of 450 gives 0.75 (false) and a scroll
			// of 600 gives 1.0 (true).
			return (float) getRecyclerScrollY() / (float) viewPagerTarget >= 1f;
		}
	}

	/**
	 * Builds the detail URL for the current API environment, card id and "jp" region. It logs a
	 * select event with that URL and then opens it in the legacy web entry.
	 */
	public final void openStaffBoardJp(StaffBoardCardData card) {
		// The same URL is used both in the analytics event and for navigation, so both always
		// match.
		String url = TorlaNixWSConfig.getStaffBoardDetailUrl(NyConfigV2.getApiEnv(), card.getId(), "jp");

		AnalyticsManager.Companion.getInstance().sendStaffBoardSelectEvent(
                null,
                getString(com.torlanix.module.base.R.string.fa_staff_board_related_styling),
                card.getId(),
                getString(com.torlanix.module.base.R.string.fa_staff_board_detail_page),
                getString(com.torlanix.module.base.R.string.fa_sale_page),
                String.valueOf(this.salePageId),
                url,
                getString(com.torlanix.module.base.R.string.fa_jp_staff_board)
        );

		LegacyDcWebEntryUtils.createRoute(
				NyRouteDestinations.INSTANCE,
				url,
				null
		).navigate(getActivity());
	}

	/**
	 * Same flow as openStaffBoardJp, with the "tw" region and the TW staff board analytics label.
	 */
	public final void openStaffBoardTw(StaffBoardCardData card) {
		String url = TorlaNixWSConfig.getStaffBoardDetailUrl(NyConfigV2.getApiEnv(), card.getId(), "tw");
		AnalyticsManager.Companion.getInstance().sendStaffBoardSelectEvent(
				null,
				getString(com.torlanix.module.base.R.string.fa_staff_board_related_styling),
				card.getId(),
				getString(com.torlanix.module.base.R.string.fa_staff_board_detail_page),
				getString(com.torlanix.module.base.R.string.fa_sale_page),
				String.valueOf(this.salePageId),
				url,
				getString(com.torlanix.module.base.R.string.fa_tw_staff_board)
		);

		LegacyDcWebEntryUtils.createRoute(
				NyRouteDestinations.INSTANCE,
				url,
				null
		).navigate(getActivity());
	}

	/**
	 * Returns Unit so it can be passed to the adapter as a Kotlin function reference. A host that
	 * is not a SalePageGroupControl ignores the selection.
	 */
	public final Unit onSalePageGroupSelected(Integer salePageId) {
		FragmentActivity activity = getActivity();
		if (activity instanceof SalePageGroupControl) {
			((SalePageGroupControl) activity).onSalePageSelected(salePageId);
		}

		return Unit.INSTANCE;
	}

	/**
	 * 推薦商品載入完成後更新推薦商品區塊
	 * @param onRecommendProductRequestFinished 推薦商品載入完成事件
	 */
	public final void onRecommendProductFinished(ProductPageViewModel.Event.OnRecommendProductRequestFinished onRecommendProductRequestFinished) {
		refreshRecommendProducts();
	}

	/**
	 * 顯示規格表
	 * @param specChartData 規格表相關資訊
	 */
	public final void openSpecChart(@NonNull final SpecChartViewData specChartData) {
		if(webViewNavigator != null) {
			this.webViewNavigator.showSpecChart(specChartData);
		}
	}

	/**
	 * 試著解析網址並打開Youtube
	 */
	public final void launchYoutubeVideo(@NonNull Activity activity, @NonNull String youtubeUrl) {
		YoutubeVideoHelper helper = new YoutubeVideoHelper(youtubeUrl);
		String videoId = helper.getVideoId();
		if (videoId != null) {
			ActivityNavUtils.openYoutubeVideo(activity, videoId);
		}
	}

	/**
	 * 刷新全部項目
	 */
	public void refreshAllItems() {
		adapter.notifyItemRangeChanged(0, adapter.getItemCount());
	}

	/**
	 * Sets the flag on the model so a later rebind keeps it, and also updates the view directly if
	 * that row is currently laid out.
	 */
	public void showPleasePullUp() {
		final int position = adapter.getPosition(ProductPleasePullUpModel.class);
		ProductPleasePullUpModel pullUp = (ProductPleasePullUpModel) adapter.getItem(position);
		pullUp.setVisible(true);
		View item = recyclerView.getLayoutManager().findViewByPosition(position);
		if (item != null) {
			item.findViewById(R.id.viewholder_product_please_pull_up_layout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses INVISIBLE, not GONE, so the row keeps its space.
	 */
	public void hidePleasePullUp() {
		final int position = adapter.getPosition(ProductPleasePullUpModel.class);
		ProductPleasePullUpModel pullUp = (ProductPleasePullUpModel) adapter.getItem(position);
		pullUp.setVisible(false);
		View item = recyclerView.getLayoutManager().findViewByPosition(position);
		if (item != null) {
			item.findViewById(R.id.viewholder_product_please_pull_up_layout).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Does nothing when the recommendation row is absent, for example when recommendations were
	 * disabled at setup.
	 */
	public final void refreshRecommendProducts() {
		int recommendPosition = adapter.getPosition(ProductRecommendProductModel.class);

		if (recommendPosition == -1) {
			return;
		}

		IProduct iProduct = adapter.getItem(recommendPosition);

		if (iProduct instanceof ProductRecommendProductModel) {
			// With no products, the row is removed from the backing list directly and removal is
			// notified for that position, so later positions shift up by one.
			if (productPageViewModel.getRecommendProductData().getProducts().isEmpty()) {
				adapter.getItems().remove(recommendPosition);
				adapter.notifyItemRemoved(recommendPosition);
			} else {
				((ProductRecommendProductModel) iProduct).setLoading(false);
				((ProductRecommendProductModel) iProduct).setRecommendData(productPageViewModel.getRecommendProductData());
				// Otherwise the row leaves its loading state with the new data, product cards are
				// refreshed, the row is rebound and the impression is reported.
				productCardViewModel.refresh();
				adapter.notifyItemChanged(recommendPosition);
				// report recommendations to analytics
				AnalyticsManager.Companion.getInstance().sendRecommendImpression(productPageViewModel.getRecommendProductData());
			}

		}
	}

	/**
	 * Does nothing when no SKU shower is attached.
	 */
	public final void showSkuOptions() {
		if (skuShower != null) {
			skuShower.showSkuSelector();
		}
	}

	/**
	 * Dismisses any previous dialog from this fragment first, so repeated clicks leave at most one
	 * of them on screen.
	 */
	public final void showDeliveryPaymentDialog() {
		dismissDeliveryPaymentDialog(this.deliveryPaymentDialog);
		this.deliveryPaymentDialog = DeliveryPaymentDialogFragment.Companion.newInstance(this.salePageWrapper);
		this.deliveryPaymentDialog.show(
				this.requireActivity().getSupportFragmentManager(),
				"DeliveryPayment");
	}

	/**
	 * Null is accepted, so this can be called before any dialog was ever shown.
	 */
	public final void dismissDeliveryPaymentDialog(@Nullable DeliveryPaymentDialogFragment dialogFragment) {
		if (dialogFragment != null) {
			dialogFragment.dismiss();
		}
	}

	/**
	 * When the sale page is not yet loaded this does nothing, and the list stays empty until it is
	 * called again. The cast has the same ProductPageActivity precondition as setupProductModels.
	 */
	public void setupFirstScreenIfReady() {
		final ProductPageActivity activity = (ProductPageActivity) getActivity();

		if (activity.isSalePageLoaded()) {
			this.setupProductModels();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Request code 1 matches the image viewer opened on a pager image click. The result is
		// read only on RESULT_OK, and a missing extra falls back to page 0.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				this.selectedPageIndex = data.getIntExtra("resultExtraPageIndex", 0);
				this.adapter.setSelectedPageIndex(this.selectedPageIndex);
			}
		}
	}

	/**
	 * Each host interface is optional. A host that does not implement one leaves that field null,
	 * and the matching actions are skipped.
	 */
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		if (context instanceof FirstScreenScrollListener) {
			scrollListener = (FirstScreenScrollListener) context;
		}

		if (context instanceof ProductPageSKUShower) {
			skuShower = (ProductPageSKUShower) context;
		}

		if (context instanceof ProductPageWebViewNavigator) {
			webViewNavigator = (ProductPageWebViewNavigator) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Both view models are scoped to the activity, so this fragment shares their state with
		// the host and other fragments there.
		productPageViewModel = new ViewModelProvider(requireActivity()).get(ProductPageViewModel.class);
		productCardViewModel = new ViewModelProvider(requireActivity()).get(ProductCardViewModel.class);

		Bundle args = this.getArguments();
		// Without arguments, every field keeps its default, such as false, 0, null or the empty
		// preview.
		if (args != null) {
			this.isShoppingCart = args.getBoolean(isShoppingCartKey);
			this.salePageId = args.getInt(salePageIdKey);
			this.tags = args.getStringArrayList(tagsKey);
			this.descriptions = args.getStringArray(descriptionsKey);
			this.ads = args.getStringArray(adsKey);

			// A missing preview keeps the empty default instead of storing null.
			SalePageReviewPreview preview = args.getParcelable(reviewPreviewKey);
			if (preview != null) {
				this.reviewPreview = preview;
			}
			this.stockQty = args.getInt(stockQtyKey, 0);
            this.regularOrderProvider = (RegularOrderProvider) args.getSerializable(regularOrderProviderKey);
			this.specChartData = args.getParcelable(specChartViewDataKey);
			this.addOnsInfo = args.getParcelable(addOnsInfoKey);
			this.bundleInfoList = args.getParcelableArrayList(bundleInfoKey);
			this.isUnableToBuy = args.getBoolean(isUnableToBuyKey);
		}

		// A new adapter is created for each view; setupProductModels fills it later.
		View root = inflater.inflate(R.layout.fragment_product_first_screen, container, false);
		recyclerView = root.findViewById(R.id.fragment_product_first_screen_recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		adapter = new ProductFirstScreenAdapter();

		return root;
	}

	/**
	 * Drops the host references so that later clicks and scrolls hit the null checks instead of
	 * calling the detached host.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		scrollListener = null;
		skuShower = null;
		webViewNavigator = null;
	}

	/**
	 * Refreshes product cards and reapplies the selected pager page, which may have changed in the
	 * image viewer.
	 */
	@Override
	public void onResume() {
		super.onResume();
		productCardViewModel.refresh();

		this.adapter.setSelectedPageIndex(this.selectedPageIndex);
	}

	/**
	 * Saves the computed scroll offset and the cached pager height. onViewStateRestored puts both
	 * back so isScrolledPastPager works before the pager is measured again.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(scrollYKey, this.recyclerView.getComputedScrollY());
		outState.putInt(viewPagerHeightKey, this.recyclerView.getViewPagerCacheHeight());
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs here, after onCreateView has created the recycler and adapter that setup fills.
		setupFirstScreenIfReady();
		// The event comes from the activity-scoped view model; it is observed with this view's
		// lifecycle, so a view that is gone (replaced by another sale page's) stops observing.
		productPageViewModel
				.getRecommendProductEvent()
				.observe(getViewLifecycleOwner(), this::onRecommendProductFinished);
	}

	/**
	 * Restores the values saved in onSaveInstanceState; there is nothing to restore when the
	 * fragment is created fresh.
	 */
	@Override
	public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		if (savedInstanceState != null) {
			this.recyclerView.setComputedScrollY(savedInstanceState.getInt(scrollYKey));
			this.recyclerView.setViewPagerCacheHeight(savedInstanceState.getInt(viewPagerHeightKey));
		}
	}

	/**
	 * The action bar elevation is left as it is when this fragment shows.
	 */
	@Override
	public Elevation getActionBarElevation() {
		return Elevation.DontChange;
	}
}
