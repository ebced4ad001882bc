/*
 * Handles the relay server's response that carries the encryption key during splash startup. On
 * success it AES-decrypts the hex-encoded value under a key built from a fixed hex constant. It
 * then stores the result on the application, clears the session key and continues startup. Every
 * other callback shows an error dialog instead and does not call runStartupSequence.
 */
package app.passbook.handler;

import app.common.CommonUtil;

import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.net.task.ResponseListener;

import jp.co.talvozo.android.passbook.R;
import jp.co.talvozo.android.passbook.activity.SplashPrActivity;
import jp.co.talvozo.android.passbook.component.MessageDialog;
import jp.co.talvozo.android.passbook.util.HashUtil;

public class EncryptionKeyListener implements ResponseListener {
	public final SplashPrActivity		activity;

	public EncryptionKeyListener(final SplashPrActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(final Map<String, Object> responseData) {
		final String value = (String) responseData.get("ENCRYPTION_KEY");
		String key = null;

		// A blank value stores an empty key; a decryption or decoding failure below stores null
		// instead.
		if (!CommonUtil.isBlank(value)) {
			final byte[] encrypted = HashUtil.hexToBytes(value);
			final byte[] handKey = HashUtil.hexToBytes("c4e81b0a6f3d9275e1a8c0b64f27d93a");
			// Only the first 16 bytes of padKey's output go into the key spec, which gives an
			// AES-128 key.
			final byte[] secretKey = HashUtil.padKey(handKey);
			final SecretKeySpec secretKeySpec = new SecretKeySpec(secretKey, 0, 16, "AES");

			String hexSeed;
			try {
				// Plain "AES" uses the provider's default mode and padding. Any exception here,
				// including bad padding caused by a wrong key, leaves hexSeed null.
				final Cipher cipher = Cipher.getInstance("AES");
				cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
				final byte[] decrypted = cipher.doFinal(encrypted);
				hexSeed = new String(decrypted, "UTF-8");
			} catch (final Exception ex) {
				hexSeed = null;
			}
			if (hexSeed != null) {
				try {
					// The decrypted text is itself hex, so decoding it once more gives the key
					// string: hex to bytes, bytes to UTF-8 text, that text decoded from hex, then
					// read as UTF-8.
					key = new String(HashUtil.hexToBytes(hexSeed), "UTF-8");
				} catch (final UnsupportedEncodingException ex) {
					key = null;
				}
			}
		} else {
			key = "";
		}
		activity.application.encryptionKey = key;
		// the new relay session has no session key until its login
		activity.application.sessionKey = null;

		// This runs even when key ended up null.
		activity.runStartupSequence();
	}

	@Override
	public void onFailure(final Throwable error) {
		final MessageDialog dialog = new MessageDialog(activity);
		// A timeout or interrupted read shows msg_901; any other error shows msg_904 with the
		// relay system error text.
		if (error instanceof InterruptedIOException) {
			dialog.showFormattedMessage(R.array.msg_901, true);
		} else {
			dialog.showFormattedMessage(R.array.msg_904, true, activity.getResources().getString(R.string.relay_system_err));
		}
	}

	@Override
	public void onMessage(final String message) {
		final String title = activity.getResources().getString(R.string.relay_response_err);
		new MessageDialog(activity).showFormattedMessage(R.array.msg_904, true, title);
	}

	@Override
	public void onHttpError(final int statusCode) {
		final String text = activity.getResources().getString(R.string.http_status_err);
		// The status code is appended in parentheses, so a 503 gives the error text followed by
		// (503).
		new MessageDialog(activity).showFormattedMessage(R.array.msg_904, true, text + "(" + statusCode + ")");
	}

	@Override
	public void onError(final String pattern, final String code) {
		final MessageDialog dialog = new MessageDialog(activity);
		// Only the code is shown to the user; the pattern argument is ignored.
		dialog.showFormattedMessage(R.array.msg_905, true, code);
	}
}
