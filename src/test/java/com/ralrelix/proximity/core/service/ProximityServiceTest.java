/*
 * Tests the proximity SDK's service client and sighting facade against a local ProximityCloud,
 * along with the OAuth error parser. The constructor wires a ProximityServiceClient to the cloud's
 * URL. Callbacks made by callback() turn each outcome into a string on the results queue. The
 * tests poll that queue with a timeout, since answers may arrive on another thread.
 */
package com.ralrelix.proximity.core.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralrelix.android.converter.JsonMessageConverter;
import com.ralrelix.internal.receiver.ReceiverStore;
import com.ralrelix.proximity.ProximityCallback;
import com.ralrelix.proximity.core.app.ProximityAppContext;
import com.ralrelix.proximity.core.service.client.ProximityServiceClient;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersRequest;
import com.ralrelix.proximity.core.service.protocol.ServerError;
import com.ralrelix.proximity.core.service.protocol.parser.OAuthServerErrorParser;
import com.ralrelix.proximity.core.service.task.ServiceUrls;
import com.ralrelix.proximity.core.sighting.Sighting;
import com.ralrelix.proximity.core.sighting.SightingFacadeImpl;
import com.ralrelix.services.ProximityCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.web.client.RestTemplate;

import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ProximityServiceTest {
	private final ProximityCloud cloud;
	/**
	 * Kept in a field so that bufferedSightingsUpload can add an interceptor to the same template
	 * the client sends its requests through.
	 */
	private final RestTemplate rest = new RestTemplate();
	private final ProximityServiceClient client;
	/**
	 * A thread-safe queue that the callbacks fill and the tests poll with a timeout.
	 */
	private final BlockingQueue<String> results = new LinkedBlockingQueue<String>();

	public ProximityServiceTest() throws Exception {
		cloud = new ProximityCloud(0);
		client = new ProximityServiceClient(rest, new ServiceUrls(cloud.url()), new JsonMessageConverter());
	}

	private <T> ProximityCallback<T> callback() {
		return new ProximityCallback<T>() {
			@Override
			public void success(T value) {
				results.add("success");
			}

			@Override
			public void failure(int errorCode, String errorMessage) {
				// A failure is recorded as its code and message joined by one space, as in 404
				// Unknown transmitter 0badc0de.
				results.add(errorCode + " " + errorMessage);
			}
		};
	}

	private static Sighting sighting(String payload, int rssi) {
		Sighting s = new Sighting();
		s.setPayload(payload);
		s.setRssi(rssi);
		s.setServiceId("0000abcf-0000-1000-8000-00805f9b34fb");
		s.setDate(new Date());
		return s;
	}

	/**
	 * Checks that looking up a payload this test's cloud holds no transmitter for fails with the
	 * cloud's 404 code and message.
	 */
	@Test
	public void lookupFailureComesBackWithTheCloudsError() throws Exception {
		ResolveTransmittersRequest request = new ResolveTransmittersRequest();
		request.setPayload("0badc0de");
		request.setSighting(sighting("0badc0de", -70));
		client.resolveTransmitters(request, callback());
		assertEquals("404 Unknown transmitter 0badc0de", results.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void bufferedSightingsUpload() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ProximityAppContext.getInstance().setContext(app);
		SightingFacadeImpl facade = new SightingFacadeImpl(client, null, new ReceiverStore(app));
		final Semaphore stored = new Semaphore(0);
		// Releases one permit per stored sighting.
		facade.setListener(stored::release);
		facade.receiveSighting(sighting("aa01", -50));
		facade.receiveSighting(sighting("bb02", -60));
		// Both sightings must be stored before the upload starts, so that the upload sends them
		// both.
		assertTrue(stored.tryAcquire(2, 10, TimeUnit.SECONDS));
		// The interceptor runs while the upload request is being sent. It feeds a third sighting,
		// waits up to 10 seconds for that sighting to be stored, and puts stored or not stored on
		// the queue before the request goes on.
		rest.setInterceptors(Collections.<ClientHttpRequestInterceptor>singletonList((request, body, execution) -> {
			facade.receiveSighting(sighting("cc03", -70)); // seen while the upload is on its way
			try {
				results.add(stored.tryAcquire(10, TimeUnit.SECONDS) ? "stored" : "not stored");
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			return execution.execute(request, body);
		}));
		facade.uploadSightings(this.<Void>callback());
		// stored must come before success, because the interceptor runs before the request
		// completes.
		assertEquals("stored", results.poll(10, TimeUnit.SECONDS));
		assertEquals("success", results.poll(10, TimeUnit.SECONDS));
		// The two uploaded sightings leave the buffer, while cc03, fed during the upload, stays
		// pending.
		assertEquals(1, facade.getPendingCount());
		// The first body posted to /v1/sightings must hold both of the earlier payloads.
		String body = cloud.posted.get("/v1/sightings").get(0);
		assertTrue(body, body.contains("\"payload\":\"aa01\"") && body.contains("\"payload\":\"bb02\""));
		facade.shutdown();
	}

	@Test
	public void oauthErrorBodyIsParsed() {
		// The reason joins error and error_description with a colon and a space. A body that is
		// not such JSON, here HTML, gives null.
		ServerError error = new OAuthServerErrorParser().parse("{\"error\":\"invalid_grant\",\"error_description\":\"expired\"}");
		assertEquals("invalid_grant: expired", error.getReason());
		assertEquals(2001, error.getCode());
		assertNull(new OAuthServerErrorParser().parse("<html>Bad gateway</html>"));
	}
}
