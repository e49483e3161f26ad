// Hides IPv6 addresses in the tunnel core's log before it goes into the diagnostic report.
package unnamed

object LogRedactor {
    /** Runs of address characters holding a colon, maybe in brackets or with a %zone; SwitchFunction(1) decides which are addresses. */
    private val candidates = Regex("""\[*[0-9A-Za-z.%]*:[0-9A-Za-z.:%]*]*""")

    @JvmStatic
    fun redact(text: String): String = candidates.replace(text) { SwitchFunction(1).apply(it) as CharSequence }
}
