/*
 * Resolves a sighting's payload through an HTTP GET and passes the decoded response to the
 * callback's success. The URL comes from alternateResolveUrl when the sighting's service ID equals
 * the alternate Bluetooth service ID, and from resolveUrl otherwise. Thrown exceptions are turned
 * into failure callbacks by RequestTask.submit.
 */
package com.ralrelix.proximity.core.service.task;

import com.ralrelix.internal.InternalUtils;
import com.ralrelix.internal.json.JsonMapper;
import com.ralrelix.proximity.core.service.task.ServiceUrls;
import com.ralrelix.logging.Logger;
import com.ralrelix.proximity.ProximityCallback;
import com.ralrelix.proximity.core.bluetooth.BluetoothUuids;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersRequest;
import com.ralrelix.proximity.core.service.protocol.ResolveTransmittersResponse;

import org.springframework.web.client.RestTemplate;

public class ResolveTransmittersTask extends RequestTask<ResolveTransmittersRequest, ResolveTransmittersResponse> {
	private static final Logger logger = InternalUtils.getLogger(ResolveTransmittersTask.class.getName());

	public ResolveTransmittersTask(ServiceUrls requestContext) {
		super(requestContext);
	}

	/**
	 * @see com.ralrelix.proximity.core.service.task.RequestTask#execute(Object,
	 *      ProximityCallback, RestTemplate)
	 */
	@Override
	public final void execute(final ResolveTransmittersRequest t, final ProximityCallback<ResolveTransmittersResponse> callback,
			RestTemplate restTemplate) {
		
		// A null sighting or service ID throws here, and submit's handler reports it through
		// callback.failure.
		String url = (t.getSighting().getServiceId().equals(BluetoothUuids.ALTERNATE_SERVICE_ID))
				? urls.alternateResolveUrl(t
						.getPayload()) : urls.resolveUrl(t
								.getPayload());
		
		ResolveTransmittersResponse response = restTemplate.getForObject(url, ResolveTransmittersResponse.class);
		if (logger.isDebugEnabled()) {
			// renders the response only when debugging is enabled
			JsonMapper.toString(response, 4);
		}
		// Attaching the request's sighting tells the callback which sighting this answer belongs
		// to.
		response.setSighting(t.getSighting());
		callback.success(response);
	}
}
