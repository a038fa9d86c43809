/*
 * Owns the Bluetooth serial connection to an OBD adapter. It finds a paired device, opens an
 * RFCOMM socket, and sends text commands ended by a carriage return. It returns the reply lines
 * read up to the adapter's ">" prompt. Commands are spaced by a minimum gap, and a failure during
 * setup closes the socket before the exception propagates.
 */
package pro.bradazo.ecu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;

class BluetoothLink
{
	private static final String tag = BluetoothLink.class.toString();

	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothSocket socket;
	private BufferedInputStream input;
	private OutputStream output;
	private long lastCommandTime;

	BluetoothLink(BluetoothSocket socket) throws IOException
	{
		this.socket = socket;
		this.input = new BufferedInputStream(socket.getInputStream());
		this.output = socket.getOutputStream();
		try {
			initAdapter();
		} catch (IOException e) {
			disconnect();
			throw e;
		}
	}

	/**
	 * Tries the serial-port service record first. If that fails, it closes the socket and opens
	 * channel 1 through createRfcommSocket, found by reflection. If both fail it throws
	 * SocketException, which ECU.init reports as CANT_CONNECT.
	 */
	private static BluetoothSocket connectSocket(BluetoothDevice device) throws IOException {
		BluetoothSocket socket = null;
		try {
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			socket.connect();
		} catch (Exception e1) {
			if (socket != null) {
				socket.close();
			}
			// Запасной вариант: прямое подключение к RFCOMM-каналу 1 через скрытый метод
			try {
				Method m = device.getClass().getMethod("createRfcommSocket", int.class);
				socket = (BluetoothSocket) m.invoke(device, 1);
				socket.connect();

			} catch (Exception e2) {
				if (socket != null) {
					socket.close();
				}
				throw new SocketException();
			}
		}
		return socket;
	}

	/**
	 * Connects to the first paired device whose name contains "OBD" and returns null when none
	 * matches. A connection failure propagates without trying the remaining devices.
	 */
	static BluetoothLink findAndConnect() throws IOException {
		Set<BluetoothDevice> bondedDevices =
				BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		for (BluetoothDevice device : bondedDevices) {
			if (device.getName().contains("OBD")) {
				BluetoothSocket socket = connectSocket(device);
				return new BluetoothLink(socket);
			}
		}
		return null;
	}

	private synchronized void send(String command) throws IOException {
		this.output.write((command + "\r").getBytes());
		this.output.flush();
	}

	/**
	 * Sleeps until at least 55 ms have passed since the recorded time, then records the current
	 * time. For example, 20 ms elapsed gives a 35 ms sleep.
	 */
	private void throttle() throws IOException {
		long elapsed = System.currentTimeMillis() - this.lastCommandTime;
		if (elapsed < 55) {
			try {
				Thread.sleep(55 - elapsed);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
		this.lastCommandTime = System.currentTimeMillis();
	}

	private List<String> readResponse() throws IOException {
		StringBuilder output = new StringBuilder();

		int readCount = 0;

		byte[] buffer = new byte[1024];
		// Чтение до приглашения ">" адаптера
		while (!output.toString().contains(">")) {
			int read = this.input.read(buffer, 0, buffer.length);
			if (read < 0) throw new IOException("device disconnected");
			output.append(new String(Arrays.copyOf(buffer, read)));
			// Counts reads rather than time, so more than 5000 chunks without a prompt fail.
			if (++readCount > 5000) throw new IOException("device timeout");
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {	}
		}

		List<String> lines = new ArrayList<String>();
		// Drops the last character (the prompt), removes all spaces and splits on carriage
		// returns. So "41 0D 32\r\r>" yields the single line "410D32" once empty lines are
		// removed.
		lines.addAll(Arrays.asList(output.deleteCharAt(output.length() - 1).toString().replace(" ", "").split("\r")));

		lines.removeAll(Arrays.asList("", null));
		return lines;
	}

	private void initAdapter() throws IOException {
		sendCommand("ATD");
		sendCommand("ATZ");
	}

	List<String> sendCommand(String command) throws IOException {
		send(command);
		throttle();
		return readResponse();
	}

	/**
	 * Closes input, output and socket in turn, ignoring close errors and nulling each field, so a
	 * repeated call does nothing.
	 */
	void disconnect() {
		if (input != null) {
			try {input.close();
			} catch (Exception ignore) {}
			input = null;
		}

		if (output != null) {
			try {output.close();
			} catch (Exception ignore) {}
			output = null;
		}

		if (socket != null) {
			try {socket.close();
			} catch (Exception ignore) {}
			socket = null;
		}
	}


}
