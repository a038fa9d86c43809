package com.dalvoto.hosts;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a device: an ELM327 OBD-II Bluetooth adapter plugged into a car, played on
 * Robolectric's Bluetooth shadows. It is a bonded device whose RFCOMM socket is served by a
 * thread that answers the AT commands and OBD modes 01, 03, 04 and 09 the way the adapter does
 * (echo until ATE0, CR-separated lines, the ">" prompt), from the protocol, fault codes, VIN and
 * sensor values that a run or test sets.
 */
public class Elm327Adapter {
    private static final String MAC = "00:1D:A5:68:98:8B";

    /** Protocol the car speaks (ATDPN): 1..5 are the older buses, 6 and above CAN. 0: none. */
    public volatile int protocol = 6;
    public final List<String> codes = Collections.synchronizedList(new ArrayList<String>());
    public volatile String vin = "1D4GP00R55B123456";
    public volatile int speedKmh = 60;
    public volatile int rpm = 1726;
    public volatile int coolantCelsius = 83;
    /** When set, the adapter drops the link on the first command of this mode (for example "03"). */
    public volatile String dropOn;

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private boolean echo;
    private int tryProtocol;

    private Elm327Adapter(BluetoothAdapter adapter, BluetoothDevice device) {
        this.adapter = adapter;
        this.device = device;
    }

    /** Switches Bluetooth on and pairs an adapter with the given name; its socket is served at once. */
    public static Elm327Adapter install(Application app, String name) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));
        Elm327Adapter elm = new Elm327Adapter(adapter, device);
        elm.serveNewSocket();
        return elm;
    }

    public void setBluetoothEnabled(boolean enabled) {
        shadowOf(adapter).setEnabled(enabled);
    }

    public void setPaired(boolean paired) {
        shadowOf(adapter).setBondedDevices(paired
                ? new HashSet<>(Collections.singletonList(device)) : new HashSet<BluetoothDevice>());
    }

    private BluetoothSocket currentSocket() {
        try {
            return device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shadows hand out one shared socket; a closed one is replaced, as a new RFCOMM connection. */
    private void serveNewSocket() {
        ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        final ShadowBluetoothSocket socket = shadowOf(currentSocket());
        final InputStream fromApp = socket.getOutputStreamSink();
        final OutputStream toApp = socket.getInputStreamFeeder();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve(fromApp, toApp);
            }
        }, "elm327-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    private void serve(InputStream fromApp, OutputStream toApp) {
        echo = true;
        StringBuilder command = new StringBuilder();
        try {
            int c;
            while ((c = fromApp.read()) != -1) {
                if (c != '\r') {
                    command.append((char) c);
                    continue;
                }
                // The echo is built from this form, with spaces removed and upper-cased, unlike
                // the ELM327, which echoes the characters as they arrive.
                String cmd = command.toString().replace(" ", "").toUpperCase(Locale.US);
                command.setLength(0);
                if (dropOn != null && cmd.startsWith(dropOn)) {
                    break;
                }
                StringBuilder reply = new StringBuilder();
                if (echo) {
                    reply.append(cmd).append('\r');
                }
                for (String line : answer(cmd)) {
                    reply.append(line).append('\r');
                }
                toApp.write((reply + "\r>").getBytes("US-ASCII"));
                toApp.flush();
            }
        } catch (IOException closedByApp) {
            // the app closed the link
        }
        // the next socket is in place before the app hears of a drop, so its reconnection finds it
        serveNewSocket();
        try {
            toApp.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private List<String> answer(String cmd) {
        if (cmd.equals("ATZ") || cmd.equals("ATD")) {
            echo = true;
            tryProtocol = 0;
            return Collections.singletonList(cmd.equals("ATZ") ? "ELM327 v1.5" : "OK");
        }
        if (cmd.startsWith("ATE")) {
            echo = cmd.endsWith("1");
            return Collections.singletonList("OK");
        }
        if (cmd.startsWith("ATSP")) {
            tryProtocol = Integer.parseInt(cmd.substring(4), 16);
            return Collections.singletonList("OK");
        }
        if (cmd.equals("ATDPN")) {
            return Collections.singletonList((tryProtocol == 0 ? "A" : "") + Integer.toHexString(protocol).toUpperCase(Locale.US));
        }
        // Any other AT command gives OK in this stub, unlike the ELM327, which answers "?" to a
        // command it does not know.
        if (cmd.startsWith("AT")) {
            return Collections.singletonList("OK");
        }
        if (!connected()) {
            return Collections.singletonList("UNABLE TO CONNECT");
        }
        if (cmd.startsWith("0100")) {
            // SEARCHING... comes before every 0100 while the protocol is automatic, whereas the
            // ELM327 prints it only while it is still looking for the bus.
            return Collections.singletonList(tryProtocol == 0 ? "SEARCHING...\r41 00 BE 3E B8 11" : "41 00 BE 3E B8 11");
        }
        if (cmd.startsWith("010D")) {
            return Collections.singletonList(String.format(Locale.US, "41 0D %02X", speedKmh));
        }
        if (cmd.startsWith("010C")) {
            int raw = rpm * 4;
            return Collections.singletonList(String.format(Locale.US, "41 0C %02X %02X", raw >> 8, raw & 0xff));
        }
        if (cmd.startsWith("0105")) {
            return Collections.singletonList(String.format(Locale.US, "41 05 %02X", coolantCelsius + 40));
        }
        if (cmd.equals("03")) {
            return dtcReply();
        }
        if (cmd.startsWith("04")) {
            codes.clear();
            return Collections.singletonList("44");
        }
        if (cmd.equals("0902")) {
            return vinReply();
        }
        // An OBD request not handled here gives "?", while the ELM327 passes it to the car and
        // reports NO DATA when nothing answers.
        return Collections.singletonList("?");
    }

    /** The car answers on the protocol it speaks: automatic search (0) or exactly that number. */
    private boolean connected() {
        return protocol != 0 && (tryProtocol == 0 || tryProtocol == protocol);
    }

    private static String codeBytes(String code) {
        int first = "PCBU".indexOf(code.charAt(0)) * 4 + (code.charAt(1) - '0');
        String hex = Integer.toHexString(first).toUpperCase(Locale.US) + code.substring(2);
        return hex.substring(0, 2) + " " + hex.substring(2, 4);
    }

    private List<String> dtcReply() {
        List<String> bytes = new ArrayList<>();
        synchronized (codes) {
            for (String code : codes) {
                bytes.add(codeBytes(code));
            }
        }
        List<String> lines = new ArrayList<>();
        if (bytes.isEmpty() && protocol < 6) {
            lines.add("NO DATA");
        } else if (protocol < 6) {
            // three codes a line, unused slots padded with 00 00
            for (int i = 0; i < bytes.size(); i += 3) {
                StringBuilder line = new StringBuilder("43");
                for (int j = i; j < i + 3; j++) {
                    line.append(' ').append(j < bytes.size() ? bytes.get(j) : "00 00");
                }
                lines.add(line.toString());
            }
        } else {
            String payload = String.format(Locale.US, "43 %02X", bytes.size());
            for (String b : bytes) {
                payload += " " + b;
            }
            lines.addAll(canFrames(payload));
        }
        return lines;
    }

    private List<String> vinReply() {
        StringBuilder payload = new StringBuilder("49 02 01");
        for (char ch : vin.toCharArray()) {
            payload.append(String.format(Locale.US, " %02X", (int) ch));
        }
        if (protocol >= 6) {
            return canFrames(payload.toString());
        }
        // the older buses send the VIN in numbered lines of four bytes, the first with three 00
        List<String> lines = new ArrayList<>();
        String[] data = ("00 00 00 " + payload.substring(9)).split(" ");
        for (int i = 0, n = 1; i < data.length; i += 4, n++) {
            StringBuilder line = new StringBuilder(String.format(Locale.US, "49 02 %02X", n));
            for (int j = i; j < i + 4 && j < data.length; j++) {
                line.append(' ').append(data[j]);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** ISO 15765 as the adapter prints it: one line up to 7 bytes, else a byte count and indexed frames padded to 7 bytes. */
    private static List<String> canFrames(String payload) {
        String[] bytes = payload.split(" ");
        if (bytes.length <= 7) {
            return Collections.singletonList(payload);
        }
        List<String> lines = new ArrayList<>();
        lines.add(String.format(Locale.US, "%03X", bytes.length));
        StringBuilder line = new StringBuilder("0:");
        for (int i = 0; i < 6; i++) {
            line.append(' ').append(bytes[i]);
        }
        lines.add(line.toString());
        for (int i = 6, n = 1; i < bytes.length; i += 7, n++) {
            line = new StringBuilder(Integer.toHexString(n % 16).toUpperCase(Locale.US) + ":");
            for (int j = i; j < i + 7; j++) {
                line.append(' ').append(j < bytes.length ? bytes[j] : "00");
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
