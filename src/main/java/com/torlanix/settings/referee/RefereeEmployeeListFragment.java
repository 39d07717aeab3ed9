/*
 * Lets the user pick an employee at a location as referee and registers that choice with the
 * server. Each resume fetches the employee list for the shop and location and fills the list. A
 * tap opens a confirmation dialog, and confirming sends an insert request. Its return code leads
 * to a toast with navigation, a failure dialog, or a message dialog that navigates on OK. Location
 * id comes from the arguments in onCreate, and the progress bar and setting are created in
 * onCreateView, so both exist before onResume or a click runs.
 */
package com.torlanix.settings.referee;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.torlanix.IdManager;
import com.torlanix.R;
import com.torlanix.base.agatha.AppProxyLogger;
import com.torlanix.base.config.NyConfigV2;
import com.torlanix.base.retrofit.NySubscriber;
import com.torlanix.base.utils.ContextUtils;
import com.torlanix.base.views.appcompat.RetrofitActionBarListFragment;
import com.torlanix.data.ReturnCodeType;
import com.torlanix.data.model.referee.RefereeEmployeeList;
import com.torlanix.data.model.referee.RefereeEmployeeListInfo;
import com.torlanix.data.model.referee.RefereeInsert;
import com.torlanix.retrofit.TorlaNixApiClient;
import com.torlanix.settings.NySetting;
import com.torlanix.stringdecorate.EndConcateStringDecorate;
import com.torlanix.stringdecorate.EndOfString;
import com.torlanix.stringdecorate.ReSizeStringDecorate;
import com.torlanix.utils.ActivityNavUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class RefereeEmployeeListFragment extends RetrofitActionBarListFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Read from the arguments in onCreate and sent with both the list request and the insert
     * request.
     */
    public int locationId;
    public String locationName;
    public ProgressBar progressBar;
    /**
     * Starts empty and is replaced only when a successful list response holds at least one
     * employee; the reduce button rebuilds the adapter from it.
     */
    public ArrayList<RefereeEmployeeListInfo> employees = new ArrayList<>();
    /**
     * onItemClick reads the employee id and name from this adapter by position, so a click relies
     * on it having been set by a list response.
     */
    public EmployeeListAdapter employeeAdapter;
    /**
     * The last insert response, kept in a field so the OK handler in showBindSuccess can read its
     * data after onNext has returned.
     */
    public RefereeInsert insert;
    /**
     * Supplies the referee-login flag sent with the insert and stores the returned location name
     * and employee name.
     */
    public NySetting setting;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getListView needs the fragment's view, which exists by this callback, so the click
        // listener is attached here.
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read without a null check, so the fragment must be started with a bundle;
        // a missing int key gives 0.
        locationId = getArguments().getInt("com.torlanix.location.id");
        locationName = getArguments().getString("com.torlanix.location.name");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.referee_specify, container, false);

        setting = new NySetting(getContext());
        progressBar = view.findViewById(R.id.progressbar);

        String titleStr = getActivity().getString(R.string.actionbar_title_specify_referee);
        // The configured title is used only when it has non-whitespace characters; for example "
        // " trims to length 0 and the string resource is used instead.
        setActionBarTitle(NyConfigV2.INSTANCE.getRefereeActionBarTitle().trim().length() > 0
                        ? NyConfigV2.INSTANCE.getRefereeActionBarTitle()
                        : titleStr
        );


        return view;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
        // The adapter's long item id is narrowed to int; this value is sent in the insert request
        // and tested by the diagnostic check below.
        final int employeeId = (int) employeeAdapter.getItemId(position);
        final String employeeName = employeeAdapter.getEmployeeName(position);

        AlertDialog.Builder dialogEdit = new AlertDialog.Builder(getActivity());
        dialogEdit.setTitle(getString(R.string.referee_notice_dialog_title));
        // The name plus two line breaks goes through the decorators in buildNoticeText together
        // with the notice content.
        dialogEdit.setMessage(buildNoticeText(
                employeeName + getString(R.string.nextline) + getString(R.string.nextline),
                getString(R.string.referee_notice_dialog_content_test)
        ));
        dialogEdit.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // A fresh id is taken on each confirmation and sent as the first argument of the
                // insert request.
                String guid = new IdManager().getGuid();

                // Log diagnostic info when the selected employee has no valid id
                if (getContext() != null && employeeId <= 0) {
                    // If gathering the setting values or logging throws, only the exception
                    // message is logged, and the insert request below still runs.
                    try {
                        AppProxyLogger.Companion.getInstance(getContext()).log(Arrays.asList(
                                "RefereeEmployeeListFragment",
                                String.valueOf(locationId),
                                String.valueOf(employeeId),
                                "employeeName" + employeeName,
                                "hasNeedRefereeLogin in SP:" + setting.hasNeedRefereeLogin(),
                                "isBindRefereeMan in SP:" + setting.isBindRefereeMan(),
                                setting.getRefereeLogInfo()));
                    } catch (Exception e) {
                        AppProxyLogger.Companion.getInstance(getContext()).log(Collections.singletonList(e.getMessage()));
                    }
                }

                // Shop, location and employee ids are sent together with the referee-login flag
                // from settings; the subscription is registered through addDisposable.
                addDisposable(TorlaNixApiClient.insertReferee(
                        guid, NyConfigV2.INSTANCE.getShopId(), locationId, employeeId, setting.hasNeedRefereeLogin()
                ).subscribeWith(new NySubscriber<RefereeInsert>() {

                    @Override
                    public void onNext(RefereeInsert refereeInsert) {

                        // Hidden on every response, including a null one, which then matches no
                        // branch and shows nothing.
                        progressBar.setVisibility(View.GONE);
                        insert = refereeInsert;
                        if (insert != null) {
                            // API0001 shows a toast, saves the returned location name and the name
                            // if non-null, then finishes and navigates without a dialog.
                            if (ReturnCodeType.API0001.toString().equals(insert.getReturnCode())) {
                                ContextUtils.showToast(
                                    requireContext(),
                                    getString(R.string.referee_binding_succeed_title));
                                if (insert.getData() != null) {
                                    setting.setRefereeLocationName(insert.getData().getLocationName());
                                    if (insert.getData().getName() != null) {
                                        setting.setRefereeName(insert.getData().getName());
                                    }
                                }
                                getActivity().finish();
                                ActivityNavUtils.navigateAfterRefereeBinding(getActivity());
                                return;
                            } else if (ReturnCodeType.API0002.toString().equals(insert.getReturnCode())) {
                                showBindingFailed(insert.getMessage());
                                return;
                            } else if (ReturnCodeType.API2001.toString().equals(insert.getReturnCode())) {
                                showBindSuccess(insert.getMessage());
                            } else if (ReturnCodeType.API2002.toString().equals(insert.getReturnCode())){
                                getActivity().finish();
                                ActivityNavUtils.navigateAfterRefereeBinding(getActivity());
                                return;
                            } else {
                                showBindSuccess(insert.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                        // Any error from the request shows a generic busy message in the failure
                        // dialog.
                        showBindingFailed(getString(R.string.alert_system_busy));
                    }
                }));
            }
        });
        // Declining dismisses the dialog and sets a new adapter over the same employees list.
        dialogEdit.setNegativeButton(R.string.referee_notice_dialog_reduce, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                employeeAdapter = new EmployeeListAdapter(getActivity(), employees);
                setListAdapter(employeeAdapter);
            }
        });
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialogEdit.setCancelable(false);
        dialogEdit.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again on every resume, and the adapter is replaced when a non-empty
        // list comes back.
        progressBar.setVisibility(View.VISIBLE);

        addDisposable(TorlaNixApiClient.getRefereeEmployeeList(NyConfigV2.INSTANCE.getShopId(), locationId)
                .subscribeWith(new NySubscriber<RefereeEmployeeList>() {

                    @Override
                    public void onNext(RefereeEmployeeList refereeEmployeeList) {

                        progressBar.setVisibility(View.GONE);

                        // Only API0001 fills the list; any other code shows the server message in
                        // a dialog whose OK closes the activity.
                        if (ReturnCodeType.API0001.toString().equals(refereeEmployeeList.getReturnCode())) {

                            // An empty list leaves the previous employees and adapter in place.
                            if (refereeEmployeeList.getDatum().EmployeeList.size() > 0) {
                                employees = refereeEmployeeList.getDatum().EmployeeList;
                                employeeAdapter = new EmployeeListAdapter(getActivity(), employees);
                                setListAdapter(employeeAdapter);

                            }
                        } else {

                            showFinish(refereeEmployeeList.getMessage());
                        }
                    }
                }));
    }

    /**
     * Failure dialog whose OK only closes it, so the user stays on the list.
     */
    private void showBindingFailed(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.referee_binding_failed_title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing.
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * On OK it applies the stored insert response in the same steps as the API0001 path, but
     * without the toast: it saves the location name, and the name only if non-null, then finishes
     * and navigates.
     */
    private void showBindSuccess(String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(R.string.referee_dialog_title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (insert.getData() != null) {
                    setting.setRefereeLocationName(insert.getData().getLocationName());
                    if (insert.getData().getName() != null) {
                        setting.setRefereeName(insert.getData().getName());
                    }
                }
                getActivity().finish();
                ActivityNavUtils.navigateAfterRefereeBinding(getActivity());

            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Used when the list request returns a code other than API0001; OK closes the whole activity.
     */
    private void showFinish(String message) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                getActivity().finish();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Wraps the name text in EndOfString, resizes it with 20, then combines it with the notice
     * content through EndConcateStringDecorate and returns the decorated result; it uses no
     * fragment state.
     */
    public static CharSequence buildNoticeText(String employeeName, String noticeContent) {

        return new EndConcateStringDecorate(
                noticeContent,
                new ReSizeStringDecorate(
                        new EndOfString(employeeName),
                        20
                )
        ).decorate();
    }
}
