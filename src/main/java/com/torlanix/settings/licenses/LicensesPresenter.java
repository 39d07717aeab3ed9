/*
 * Fetches the title and license text from the repository when asked and hands each one straight to
 * the view; it keeps no other state.
 */
package com.torlanix.settings.licenses;

public class LicensesPresenter {

    public LicensesRepo repo;
    public LicensesView view;

    public LicensesPresenter(LicensesView view, LicensesRepo repo) {
        this.view = view;
        this.repo = repo;
    }

    public void loadTitle() {
        view.showTitle(repo.getTitle());
    }

    public void loadLicenses() {
        view.showLicenseText(repo.getLicenseText());
    }

}
