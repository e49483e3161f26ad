// The AppApi channel handler (Pigeon): index picks the method, as AppApiSetup registers them, and answers [result] or the error list.
package unnamed;

import java.util.List;

/**
 * Dart sends the arguments as a list (null for a method without any). Each call runs where the
 * message arrives, the engine's platform thread.
 */
public final class AppApiHandler implements MessageHandler {
    public final AppApi api;
    public final int index;

    public AppApiHandler(AppApi api, int index) {
        this.api = api;
        this.index = index;
    }

    @Override
    public void invoke(Object message, PluginBridge reply) {
        List args = (List) message;
        List<Object> answer;
        try {
            Object result = null;
            switch (index) {
                case 0:
                    result = api.capabilities();
                    break;
                case 1:
                    result = api.timeZone();
                    break;
                case 2:
                    result = api.composeMail((String) args.get(0), (String) args.get(1), (String) args.get(2));
                    break;
                case 3:
                    api.shareLink((String) args.get(0), (String) args.get(1));
                    break;
                case 4:
                    result = api.openSettings((String) args.get(0));
                    break;
                case 5:
                    api.setLaunchTheme((Boolean) args.get(0));
                    break;
                case 6:
                    result = api.androidIdSha256();
                    break;
                default:
                    result = api.keyAttestation((String) args.get(0), (String) args.get(1));
                    break;
            }
            answer = PigeonReplies.wrapResult(result);
        } catch (Throwable e) {
            answer = PigeonReplies.wrapError(e);
        }
        reply.reply(answer);
    }
}
