/*
 * Checks s3eDeltaDna against a local CollectServer started on a free port before each test and
 * stopped after it. Results are read from the JSON bodies the server keeps, from console output
 * captured by swapping System.out, and from lines logged under "s3eDeltaDna". Products gather
 * earlier-added currencies and items by name, rewards name products, and events name a reward and
 * products.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ideaworks3d.marmalade.LoaderActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class s3eDeltaDnaTest {
  /**
   * The starter product's expected JSON, compared as text, so its key order must match the order
   * in which the product's fields are put.
   */
  private static final String PRODUCT = "{\"realCurrency\":{\"realCurrencyType\":\"USD\",\"realCurrencyAmount\":99},"
      + "\"virtualCurrencies\":[{\"virtualCurrency\":{\"virtualCurrencyName\":\"gold\",\"virtualCurrencyType\":\"PREMIUM\",\"virtualCurrencyAmount\":100}}],"
      + "\"items\":[{\"item\":{\"itemName\":\"sword\",\"itemType\":\"weapon\",\"itemAmount\":1}}]}";

  private final s3eDeltaDna dna = new s3eDeltaDna();
  private CollectServer collect;

  @Before
  public void start() throws Exception {
    Robolectric.buildActivity(LoaderActivity.class).setup();
    collect = new CollectServer(0);
  }

  @After
  public void stop() {
    collect.stop();
  }

  /**
   * Captures what the calls print; the finally puts the console back even when they throw, so
   * later output still reaches it.
   */
  private String printed(Runnable calls) {
    PrintStream console = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      calls.run();
    } finally {
      System.setOut(console);
    }
    return out.toString();
  }

  /**
   * prepareProducts takes item, virtual currency and real currency names, in that argument order,
   * and files them under "starter".
   */
  private void prepareStarterPack() {
    dna.s3eDeltaDna_addRealCurrency("USD", 99);
    dna.s3eDeltaDna_addVirtualCurrency("gold", "PREMIUM", 100);
    dna.s3eDeltaDna_addItem("sword", "weapon", 1);
    dna.s3eDeltaDna_prepareProducts("starter", "sword", "gold", "USD");
  }

  @Test
  public void withoutTheSdkNothingIsCreatedOrUploaded() {
    // With no createSDK call, this and the upload each log "not instaciated" once, so exactly two
    // lines are expected.
    dna.s3eDeltaDna_createEvent("levelUp", "level:2", null, null);
    assertFalse(dna.s3eDeltaDna_uploadStoredEvents());
    List<String> errors = new ArrayList<>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("s3eDeltaDna")) errors.add(item.msg);
    assertEquals(List.of("not instaciated", "not instaciated"), errors);
  }

  @Test
  public void typedEventWithRewardAndProductsReachesTheCollectServer() throws Exception {
    dna.s3eDeltaDna_createSDK("env1", collect.url(), collect.url(), "hash", "secret");
    prepareStarterPack();
    dna.s3eDeltaDna_prepareRewards("daily", "starter");
    // The i: prefix gives the integer 42, b: the boolean true, and a pair without a type prefix a
    // string; productsReceived:starter puts the starter product's JSON under that key.
    dna.s3eDeltaDna_createEvent("transaction", "i:score:42|b:won:true|name:bob", "daily", "productsReceived:starter");
    dna.s3eDeltaDna_prepareProducts("bonus", "", "gold", "");
    // "missing" was never prepared, so the reward is expected to carry two products, now as an
    // array rather than the single object seen under "daily".
    dna.s3eDeltaDna_prepareRewards("bundle", "starter|bonus|missing");
    // Neither the pair naming an unknown product nor the entry without a colon adds a parameter,
    // leaving only "reward".
    dna.s3eDeltaDna_createEvent("refund", null, "bundle", "spent:missing|missing");

    assertTrue(dna.s3eDeltaDna_uploadStoredEvents());
    JSONObject event = new JSONObject(collect.bodies.get(0)).getJSONArray("eventList").getJSONObject(0);
    assertEquals("transaction", event.get("eventName"));
    JSONObject params = event.getJSONObject("eventParams");
    assertEquals(42, params.get("score"));
    assertEquals(true, params.get("won"));
    assertEquals("bob", params.get("name"));
    assertEquals("daily", params.getJSONObject("reward").get("rewardName"));
    assertEquals(PRODUCT, params.getJSONObject("reward").getJSONObject("rewardProducts").toString());
    assertEquals(PRODUCT, params.getJSONObject("productsReceived").toString());

    JSONObject refund = new JSONObject(collect.bodies.get(0)).getJSONArray("eventList").getJSONObject(1);
    JSONObject bundle = refund.getJSONObject("eventParams").getJSONObject("reward");
    assertEquals(PRODUCT, bundle.getJSONArray("rewardProducts").get(0).toString());
    assertEquals(2, bundle.getJSONArray("rewardProducts").length());
    assertEquals(1, refund.getJSONObject("eventParams").length());
  }

  @Test
  public void uploadFailsWhereNothingListensAndAfterClose() throws Exception {
    // Stopping first leaves the URL on a port where nothing listens, so the upload is expected to
    // fail.
    collect.stop();
    dna.s3eDeltaDna_createSDK("env1", collect.url(), collect.url(), "hash", "");
    dna.s3eDeltaDna_createEvent("levelUp", "level:2", null, null);
    assertFalse(dna.s3eDeltaDna_uploadStoredEvents());

    collect = new CollectServer(0);
    dna.s3eDeltaDna_createSDK("env1", collect.url(), collect.url(), "hash", "");
    // After close the upload is expected to return false without sending, so the new server keeps
    // no body.
    dna.s3eDeltaDna_closeSDK();
    assertFalse(dna.s3eDeltaDna_uploadStoredEvents());
    assertTrue(collect.bodies.isEmpty());
  }

  @Test
  public void emptyProductListsAreReported() {
    String out = printed(() -> dna.s3eDeltaDna_prepareProducts("empty", "", "", ""));
    // The printed order is items, real currency, virtual currency, which is not the argument
    // order.
    assertEquals("DeltaDNA : No items\nDeltaDNA : No real currency\nDeltaDNA : No virtual currency\n", out);
  }

  @Test
  public void logAllRewardsPrintsEachRewardWithItsJson() {
    prepareStarterPack();
    dna.s3eDeltaDna_prepareRewards("daily", "starter");
    dna.s3eDeltaDna_prepareRewards("weekly", "starter");
    String out = printed(dna::s3eDeltaDna_logAllRewards);
    for (String reward : new String[] {"daily", "weekly"}) {
      String json = "{\"rewardName\":\"" + reward + "\",\"rewardProducts\":" + PRODUCT + "}";
      assertTrue(out, out.contains("DeltaDNA : Reward " + reward + " " + json + "\n"));
    }
    assertEquals(2, out.split("\n").length);
  }
}
