/*
 * Public entry point to the adapter. init checks that Bluetooth is on, connects to a paired OBD
 * adapter, negotiates a protocol and reports the result as a ConnectionState. Later calls need
 * both link and protocol to be set. Most of them close the link when the protocol throws an
 * IOException, after which every call fails as not initialized until init succeeds again.
 */
package pro.bradazo.ecu;

import android.bluetooth.BluetoothAdapter;

import java.io.IOException;
import java.net.SocketException;
import java.util.List;

public class ECU {
	private Protocol protocol;
	private BluetoothLink link;

	private void checkInitialized() throws IOException
	{
		if (protocol == null || link == null) throw new IOException("not initialized");
	}

	public synchronized void clearDTCs() throws IOException
	{
		checkInitialized();
		try {
			protocol.clearDtcs();
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	/**
	 * Only the link is released. The protocol keeps its reference, but checkInitialized still
	 * fails because link is null.
	 */
	public void close()
	{
		if (link != null) {
			link.disconnect();
			link = null;
		}
	}

	public List<ParameterType> getAvailableParameters() throws IOException
	{
		checkInitialized();
		return protocol.getAvailableParameters();
	}

	public List<String> getBodyCodes() throws IOException
	{
		checkInitialized();
		try {
			return protocol.getBodyCodes();
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	public List<String> getChassisCodes() throws IOException
	{
		checkInitialized();
		try {
			return protocol.getChassisCodes();
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	public synchronized List<String> getDTCs() throws IOException
	{
		checkInitialized();
		try {
			return protocol.readDtcs();
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	public synchronized List<String> getNetworkCodes() throws IOException
	{
		checkInitialized();
		try {
			return protocol.getNetworkCodes();
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	/**
	 * Unlike the code reads, a failure here leaves the link open. A type with no registered reader
	 * throws IllegalArgumentException.
	 */
	public Parameter getParameter(ParameterType type) throws IOException, IllegalArgumentException {
		checkInitialized();
		return protocol.readParameter(type);
	}

	public synchronized List<String> getPowertrainCodes() throws IOException
	{
		checkInitialized();
		try {
			return protocol.getPowertrainCodes();
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	public synchronized String getVIN() throws IOException
	{
		checkInitialized();
		try {
			return protocol.readVin();
		} catch (IOException e) {
			close();
			throw e;
		}
	}

	/**
	 * Returns BT_DISABLED, DEVICE_NOT_PARED or CANT_CONNECT for the handled setup failures. Other
	 * IOExceptions from connecting or from protocol setup propagate.
	 */
	public ConnectionState init() throws IOException
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

		// Проверка состояния Bluetooth-адаптера
		if (!adapter.isEnabled()) return ConnectionState.BT_DISABLED;


		//Поиск Bluetooth-связи с эмулятором OBD-2
		BluetoothLink link;
		try {
			link = BluetoothLink.findAndConnect();
		} catch (SocketException e) {
			return ConnectionState.CANT_CONNECT;
		}

		if (link == null) return ConnectionState.DEVICE_NOT_PARED;
		this.link = link;

		//Поиск подходящего протокола
		try {
			protocol = new AutoProtocol(link);
		} catch (NoProtocolException e) {
			return ConnectionState.CANT_CONNECT;
		}

		return ConnectionState.CONNECTED;
	}
}
