/*
 * Shows the license text and screen title. The fragment inflates its layout, creates a presenter
 * over a repository built from its context, and asks it to load the text and then the title. The
 * presenter sends each result back through the view methods below.
 */
package com.torlanix.settings.licenses;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torlanix.R;
import com.torlanix.base.views.appcompat.ActionBarFragment;

public class LicensesFragment extends ActionBarFragment implements LicensesView {

    public TextView licensesTextView;

    @Override
    public void showLicenseText(String licensesText) {
        this.licensesTextView.setText(licensesText);
    }

    @Override
    public void showTitle(String title) {
        setActionBarTitle(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_licenses_fragment, container, false);
        licensesTextView = v.findViewById(R.id.fragment_settings_licenses_textview);
        // A new presenter and repository are made on each view creation. Both loads run after
        // licensesTextView is assigned, which showLicenseText needs.
        LicensesPresenter licensesPresenter = new LicensesPresenter(this, new LicensesRepo(getContext()));
        licensesPresenter.loadLicenses();
        licensesPresenter.loadTitle();
        return v;
    }
}
