/*
 * Shows one announcement string taken from the fragment arguments, or an empty-state view when
 * that string is missing or blank.
 */
package com.torlanix.notify;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.torlanix.R;
import com.torlanix.base.views.appcompat.RetrofitActionBarFragment;
import com.torlanix.views.TorlanixEmptyView;

public class NotifyAnnounceFragment extends RetrofitActionBarFragment{

    public TextView announcementView;
    public TorlanixEmptyView emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        // The fragment must be created with arguments, since getArguments() is dereferenced
        // directly; the key may be absent, which yields null.
        String announcement = this.getArguments().getString("com.torlanix.notify.announce.bundle");

        View view = inflater.inflate(R.layout.notify_announce_layout, null);
        this.announcementView = view.findViewById(R.id.notify_announcement_view);
        this.emptyView = view.findViewById(R.id.notify_announcement_empty_view);

        // TextUtils.isEmpty treats both null and "" as empty, so both cases reach the empty-state
        // branch.
        if (!TextUtils.isEmpty(announcement)) {
            this.announcementView.setText(announcement);
            this.emptyView.hideEmpty();
        } else {
            // Made visible explicitly before showEmpty, in case the layout starts it hidden.
            this.emptyView.setVisibility(View.VISIBLE);
            this.emptyView.showEmpty();
        }
        return view;
    }
}
