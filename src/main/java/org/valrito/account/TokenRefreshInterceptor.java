/*
 * Lets OkHttp refresh the OAuth access token when a response asks for authentication and then
 * retry the request. It retries only when the failed request's Authorization header matches the
 * token now stored for the current account. The refresh takes a lock on the shared INoorAccount
 * and uses the refresh_token grant. It then checks the account with the store and writes the new
 * access token, refresh token and visitor id into AccountManager. Separately, it maps a
 * SubjectInfo to a Subject through Function.
 */
package org.valrito.account;

import android.accounts.Account;

import java.util.Collections;
import java.util.TreeSet;

import com.google.common.base.Strings;

import java8.util.function.Function;
import okhttp3.Authenticator;
import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.Route;
import retrofit2.Response;

import org.valrito.noorreader.store.StoreService;

import unnamed.ApiResponse;
import unnamed.AuthorizationHeader;
import unnamed.OAuthToken;
import unnamed.Subject;
import unnamed.SubjectInfo;

public final class TokenRefreshInterceptor implements Authenticator, Function {

    @Override
    public Request authenticate(Route route, okhttp3.Response chain) {
        Headers requestHeaders = chain.request().headers();
        // header names are compared case-insensitively
        TreeSet<String> headerNames = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        int headerCount = requestHeaders.size();
        for (int i = 0; i < headerCount; i++) {
            headerNames.add(requestHeaders.name(i));
        }
        // The set's case-insensitive order makes "authorization" or any other casing count as
        // present.
        if (Collections.unmodifiableSet(headerNames).contains("Authorization")) {
            String requestAuthToken = chain.request().header("Authorization");
            INoorAccount account = INoorAccount.getInstance();
            Account currentAccount = account.currentAccount;
            String lastToken = Strings.nullToEmpty(currentAccount != null
                    ? account.accountManager.peekAuthToken(currentAccount, account.authTokenType) : "");
            // The header is present here, so it is not null. A mismatch, such as a request sent
            // with an older token, skips the refresh, and returning null makes OkHttp give up on
            // the request.
            if (requestAuthToken.equals(AuthorizationHeader.create(lastToken))) {
                boolean success = false;
                INoorAccount refreshingAccount = INoorAccount.getInstance();
                // Refreshes run one at a time across threads that share the singleton account
                // object.
                synchronized (refreshingAccount) {
                    try {
                        Response<OAuthToken> response = INoorService.getApi().requestToken(
                                refreshingAccount.clientId,
                                refreshingAccount.clientSecret,
                                refreshingAccount.getRefreshToken(),
                                "refresh_token"
                        ).execute();
                        // An unsuccessful token response clears the visitor session. A successful
                        // one is stored only if the store's account check reports no error;
                        // otherwise nothing is written and success stays false.
                        if (response.isSuccessful()) {
                            ApiResponse visitorIdResponse = StoreService.getInstance().checkAccount(refreshingAccount.userName);
                            if (!visitorIdResponse.hasError()) {
                                OAuthToken token = response.body();
                                refreshingAccount.accountManager.setAuthToken(refreshingAccount.currentAccount,
                                        refreshingAccount.authTokenType, token.getAccessToken());
                                refreshingAccount.accountManager.setUserData(refreshingAccount.currentAccount,
                                        "refreshToken_" + refreshingAccount.authTokenType, token.getRefreshToken());
                                refreshingAccount.accountManager.setUserData(refreshingAccount.currentAccount,
                                        "visitorId", (String) visitorIdResponse.getData());
                                success = true;
                            }
                        } else {
                            refreshingAccount.clearVisitorSession();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (success) {
                    Request.Builder newRequest = chain.request().newBuilder();
                    // Reads the token back from AccountManager rather than the response, so the
                    // retried request carries exactly what was just stored.
                    INoorAccount refreshedAccount = INoorAccount.getInstance();
                    Account refreshed = refreshedAccount.currentAccount;
                    String newToken = Strings.nullToEmpty(refreshed != null
                            ? refreshedAccount.accountManager.peekAuthToken(refreshed, refreshedAccount.authTokenType) : "");
                    // The header holds the token in the form that was compared against above.
                    newRequest.header("Authorization", AuthorizationHeader.create(newToken));
                    return newRequest.build();
                }
            }
        }
        return null;
    }

    @Override
    public Object apply(Object object) {
        SubjectInfo subjectInfo = (SubjectInfo) object;
        return new Subject(subjectInfo.getId(), subjectInfo.getTitle());
    }
}
