// Stand-in for Flutter's messenger (the engine is not served): it keeps each channel's handler and
// lets a caller standing in for the Dart side send a method call to a channel.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {

    public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            // The handler runs at once on the caller's thread; Flutter passes encoded messages
            // asynchronously.
            handler.onMethodCall(call, result);
        }
    }
}
