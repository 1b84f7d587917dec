/*
 * Drives both extensions end to end under Robolectric: a loader activity is set up, a local
 * collect server takes a free port, then KochavaSDK starts a session and sends events while
 * s3eDeltaDna builds products and a reward, logs an event, uploads it to that server and closes.
 */
import com.ideaworks3d.marmalade.LoaderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the engine loader's part and no more: builds both extensions and calls each public method
 * once, in a game's order. It asserts nothing; run it with mvn -q test -Dtest=MarmaladeExample.
 */
@RunWith(RobolectricTestRunner.class)
public class MarmaladeExample {
  @Test
  public void run() throws Exception {
    // Setting up runs onCreate, which fills LoaderActivity.m_Activity; this comes before either
    // extension is built.
    Robolectric.buildActivity(LoaderActivity.class).setup();
    // Echoes every later android.util.Log line, each tracker call among them, to the console.
    ShadowLog.stream = System.out;
    CollectServer collect = new CollectServer(0);

    KochavaSDK kochava = new KochavaSDK();
    kochava.s3eKochavaStartSession("example-app", "USD", "player", "p-17", true);
    kochava.s3eKochavaAddIdentityLink("email:ann@example.com|device:tablet");
    kochava.s3eKochavaSetAdLimitTracking(false);
    kochava.s3eKochavaCallEvent("levelComplete", "level:3|score:50");
    kochava.s3eKochavaCallEventSpacial("jump", 10, 20, 5, "height:2");
    kochava.s3eKochavaSetErrorDebug(true);
    kochava.s3eKochavaSetEnableDebug(true);

    s3eDeltaDna dna = new s3eDeltaDna();
    dna.s3eDeltaDna_createSDK("example-env", collect.url(), collect.url(), "hash", "secret");
    dna.s3eDeltaDna_addRealCurrency("USD", 99);
    dna.s3eDeltaDna_addVirtualCurrency("gold", "PREMIUM", 100);
    dna.s3eDeltaDna_addItem("sword", "weapon", 1);
    dna.s3eDeltaDna_prepareProducts("starterPack", "sword", "gold", "USD");
    dna.s3eDeltaDna_prepareRewards("dailyBonus", "starterPack");
    dna.s3eDeltaDna_logAllRewards();
    // Parameters are prefix:name:value pairs split by |; the reward and the products under
    // productsReceived are named as they were prepared above.
    dna.s3eDeltaDna_createEvent("transaction", "s:transactionName:starter|i:level:3",
        "dailyBonus", "productsReceived:starterPack");
    System.out.println("uploadStoredEvents returned " + dna.s3eDeltaDna_uploadStoredEvents());
    dna.s3eDeltaDna_closeSDK();
    collect.stop();
  }
}
