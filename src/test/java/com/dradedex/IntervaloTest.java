/*
 * Checks Intervalo on times parsed from "HH:mm". isNormal is true for 08:00–12:00 and false for
 * 22:00–02:00, which runs past midnight. The text forms render one pair as 24-hour or 12-hour
 * AM/PM times, and getHoras and getMinutos split "13:30" into 13 and 30.
 */
package com.dradedex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

public class IntervaloTest {

	/**
	 * Only hour and minute are parsed, with the US locale, so every Date falls on the same day and
	 * two ends differ by clock time alone.
	 */
	private static Date hora(String hhmm) throws Exception {
		return new SimpleDateFormat("HH:mm", Locale.US).parse(hhmm);
	}

	@Test
	public void normalAgainstOvernightInterval() throws Exception {
		assertTrue(new Intervalo(hora("08:00"), hora("12:00")).isNormal());
		assertFalse(new Intervalo(hora("22:00"), hora("02:00")).isNormal());
	}

	@Test
	public void timesIn12And24HourText() throws Exception {
		Intervalo intervalo = new Intervalo(hora("13:30"), hora("00:05"));
		assertEquals("13:30 - 00:05", intervalo.getIntervalo(true));
		// In 12-hour form 13:30 becomes 01:30 PM and 00:05 becomes 12:05 AM, with zero-padded
		// hours.
		assertEquals("01:30 PM - 12:05 AM", intervalo.getIntervalo(false));
		assertEquals("01:30 PM", Intervalo.getHoras("13:30", false));
		assertEquals(13, Intervalo.getHoras("13:30"));
		assertEquals(30, Intervalo.getMinutos("13:30"));
	}
}
