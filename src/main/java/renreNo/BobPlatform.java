package renreNo;

/**
 * Platform callbacks the Go tunnel makes into the app.
 */
public interface BobPlatform extends DialerController {
    String load(String name);

    void save(String name, String data);

    long now();

    void log(String text);

    void event(String jsonData);

    @Override
    boolean protectFd(long fd);
}
