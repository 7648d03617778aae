// Stand-in for the ads SDK's ad request: no ad is ever requested, so test devices are not kept.
package com.google.ads;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public void addTestDevice(String testDevice) {
	}
}
