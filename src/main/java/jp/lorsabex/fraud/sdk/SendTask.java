/*
 * Runnable that, when run, passes its stored request's listener, force flag and session id to the
 * shared SDK instance's send.
 */
package jp.lorsabex.fraud.sdk;

public class SendTask implements Runnable {

	public final SendRequest request;

	public SendTask (final SendRequest request) {

		this.request = request;
	}

	@Override
	public void run () {
		FraudAlertSDK._sharedInstance.send
		(
			request.listener,
			request.forceInitialize,
			request.sessionId
		);
	}
}
