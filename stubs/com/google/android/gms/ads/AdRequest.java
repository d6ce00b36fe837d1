// Stand-in for the ads library's AdRequest: no ad service is reached here. It only keeps the
// request agent that the app sets, so that the app's code builds and runs.
package com.google.android.gms.ads;

public class AdRequest {

	private final String requestAgent;

	private AdRequest(String requestAgent) {
		this.requestAgent = requestAgent;
	}

	public String getRequestAgent() {
		return requestAgent;
	}

	public static class Builder {

		private String requestAgent;

		public Builder setRequestAgent(String requestAgent) {
			this.requestAgent = requestAgent;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(requestAgent);
		}
	}
}
