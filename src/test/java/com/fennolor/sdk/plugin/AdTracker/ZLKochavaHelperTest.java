/*
 * Checks that the helper passes events to the Kochava tracker only after an init with a non-empty
 * app GUID. Events sent before init, or after an init with an empty GUID, are not recorded, and
 * the Kochava id reads empty until then.
 */
package com.fennolor.sdk.plugin.AdTracker;

import static org.junit.Assert.*;

import com.kochava.base.Tracker;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZLKochavaHelperTest {

	@Test
	public void eventsReachTrackerOnlyAfterInit() {
		// Reset first, since the empty-list and exact-list checks below count every event the
		// tracker has recorded.
		Tracker.unConfigure(true);
		ZLKochavaHelper helper = ZLKochavaHelper.getInstance();
		helper.sendEvent("early", "1");
		assertEquals("", helper.getKochavaId());
		helper.init(RuntimeEnvironment.getApplication(), "");
		helper.sendEvent("empty-id", "2");
		assertTrue(Tracker.sentEvents().isEmpty());

		helper.init(RuntimeEnvironment.getApplication(), "guid-1");
		helper.sendEvent("level_up", "3");
		assertEquals(Arrays.asList("level_up|3"), Tracker.sentEvents());
		assertEquals("guid-1", Tracker.getAppGuid());
		assertFalse(helper.getKochavaId().isEmpty());
	}
}
