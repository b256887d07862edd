/*
 * Contract for objects that load their state from a Bundle and write it into a new Bundle.
 */
package com.solroren.prayers.service;

import android.os.Bundle;

public interface Bundleable {
	public void readFromBundle(Bundle bundle);

	public Bundle writeToBundle();
}
