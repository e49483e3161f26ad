// The status listener VpnServiceConnector registers on the service's binder: each status JSON becomes its flow's value.
package unnamed

import android.os.Binder

class ConnectorListener(private val connector: VpnServiceConnector) : Binder(), StatusCallback {
    init {
        attachInterface(this, StatusCallback.DESCRIPTOR)
    }

    override fun asBinder() = this

    override fun onStatus(statusJson: String) {
        connector.mutableStatus.value = TunnelStatus.fromJson(statusJson)
    }
}
