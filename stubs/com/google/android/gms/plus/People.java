// Stand-in for Google+ people: the signed-in person and the people they see, as given to
// Plus.setAccount; a client that isn't connected gets SIGN_IN_REQUIRED.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;

import java.util.Collections;

public class People {

    public static class LoadPeopleResult {

        private final Status status;
        private final PersonBuffer personBuffer;

        LoadPeopleResult(Status status, PersonBuffer personBuffer) {
            this.status = status;
            this.personBuffer = personBuffer;
        }

        public Status getStatus() {
            return status;
        }

        public PersonBuffer getPersonBuffer() {
            return personBuffer;
        }
    }

    /**
     * pageToken is ignored and every visible person comes in one result, whereas the real API
     * pages with it.
     */
    public PendingResult<LoadPeopleResult> loadVisible(GoogleApiClient client, String pageToken) {
        boolean in = client.isConnected();
        return new PendingResult<LoadPeopleResult>(new LoadPeopleResult(
                new Status(in ? CommonStatusCodes.SUCCESS : CommonStatusCodes.SIGN_IN_REQUIRED),
                new PersonBuffer(in ? Plus.visiblePeople : Collections.<Person>emptyList())));
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        return client.isConnected() ? Plus.currentPerson : null;
    }
}
