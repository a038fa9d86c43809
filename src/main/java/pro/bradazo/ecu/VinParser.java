/*
 * Rebuilds the VIN text from mode 09 replies. It strips frame headers, joins the remaining hex and
 * converts it through Hex.toBytes, giving null for an empty or NODATA reply.
 */
package pro.bradazo.ecu;

import java.util.List;

public class VinParser
{
	private static String decodeText(String line) {
		return new String(Hex.toBytes(line));
	}

	static String readVin(List<String> rawData)
	{
		if (rawData.isEmpty() || (rawData.size() == 1 && rawData.get(0).equals("NODATA")))
		{
			return null;
		} else
		{
			String hex = joinFrames(rawData);
			return decodeText(hex);
		}
	}

	private static String joinFrames(List<String> frames)
	{
		StringBuilder builder = new StringBuilder();
		for (String frame : frames)
		{
			if (frame.contains(":"))
			{
				// The first multi-frame line loses its index, colon and 4902, and later ones only
				// their index prefix. Single-frame lines lose 4902.
				if (frame.contains("0:4902"))
				{
					builder.append(frame.substring(6));
				} else {
					builder.append(frame.substring(2));
				}
			} else if (frame.startsWith("4902"))
			{
				builder.append(frame.substring(4));
			}
		}

		return builder.toString();
	}
}
