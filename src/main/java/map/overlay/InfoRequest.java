/*
 * A request whose URL is read from the wrapped RequestInfo and which sends no headers or params.
 */
package map.overlay;

import java.util.Map;

public class InfoRequest extends BaseRequest {
	public RequestInfo info;

	public InfoRequest(RequestInfo info) {
		this.info = info;
	}

	@Override
	public String getUrl() {
		// The URL is read when this is called, so a later change to info.url is picked up, and a
		// null info throws here.
		return this.info.url;
	}

	@Override
	public Map<String, String> getHeaders() {
		return null;
	}

	@Override
	public Map<String, String> getParams() {
		return null;
	}
}
