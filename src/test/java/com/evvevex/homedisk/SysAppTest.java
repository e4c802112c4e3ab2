/*
 * Checks the daily cache cleanup end to end. A directory listing is cached through DBHelper, then
 * serviceInit schedules a repeating RTC_WAKEUP alarm for the next local midnight. Firing that
 * alarm starts DeleteDBFileService, which removes the cached listing. The test drives the chain by
 * hand: it sends the alarm's PendingIntent, then builds and starts the service that intent
 * resolves to.
 */
package com.evvevex.homedisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.evvevex.homedisk.services.DeleteDBFileService;
import com.evvevex.homedisk.sql.DBHelper;

import java.time.LocalDate;
import java.time.ZoneId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class SysAppTest extends AppTestBase {

	@Test
	public void cacheIsClearedEveryMidnight() throws Exception {
		DBHelper db = new DBHelper(app());
		db.insertOrUpdateDirectoryValue("/Photos", "{\"contents\":[]}", USER);
		app().serviceInit();

		ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// Start of tomorrow in the default zone, in epoch millis. For example, a run at 15:20
		// gives 00:00 of the following day.
		long midnight = LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		// The scheduled trigger is truncated to whole seconds, so leftover milliseconds in it
		// cannot break the match with the zero-millisecond midnight.
		assertEquals(midnight, alarm.getTriggerAtMs() / 1000 * 1000);
		assertEquals(24 * 60 * 60 * 1000, alarm.getIntervalMs());
		assertTrue(shadowOf(alarm.operation).isServiceIntent());

		// Clearing the earlier starts makes getNextStartedService return the start that the
		// alarm's send causes, rather than one from serviceInit.
		shadowOf(app()).clearStartedServices();
		alarm.operation.send();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(DeleteDBFileService.class.getName(),
				app().getPackageManager().resolveService(started, 0).serviceInfo.name);
		// The started service is not run automatically here, so it is created and given one start
		// command with flags 0 and startId 1 before the cache is checked.
		Robolectric.buildService(DeleteDBFileService.class, started).create().startCommand(0, 1);
		assertNull(db.queryDirectoryPathByFilePath("/Photos", USER));
	}
}
