/*
 * Checks what each KochavaSDK method hands the tracker: before each test a loader activity is set
 * up and a session started, the tracker class logs one line per call under "KochavaTracker", and
 * the tests read those lines, and the extension's error-level lines under "s3eKochava", back from
 * ShadowLog.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KochavaSDKTest {
  private final KochavaSDK kochava = new KochavaSDK();

  @Before
  public void startSession() {
    Robolectric.buildActivity(LoaderActivity.class).setup();
    kochava.s3eKochavaStartSession("app1", "USD", "player", "p1", true);
  }

  /** What the tracker stand-in was handed, a line a call, after the session's start. */
  private List<String> tracker() {
    List<String> calls = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KochavaTracker")) calls.add(item.msg);
    // Drops the first line, the session's start, so this relies on the start having logged exactly
    // once before any other call.
    return calls.subList(1, calls.size());
  }

  private boolean logged(String message) {
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("s3eKochava")) {
      if (item.type == Log.ERROR && item.msg.equals(message)) return true;
    }
    return false;
  }

  @Test
  public void startSessionHandsEverythingToANewTracker() {
    String start = ShadowLog.getLogsForTag("KochavaTracker").get(0).msg;
    // The start line prints the whole data map; the two identity arguments arrive in it as a
    // one-entry map.
    for (String part : new String[] {"kochava_app_id=app1", "currency=USD", "identity_link={player=p1}", "debug=true"}) {
      assertTrue(start, start.contains(part));
    }
  }

  @Test
  public void identityLinksReachTheTrackerAsPairs() {
    kochava.s3eKochavaAddIdentityLink("a:1|b:2");
    assertEquals(List.of("linkIdentity {a=1, b=2}"), tracker());
  }

  @Test
  public void flagsReachTheTracker() {
    kochava.s3eKochavaSetAdLimitTracking(true);
    kochava.s3eKochavaSetErrorDebug(true);
    kochava.s3eKochavaSetEnableDebug(false);
    assertEquals(List.of("setAppLimitTracking true", "setErrorDebug true", "enableDebug false"), tracker());
  }

  @Test
  public void eventGoesAsJsonLeavingOutEntriesWithoutAColon() {
    // The entry "oops" has no colon, so it is dropped and one error is logged; values stay JSON
    // strings, "3" and not 3.
    kochava.s3eKochavaCallEvent("level", "level:3|oops|score:50");
    assertEquals(List.of("event level {\"level\":\"3\",\"score\":\"50\"}"), tracker());
    assertTrue(logged("bad-formatted eventData"));
  }

  @Test
  public void eventWithoutPairsGoesRawAndOneTooLongForBothFormsGoesNot() {
    kochava.s3eKochavaCallEvent("raw", "justtext");
    // Two plus 80 characters: 82 raw and 88 as {"k":"v…"}, both over 75, so no tracker line is
    // expected for it, while "justtext" (8 characters, no pair) goes through raw.
    String tooLong = "k:" + "v".repeat(80);
    kochava.s3eKochavaCallEvent("long", tooLong);
    assertEquals(List.of("event raw justtext"), tracker());
    assertTrue(logged("Characters exceed 75"));
  }

  @Test
  public void spatialEventCarriesItsCoordinates() {
    kochava.s3eKochavaCallEventSpacial("jump", 1, 2, 3, "height:2");
    assertEquals(List.of("eventSpatial jump 1,2,3 {\"height\":\"2\"}"), tracker());
  }
}
