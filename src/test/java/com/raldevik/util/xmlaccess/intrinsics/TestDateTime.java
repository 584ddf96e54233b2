/*
 * Checks DateTime: formatting epoch milliseconds, reading fields out of date-time text, and
 * rejecting badly formed text. Formatting follows the JVM's default time zone, which the cached
 * formatter DateTime.df takes when it is made. getDateTimeIn therefore sets the default zone and
 * clears df before the call. Its finally block restores the zone and clears df again, so later
 * tests get a formatter in the original zone.
 */
package com.raldevik.util.xmlaccess.intrinsics;

import java.text.ParseException;
import java.time.Instant;
import java.util.Calendar;
import java.util.TimeZone;

import junit.framework.TestCase;

/**
 * Tests for DateTime.
 */
public class TestDateTime extends TestCase
{
   /**
    * getDateTime writes in the default time zone, which its formatter takes when it is made.
    */
   private static String getDateTimeIn(String zone, String instant)
   {
      TimeZone saved = TimeZone.getDefault();
      try
      {
         TimeZone.setDefault(TimeZone.getTimeZone(zone));
         // A formatter still cached here would keep the zone it was made in.
         DateTime.df = null;
         return DateTime.getDateTime(Instant.parse(instant).toEpochMilli());
      }
      finally
      {
         TimeZone.setDefault(saved);
         DateTime.df = null;
      }
   }

   public void testGetDateTime()
   {
      assertEquals("2024-03-15T10:20:30Z", getDateTimeIn("UTC", "2024-03-15T10:20:30Z"));
      // Half-hour offsets are kept: 10:20:30Z plus 5h30m is 15:50:30.
      assertEquals("2024-03-15T15:50:30+05:30", getDateTimeIn("Asia/Kolkata", "2024-03-15T10:20:30Z"));
      // Daylight time adds its hour to the zone's raw offset of -05:00.
      assertEquals("2024-07-01T06:00:00-04:00", getDateTimeIn("America/New_York", "2024-07-01T10:00:00Z"));
   }

   public void testGetters() throws Exception
   {
      String dt = "2024-03-15T07:08:09.25-05:30";
      // The century is the year divided by 100: 2024 gives 20.
      assertEquals(20, DateTime.getCentury(dt));
      assertEquals(2024, DateTime.getYear(dt));
      assertEquals(3, DateTime.getMonth(dt));
      assertEquals(15, DateTime.getDay(dt));
      assertEquals(7, DateTime.getHour(dt));
      assertEquals(8, DateTime.getMinutes(dt));
      assertEquals(9.25, DateTime.getSeconds(dt), 0.0);
      assertEquals(Calendar.FRIDAY, DateTime.getDayOfWeek(dt));
      // Index 22 is the '-' after ".25". The fractional seconds are skipped over, and the zone
      // start is not taken as a fixed position.
      assertEquals(22, DateTime.findTZStart(dt));
      // "-05:30" gives -(5×60+30)×60000 = -19800000 ms, with the sign taken from the text.
      assertEquals(-(5 * 60 + 30) * 60000L, DateTime.getTimeZoneOffset(dt));
      assertEquals(0L, DateTime.getTimeZoneOffset("2024-03-15T07:08:09Z"));
   }

   public void testGetSystemTime() throws Exception
   {
      // 10:00 at +02:00 is 08:00 UTC: the offset is subtracted to get epoch milliseconds.
      assertEquals(Instant.parse("2024-01-01T08:00:00Z").toEpochMilli(),
         DateTime.getSystemTime("2024-01-01T10:00:00+02:00"));
   }

   public void testMalformed()
   {
      // A one-digit month, no zone, a two-digit year, and an offset without a colon.
      String[] bad = { "2024-3-15T07:08:09Z", "2024-03-15T07:08:09", "99-03-15T07:08:09Z", "2024-03-15T07:08:09+0530" };
      for (int i = 0; i < bad.length; i++)
      {
         try
         {
            // Any of the three calls may throw. fail throws an AssertionFailedError, which this
            // catch does not take, so the test only passes on a ParseException.
            DateTime.getMonth(bad[i]);
            DateTime.getCentury(bad[i]);
            DateTime.getSystemTime(bad[i]);
            fail("No ParseException for " + bad[i]);
         }
         catch (ParseException e)
         {
         }
      }
   }
}
