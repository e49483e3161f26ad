/*
 * Checks that the device-state channel pushes a new snapshot to Dart each time thermal status or
 * power-save mode changes. A broadcast that brings no change must send nothing; a handler on the
 * engine captures each snapshot sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import app.beldazo.android.Dart;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public final class DeviceStateTest {
    private static final String STATE = "dev.flutter.pigeon.bobvpn.DeviceStateApi.onStateChanged";

    /** A thermal or power-save change sends the new snapshot to Dart; an unchanged state sends nothing. */
    @Test
    public void changesSendSnapshots() {
        Dart dart = new Dart();
        List<Snapshot> sent = new ArrayList<>();
        PayloadCodec codec = Dart.codecOf(STATE);
        dart.activity.flutterEngine.dart.setMessageHandler(STATE, (message, reply) -> {
            sent.add((Snapshot) ((List<?>) codec.decode(message)).get(0));
            reply.reply(codec.encode(Collections.singletonList(null)));
        });
        PowerManager power = dart.activity.getSystemService(PowerManager.class);
        ShadowPowerManager shadow = shadowOf(power);

        // Thermal status is changed through the shadow alone, with no broadcast, and must still
        // produce a snapshot.
        shadow.setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        assertTrue(Dart.waitFor(() -> sent.size() == 1, 5000));
        assertTrue(sent.get(0).thermalSevere);
        assertEquals(false, sent.get(0).powerSave);

        shadow.setIsPowerSaveMode(true);
        dart.activity.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        assertTrue(Dart.waitFor(() -> sent.size() == 2, 5000));
        // The second snapshot keeps the first's other fields, with both thermal and power-save
        // flags now set.
        assertEquals(new Snapshot(sent.get(0).supportsVulkan, sent.get(0).totalRamMb, sent.get(0).isLowRam, true, true), sent.get(1));

        dart.activity.sendBroadcast(new Intent(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED));
        // Runs pending main-thread work, so any third snapshot would have arrived before the count
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, sent.size());
    }
}
