package com.sollelia.app.thirdparty;

/**
 * The converter under the name the profile screen's save path uses: JalaliCalendar itself.
 */
public class ProfileJalaliCalendar extends JalaliCalendar {
}
