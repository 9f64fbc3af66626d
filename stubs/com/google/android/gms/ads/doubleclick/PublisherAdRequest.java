/*
 * Stand-in for Google Mobile Ads' PublisherAdRequest and its Builder: not served by any registry
 * here; only the members this app calls. It only carries the test-device ids.
 */
package com.google.android.gms.ads.doubleclick;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PublisherAdRequest {

	private final List<String> _testDevices;

	private PublisherAdRequest(List<String> testDevices) {
		_testDevices = Collections.unmodifiableList(new ArrayList<String>(testDevices));
	}

	public static final class Builder {
		private final List<String> _testDevices = new ArrayList<String>();

		public Builder() {
		}

		public Builder addTestDevice(String deviceId) {
			_testDevices.add(deviceId);
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest(_testDevices);
		}
	}
}
