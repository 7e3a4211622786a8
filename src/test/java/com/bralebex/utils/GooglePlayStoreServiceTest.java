/*
 * Checks in-app billing in GooglePlayStoreService and IabHelper against store, an in-process
 * billing service that Robolectric binds once register() has run. Native results are collected in
 * NativeCalls.calls. Products, ownership, payment and the signing key are set on store before the
 * activity starts. Purchases are launched through an intent sender and finished by passing
 * store.purchaseResult() into onActivityResult. Billing work finishes off the main thread, so
 * await() polls while idling the main looper.
 */
package com.bralebex.utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Base64;
import com.android.vending.billing.BillingServiceStandIn;
import com.bralebex.NativeCalls;
import com.bralebex.app.AppActivity;
import com.bralebex.utils.googleplayiab.*;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeCalls.Store.class)
public class GooglePlayStoreServiceTest {
    /**
     * The activity must use this request code for purchases; both the intent-sender request and
     * the result fed back are checked against it.
     */
    static final int RC = 728748;
    final Application app = RuntimeEnvironment.getApplication();
    final List<String> calls = NativeCalls.calls;
    /**
     * Rebuilt in each setUp, so products, ownership and payment state do not carry between tests.
     */
    BillingServiceStandIn store;

    @Before
    public void setUp() throws Exception {
        calls.clear();
        // sInventory is static; clearing it keeps an inventory from a previous test from answering
        // queries.
        GooglePlayStoreService.sInventory = null;
        store = new BillingServiceStandIn(app);
        // Prices are in micros: 1500000 appears as 1.5 USD and 6000000 as 6 EUR in the product
        // JSON below.
        store.addProduct("gems_100", "100 Gems", "A pouch", 1500000, "USD");
        store.addProduct("gems_500", "500 Gems", "A chest", 6000000, "EUR");
    }

    /**
     * Binding to the billing service resolves only after this mapping, so a start() before
     * register() finds no service.
     */
    void register() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), store);
    }

    AppActivity start() {
        AppActivity a = Robolectric.buildActivity(AppActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return a;
    }

    /**
     * Polls up to 500 × 10 ms, idling the main looper each time so posted callbacks run, then
     * asserts the condition a final time.
     */
    static void await(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 500 && !c.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(c.getAsBoolean());
    }

    /**
     * Waits only until enough calls exist, then compares the whole list, so extra or reordered
     * calls fail.
     */
    void awaitCalls(String... expected) throws InterruptedException {
        await(() -> calls.size() >= expected.length);
        assertEquals(Arrays.asList(expected), calls);
    }

    @Test
    public void setupAnswersWhetherTheServiceIsThere() throws Exception {
        // The first activity finds no service and reports false; the second, started after
        // register(), reports true.
        start();
        register();
        start();
        awaitCalls("onSetupFinish false", "onSetupFinish true");
    }

    @Test
    public void productsConsumeAndReset() throws Exception {
        store.own("gems_500", "");
        register();
        start();
        calls.clear();
        GooglePlayStoreService.requestProducts("[\"gems_100\",\"gems_500\"]");
        awaitCalls("onRequestProductFinish true [{\"productId\":\"gems_100\",\"currencyCode\":\"USD\",\"price\":1.5,\"title\":\"100 Gems\",\"own\":0},"
                + "{\"productId\":\"gems_500\",\"currencyCode\":\"EUR\",\"price\":6,\"title\":\"500 Gems\",\"own\":0}]");
        calls.clear();
        // A bare id that is not a JSON array is expected to add no call, so the only entry is
        // onConsumeFinish with empty text.
        GooglePlayStoreService.requestProducts("gems_100");
        GooglePlayStoreService.consumeProduct("[\"gems_100\"]");
        awaitCalls("onConsumeFinish ");
        // clearInventory ends by showing an alert dialog with the reset message.
        GooglePlayStoreService.clearInventory();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Reset is done. Exit.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void buyIsRefusedUnpaidAndWithoutAValidSignature() throws Exception {
        register();
        AppActivity a = start();
        calls.clear();
        // buy must start the store's intent sender for result with RC.
        GooglePlayStoreService.buy("gems_100");
        assertEquals(RC, shadowOf(a).getLastIntentSenderRequest().requestCode);
        // This first result arrives while store.paid is false. The second is paid, but its
        // signature does not verify against the app's key. Both report failure, yet the product
        // stays owned in the store.
        a.onActivityResult(RC, Activity.RESULT_OK, store.purchaseResult());
        store.paid = true;
        GooglePlayStoreService.buy("gems_100");
        a.onActivityResult(RC, Activity.RESULT_OK, store.purchaseResult());
        awaitCalls("onBuyFinish gems_100 false", "onBuyFinish gems_100 false");
        assertTrue(store.owned.containsKey("gems_100"));
    }

    @Test
    public void helperAcceptsOnlyPurchasesSignedWithItsKey() throws Exception {
        // A fresh RSA key pair: store signs with the private key and IabHelper is built from the
        // Base64 public key, so only data store signed verifies.
        KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        store.signer = kp.getPrivate();
        // Appending a space to the first element of the record own() returns changes the signed
        // data, so gems_500 fails verification and is missing from the inventory below.
        store.own("gems_500", "")[0] += " ";
        register();
        IabHelper h = new IabHelper(app, Base64.encodeToString(kp.getPublic().getEncoded(), Base64.DEFAULT));
        List<Object> got = new ArrayList<>();
        h.startSetup(got::add);
        shadowOf(getMainLooper()).idle();
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        store.paid = true;
        // The listener adds the purchase on success or the result otherwise, so got[1] is a
        // Purchase only if verification passed.
        h.launchPurchaseFlow(a, "gems_100", 5, (r, p) -> got.add(r.isSuccess() ? p : r), "");
        // A result with another request code is not handled and returns false.
        assertFalse(h.handleActivityResult(6, Activity.RESULT_OK, new Intent()));
        assertTrue(h.handleActivityResult(5, Activity.RESULT_OK, store.purchaseResult()));
        assertEquals("gems_100", ((Purchase) got.get(1)).getSku());
        assertTrue(((IabResult) got.get(0)).isSuccess());

        h.queryInventoryAsync(false, null, (r, inv) -> got.add(inv));
        await(() -> got.size() > 2);
        Inventory inv = (Inventory) got.get(2);
        assertNull(inv.getPurchase("gems_500"));
        // Only verified purchases are in the inventory, so consuming them all removes gems_100 and
        // leaves the altered gems_500 owned.
        h.consumeAsync(inv.getAllPurchases(), (ps, rs) -> got.addAll(rs));
        await(() -> got.size() > 3);
        assertTrue(((IabResult) got.get(3)).isSuccess());
        assertEquals(Set.of("gems_500"), store.owned.keySet());
    }
}
