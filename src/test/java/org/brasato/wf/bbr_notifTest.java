/*
 * Tests the bbr_notif service's Saturday notification by moving the local clock rather than real
 * time. setNow swaps the default time zone so that the current instant falls on a chosen weekday
 * and hour. tick then idles the main looper so that anything due in that span runs. take reads and
 * cancels what was posted, so a null after a tick proves that the tick posted nothing.
 * restoreClock puts back the JVM-wide zone and locale after each test.
 */
package org.brasato.wf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class bbr_notifTest {

    private static final long DAY = 24 * 3600 * 1000L;
    private final TimeZone zone = TimeZone.getDefault();
    private final Locale locale = Locale.getDefault();
    private wild_fresh game;
    private NotificationManager notifications;

    /** Sets a default time zone that puts now on the given day (0 is Sunday) and hour. */
    private static void setNow(int day, int hour) {
        long now = System.currentTimeMillis();
        // The Unix epoch day was a Thursday, which is 4 when Sunday is 0, so adding 4 before
        // taking mod 7 gives today's UTC weekday.
        int utcDay = (int) ((now / DAY + 4) % 7);
        // Example: if now is 10 days and 5 hours past the epoch, utcDay is (10+4)%7 = 0. For
        // Saturday 8:00 the offset is 6 days + 8 h - 5 h = 6 days 3 h. Local time is then day 16
        // at 8:00, and (16+4)%7 = 6.
        long offset = (day - utcDay) * DAY + hour * 3600 * 1000L - now % DAY;
        // A SimpleTimeZone with only a raw offset has no daylight saving, so the shift is exact.
        // The offset stays within about a week, which fits in an int.
        TimeZone.setDefault(new SimpleTimeZone((int) offset, "test"));
    }

    private void tick(int day, int hour) {
        setNow(day, hour);
        // Ninety seconds of main-looper time runs whatever the service has scheduled within that
        // span, under the weekday and hour just set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
    }

    /** The notification that the last tick posted, or null, then cleared as a user would. */
    private Notification take() {
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Cancelling everything means the next take sees only what later ticks post.
        notifications.cancelAll();
        // If one tick posted several notifications, only the first is returned and the rest are
        // dropped unchecked.
        return posted.isEmpty() ? null : posted.get(0);
    }

    @Before
    public void startGame() {
        // launch sets the static BUILD_MODE to 1, which this class never resets; 1 is the value
        // wild_freshTest restores after each of its tests.
        game = wild_freshTest.launch(true, 1).setup().get();
        notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void restoreClock() {
        // Both the zone and the locale are process-wide defaults changed by setNow and by the
        // tests, so without this later tests would run shifted.
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
    }

    @Test
    public void saturdayNotificationUntilStopped() {
        setNow(6, 8);
        wild_fresh.StartNotif();
        // StartNotif only records a start request on the activity. Building the service from that
        // recorded intent and calling startCommand is what actually runs it here.
        ServiceController<bbr_notif> service =
                Robolectric.buildService(bbr_notif.class, shadowOf(game).getNextStartedService()).create().startCommand(0, 1);
        // A plain idle runs only what is due now, so the first notification comes without
        // advancing the clock.
        shadowOf(Looper.getMainLooper()).idle();

        Notification n = take();
        assertEquals("Bumblebee Race", shadowOf(n).getContentTitle());
        // Tapping the notification must lead back to the game activity itself.
        assertEquals(wild_fresh.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        wild_fresh.StopNotif();
        assertEquals(bbr_notif.class.getName(), shadowOf(game).getNextStoppedService().getComponent().getClassName());
        // Robolectric does not destroy a service on a stop request, so the test destroys it and
        // then checks that its private database was closed.
        service.destroy();
        assertFalse(((SQLiteDatabase) ReflectionHelpers.getField(service.get(), "mStoreDB")).isOpen());
        // A Sunday and then the next Saturday must post nothing, showing that the destroyed
        // service leaves no pending work that notifies.
        tick(0, 8);
        tick(6, 8);
        assertEquals(null, take());
    }

    @Test
    public void oneNotificationEachSaturdayFromSevenInLocaleLanguage() {
        List<String> fr = Arrays.asList("Êtes-vous prêt? Envolons-nous!", "Envolons-nous?",
                "Ces vols dangereux vous donneront de l'adrénaline", "Beaucoup de différentes missions à venir",
                "Même les échecs vous feront sourire :)", "Du coucher au lever du soleil...");
        List<String> ru = Arrays.asList("Вы готовы? Полетели!", "Полетаем?", "Вас ждут опасные полеты и адреналин",
                "Много разнообразных миссий", "Даже неудачи рассмешат Вас :)", "От заката до рассвета...");
        // English is also the expected text for a locale with no list of its own, as the German
        // case below shows.
        List<String> en = Arrays.asList("Are you ready? Let's fly!", "Let's fly?",
                "Dangerous flights will give you adrenalin rush", "Lots of different missions ahead",
                "Even failures will make you smile :)", "From sunset to sunrise...");
        setNow(6, 6);
        // Only create is called, with no startCommand, so every notification in this test comes
        // from what create sets up.
        Robolectric.buildService(bbr_notif.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        // Saturday 6:00 is before seven, so nothing is posted yet.
        assertEquals(null, take());

        // The locale changes after the service exists and still takes effect, so the text is
        // picked when each notification is built.
        Locale.setDefault(Locale.FRENCH);
        tick(6, 7);
        assertTrue(fr.contains(shadowOf(take()).getContentText().toString()));
        tick(6, 23);
        // Later the same Saturday posts nothing: one notification per Saturday.
        assertEquals(null, take());

        Locale.setDefault(new Locale("ru"));
        // A tick on Monday first ensures the following Saturday counts as a new week.
        tick(1, 8);
        tick(6, 8);
        assertTrue(ru.contains(shadowOf(take()).getContentText().toString()));

        Locale.setDefault(Locale.GERMAN);
        // Locale.GERMAN has no list of its own, so the English texts are expected.
        tick(5, 8);
        tick(6, 8);
        assertTrue(en.contains(shadowOf(take()).getContentText().toString()));
    }
}
