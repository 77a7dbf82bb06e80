/*
 * An upload request whose body is a private copy of zip bytes, with Content-Type and
 * Content-Length headers to match. The URL is filled from an encoded template and signed with the
 * hex MD5 of the first 50 body bytes followed by salt bytes.
 */
package map.overlay;

import java.util.HashMap;
import java.util.Map;

public class ZipUploadRequest extends BaseRequest {
	public byte[] content;
	/**
	 * The default "1" is replaced by the only constructor.
	 */
	public String sdkVersion = "1";

	public ZipUploadRequest(byte[] data, String version) {
		// Cloning keeps later writes to the caller's array out of the body, and a null array
		// throws here.
		content = data.clone();
		sdkVersion = version;
	}

	@Override
	public byte[] getBody() {
		return content;
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Content-Type", "application/zip");
		// The length is taken from the stored copy, so it matches what getBody returns.
		map.put("Content-Length", String.valueOf(content.length));
		return map;
	}

	@Override
	public String getUrl() {

		byte[] salt = StringCodec.toBytes("SIGN_SALT_PLACEHOLDER");
		byte[] signInput = new byte[salt.length + 50];
		// The body must hold at least 50 bytes, or System.arraycopy throws
		// IndexOutOfBoundsException.
		System.arraycopy(content, 0, signInput, 0, 50);
		System.arraycopy(salt, 0, signInput, 50, salt.length);

		return String.format(StringCodec.decode("IaHR0cDovL2xvZ3MuYW1hcC5jb20vd3MvbG9nL3VwbG9hZD9wcm9kdWN0PSVzJnR5cGU9JXMmcGxhdGZvcm09JXMmY2hhbm5lbD0lcyZzaWduPSVz"), new Object[]{"1", sdkVersion, "1", "open", StringCodec.toHex(util.core.SdkUtils.digest(signInput, "MD5"))});

	}

	@Override
	public Map<String, String> getParams() {
		return null;
	}

}
