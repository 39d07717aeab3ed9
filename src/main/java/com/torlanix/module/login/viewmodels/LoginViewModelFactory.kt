/*
 * The factory builds LoginMainActivityViewModel from the login page's repository and a password
 * repository.
 */
package com.torlanix.module.login.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torlanix.memberzone.PasswordSettingRepository
import com.torlanix.module.login.LoginMainActivityRepo
import com.torlanix.module.login.LoginMainActivityViewModel

class LoginViewModelFactory(
    private val repo: LoginMainActivityRepo,
    private val passwordRepo: PasswordSettingRepository,
) : ViewModelProvider.Factory {
    /**
     * Each call returns a new LoginMainActivityViewModel whatever modelClass asks for, hence the
     * suppressed cast warning.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = LoginMainActivityViewModel(repo, passwordRepo) as T
}
