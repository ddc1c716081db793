package co.com.CyvaTor;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.shadows.ShadowUsbManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: USB printers for Robolectric's UsbManager shadow, which stands in for the device.
 * IN is endpoint address 0x81 and OUT is 0x02, both bulk.
 */
final class UsbPrinter {
    static final int IN = 0x81;
    static final int OUT = 0x02;

    private UsbPrinter() {
    }

    static UsbInterface usbInterface(int id, int... endpointAddresses) {
        UsbInterface usbInterface = new UsbInterface(id, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        Parcelable[] endpoints = new Parcelable[endpointAddresses.length];
        for (int i = 0; i < endpoints.length; i++) {
            endpoints[i] = new UsbEndpoint(endpointAddresses[i], UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        }
        usbInterface.setEndpoints(endpoints);
        return usbInterface;
    }

    /** Attaches a device named like /dev/bus/usb/001/002 with these interfaces. */
    static UsbDevice attach(String name, boolean permission, UsbInterface... interfaces) {
        UsbConfiguration configuration = new UsbConfiguration(1, "printing", 0, 50);
        configuration.setInterfaces(interfaces);
        UsbDevice device = new UsbDevice.Builder(name, 0x0416, 0x5011, 0, 0, 0, "maker", "printer", "1.0",
                new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        shadowOf(manager()).addOrUpdateUsbDevice(device, permission);
        return device;
    }

    static UsbManager manager() {
        return (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
    }

    /**
     * The stock shadow ignores an endpoint's direction; this one answers bulk IN reads from the
     * packets queued by the test (none within 20 ms reads 0 bytes) and hands OUT to the stock
     * shadow's outgoing stream. While stalled is set, the printer takes no data: an OUT transfer
     * fails when its timeout runs out, and one without a timeout (0) is given up after ten seconds.
     */
    @Implements(UsbDeviceConnection.class)
    public static class Connection extends ShadowUsbDeviceConnection {
        static volatile boolean stalled;
        final LinkedBlockingQueue<byte[]> incoming = new LinkedBlockingQueue<>();

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                if (stalled) {
                    try {
                        Thread.sleep(timeout == 0 ? 10_000 : timeout);
                    } catch (InterruptedException e) {
                        // Fails as a timeout does.
                    }
                    return -1;
                }
                return super.bulkTransfer(endpoint, buffer, length, timeout);
            }
            try {
                byte[] packet = incoming.poll(20, TimeUnit.MILLISECONDS);
                if (packet == null) {
                    return 0;
                }
                System.arraycopy(packet, 0, buffer, 0, packet.length);
                return packet.length;
            } catch (InterruptedException e) {
                return -1;
            }
        }
    }

    /** Records each permission request; the system's dialog is not shown. */
    @Implements(UsbManager.class)
    public static class Manager extends ShadowUsbManager {
        final List<UsbDevice> asked = new ArrayList<>();

        @Implementation
        protected void requestPermission(UsbDevice device, PendingIntent pi) {
            asked.add(device);
        }
    }

    /**
     * Robolectric leaves UsbDevice's native id lookup at 0 for every device; this gives bus * 1000
     * + address, as the platform does for /dev/bus/usb/BBB/DDD.
     */
    @Implements(UsbDevice.class)
    public static class Device {
        @Implementation
        protected static int native_get_device_id(String name) {
            String[] parts = name.split("/");
            return Integer.parseInt(parts[4]) * 1000 + Integer.parseInt(parts[5]);
        }
    }
}
