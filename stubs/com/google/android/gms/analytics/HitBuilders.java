package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics library's hit builders (the library is not served here): an event
 * hit is the map of its fields.
 */
public class HitBuilders {
	public static class EventBuilder {
		private Map<String, String> mParams = new HashMap<String, String>();

		public EventBuilder setCategory(String category) {
			mParams.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mParams.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			mParams.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			mParams.put("value", String.valueOf(value));
			return this;
		}

		public Map<String, String> build() {
			return mParams;
		}
	}
}
