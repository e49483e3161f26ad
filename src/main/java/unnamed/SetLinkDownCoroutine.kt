/*
 * Stores the link-down flag as "1" or empty and tells the tunnel, doing neither when the stored
 * flag already matches.
 */
package unnamed

import org.json.JSONObject

suspend fun setLinkDownCoroutine(
    session: VpnManager,
    linkDown: Boolean
) {
    val current = session.settings.get("link_down") == "1"
    if (current == linkDown) {
        return
    }

    session.settings.put("link_down", if (linkDown) "1" else "")
    session.tunnelClient.sendCommandAndAwaitReply(JSONObject().put("cmd", "surfaces").put("linkDown", linkDown), 5_000L)
}
