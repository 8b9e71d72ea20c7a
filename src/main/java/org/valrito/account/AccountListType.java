package org.valrito.account;

import android.accounts.Account;

import java.util.ArrayList;

import unnamed.mz1;

/**
 * Carries the generic type ArrayList<Account> so reloadAccounts can read back the saved "accounts"
 * list.
 */
public final class AccountListType extends mz1<ArrayList<Account>> {
}
