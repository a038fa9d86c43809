/*
 * Checks that ECU connects through a Bluetooth OBD adapter object, installed in Robolectric with
 * the string OBDII, then reads the VIN, live parameters and trouble codes and clears them. Each
 * test first sets the adapter's public fields (codes, protocol, speedKmh, dropOn, pairing,
 * Bluetooth state), which choose what the adapter answers, and then calls ECU. The tests also
 * cover each ConnectionState that init can return and the IOException it throws when the link
 * drops.
 */
package pro.bradazo.ecu;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.dalvoto.hosts.Elm327Adapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

/** The ECU library's public calls against the ELM327 stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EcuTest {
    private Elm327Adapter elm;
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own ECU.
     */
    private final ECU ecu = new ECU();

    @Before
    public void setUp() {
        // Runs before each test, before any test sets fields to shape the replies.
        elm = Elm327Adapter.install(RuntimeEnvironment.getApplication(), "OBDII");
    }

    @After
    public void tearDown() {
        // Runs after each test, whether init connected, failed or threw.
        ecu.close();
    }

    @Test
    public void canCarGivesVinParametersAndCodes() throws Exception {
        // Codes from every letter group, plus one with a hex digit, in the order getDTCs must
        // return them.
        elm.codes.addAll(Arrays.asList("P0133", "P0A80", "C0300", "B1234", "U0100"));
        assertEquals(ConnectionState.CONNECTED, ecu.init());
        assertEquals("1D4GP00R55B123456", ecu.getVIN());
        // No speed or RPM is set before these reads, so they are the values the adapter answers
        // from the start.
        assertEquals(60.0, ecu.getParameter(ParameterType.SPEED).getValue(), 0);
        assertEquals(1726.0, ecu.getParameter(ParameterType.RPM).getValue(), 0);
        assertEquals(83.0, ecu.getParameter(ParameterType.ENGINE_TEMPERATURE).getValue(), 0);
        elm.speedKmh = 127; // 0x7F, a value and no negative reply
        // Once speed is 0x7F, every ParameterType is reported as available, in declaration order.
        assertEquals(Arrays.asList(ParameterType.values()), ecu.getAvailableParameters());
        assertEquals(Arrays.asList("P0133", "P0A80", "C0300", "B1234", "U0100"), ecu.getDTCs());
        // Of the five codes, only the one starting with C is a chassis code.
        assertEquals(Arrays.asList("C0300"), ecu.getChassisCodes());
        ecu.clearDTCs();
        assertEquals(Collections.emptyList(), ecu.getDTCs());
    }

    @Test
    public void olderBusGivesVinAndCodes() throws Exception {
        // Protocol 3 is the older-bus case named by this test.
        elm.protocol = 3;
        elm.codes.addAll(Arrays.asList("P0133", "U0100", "B1234", "P0300"));
        assertEquals(ConnectionState.CONNECTED, ecu.init());
        assertEquals("1D4GP00R55B123456", ecu.getVIN());
        // Only the P codes are kept, in the order the adapter sent them.
        assertEquals(Arrays.asList("P0133", "P0300"), ecu.getPowertrainCodes());
        // No clearDTCs call here: getDTCs asks the adapter again instead of using the earlier
        // list.
        elm.codes.clear();
        assertEquals(Collections.emptyList(), ecu.getDTCs());
    }

    @Test
    public void connectionStates() throws Exception {
        // Socket to the first bonded device, fetched so its state can be checked after the drop.
        BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getBondedDevices().iterator().next()
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        // The adapter cuts the link when it receives ATD, which init sends as part of the reset.
        elm.dropOn = "ATD";
        try {
            ecu.init();
            fail("the adapter dropped the link at its reset");
        } catch (IOException e) {
            assertFalse(socket.isConnected());
        }
        elm.dropOn = null;
        // With protocol 0 the adapter reaches no bus, and init reports CANT_CONNECT.
        elm.protocol = 0;
        assertEquals(ConnectionState.CANT_CONNECT, ecu.init());
        ecu.close();
        elm.setPaired(false);
        assertEquals(ConnectionState.DEVICE_NOT_PARED, ecu.init());
        elm.setBluetoothEnabled(false);
        // The device is also unpaired here, so the disabled-Bluetooth check wins over the pairing
        // check.
        assertEquals(ConnectionState.BT_DISABLED, ecu.init());
    }
}
