/*
 * Turns the reply lines of a mode 03 request into five-character trouble codes. Frames are joined
 * into one hex string with their headers stripped, then cut into four-character chunks. The first
 * hex digit of each chunk expands into a letter and digit. Chunks that decode to P0000 or fail the
 * code pattern are dropped.
 */
package pro.bradazo.ecu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class DtcDecoder {

    /**
     * Maps digits in groups of four: 0-3 to P, 4-7 to C, 8-B to B and C-F to U. For example '5'
     * gives C1. Any other character gives X3, which isValidCode rejects.
     */
    private static String decodeFirstDigit(char digit) {
        String str;
        switch (digit) {
            case '0':
                str = "P0";
                break;

            case '1':
                str = "P1";
                break;

            case '2':
                str = "P2";
                break;

            case '3':
                str = "P3";
                break;

            case '4':
                str = "C0";
                break;

            case '5':
                str = "C1";
                break;

            case '6':
                str = "C2";
                break;

            case '7':
                str = "C3";
                break;

            case '8':
                str = "B0";
                break;

            case '9':
                str = "B1";
                break;

            case 'A':
                str = "B2";
                break;

            case 'B':
                str = "B3";
                break;

            case 'C':
                str = "U0";
                break;

            case 'D':
                str = "U1";
                break;

            case 'E':
                str = "U2";
                break;

            case 'F':
                str = "U3";
                break;

            default:
                str = "X3";
        }
        return str;
    }

    private static List<String> decodeCodes(String codesStr) {
        List<String> codes = new ArrayList<>();
        // Each code takes four hex characters; a shorter tail (frame padding) is ignored.
        for (int i = 0; i + 4 <= codesStr.length(); i += 4) {
            String rawCode = codesStr.substring(i, i + 4);
            String code = decodeCode(rawCode);

            // For example, "01330000" yields P0133, while the second chunk decodes to P0000 and is
            // skipped.
            if (isValidCode(code)) {
                codes.add(code);
            }
        }
        return codes;
    }

    /**
     * hasCountByte: a reply that is not multi-frame carries a count byte after 43, which is skipped.
     */
    static List<String> readCodes(List<String> frames, boolean hasCountByte) {
        // An empty reply, or a single NODATA line, gives an empty immutable list.
        if (frames.isEmpty() || (frames.size() == 1 && frames.get(0).equals("NODATA")))
            return Collections.emptyList();
        else {
            String allCodes = joinFrames(frames, hasCountByte);
            return decodeCodes(allCodes);
        }
    }

    private static String joinFrames(List<String> frames, boolean hasCountByte)
    {
        StringBuilder builder = new StringBuilder();
        for (String frame : frames) {
            // Lines with a colon are numbered parts of a multi-frame reply. The first, "0:43…",
            // loses six characters: the index, the colon, 43 and the next byte. Later lines lose
            // only their two-character index prefix.
            if (frame.contains(":")) {
                if (frame.contains("0:43")) {
                    builder.append(frame.substring(6));
                } else {
                    builder.append(frame.substring(2));
                }
            } else if (frame.startsWith("43")) {
                if (hasCountByte) {
                    builder.append(frame.substring(4));
                } else {
                    builder.append(frame.substring(2));
                }
            }
        }

        return builder.toString();
    }

    private static boolean isValidCode(String code) {
        return !code.equals("P0000") && code.matches("(P|U|C|B)[0-3][0-9A-F]{3}");
    }

    private static String decodeCode(String rawCode) {
        return decodeFirstDigit(rawCode.charAt(0)) + rawCode.substring(1);
    }

}
