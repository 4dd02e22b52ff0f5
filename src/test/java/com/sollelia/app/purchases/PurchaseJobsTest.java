package com.sollelia.app.purchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sollelia.app.R;
import com.sollelia.app.activities.PurchaseChargeActivity;
import com.sollelia.app.app.KarenApplication;
import com.sollelia.app.data.InquirySuccessPayModel;
import com.sollelia.app.data.Statics;
import com.sollelia.server.BackEndServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The purchase jobs, each from its screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    private BackEndServer server;
    private BackEndServer.Account account;

    @Before
    public void activatedApp() throws Exception {
        server = BackEndServer.start();
        Statics.setServerAddress(server.getAddress());
        account = server.account(KarenApplication.getDeviceIdentifier());
        // What activation and registration leave behind.
        Statics.setMobileNumber("09121234567");
        Statics.setApplicationId(1001);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void topUpChargeReservesTheChosenProductAndOpensTheGateway() {
        PurchaseChargeActivity activity = Robolectric.buildActivity(PurchaseChargeActivity.class).setup().get();
        EditText number = activity.findViewById(R.id.act_purchase_charge2_tv_cell_number);
        number.setText("09351234567");
        activity.findViewById(R.id.crd_choose_charge).performClick();
        ListView groups = activity.findViewById(R.id.list_view_prefix_phone);
        waitFor(() -> groups.getAdapter() != null && groups.getAdapter().getCount() > 0);
        // Irancell: direct, special, PIN, custom; the first is the direct charge.
        groups.performItemClick(groups.getAdapter().getView(0, null, groups), 0, 0);
        RecyclerView products = activity.findViewById(R.id.frg_mci_charge_recycler_view);
        products.measure(0, 0);
        products.layout(0, 0, 1000, 4000);
        idle();
        products.getChildAt(1).findViewById(R.id.item_charge_liner).performClick();
        TextView amount = activity.findViewById(R.id.charge_show_item_selected).findViewById(R.id.tv_charge_amount);
        assertEquals(com.sollelia.app.utilities.Tools.formatPriceToFarsi("21800") + "ریال", amount.getText().toString());

        activity.findViewById(R.id.charge_show_item_selected).findViewById(R.id.btn_pay).performClick();
        Intent gateway = waitForStarted(activity, Intent.ACTION_VIEW);
        List<InquirySuccessPayModel> saved = LitePal.findAll(InquirySuccessPayModel.class);
        assertEquals(server.getAddress() + "/pay/" + saved.get(0).getRefNo(), gateway.getDataString());
    }

    // ---- driving the looper ----

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Idles the main looper until the condition holds, for requests coming back from the server. */
    private static void waitFor(BooleanSupplier condition) {
        long until = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < until);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next started activity intent with this action, waiting for it. */
    private static Intent waitForStarted(Activity activity, String action) {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
                if (action == null || action.equals(next.getAction())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
