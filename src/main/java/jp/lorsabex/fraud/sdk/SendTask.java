package jp.lorsabex.fraud.sdk;

public class SendTask implements Runnable {

	public final SendRequest outer;

	public SendTask (final SendRequest outer) {

		this.outer = outer;
	}

	@Override
	public void run () {
		// The request's fields are read when the task runs, not when it is built.
		FraudAlertSDK._sharedInstance.send
		(
			outer.listener,
			outer.forceInitialize,
			outer.sessionId
		);
	}
}
