/*
 * Tests the Print button of printTextActivity and the example list of PrintTextExamplesActivity.
 * With no saved printer, the typed text goes into the static Main.textoImprimir and the user moves
 * through ListDevicesActivity to ConsolaActivity. ConsolaActivity then writes the text to the
 * connection shadowed by UsbPrinter. With a printer saved in the CONFIG_IMPRESORA preferences, the
 * activity instead writes over a Bluetooth RFCOMM socket from its print thread and reports
 * failures in a dialog. typed() and savePrinter() set the screen text and the stored printer
 * before Print is pressed.
 */
package co.com.CyvaTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbPrinter.Connection.class, UsbPrinter.Device.class})
public class PrintTextTest {
    // A well-formed MAC, saved as the printer and then used to look up the same remote device.
    private static final String MAC = "00:11:22:33:44:55";

    private static printTextActivity typed(String text) {
        // A fresh, fully set-up activity per call, so the EditText exists before text is typed
        // into it.
        printTextActivity activity = Robolectric.buildActivity(printTextActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.txtToSend)).setText(text);
        return activity;
    }

    private static void savePrinter(String mac) {
        // commit() writes synchronously, so the printer is stored before Print is pressed. "B" is
        // the connectivity value the Bluetooth tests store alongside the MAC.
        RuntimeEnvironment.getApplication().getSharedPreferences(printTextActivity.CONFIG_IMPRESORA, Context.MODE_PRIVATE)
                .edit().putString(printTextActivity.CONECTIVIDAD, "B").putString(printTextActivity.MAC_IMPRESORA, mac).commit();
    }

    @Test
    public void emptyTextIsRefused() {
        printTextActivity activity = typed("");
        Ui.press(activity, "Print");
        assertEquals("Please Enter Text Print", Ui.latestMessage());
        // Null means the refused press started no screen at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutABluetoothPrinterTheTextGoesToTheChosenUsbPrinter() throws Exception {
        // A permitted device with one interface holding an OUT endpoint. No printer is saved, so
        // Print takes the USB path.
        UsbPrinter.attach("/dev/bus/usb/001/002", true, UsbPrinter.usbInterface(0, UsbPrinter.OUT));
        printTextActivity activity = typed("Ticket 42\nThank you");
        Ui.press(activity, "Print");
        // The text travels through the static Main.textoImprimir, and the print screen finishes
        // itself.
        assertEquals("Ticket 42\nThank you", Main.textoImprimir);
        assertTrue(activity.isFinishing());

        Intent list = shadowOf(activity).getNextStartedActivity();
        // The intent the print screen queued is replayed as a real ListDevicesActivity, so the
        // whole hand-off runs.
        ListDevicesActivity devices = Robolectric.buildActivity(ListDevicesActivity.class, list).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = devices.findViewById(R.id.listViewDevices);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ConsolaActivity console = Robolectric.buildActivity(ConsolaActivity.class, shadowOf(devices).getNextStartedActivity()).setup().get();
        // UsbConsoleTest.sent drains the bytes written to the console's connection. They must
        // equal the typed text, newline included.
        assertEquals("Ticket 42\nThank you", UsbConsoleTest.sent(UsbConsoleTest.connection(console)));
    }

    @Test
    public void aSavedBluetoothPrinterGetsTheFramedTextOverRfcomm() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is switched on so the saved printer is tried rather than reported as off.
        shadowOf(adapter).setEnabled(true);
        savePrinter(MAC);
        printTextActivity activity = typed("abc");
        // Set before the press, so the print thread that the press starts sees the small value.
        activity._splashTime = 1;
        Ui.press(activity, "Print");

        InputStream sink = shadowOf(adapter.getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        // The text is framed by three CRLF pairs before and four after: 6 + 3 + 8 = 17 characters.
        String expected = "\r\n\r\n\r\nabc\r\n\r\n\r\n\r\n";
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // The bytes arrive from another thread, so the sink is polled until at least 17 characters
        // are in, then compared as a whole.
        Ui.until("the text on the socket", () -> {
            try {
                while (sink.available() > 0) {
                    received.write(sink.read());
                }
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            return received.size() >= expected.length();
        });
        assertEquals(expected, received.toString(StandardCharsets.UTF_8.name()));
        // Waiting for splashTread to end keeps the print thread from outliving the test.
        Ui.until("the print thread to end", () -> !activity.splashTread.isAlive());
    }

    @Test
    public void bluetoothOffOrAMalformedMacIsReportedWithItsReason() {
        // Bluetooth is not enabled for this first activity, and the dialog must give "Bluetooth is
        // off" as the reason.
        savePrinter(MAC);
        printTextActivity off = typed("abc");
        Ui.press(off, "Print");
        Ui.until("the error dialog", () -> Ui.latestMessage().equals("Could not print.\n\nMotivo: Bluetooth is off"));
        // The progress dialog must be closed once the error is shown.
        assertFalse(off.progressDialog.isShowing());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // A MAC made only of dashes is not a valid address. The reason shown then contains the bad
        // value.
        savePrinter("----------");
        printTextActivity activity = typed("abc");
        Ui.press(activity, "Print");
        Ui.until("the error dialog", () -> Ui.latestMessage().startsWith("Could not print.\n\nMotivo: "));
        assertTrue(Ui.latestMessage().contains("----------"));
    }

    @Test
    public void eachDemoRowPrintsItsOwnTextWithCrLfLines() {
        for (int row = 0; row < 7; row++) {
            // A fresh activity per row, so each click's intent is the only one queued.
            PrintTextExamplesActivity demos = Robolectric.buildActivity(PrintTextExamplesActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = demos.findViewById(R.id.listViewDevices);
            assertEquals(7, list.getAdapter().getCount());
            // getView builds the row straight from the adapter, so rows beyond the visible area
            // are checked too.
            View shown = list.getAdapter().getView(row, null, list);
            assertEquals(" Example " + (row + 1), ((TextView) shown.findViewById(R.id.lblTitulo)).getText().toString());

            list.performItemClick(shown, row, row);
            assertTrue(Main.textoImprimir.startsWith("Example " + (row + 1) + "\r\n"));
            assertTrue(Main.textoImprimir.endsWith("\r\n"));
            // After every CRLF pair is removed, no '\n' may remain, which proves no line ends with
            // a bare LF.
            assertEquals(-1, Main.textoImprimir.replace("\r\n", "").indexOf('\n'));
            assertEquals(ListDevicesActivity.class.getName(), shadowOf(demos).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
