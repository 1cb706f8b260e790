/*
 * Builds a payment-by-SMS request with the VelmeTro SDK inside a Robolectric activity and prints
 * what its dialog shows. A local ServicesGateway server is started first, and its URL goes to the
 * SDK through the velmetro.servicesUrl system property. SIM and network values are then set on the
 * activity's telephony shadow. The host-app calls follow: build the request, then ask for payment.
 * Draining the main looper brings up the dialog, and the amount text and the two button labels are
 * read from it before the gateway stops.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.velmetro.android.VelmeTro;
import com.velmetro.android.dialogs.PaymentDialog;
import com.velmetro.android.orm.PaymentRequest;
import com.velmetro.android.ui.payment.PaymentLayout;

import gateway.ServicesGateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * A host app's part of a payment by SMS, on a Robolectric device with a Lithuanian SIM and the
 * services-generate replacement on 127.0.0.1: mvn -q test -Dtest=VelmeTroExample
 */
@RunWith(RobolectricTestRunner.class)
public class VelmeTroExample {
    @Test
    public void payBySms() throws Exception {
        // Port 0 lets the system choose a free port, so the property on the next line has to read
        // the real port back from the running server.
        HttpServer gateway = ServicesGateway.start(0);
        // Set before the SDK object is created and asked to pay, so every SDK call below already
        // sees the local URL.
        System.setProperty("velmetro.servicesUrl", "http://127.0.0.1:" + gateway.getAddress().getPort() + "/mp-sdk/services-generate");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SIM and network values are set on this activity's TelephonyManager shadow before
        // requestPayment runs, so the SDK reads them from the device it is given.
        ShadowTelephonyManager sim = shadowOf(activity.getSystemService(TelephonyManager.class));
        sim.setSimSerialNumber("89370012345");
        sim.setSimCountryIso("lt");
        sim.setSimOperator("24601");
        sim.setNetworkOperator("24601");
        sim.setNetworkCountryIso("lt");

        // The host app's part.
        VelmeTro velmeTro = new VelmeTro(activity, 1001);
        // The request is built with an amount of 2.00 in EUR and a display name, and then passed
        // unchanged to requestPayment.
        PaymentRequest request = velmeTro.createPaymentRequestBuilder(activity)
                .setAmount(2.00)
                .setCurrency("EUR")
                .setName("Taxi driver's phone number")
                .build();
        velmeTro.requestPayment(activity, request);

        // Runs whatever requestPayment queued on the main looper, so that the latest dialog is in
        // place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The casts expect the latest dialog to be a PaymentDialog whose layout is a
        // PaymentLayout; any other dialog throws ClassCastException.
        PaymentLayout dialog = (PaymentLayout) ((PaymentDialog) ShadowDialog.getLatestDialog()).layout;
        System.out.println("Payment dialog: " + ((TextView) dialog.amountView.getChildAt(0)).getText()
                + " [" + dialog.buttonBar.primaryButton.getText() + "] [" + dialog.buttonBar.secondaryButton.getText() + "]");
        // A delay of 0 stops the gateway at once, without waiting for open exchanges.
        gateway.stop(0);
    }
}
