/*
 * Pairs display strings with a USB device and one of its interfaces, which ConsolaActivity opens
 * and later clears.
 */
package co.com.CyvaTor;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;

import java.io.Serializable;

public class DeviceInterface implements Serializable {

	private static final long serialVersionUID = 1L;

	public String titulo;
	public String subTitulo;
    UsbDevice usbDevice;
    UsbInterface usbInterface;
    
	public DeviceInterface(){}
	
}
