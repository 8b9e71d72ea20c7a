/*
 * Formats a Date as a Solar Hijri "year/MM/dd" string. format reads the Gregorian year, month and
 * day through a Calendar in the default time zone. JalaliDate converts them to Solar Hijri by
 * counting days within the year. format then pads month and day to two digits.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class PersianDateFormatter {
    public static String format(Date date) {
        // A fixed locale is passed to String.format so the padding doesn't follow the device's
        // default locale.
        Locale locale = new Locale("en_US");
        // JalaliDate is an inner class, so it has to be created through an enclosing instance.
        PersianDateFormatter formatter = new PersianDateFormatter();

        // Calendar.getInstance uses the default time zone, so the same instant can map to
        // different days on different devices.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        final JalaliDate jd = formatter.new JalaliDate(calendar);

        return String.valueOf(jd.year) + "/" + String.format(locale, "%02d", jd.month) + "/" +
                String.format(locale, "%02d", jd.day);
    }

    /** A Gregorian date converted to the Solar Hijri calendar. */
    public final class JalaliDate {
        public int day;
        public int month;
        public int year;

        public JalaliDate(Calendar cal) {
            int gy = cal.get(Calendar.YEAR);
            int gm = cal.get(Calendar.MONTH) + 1;
            int gd = cal.get(Calendar.DAY_OF_MONTH);
            cal.get(Calendar.DAY_OF_WEEK);

            // days before each Gregorian month, for common and leap years
            int gdm[] = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
            int gdmLeap[] = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};

            // Any year divisible by 4 takes the leap-year table; century years get no special
            // case.
            int yearMod = gy % 4;
            // In a common year the Solar Hijri year starts on day 80 (March 21): day 80 becomes
            // day 1, month 1, year gy - 621.
            int newYearDay = 79;
            if (yearMod != 0) {
                day = gdm[gm - 1] + gd;
                if (day > 79) {
                    day = day - 79;
                    // The first six months have 31 days each, 186 in all: day 31 stays month 1 day
                    // 31, and day 32 becomes month 2 day 1.
                    if (day <= 186) {
                        if (day % 31 != 0) {
                            month = day / 31 + 1;
                            day = day % 31;
                        } else {
                            month = day / 31;
                            day = 31;
                        }
                        year = gy - 621;
                    } else {
                        // From month 7 on, months have 30 days: day 187 becomes month 7 day 1.
                        day = day - 186;
                        if (day % 30 != 0) {
                            month = day / 30 + 7;
                            day = day % 30;
                        } else {
                            month = day / 30 + 6;
                            day = 30;
                        }
                        year = gy - 621;
                    }
                } else {
                    // Dates before the new year fall in months 10 to 12 of the previous year. Jan
                    // 1 2023 gives 1 + 10 = 11, so month 10, day 11, year 1401. Jan 1 2021 takes
                    // the 11 offset and becomes month 10 day 12 of 1399.
                    day = day + (gy > 1996 && yearMod == 1 ? 11 : 10);
                    if (day % 30 != 0) {
                        month = day / 30 + 10;
                        day = day % 30;
                    } else {
                        // An exact multiple of 30 is the last day of the previous month: 30 gives
                        // month 10 day 30, not month 11 day 0.
                        month = day / 30 + 9;
                        day = 30;
                    }
                    year = gy - 622;
                }
            } else {
                day = gdmLeap[gm - 1] + gd;
                // In leap years from 1996 the cut stays at 79. March 20 2024 is day 80, so it
                // becomes month 1 day 1 of 1403. Before 1996 the cut is 80.
                if (gy < 1996) {
                    newYearDay = 80;
                }
                if (day > newYearDay) {
                    day = day - newYearDay;
                    if (day <= 186) {
                        if (day % 31 != 0) {
                            month = day / 31 + 1;
                            day = day % 31;
                        } else {
                            month = day / 31;
                            day = 31;
                        }
                        year = gy - 621;
                    } else {
                        day = day - 186;
                        if (day % 30 != 0) {
                            month = day / 30 + 7;
                            day = day % 30;
                        } else {
                            month = day / 30 + 6;
                            day = 30;
                        }
                        year = gy - 621;
                    }
                } else {
                    // Leap years always use an offset of 10 here, whatever the year.
                    day = day + 10;
                    if (day % 30 != 0) {
                        month = day / 30 + 10;
                        day = day % 30;
                    } else {
                        month = day / 30 + 9;
                        day = 30;
                    }
                    year = gy - 622;
                }
            }
        }
    }
}
