/*
 * Exercises the USB path. ListDevicesActivity shows one row per interface of each attached device
 * and follows attach, detach and permission broadcasts. Tapping a row stores the device and
 * interface in the static Main.deviceInterface and starts ConsolaActivity. On opening, the console
 * writes either SAMPLE or Main.textoImprimir to the connection, then shows packets read from the
 * IN endpoint and saves or clears its text from the options menu. Devices, connections and the USB
 * manager are UsbPrinter shadows: tests queue incoming packets with receive() and read outgoing
 * bytes with sent(). openConsole() keeps the controller in a field so closeConsole() can tear it
 * down after each test.
 */
package co.com.CyvaTor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbPrinter.Connection.class, UsbPrinter.Device.class, UsbPrinter.Manager.class})
public class UsbConsoleTest {
    // Sent on open when no text was chosen. Tests compare only the start of the output with it.
    static final String SAMPLE = "Hello World\nThis is a test1\n";

    // The console most recently built by openConsole; stays null in tests that never open one.
    private ActivityController<ConsolaActivity> console;

    @Before
    public void noTextChosen() {
        // Main.textoImprimir is static, so it is cleared before each test. Empty text makes the
        // console send SAMPLE.
        Main.textoImprimir = "";
    }

    @After
    public void closeConsole() {
        // stalled is a static switch on the connection shadow, reset so one test's stalled printer
        // does not carry into the next.
        UsbPrinter.Connection.stalled = false;
        if (console != null) {
            // Ends the last console's lifecycle before the next test starts.
            console.pause().stop().destroy();
        }
    }

    private static ListDevicesActivity deviceList() {
        ListDevicesActivity list = Robolectric.buildActivity(ListDevicesActivity.class).setup().get();
        // Drains work posted during setup, so the list is populated before rows are read or
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    /** Opens the console the way the app does: from the device list's first row. */
    private ConsolaActivity openConsole() {
        ListDevicesActivity list = deviceList();
        ListView rows = list.findViewById(R.id.listViewDevices);
        // Row 0 is the first interface of the first device. The tap stores it and queues the
        // console intent.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        // The console is built from the intent the list started, as the app would open it.
        console = Robolectric.buildActivity(ConsolaActivity.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return console.get();
    }

    static UsbDeviceConnection connection(ConsolaActivity activity) {
        // The connection lives in a private field read by reflection; PrintTextTest also uses this
        // to reach its shadow.
        return ReflectionHelpers.getField(activity, "mDeviceConnection");
    }

    static String sent(UsbDeviceConnection connection) throws Exception {
        // Sizes the buffer from available() and loops because read may return fewer bytes than
        // asked. The bytes are consumed, so a later call sees only newer writes.
        InputStream out = shadowOf(connection).getOutgoingDataStream();
        byte[] data = new byte[out.available()];
        int read = 0;
        while (read < data.length) {
            read += out.read(data, read, data.length - read);
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    private static String console(ConsolaActivity activity) {
        return ((EditText) activity.findViewById(R.id.etConsola)).getText().toString();
    }

    private static void receive(ConsolaActivity activity, byte... packet) {
        // Shadow.extract returns the UsbPrinter.Connection shadow behind the real connection.
        // Adding to incoming queues a packet for the console to read.
        UsbPrinter.Connection printer = Shadow.extract(connection(activity));
        printer.incoming.add(packet);
    }

    @Test
    public void listShowsEachInterfaceAndFollowsAttachAndDetach() {
        ListDevicesActivity list = deviceList();
        TextView message = list.findViewById(R.id.tvMensaje);
        // With no device attached, the message starts with the no-devices text and is red.
        assertTrue(message.getText().toString().startsWith("No USB Serial\nDevices Found"));
        assertEquals(Color.RED, message.getCurrentTextColor());

        // The first device has permission and two interfaces; the second is added without
        // permission.
        UsbPrinter.attach("/dev/bus/usb/001/002", true, UsbPrinter.usbInterface(0, UsbPrinter.IN, UsbPrinter.OUT),
                UsbPrinter.usbInterface(1, UsbPrinter.OUT));
        UsbDevice second = UsbPrinter.attach("/dev/bus/usb/001/003", false, UsbPrinter.usbInterface(0, UsbPrinter.OUT));
        // A single attach broadcast is sent, yet both devices are expected to appear.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, second));
        // Three rows: two interfaces of the first device plus one of the second. The message
        // counts devices, so it says 2.
        Ui.until("the attached devices", () -> list.listado.size() == 3);
        assertEquals("USB/Serial Devices Found: 2", message.getText().toString());
        assertEquals(Color.GREEN, message.getCurrentTextColor());
        int secondInterfaces = 0;
        for (DeviceInterface row : list.listado) {
            assertTrue(row.titulo.startsWith("Device Name: /dev/bus/usb/001/00"));
            // Only the first device's second interface shows Interface Count 2 with Id 1.
            if (row.subTitulo.startsWith("Interface Count: 2\nInterface Id: 1")) {
                secondInterfaces++;
            }
        }
        assertEquals(1, secondInterfaces);

        // The device leaves the manager before the detach broadcast, so the rebuilt list no longer
        // finds it.
        shadowOf(UsbPrinter.manager()).removeUsbDevice(second);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, second));
        Ui.until("the detached device", () -> list.listado.size() == 2);
        assertEquals("USB/Serial Devices Found: 1", message.getText().toString());
    }

    @Test
    public void aDeniedPermissionIsReportedAndNotAskedForAgain() {
        ListDevicesActivity list = deviceList();
        // The manager shadow records each permission request in asked.
        UsbPrinter.Manager manager = Shadow.extract(UsbPrinter.manager());
        UsbDevice printer = UsbPrinter.attach("/dev/bus/usb/001/002", false, UsbPrinter.usbInterface(0, UsbPrinter.OUT));
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, printer));
        // Attaching a device without permission makes the list ask exactly once.
        Ui.until("the permission request", () -> manager.asked.size() == 1);

        // A permission broadcast on the action the list listens for, with granted set to false.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("co.com.androiddebugbridge.USB_PERMISSION")
                .putExtra(UsbManager.EXTRA_DEVICE, printer).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false));
        Ui.until("the denial", () -> ShadowToast.showedToast("Device Permission Denied"));
        // After the denial no second request is made, and the device keeps its one row.
        assertEquals(1, manager.asked.size());
        assertEquals(1, list.listado.size());
    }

    @Test
    public void tappingARowHandsItsDeviceAndInterfaceToTheConsole() {
        UsbDevice printer = UsbPrinter.attach("/dev/bus/usb/001/002", true, UsbPrinter.usbInterface(0, UsbPrinter.OUT));
        ListDevicesActivity list = deviceList();
        ListView rows = list.findViewById(R.id.listViewDevices);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // Main.deviceInterface must hold the same device and interface objects, as assertSame
        // checks.
        assertSame(printer, Main.deviceInterface.usbDevice);
        assertSame(printer.getInterface(0), Main.deviceInterface.usbInterface);
        assertEquals(ConsolaActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // The list finishes itself after starting the console.
        assertTrue(list.isFinishing());
    }

    @Test
    public void consoleSendsSampleLinesOrTheChosenTextAndPrintSendsAgain() throws Exception {
        UsbPrinter.attach("/dev/bus/usb/001/002", true, UsbPrinter.usbInterface(0, UsbPrinter.IN, UsbPrinter.OUT));
        ConsolaActivity activity = openConsole();
        // With Main.textoImprimir empty, the console opens by sending output that starts with
        // SAMPLE.
        assertTrue(sent(connection(activity)).startsWith(SAMPLE));
        // The first console is torn down before a second one replaces it in the field.
        console.pause().stop().destroy();

        Main.textoImprimir = "Ticket 7\nTotal 10.00\n";
        activity = openConsole();
        // The chosen text is sent exactly. sent() consumes it, so the next call sees only what
        // Print writes.
        assertEquals("Ticket 7\nTotal 10.00\n", sent(connection(activity)));
        ((EditText) activity.findViewById(R.id.etConsola)).setText("again");
        Ui.press(activity, "Print");
        // Print sends whatever the console's EditText holds at that moment.
        assertEquals("again", sent(connection(activity)));
    }

    @Test
    public void aPrinterThatTakesNoDataFreesTheScreenWhenTheSendTimesOut() {
        UsbPrinter.attach("/dev/bus/usb/001/002", true, UsbPrinter.usbInterface(0, UsbPrinter.IN, UsbPrinter.OUT));
        // The connection shadow is switched to its stalled mode before the console opens and
        // sends.
        UsbPrinter.Connection.stalled = true;
        long start = System.currentTimeMillis();
        ConsolaActivity activity = openConsole();
        // Opening must return within 5 seconds, and bitesWrites then holds a negative transfer
        // result.
        assertTrue(System.currentTimeMillis() - start < 5_000);
        assertTrue(activity.bitesWrites < 0);
    }

    @Test
    public void noPermissionOrNoOutEndpointIsReportedAndOkCloses() {
        UsbDevice noPermission = UsbPrinter.attach("/dev/bus/usb/001/002", false, UsbPrinter.usbInterface(0, UsbPrinter.IN, UsbPrinter.OUT));
        openConsole();
        // Ui.shown searches every dialog shown so far, not only the latest.
        assertTrue(Ui.shown("Permission fail\nplease try again"));
        console.pause().stop().destroy();

        // The first device is removed, so the new one, with only an IN endpoint, becomes row 0.
        shadowOf(UsbPrinter.manager()).removeUsbDevice(noPermission);
        UsbPrinter.attach("/dev/bus/usb/001/002", true, UsbPrinter.usbInterface(0, UsbPrinter.IN));
        ConsolaActivity activity = openConsole();
        assertEquals("USB End Point Out is Null\nplease try again", Ui.latestMessage());
        // The console stays open until OK is pressed, then finishes.
        assertFalse(activity.isFinishing());
        Ui.pressDialog(DialogInterface.BUTTON_POSITIVE);
        Ui.until("the console to close", activity::isFinishing);
    }

    @Test
    public void packetsFromTheInEndpointShowInDecimalOrHexAndKeepCounting() {
        UsbPrinter.attach("/dev/bus/usb/001/002", true, UsbPrinter.usbInterface(0, UsbPrinter.IN, UsbPrinter.OUT));
        ConsolaActivity activity = openConsole();
        // Bytes -1 and 10 arrive as packet 1. In decimal the line gives the count 2, then -1 10.
        receive(activity, (byte) -1, (byte) 10);
        Ui.until("a decimal line", () -> console(activity).endsWith("1). Bytes Read: 2 -1 10\n"));

        ((Spinner) activity.findViewById(R.id.spFormato)).setSelection(1, false);
        // The selection reaches the activity through the looper, hence the wait for posSelected.
        Ui.until("hex selected", () -> activity.posSelected == 1);
        receive(activity, (byte) -1, (byte) 10);
        // In hex, -1 read as an unsigned byte is ff and 10 is 0a. The line counter continues at 2.
        Ui.until("a hex line", () -> console(activity).endsWith("2). Bytes Read: 2 ff 0a\n"));
    }

    @Test
    public void saveWritesTheConsoleToALogAndClearRestartsTheCount() throws Exception {
        UsbPrinter.attach("/dev/bus/usb/001/002", true, UsbPrinter.usbInterface(0, UsbPrinter.IN, UsbPrinter.OUT));
        ConsolaActivity activity = openConsole();
        // Pressing Options opens the menu: item 1 saves and item 2 clears.
        Ui.press(activity, "Options");
        assertNotNull(shadowOf(activity).getOptionsMenu().findItem(1));
        receive(activity, (byte) 1);
        Ui.until("a line", () -> console(activity).contains("1). Bytes Read: 1 1\n"));

        assertTrue(shadowOf(activity).clickMenuItem(1));
        String shown = Ui.latestMessage();
        // The dialog message ends with the log path, so cutting its fixed prefix leaves the file
        // path.
        File log = new File(shown.substring("Data has been written: ".length()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "USBHOST_HDI_READ/LOGS"), log.getParentFile());
        // The name is four digits and five two-digit groups joined by underscores, ending in .txt.
        assertTrue(log.getName().matches("\\d{4}(_\\d\\d){5}\\.txt"));
        // The file holds exactly the console text.
        assertEquals(console(activity), new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));

        assertTrue(shadowOf(activity).clickMenuItem(2));
        assertEquals("", console(activity));
        receive(activity, (byte) 2);
        Ui.until("line 1 again", () -> console(activity).equals("1). Bytes Read: 1 2\n"));
    }
}
