package pro.bradazo.ecu;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

/** Mode 03 decoding, on the lines BluetoothLink hands on (spaces removed, split on CR). */
public class DtcDecoderTest {

    /**
     * The top two bits of a code's first byte pick P, C, B or U: 0x43 gives C0300, 0x92 gives
     * B1234, 0xC1 gives U0100.
     */
    @Test
    public void dtcRepliesOfEveryShape() {
        assertEquals(Collections.emptyList(), DtcDecoder.readCodes(Collections.<String>emptyList(), true));
        assertEquals(Collections.emptyList(), DtcDecoder.readCodes(Arrays.asList("NODATA"), false));
        // On CAN the byte after 43 counts the codes; a count of zero leaves none.
        assertEquals(Collections.emptyList(), DtcDecoder.readCodes(Arrays.asList("4300"), true));
        // older buses: three codes a line, 00 00 padding
        assertEquals(Arrays.asList("P0133", "C0300", "B1234", "U0100"),
                DtcDecoder.readCodes(Arrays.asList("43013343009234", "43C10000000000"), false));
        // CAN single frame: the count byte is skipped
        assertEquals(Arrays.asList("P0133"), DtcDecoder.readCodes(Arrays.asList("43010133"), true));
        // CAN multi-frame, the consecutive frame padded to seven bytes
        assertEquals(Arrays.asList("P0133", "P0234", "P0345", "P0456"),
                DtcDecoder.readCodes(Arrays.asList("00A", "0:430401330234", "1:03450456000000"), true));
        // codes with hex digits
        assertEquals(Arrays.asList("P0A80", "P2A00"), DtcDecoder.readCodes(Arrays.asList("43020A802A00"), true));
    }
}
