package com.pritato.rainsounds.nature.relax;

import com.pritato.rainsounds.nature.relax.help.util.ValueFormatter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ValueFormatterTest {

	ValueFormatter formatter = new ValueFormatter();

	@Test
	public void durationsShowMinutesAndSecondsAndHoursFromAnHour() {
		assertEquals("0:00", formatter.formatDuration(0));
		assertEquals("1:05", formatter.formatDuration(65000));
		assertEquals("59:59", formatter.formatDuration(3599999));
		assertEquals("1:00:00", formatter.formatDuration(3600000));
		assertEquals("1:02:05", formatter.formatDuration(3725000));
		assertEquals("2:10:45", formatter.formatDuration(7845000));
	}

	@Test
	public void progressScalesToAndFromMilliseconds() {
		assertEquals(50, formatter.computePercent(45000, 90000));
		assertEquals(100, formatter.computePercent(90000, 90000));
		assertEquals(0, formatter.computePercent(1000, 0));
		assertEquals(45000, formatter.scaleByPercent(50, 90000));
		assertEquals(36000000, formatter.scaleByPercent(100, 36000000));
	}
}
