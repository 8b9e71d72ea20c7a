/*
 * Gson type token for ArrayList<Account>, used to read the stored account list.
 */
package org.valrito.account;

import android.accounts.Account;

import java.util.ArrayList;

import com.google.gson.reflect.TypeToken;

public final class AccountListType extends TypeToken<ArrayList<Account>> {
}
