/*
 * Lists notification messages passed in through the fragment arguments and opens each message's
 * destination when it is tapped. onCreateView reads the messages, wires a RecyclerView to a
 * MultiAdapterV2 with one registered row type, and shows either the rows or an empty view. A tap
 * runs in order: it derives a target type code from the message's target type name, sends two
 * analytics events, then asks NaviClassifierProvider for a navigator and runs it. The static
 * helpers check a target type name against the NotifyMessageTargetType constants, so the enum's
 * valueOf is only ever called with a name it accepts.
 */
package com.torlanix.notify;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torlanix.R;
import com.torlanix.analytics.AnalyticsManager;
import com.torlanix.base.enumator.GcmNotifyMessageTargetType;
import com.torlanix.base.enumator.NotifyMessageTargetType;
import com.torlanix.base.modulecontract.NaviClassifierProvider;
import com.torlanix.base.modulecontract.navigator.INavigator;
import com.torlanix.base.utils.navigator.FragmentNavigator;
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment;
import com.torlanix.base.views.multiadapter.MultiAdapterV2;
import com.torlanix.base.views.multiadapter.OnItemClickListener;
import com.torlanix.data.model.NotifyMessage;
import com.torlanix.notify.viewholder.NotifyViewHolder;
import com.torlanix.views.TorlanixEmptyView;

import java.util.ArrayList;

public class NotifyFragment extends RetrofitActionBarFragment {
    public TorlanixEmptyView emptyView;
    public RecyclerView recyclerView;
    public MultiAdapterV2 adapter;
    public ArrayList<NotifyMessage> messages;

    /**
     * Delegates unchanged to isTargetTypeName.
     */
    public static boolean isValidTargetType(String targetTypeName) {
        return isTargetTypeName(targetTypeName);
    }

    /**
     * Linear, case-sensitive scan over the enum constant names; a null or unknown name returns
     * false, because equals never matches null.
     */
    public static boolean isTargetTypeName(String targetTypeName) {
        NotifyMessageTargetType[] values = NotifyMessageTargetType.values();
        for (NotifyMessageTargetType val : values) {
            if (val.name().equals(targetTypeName)) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // May be null if the key is missing; the empty check at the end handles that case.
        this.messages = this.getArguments().getParcelableArrayList("com.torlanix.notify.bundle");

        View view = inflater.inflate(R.layout.notify_layout, null);

        this.emptyView = view.findViewById(R.id.notify_empty_view);


        this.recyclerView = view.findViewById(R.id.notify_recyclerview);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView.addItemDecoration(new NotifySpaceDecoration());
        this.adapter = new MultiAdapterV2();
        this.adapter.register(
                NotifyMessage.class,
                NotifyViewHolder.class,
                R.layout.notify_list_item,
                new OnItemClickListener<NotifyMessage>() {
                    // Click handling mutates the tapped message: TargetTypeCode is filled in
                    // before the analytics calls so that trackNotificationClick reports it. For an
                    // unrecognized type name, the field keeps its previous value.
                    @Override
                    public void onItemClick(NotifyMessage notifyMessage, int position) {

                        //gcm 推播資訊
                        if (isValidTargetType(notifyMessage.TargetType)) {
                            //targetType(字串) -> NotifyMessageTargetType -> GcmNotifyMessageTargetType(依 ordinal 對應) -> targetTypeCode(字串)
                            NotifyMessageTargetType targetTypeEnum = NotifyMessageTargetType.valueOf(notifyMessage.TargetType);
                            // Relies on both enums declaring their constants in the same order.
                            // Ordinal 2 of NotifyMessageTargetType picks values()[2] of the GCM
                            // enum, and an index past the GCM enum's end throws.
                            GcmNotifyMessageTargetType gcmNotifyMessageTargetTypeCode = GcmNotifyMessageTargetType.values()[targetTypeEnum.ordinal()];
                            notifyMessage.TargetTypeCode = gcmNotifyMessageTargetTypeCode.toString();
                        }
                        // Analytics data
                        AnalyticsManager.Companion.getInstance()
                                .trackEvent(getString(com.torlanix.module.base.R.string.ga_category_gcm_msg),
                                        getString(com.torlanix.module.base.R.string.ga_push_click), notifyMessage.Content);

                        AnalyticsManager.Companion.getInstance()
                                .trackNotificationClick(
                                        notifyMessage.Title,
                                        notifyMessage.Content,
                                        "notification_center",
                                        notifyMessage.TargetTypeCode,
                                        notifyMessage.Cbd
                                );

                        // A null navigator means the message has no destination, so the tap only
                        // records analytics.
                        INavigator navigator = NaviClassifierProvider.getInstance().getNavigator(notifyMessage);

                        if (navigator != null) {
                            if (navigator instanceof FragmentNavigator) {
                                FragmentNavigator fragmentNavigator = ((FragmentNavigator) navigator);
                                // A FragmentNavigator is prepared before navigate; any other
                                // navigator goes straight to navigate.
                                fragmentNavigator.prepareNavigation();
                                fragmentNavigator.navigate(getActivity());
                            } else {
                                navigator.navigate(getActivity());
                            }
                        }
                    }
                }
        );
        // The adapter is attached even when empty, so data set afterwards is rendered through it.
        this.recyclerView.setAdapter(this.adapter);

        // Null and empty lists both show the empty view; in that case the adapter is never given
        // data.
        if (this.messages != null && this.messages.size() > 0) {
            this.emptyView.hideEmpty();
            this.adapter.setData(this.messages);
        } else {
            this.emptyView.showEmpty();
        }

        return view;
    }
}
