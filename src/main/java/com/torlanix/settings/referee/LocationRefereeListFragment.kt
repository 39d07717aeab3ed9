/*
 * Lists the shop's referee store locations and lets the user bind one as referee. When the route
 * arguments ask for selection only, tapping a store opens it instead. The list is fetched from the
 * API into locationList, then drawn either sorted by distance from the device, with section header
 * rows, or in server order under a single header; the search box redraws it through
 * filterLocations. Location access runs through a permission helper and location manager built in
 * onCreateView, which must exist before onActivityCreated loads the list and calls
 * refreshLocation. The permission and GPS snackbars are each shown at most once per fragment name,
 * and their callbacks push the list up while visible.
 */
package com.torlanix.settings.referee

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.SearchView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.torlanix.IdManager
import com.torlanix.TorlaNixApp
import com.torlanix.R
import com.torlanix.base.agatha.AppProxyLogger
import com.torlanix.base.config.NyConfigV2
import com.torlanix.base.helper.ILocationCallback
import com.torlanix.base.helper.NyLocation
import com.torlanix.base.helper.NyLocationManagerV2
import com.torlanix.base.helper.PermissionHelperV2
import com.torlanix.base.router.args.LocationRefereeListFragmentArgs
import com.torlanix.base.retrofit.NySubscriber
import com.torlanix.base.utils.ContextUtils
import com.torlanix.base.utils.ui.CmsColor
import com.torlanix.base.utils.ui.iconStateListDrawable
import com.torlanix.base.views.appcompat.RetrofitActionBarListFragment
import com.torlanix.data.ReturnCodeType
import com.torlanix.data.model.referee.RefereeInsert
import com.torlanix.data.model.referee.RefereeLocationList
import com.torlanix.data.model.referee.RefereeLocationListInfo
import com.torlanix.nineyirouter.routeargs.RouteArgsLazy
import com.torlanix.o2oshop.newlocation.SnackbarShowManager
import com.torlanix.retrofit.TorlaNixApiClient
import com.torlanix.settings.NySetting
import com.torlanix.shopapp.setStyle
import com.torlanix.stringdecorate.EndConcateStringDecorate
import com.torlanix.stringdecorate.EndOfString
import com.torlanix.stringdecorate.ReSizeStringDecorate
import com.torlanix.utils.ActivityNavUtils
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions

import java.util.ArrayList
import java.util.Collections
import java.util.Locale

/**
 * Acts as its own list item click listener and pull-to-refresh listener; both are wired to itself
 * in onActivityCreated and onCreateView.
 */
class LocationRefereeListFragment :
  RetrofitActionBarListFragment(),
  AdapterView.OnItemClickListener,
  SwipeRefreshLayout.OnRefreshListener {
  /**
   * Parsed lazily from the fragment arguments on first access, which happens only in onItemClick;
   * missing arguments throw there rather than at creation.
   */
  private val routeArgs: LocationRefereeListFragmentArgs by RouteArgsLazy(LocationRefereeListFragmentArgs::class) {
    arguments ?: throw IllegalStateException("Fragment $this has null arguments")
  }

  /**
   * Key under which SnackbarShowManager records whether each snackbar was already shown, so all
   * instances of this fragment share one shown-flag per snackbar.
   */
  private val fragmentName = LocationRefereeListFragment::class.java.simpleName

  private var snackbar: Snackbar? = null

  /**
   * Created in onCreateView and handed to the location manager, so both share one RxPermissions
   * tied to this fragment.
   */
  private lateinit var mPermissionHelper: PermissionHelperV2
  private var searchMenuItem: MenuItem? = null
  private var progressBar: ProgressBar? = null
  private lateinit var mAdapter: LocationListAdapter
  /**
   * Holds the latest bind response so that onRefereeBindSuccess, run later from a dialog button,
   * can read its data.
   */
  private var refereeInsert: RefereeInsert? = null
  private var locationManager: NyLocationManagerV2? = null
  private var swipeRefreshLayout: SwipeRefreshLayout? = null
  private var emptyText: TextView? = null
  private lateinit var settings: NySetting
  /**
   * Master copy of the server list; every display path copies from it into a fresh list with
   * header rows, so headers never enter this list.
   */
  private val locationList: ArrayList<RefereeLocationListInfo> = arrayListOf()
  /**
   * Set in onItemClick just before the confirm dialog opens; onNotNowClicked reads it to clear the
   * highlight on that row.
   */
  private var selectedPosition = 0
  private var searchInput = ""

  /**
   * Records that the GPS snackbar has been shown.
   */
  private val gpsSnackCallback: Snackbar.Callback = object : ListViewLayoutChangeSnackbarCallback() {
    override fun onShown(sb: Snackbar) {
      SnackbarShowManager.getInstance().setGpsSnackbarShown(fragmentName)
      super.onShown(sb)
    }
  }

  /**
   * Records that the permission snackbar has been shown.
   */
  private val permissionSnackCallback: Snackbar.Callback = object : ListViewLayoutChangeSnackbarCallback() {
    override fun onShown(sb: Snackbar) {
      SnackbarShowManager.getInstance().setPermissionSnackbarShown(fragmentName)
      super.onShown(sb)
    }
  }

  /**
   * False whenever the fragment has no context, so a detached fragment always takes the unsorted,
   * no-GPS paths.
   */
  private val isLocationServiceEnabled: Boolean
    get() = context?.let { ContextUtils.isLocationServiceEnabled(it) } ?: false

  private fun openLocationSettings() {
    // The request code 998 is matched in onActivityResult, so returning from system location
    // settings re-runs refreshLocation.
    startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 998)
  }

  /**
   * Leaves the dialog's default handling in place; the button just closes it.
   */
  private fun onEmptyDialogClick(dialog: DialogInterface, button: Int) {}

  private fun onEnableLocationClick(dialog: DialogInterface, button: Int) = openLocationSettings()

  private fun onNotNowClicked(dialog: DialogInterface, button: Int) {
    dialog.dismiss()
    mAdapter.unselectItem(selectedPosition)
    mAdapter.notifyDataSetChanged()
  }

  /**
   * Runs from the OK button of the API2001 error dialog and saves the stored response's location
   * name, and its name only when not null, before leaving the screen.
   */
  private fun onRefereeBindSuccess(dialog: DialogInterface, button: Int) {
    settings.setRefereeLocationName(refereeInsert!!.data?.locationName)
    if (refereeInsert!!.data?.name != null) {
      settings.setRefereeName(refereeInsert!!.data?.name)
    }
    activity?.finish()
    ActivityNavUtils.navigateAfterRefereeBinding(activity)
  }

  private fun finishActivityOnClick(dialog: DialogInterface, button: Int) {
    activity?.finish()
  }

  /**
   * Loads the referee location list; when the location service is enabled
   * the list is sorted by distance.
   */
  private fun loadLocationList() {
    fetchLocationList { refereeLocationList ->
      onRefereeListLoaded(refereeLocationList)
    }
  }

  /**
   * Shows the progress bar and passes only successful (API0001) responses to the listener. Any
   * other return code opens a dialog whose OK button finishes the activity, and a null response
   * does nothing.
   */
  private fun fetchLocationList(apiCallbackListener: APICallbackListener) {
    progressBar!!.visibility = View.VISIBLE
    addDisposable(
      TorlaNixApiClient.getRefereeLocationList(NyConfigV2.getShopId())
        .subscribeWith(object : NySubscriber<RefereeLocationList>() {
          override fun onNext(refereeLocationList: RefereeLocationList?) {
            if (refereeLocationList != null) {
              if (ReturnCodeType.API0001.toString() == refereeLocationList.returnCode) {
                apiCallbackListener.onResult(refereeLocationList)
              } else {
                showFinishDialog(refereeLocationList.message)
              }
            }
          }
        })
    )
  }

  /**
   * The sorted view depends only on the location service being on, not on permission. The refresh
   * spinner is cleared only here, so it stops only after a successful load.
   */
  private fun onRefereeListLoaded(refereeLocationList: RefereeLocationList) {
    locationList.clear()
    locationList.addAll(refereeLocationList.datum.LocationList)
    if (isLocationServiceEnabled) {
      showNearbyList()
    } else {
      showAllList()
    }
    swipeRefreshLayout!!.isRefreshing = false
  }

  /**
   * Drives the permission request from refreshLocation. A grant loops back into refreshLocation to
   * start updates, and a permanent denial sends the user to app settings.
   */
  private val permissionHelperResultListener = object : PermissionHelperV2.PermissionResultListener {
    override fun onGranted(permission: Permission) {
      refreshLocation()
    }

    override fun onDenied(requestAgainInvokable: (() -> Unit)) {}

    override fun onCancelled() {}

    override fun onDeniedForever() {
      // Request code 999 is matched in onActivityResult, so coming back from app settings
      // re-checks permission through refreshLocation.
      ActivityNavUtils.openAppPermissionSettings(requireActivity(), 999)
    }

    override fun onShowRationale(requestAgainInvokable: (() -> Unit)) {
      // The rationale snackbar appears at most once per fragment name; later rationale requests do
      // nothing. Its OK action clears the field and asks for permission again.
      if (!SnackbarShowManager.getInstance().isPermissionSnackbarShown(fragmentName)) {
        this@LocationRefereeListFragment.snackbar = Snackbar.make(requireView(), R.string.location_permission_snackbar_allow_position_info, Snackbar.LENGTH_INDEFINITE)
          .setAction(getString(R.string.ok)) {
            this@LocationRefereeListFragment.snackbar = null
            requestAgainInvokable.invoke()
          }
          .addCallback(permissionSnackCallback)
          .also { it.setStyle() }
          .also { it.show() }
      }
    }
  }

  /**
   * The function for refresh list, if user reject position or device GPS off,
   * this function can re-checking and refresh list.
   */
  private fun refreshLocation() {
    // With permission it starts location updates, and the manager callback then redraws the nearby
    // list. If the device location service is off, it only offers the GPS snackbar.
    if (locationManager!!.hasLocationPermission()) {
      locationManager!!.startLocationUpdates()
      if (!isLocationServiceEnabled) {
        showGpsSnackbar()
      }
    } else {
      mPermissionHelper.requestPermissions(
        requireActivity(),
        permissionHelperResultListener,
        *PermissionHelperV2.getForegroundLocationPermission()
      )
    }
  }

  /**
   * If GPS is still off, this opens the GPS dialog with no cancel handler, so Cancel just closes
   * it; otherwise it retries the whole permission and update flow.
   */
  private fun onGpsSnackbarAction(view: View) {
    snackbar = null
    if (!isLocationServiceEnabled) {
      showGpsDialog(null)
    } else {
      refreshLocation()
    }
  }

  /**
   * The function for create Snackbar to show user that needs to open device GPS.
   */
  private fun showGpsSnackbar() {
    // The flag is set by gpsSnackCallback when the snackbar is shown, so after the first display
    // this returns at once.
    if (SnackbarShowManager.getInstance().isGpsSnackbarShown(fragmentName)) {
      return
    }
    snackbar = Snackbar.make(requireView(), getString(R.string.gps_service_alert_message2), Snackbar.LENGTH_INDEFINITE)
      .setAction(getString(R.string.ok)) { view -> onGpsSnackbarAction(view) }
      .addCallback(gpsSnackCallback)
      .also { snackbar -> snackbar.setStyle() }
      .also { snackbar -> snackbar.show() }
  }

  /**
   * Stores with both coordinates present are sorted by distance, and stores missing either
   * coordinate follow in server order. Headers are then inserted. Example: A (1 km), B (3 km) and
   * C (no coordinates) give [open header, A, all header, B, C]. With only one store the list is
   * [open header, A] and the all header is left out.
   */
  private fun showNearbyList() {
    val location = locationManager!!.getLocation()
    val latitude = location.getLatitude()
    val longitude = location.getLongitude()
    val comparator: Comparator<RefereeLocationListInfo?> = LocationRefereeComparator(latitude, longitude)
    val (haveLocationList, nonLocationList) = locationList.partition {
      !(it.Latitude.isNullOrEmpty() || it.Longitude.isNullOrEmpty())
    }
    val tempList = ArrayList<RefereeLocationListInfo?>()
    Collections.sort(haveLocationList, comparator)
    tempList.addAll(haveLocationList)
    tempList.addAll(nonLocationList)

    val openStoreTitle = RefereeLocationListInfo(getString(R.string.referee_location_list_open))
    val allStoreTitle = RefereeLocationListInfo(getString(R.string.referee_location_all_list))
    tempList.add(0, openStoreTitle)
    // Size above 2 means at least two stores, so the all header goes after the first, nearest
    // store.
    if (tempList.size > 2) {
      tempList.add(2, allStoreTitle)
    }
    mAdapter.setItems(tempList, LocationListAdapter.ListType.Nearest)
    progressBar!!.visibility = View.GONE
  }

  /**
   * Keeps server order and puts a single all-stores header on top.
   */
  private fun showAllList() {
    val tempList = ArrayList<RefereeLocationListInfo?>()
    tempList.addAll(locationList)
    tempList.add(0, RefereeLocationListInfo(getString(R.string.referee_location_all_list)))
    mAdapter.setItems(tempList, LocationListAdapter.ListType.All)
    progressBar!!.visibility = View.GONE
  }

  companion object {
    /**
     * Builds the referee notice dialog message: [name] resized to 20,
     * followed by [displayTypeNameForApp].
     */
    private fun setTextStringSize(name: String, displayTypeNameForApp: String): CharSequence =
      EndConcateStringDecorate(displayTypeNameForApp, ReSizeStringDecorate(EndOfString(name), 20)).decorate()
  }

  /**
   * Called for both typed and submitted queries. An empty trimmed query rebuilds the full list,
   * sorted only when the nearest-location config and the location service are both on; any other
   * query does a case-insensitive substring match on store names.
   */
  private fun filterLocations(inputSearch: String) {
    var start = 0
    var end = inputSearch.length - 1
    var startFound = false
    while (start <= end) {
      // Manual trim: any char with code 32 or lower counts as blank, so "  ab " gives start=2,
      // end=3 and the result "ab". An all-blank query moves start past end and yields an empty
      // result.
      val isEmpty = inputSearch[if (!startFound) start else end].code <= 32
      if (!startFound) {
        if (!isEmpty) {
          startFound = true
        } else {
          start++
        }
      } else {
        if (!isEmpty) {
          break
        }
        end--
      }
    }
    // Lower-cased with Locale.ROOT, as the names are below, so matching does not depend on the
    // device language.
    val result = inputSearch.subSequence(start, end + 1).toString().lowercase(Locale.ROOT)
    val tempList = ArrayList<RefereeLocationListInfo?>()
    tempList.clear()
    when (result.length) {
      0 -> {
        tempList.addAll(locationList)
        if (NyConfigV2.isRefereeNearestLocationEnabled() && isLocationServiceEnabled) {
          // Sorted by distance as in showNearbyList, so the nearest store sits under its header.
          val location = locationManager!!.getLocation()
          tempList.sortWith(LocationRefereeComparator(location.getLatitude(), location.getLongitude()))
          val openStoreTitle = RefereeLocationListInfo(getString(R.string.referee_location_list_open))
          val allStoreTitle = RefereeLocationListInfo(getString(R.string.referee_location_all_list))
          tempList.add(0, openStoreTitle)
          if (tempList.size > 2) {
            tempList.add(2, allStoreTitle)
          }
          mAdapter.setItems(tempList, LocationListAdapter.ListType.Nearest)
        } else {
          tempList.add(0, RefereeLocationListInfo(getString(R.string.referee_location_all_list)))
          mAdapter.setItems(tempList, LocationListAdapter.ListType.All)
        }
        emptyText!!.visibility = View.GONE
      }
      else -> {
        // Each name is lower-cased and trimmed before matching, and a null name never matches.
        // Example: the query "  Gate " becomes "gate" and matches "North Gate", giving [fit-store
        // header, North Gate].
        locationList.forEach { location: RefereeLocationListInfo ->
          if (location.Name?.lowercase(Locale.ROOT)?.trim()?.contains(result) == true) {
            tempList.add(location)
          }
        }
        if (tempList.size > 0) {
          emptyText!!.visibility = View.GONE
          tempList.add(0, RefereeLocationListInfo(getString(R.string.referee_location_fit_store)))
          mAdapter.setItems(tempList, LocationListAdapter.ListType.FitSearch)
        } else {
          emptyText!!.visibility = View.VISIBLE
          mAdapter.clearItems()
        }
      }
    }
  }

  /**
   * The adapter must exist before loadLocationList, because its callback fills mAdapter. The list
   * request and the permission check start together, and whichever finishes later redraws last.
   */
  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    mAdapter = LocationListAdapter(activity)
    listAdapter = mAdapter
    listView.onItemClickListener = this
    loadLocationList()
    refreshLocation()
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    super.onActivityResult(requestCode, resultCode, intent)
    // Both the location settings screen (998) and the app permission settings screen (999) come
    // back here to re-check location.
    if (requestCode == 998 || requestCode == 999) {
      refreshLocation()
    }
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    requireActivity().menuInflater.inflate(R.menu.referee_menu, menu)
    searchMenuItem = menu.findItem(R.id.referee_search)
    // The search icon is tinted with the configured icon colour through a state-list drawable.
    val drawable = iconStateListDrawable(
      context,
      iconResId = com.torlanix.module.base.R.string.ico_search,
      colorState = CmsColor.getInstance().getIconColor()
    )
    searchMenuItem?.icon = drawable
    val searchView = searchMenuItem?.actionView as SearchView
    searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
      // Returning false leaves SearchView's own submit handling in place after filtering.
      override fun onQueryTextSubmit(query: String) = false.also {
        filterLocations(query)
      }

      override fun onQueryTextChange(newText: String): Boolean {
        this@LocationRefereeListFragment.searchInput = newText
        // Typing before the list has loaded only records the query; nothing is filtered until data
        // exists.
        if (locationList.size != 0) {
          filterLocations(searchInput)
        }
        return false
      }
    })
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?,
  ): View? {
    val view = inflater.inflate(R.layout.referee_specify, container, false)
    setHasOptionsMenu(true)
    mPermissionHelper = PermissionHelperV2(RxPermissions(this))
    // On each location fix the nearby list is redrawn and updates stop at once, so one fix is used
    // per start. onResume starts updates again.
    locationManager = NyLocationManagerV2(mPermissionHelper, object : ILocationCallback {
      override fun onLocationChanged(location: NyLocation) {
        showNearbyList()
        locationManager!!.stopLocationUpdates()
      }
    })
    settings = NySetting(context)
    progressBar = view.findViewById(R.id.progressbar)
    emptyText = view.findViewById(R.id.hide_Text)
    swipeRefreshLayout = view.findViewById<SwipeRefreshLayout>(R.id.ptr_layout).also {
      it.setOnRefreshListener(this)
      it.setColorSchemeColors(CmsColor.getInstance().getThemeColor())
    }
    // A blank configured title falls back to the built-in string resource.
    var title = NyConfigV2.getRefereeActionBarTitle().ifBlank {
      requireActivity().getString(R.string.actionbar_title_specify_referee)
    }
    this.setActionBarTitle(title)
    return view
  }

  override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
    // Only rows with a non-zero item id go on to bind or open; other rows ignore taps.
    if (mAdapter.count != 0) {
      if (mAdapter.getItemId(position) != 0L) {
        val storeId = mAdapter.getItemId(position).toInt()
        val storeName = mAdapter.getItemName(position)
        // In select-only mode the store opens directly, with no confirm dialog and no binding.
        if (routeArgs.isSelectLocationOnly()) {
          ActivityNavUtils.openRefereeLocation(activity, storeId, storeName)
        } else {
          selectedPosition = position
          // The dialog cannot be cancelled. OK binds the tapped store, and the other button closes
          // the dialog and clears the row highlight.
          AlertDialog.Builder(activity)
            .setTitle(R.string.referee_notice_dialog_title_onlystore)
            .setMessage(
              setTextStringSize(
                storeName + getString(R.string.nextline) + getString(R.string.nextline),
                TorlaNixApp.getAppContext().getString(R.string.referee_notice_dialog_content_test)
              )
            )
            .setPositiveButton(R.string.ok) { dialog, button -> bindReferee(storeId, dialog, button) }
            .setNegativeButton(R.string.referee_notice_dialog_reduce) { dialog, button -> onNotNowClicked(dialog, button) }
            .setCancelable(false)
            .show()
        }
      }
    }
  }

  override fun onPause() {
    super.onPause()
    // Pairs with onResume so location updates run only while the fragment is in the foreground;
    // the search view is also collapsed.
    locationManager!!.stopLocationUpdates()
    searchMenuItem?.collapseActionView()
  }

  private fun bindReferee(storeID: Int, dialog: DialogInterface, button: Int) {
    val guid = IdManager().getGuid()
    // When a referee is already bound in settings, a diagnostic line is logged first. Any
    // exception from logging is caught and its message logged, so binding still goes ahead.
    if (settings.isBindRefereeMan()) {
      context?.let {
        try {
          AppProxyLogger.getInstance(it).log(listOf(
            "LocationRefereeListFragment",
            storeID.toString(),
            "employeeID is null",
            "hasNeedRefereeLogin in SP:" + settings.hasNeedRefereeLogin(),
            "isBindRefereeMan in SP:" + settings.isBindRefereeMan(),
          ))
        } catch (e: Exception) {
          AppProxyLogger.getInstance(it).log(listOf(e.message.orEmpty()))
        }
      }
    }
    val shopId = NyConfigV2.getShopId()
    addDisposable(
      TorlaNixApiClient.insertReferee(guid, shopId, storeID, null, settings.hasNeedRefereeLogin())
        .subscribeWith(object : NySubscriber<RefereeInsert?>() {
          // API0001 saves the names and leaves for the next screen; API0002 shows the failure
          // dialog; API2001 shows an error dialog whose OK saves and leaves; API2002 leaves
          // without saving. Any other code only hides the progress bar.
          override fun onNext(refereeInsert: RefereeInsert?) {
            progressBar!!.visibility = View.GONE
            this@LocationRefereeListFragment.refereeInsert = refereeInsert
            if (this@LocationRefereeListFragment.refereeInsert != null) {
              if (ReturnCodeType.API0001.toString() == this@LocationRefereeListFragment.refereeInsert!!.returnCode) {
                context?.also {
                  ContextUtils.showToast(it, getString(R.string.referee_binding_succeed_title))
                }
                settings.setRefereeLocationName(this@LocationRefereeListFragment.refereeInsert!!.data?.locationName)
                if (this@LocationRefereeListFragment.refereeInsert!!.data?.name != null) {
                  settings.setRefereeName(this@LocationRefereeListFragment.refereeInsert!!.data?.name)
                }
                activity!!.finish()
                ActivityNavUtils.navigateAfterRefereeBinding(activity)
              } else if (ReturnCodeType.API0002.toString() == this@LocationRefereeListFragment.refereeInsert!!.returnCode) {
                showBindingFailedDialog(this@LocationRefereeListFragment.refereeInsert!!.message ?: "")
              } else if (ReturnCodeType.API2001.toString() == this@LocationRefereeListFragment.refereeInsert!!.returnCode) {
                showErrorDialog(this@LocationRefereeListFragment.refereeInsert!!.message ?: "")
              } else if (ReturnCodeType.API2002.toString() == this@LocationRefereeListFragment.refereeInsert!!.returnCode) {
                activity!!.finish()
                ActivityNavUtils.navigateAfterRefereeBinding(activity)
              }
            }
          }

          // Network or parsing errors show the failure dialog with the system-busy message, and
          // the user stays on the list.
          override fun onError(e: Throwable) {
            showBindingFailedDialog(getString(R.string.alert_system_busy))
          }
        })
    )
  }

  private fun showFinishDialog(errMsg: String) {
    // Used when loading the list fails, and its only button finishes the activity.
    AlertDialog.Builder(activity)
      .setMessage(errMsg)
      .setPositiveButton(R.string.ok) { dialog, button -> finishActivityOnClick(dialog, button) }
      .setCancelable(false)
      .show()
  }

  private fun showErrorDialog(errMsg: String) {
    AlertDialog.Builder(activity)
      .setTitle(R.string.referee_dialog_title)
      .setMessage(errMsg)
      .setPositiveButton(R.string.ok) { dialog, button -> onRefereeBindSuccess(dialog, button) }
      .setCancelable(false)
      .show()
  }

  private fun showBindingFailedDialog(errMsg: String) {
    AlertDialog.Builder(activity)
      .setTitle(R.string.referee_binding_failed_title)
      .setMessage(errMsg)
      .setPositiveButton(R.string.ok) { dialog, button -> onEmptyDialogClick(dialog, button) }
      .setCancelable(false)
      .show()
  }

  /**
   * A null cancelClickListener makes Cancel simply close the dialog. The positive button opens
   * system location settings with request code 998.
   */
  private fun showGpsDialog(cancelClickListener: DialogInterface.OnClickListener?) {
    AlertDialog.Builder(context)
      .setTitle(R.string.gps_service_alert_title)
      .setMessage(
        String.format(
          getString(R.string.gps_service_alert_message),
          getString(com.torlanix.module.base.R.string.app_name)
        )
      )
      .setPositiveButton(getString(R.string.enable_rightnow)) { dialog, button -> onEnableLocationClick(dialog, button) }
      .setNegativeButton(getString(R.string.cancel), cancelClickListener)
      .setCancelable(false)
      .show()
  }

  /**
   * A pull-to-refresh reloads from the server; the spinner is cleared in onRefereeListLoaded.
   */
  override fun onRefresh() {
    loadLocationList()
  }

  override fun onResume() {
    super.onResume()
    // Restarts updates each time the fragment resumes, so a fresh fix redraws the nearby list.
    locationManager!!.startLocationUpdates()
  }

  /**
   * Keeps a shown Snackbar from covering the list: while it is shown the bottom margin of the
   * SwipeRefreshLayout and ListView is set to the Snackbar's height, and it is reset to zero
   * when the Snackbar is dismissed.
   */
  open inner class ListViewLayoutChangeSnackbarCallback : Snackbar.Callback() {
    /**
     * Runs only while the fragment has a view and a refresh layout. The new params copy the list
     * view's current params with a bottom margin of the snackbar height, and the same object is
     * set on both views.
     */
    open override fun onShown(sb: Snackbar) {
      if (view != null && swipeRefreshLayout != null) {
        // Index of the last adapter row, used as the scroll target.
        val bottom = listView.adapter.count - 1
        val layoutParams = RelativeLayout.LayoutParams(listView.layoutParams).also {
          it.setMargins(0, 0, 0, sb.view.height)
        }
        swipeRefreshLayout!!.layoutParams = layoutParams
        listView.layoutParams = layoutParams
        // 當 GPS 詢問打開時，把 listView scroll to bottom
        if (listView.firstVisiblePosition != 0 && listView.lastVisiblePosition == bottom) {
          // Posted so the scroll runs after the new margins are laid out; it applies only when the
          // list is already scrolled to its last row.
          listView.post { listView.smoothScrollToPosition(bottom) }
        }
      }
    }

    /**
     * Margins are set back to zero, returning both views to full height.
     */
    open override fun onDismissed(snackbar: Snackbar, event: Int) {
      if (view != null && swipeRefreshLayout != null) {
        val layoutParams = RelativeLayout.LayoutParams(listView.layoutParams).also {
          it.setMargins(0, 0, 0, 0)
        }
        swipeRefreshLayout!!.layoutParams = layoutParams
        listView.layoutParams = layoutParams
      }
    }
  }

  /**
   * A fun interface, so loadLocationList can pass a plain lambda to fetchLocationList.
   */
  fun interface APICallbackListener {
    fun onResult(refereeLocationList: RefereeLocationList)
  }
}
