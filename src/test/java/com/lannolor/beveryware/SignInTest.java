/*
 * Checks the gateway's sign-up and sign-in against the service that StandInTest points the app at,
 * reading each outcome from SharedPreferenceData. It also checks what happens when every network
 * reports disconnected: the direct gateway call and a request through the intent service must both
 * fail. The sign-in check compares the profile id that sign-up stored, which is cleared in
 * between, so only sign-in can have restored it.
 */
package com.lannolor.beveryware;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lannolor.services.SharedPreferenceData;
import com.lannolor.services.WebServiceGateway;
import com.lannolor.services.WebServiceGatewayHelper;
import com.lannolor.services.pojo.SignUpCredentials;
import com.lannolor.services.service.IntentServiceHelper.Method;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends StandInTest {

    /**
     * Holds only the phone number and password for the EVERYWARE method; the caller adds names
     * when signing up.
     */
    private SignUpCredentials credentials(String phone, String password) {
        SignUpCredentials credentials = new SignUpCredentials();
        credentials.setMethod(SignUpCredentials.METHOD.EVERYWARE);
        credentials.setPhoneNumber(phone);
        credentials.setPassword(password);
        return credentials;
    }

    @Test
    public void signUpThenSignInStoresTheConsumerAndAWrongPasswordIsRefused() {
        SignUpCredentials newUser = credentials("5550199", "secret");
        newUser.setFirstName("Ann");
        newUser.setLastName("Bell");
        WebServiceGateway gateway = WebServiceGateway.getInstance();
        assertEquals(WebServiceGatewayHelper.SUCCESS_RESPONSE, gateway.signUp(context, newUser));
        String signedUpAs = SharedPreferenceData.getInstance(context).getConsumerProfileID();
        // Blanks the stored id so the later equality shows that sign-in wrote it, not that it was
        // left over from sign-up.
        SharedPreferenceData.getInstance(context).setConsumerProfileID("");

        assertEquals(WebServiceGatewayHelper.SUCCESS_RESPONSE, gateway.signIn(context, credentials("5550199", "secret")));
        assertEquals(signedUpAs, SharedPreferenceData.getInstance(context).getConsumerProfileID());
        assertEquals("Ann Bell", SharedPreferenceData.getInstance(context).getConsumerName());

        // A wrong password must come back as some non-empty message that is neither success nor
        // the unhandled-exception code: a refusal from the service, not a failure to reach it.
        String refused = gateway.signIn(context, credentials("5550199", "guess"));
        assertNotEquals(WebServiceGatewayHelper.SUCCESS_RESPONSE, refused);
        assertNotEquals(WebServiceGatewayHelper.UN_HANDLE_EXCEPTION, refused);
        assertFalse(refused.isEmpty());
    }

    @Test
    public void withoutANetworkSignInFailsAndRequestsBroadcastAFailure() {
        // Sets every network the connectivity manager lists to DISCONNECTED through its shadow, so
        // code that checks connectivity finds none.
        for (NetworkInfo network : ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
            shadowOf(network).setConnectionStatus(NetworkInfo.State.DISCONNECTED);

        assertEquals(WebServiceGatewayHelper.UN_HANDLE_EXCEPTION,
                WebServiceGateway.getInstance().signIn(context, credentials("5550100", "dana-pass")));
        // run returns null when nothing is broadcast, so this line also needs a failure response
        // to have arrived.
        assertFalse(run(Method.GetStates).getResponseStatus());
    }
}
