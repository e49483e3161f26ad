// gobind interface: the Go side asks the app to keep a socket out of the VPN.
package renreNo;

public interface DialerController {
    boolean protectFd(long fd);
}
