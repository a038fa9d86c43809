package pro.bradazo.ecu;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public abstract class Protocol
{
 Map<ParameterType, PidCommand> readers = new HashMap<ParameterType, PidCommand>();
 BluetoothLink link;

 Protocol(BluetoothLink link) throws IOException {
	this.link = link;

	link.sendCommand("ATZ");
	link.sendCommand("ATD");
	link.sendCommand("ATE0");
	link.sendCommand("ATL0");
	link.sendCommand("ATS0");
	link.sendCommand("ATH0");
	link.sendCommand("ATAT1");
 }

	private List<String> filterByPrefix(List<String> dtcs, String prefix) {
		List<String> res = new ArrayList<String>();

		for (String dtc : dtcs) {
			if (dtc.startsWith(prefix)) {
				res.add(dtc);

			}
		}
		return res;
	}

	private boolean isValidData(String data) {
		return !data.contains("NODATA") && !data.contains("?") && !data.startsWith("7F");
	}

	private void checkErrors(String response) throws IOException {
		if (response.contains("STOPPED")) {
			throw new IOException("recieved STOPPED");
		} else if (response.contains("ERROR")) {
			throw new IOException("recieved ERROR");
		} else if (response.contains("UNABLETOCONNECT")) {
			throw new IOException("recieved UNABLETOCONNECT");
		}
	}


	 /**
	  * Чтение кодов неисправностей DTC на текущий момент
	  *
	  * @return список кодов DTC
	  */
	abstract List<String> readDtcs() throws IOException;

	/**
	 * Чтение значения текущего параметра (мгновенное)
	 *
	 * @param parameter выбранный параметр
	 * @return считанное значение параметра
	 */
	Parameter readParameter(ParameterType parameter) throws IOException, IllegalArgumentException {
		PidCommand reader = readers.get(parameter);
		if (reader == null) {
			throw new IllegalArgumentException("Selected type is not available for car");
		}

		String response = link.sendCommand(reader.getCommand()).get(0);
		Date time = new Date();
		checkErrors(response);
		return new Parameter (parameter, reader.decode(response), time);
	}

	/**
	 * Чтение номера VIN
	 * @return VIN (17 символьный номер ТС)
	 */
	String readVin() throws IOException {
		String vin = VinParser.readVin(link.sendCommand("0902"));
		if (vin == null) return null;
		return vin.replaceAll("\u0001", "").replaceAll("\0", "").replaceAll("\u0002", "")
					.replaceAll("\u0003", "").replaceAll("\u0004", "").replaceAll("\u0005", "");
	}

	/**
	 * Сброс данных двигателя (кодов DTC, FreezeFrame - состояния стоп-кадра и т.д.)
	 */
	void clearDtcs() throws IOException {
		link.sendCommand("041");
	}

	/**
	 * Получение списка доступных параметров
	 */
	List<ParameterType> getAvailableParameters() throws IOException
	{
		List<ParameterType> supportedParameters = new ArrayList<ParameterType>();
		for (Entry<ParameterType, PidCommand> reader : readers.entrySet())
		{
			String response = link.sendCommand(reader.getValue().getCommand()).get(0);
			checkErrors(response);

			if (isValidData(response))
			{
				supportedParameters.add(reader.getKey());
			}
		}
		Collections.sort(supportedParameters);
		return supportedParameters;
	}

	public List<String> getPowertrainCodes() throws IOException {
		List<String> dtcs = readDtcs();
		return filterByPrefix(dtcs, "P");
	}

	public List<String> getBodyCodes() throws IOException {
		List<String> dtcs = readDtcs();
		return filterByPrefix(dtcs, "B");
	}

	public List<String> getChassisCodes() throws IOException {
		List<String> dtcs = readDtcs();
		return filterByPrefix(dtcs, "C");
	}

	public List<String> getNetworkCodes() throws IOException {
		List<String> dtcs = readDtcs();
		return filterByPrefix(dtcs, "U");
	}
}
