package com.ralrelix.proximity.core.service.task;

import com.ralrelix.internal.InternalUtils;
import com.ralrelix.proximity.core.service.task.ServiceUrls;
import com.ralrelix.logging.Logger;
import com.ralrelix.proximity.ProximityCallback;
import com.ralrelix.proximity.ProximityError;
import com.ralrelix.proximity.core.concurrent.ThreadPools;
import com.ralrelix.proximity.core.service.protocol.ServerError;
import com.ralrelix.proximity.core.service.protocol.parser.ServerErrorParser;
import com.ralrelix.proximity.core.service.protocol.parser.ServerErrorParserImpl;

import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.RestTemplate;

/**
 * T is the request type and V is the response body type handed to the callback.
 */
public abstract class RequestTask<T, V> {
	protected ServiceUrls urls;
	final static Logger logger = InternalUtils.getLogger(RequestTask.class.getSimpleName());
	
	public RequestTask(ServiceUrls urls){
		this.urls = urls;
	}
	
	/**
	 * Execute request task on a background thread, report failures to the callback
	 *  
	 * @param t the resource need to submit
	 * @param callback response execute status
	 * @param restTemplate request template
	 */
	public final void submit(final T t, final ProximityCallback<V> callback, final RestTemplate restTemplate) {
		Runnable r = new Runnable(){
			@Override
			public void run(){
				// Defaults used when the failure cannot be read from a server error body.
				int errorCode = ProximityError.PROXIMITY_UNKNOWN_TYPE.getCode();
				String errorMessage = "incomplete";
				try {
					try {
						execute(t, callback, restTemplate);
						// Success returns without reporting here, so execute must call
						// callback.success itself.
						return;
					} catch (Exception e) {
						errorMessage = "Error is:" + e.getMessage();
						if (e instanceof HttpClientErrorException) {
							HttpClientErrorException httpClientErrorException = (HttpClientErrorException)e;
							ServerErrorParser errorParser = new ServerErrorParserImpl();
							// A client error (4xx) body is parsed into the server's code and
							// reason. If the parser yields null, the next line throws, and the
							// outer handler reports "Error is:..." with the unknown code, then
							// rethrows.
							ServerError serverError = errorParser.parse(httpClientErrorException.getResponseBodyAsString());
							errorCode = serverError.getCode();
							errorMessage = serverError.getReason();
						}
					} catch (Throwable e) {
						// reported below as incomplete
					}
				} catch (Throwable e) {
					// handling the error failed: report what is known, then rethrow
					if (errorMessage != null) {
						callback.failure(errorCode, errorMessage);
					}
					throw e;
				}
				if (errorMessage != null) {
					callback.failure(errorCode, errorMessage);
				}
			}
		};
		
		// Returns at once; all results arrive on the callback from the pool thread.
		ThreadPools.getDefaultExecutor().execute(r);
	}
	
	/**
	 * Execute the task
	 * 
	 * @param t the resource need to submit
	 * @param callback response execute status
	 * @param restTemplate request template
	 */
	public abstract void execute(T t, ProximityCallback<V> callback, RestTemplate restTemplate);
}
