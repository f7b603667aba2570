// Stand-in for Google+ sign-in (a sign-in service, not rebuilt). It signs nobody in unless a test
// gives it an account with setAccount; without one, Plus.API refuses the client with
// SIGN_IN_REQUIRED, whose resolution (the account picker) ends as a user cancelling.
package com.google.android.gms.plus;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class Plus {

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Api API = new Api() {
        @Override
        protected int connect(GoogleApiClient client) {
            return accountName == null ? ConnectionResult.SIGN_IN_REQUIRED : ConnectionResult.SUCCESS;
        }
    };
    public static final People PeopleApi = new People();
    public static final Accounts AccountApi = new Accounts();

    static String accountName;
    static Person currentPerson;
    static List<Person> visiblePeople;
    private static String token;

    private Plus() {
    }

    /** Signs accountName in as person, who sees visiblePeople; a null accountName signs nobody in. */
    public static void setAccount(String accountName, Person person, Person... visiblePeople) {
        Plus.accountName = accountName;
        currentPerson = person;
        Plus.visiblePeople = Arrays.asList(visiblePeople);
        token = accountName == null ? null : UUID.randomUUID().toString();
    }

    /** The OAuth token issued to accountName at sign-in, or null if it isn't signed in. */
    public static String tokenFor(String accountName) {
        return accountName != null && accountName.equals(Plus.accountName) ? token : null;
    }

    public static class Accounts {

        public String getAccountName(GoogleApiClient client) {
            return client.isConnected() ? accountName : null;
        }

        /** The account stays the one given to setAccount, so the next connection signs it in again. */
        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }
}
