// The device state DeviceStateMonitor sends to Dart (Pigeon data class, codec tag 145).
package unnamed

data class Snapshot(
    @JvmField val supportsVulkan: Boolean,
    @JvmField val totalRamMb: Long,
    @JvmField val isLowRam: Boolean,
    @JvmField val powerSave: Boolean,
    @JvmField val thermalSevere: Boolean,
)
