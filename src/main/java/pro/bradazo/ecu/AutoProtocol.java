/*
 * Sets up the adapter protocol for a link. It registers readers for speed, engine temperature and
 * RPM, then tries protocol settings 0 through 9 until a 0100 request gets a reply with no error
 * markers.
 */
package pro.bradazo.ecu;

import java.io.IOException;
import java.util.List;

public class AutoProtocol extends Protocol
{
	private int protocolNumber;

	public AutoProtocol(BluetoothLink link) throws IOException, NoProtocolException {
		super(link);

		readers.put(ParameterType.SPEED, new PidCommand("010D"));
		readers.put(ParameterType.ENGINE_TEMPERATURE, new PidCommand("0105", 1, 1, -40));
		readers.put(ParameterType.RPM, new PidCommand("010C", 2, 0.25, 0));
		boolean found = false;

		// Поиск протокола
		for (int i = 0; i < 10; i++) {
			link.sendCommand("ATSP" + i);
			if (isValidResponse(link.sendCommand("0100"))) {
				found = true;
				break;
			}
		}

		if (!found) throw new NoProtocolException();

		// Keeps only the digits of the first reply line, so "A6" gives 6. A value of six or more
		// makes readDtcs skip a count byte.
		protocolNumber = Integer.parseInt(link.sendCommand("ATDPN").get(0).replaceAll("\\D", ""));
	}

	private boolean isValidResponse(List<String> response)
	{
		for (String value : response)
		{
			if (value.contains("UNABLETOCONNECT") || value.contains("ERROR") || value.contains("NODATA")){
				return false;
			}
		}  return true;
	}

	@Override
	List<String> readDtcs() throws IOException {
		List<String> frames = link.sendCommand("03");
		return DtcDecoder.readCodes(frames, protocolNumber >= 6);
	}
}
