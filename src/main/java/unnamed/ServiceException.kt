// The error a Flutter call answers with: [code, message, details] on the wire (Pigeon's FlutterError).
package unnamed

class ServiceException(
    val code: String,
    override val message: String?,
    val details: Any?,
) : Throwable(message)
