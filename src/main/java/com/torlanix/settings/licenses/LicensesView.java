/*
 * Callbacks a presenter uses to push license text and title.
 */
package com.torlanix.settings.licenses;

public interface LicensesView {
    void showLicenseText(String licensesText);

    void showTitle(String title);
}
