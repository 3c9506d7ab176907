/*
 * Unwraps the Vaadin JavaScript component from a Jmix component's component field and works on it
 * in both directions. The call method packs string arguments into a JSON array and passes them to
 * the registered JavaScript callback RPC, as if the browser had invoked that function. The sent
 * method drains the component's pending client calls and turns each into text the tests can match
 * against.
 */
package io.jmix.bpmui.uicomponent;

import com.vaadin.server.ClientMethodInvocation;
import com.vaadin.ui.AbstractJavaScriptComponent;
import com.vaadin.ui.JavaScript;
import elemental.json.Json;
import elemental.json.JsonArray;
import elemental.json.JsonValue;
import io.jmix.ui.component.impl.AbstractComponent;
import org.springframework.test.util.ReflectionTestUtils;

import java.util.List;
import java.util.stream.Collectors;

/** Plays the browser side of a JavaScript component: calls its registered functions, reads what it sent. */
public final class Browser {
    private Browser() {
    }

    public static AbstractJavaScriptComponent vaadin(Object component) {
        // Both casts assume a Jmix AbstractComponent whose field named component holds an
        // AbstractJavaScriptComponent; any other object fails here.
        return (AbstractJavaScriptComponent) ReflectionTestUtils.getField((AbstractComponent<?>) component, "component");
    }

    public static void call(Object component, String function, String... args) {
        JsonArray arguments = Json.createArray();
        for (int i = 0; i < args.length; i++) {
            // Null becomes JSON null, text starting with { is parsed as a JSON object, and
            // anything else is sent as a JSON string. Plain text that begins with { therefore
            // cannot be passed as a string.
            arguments.set(i, args[i] == null ? Json.createNull() : args[i].startsWith("{") ? Json.parse(args[i]) : Json.create(args[i]));
        }
        // The callback RPC implementation is fetched from the RPC manager by reflection through
        // its getImplementation method, then invoked directly.
        Object rpcManager = vaadin(component).getRpcManager(JavaScript.JavaScriptCallbackRpc.class.getName());
        ((JavaScript.JavaScriptCallbackRpc) ReflectionTestUtils.invokeMethod(rpcManager, "getImplementation")).call(function, arguments);
    }

    /** The calls sent since the last look, each as "function argument1 argument2 ...", arguments as JSON. */
    public static List<String> sent(Object component) {
        // Retrieving the pending calls also empties the queue, which is what makes each look see
        // only newer calls. Parameter 0 is the function name and parameter 1 its argument array.
        List<ClientMethodInvocation> calls = vaadin(component).retrievePendingRpcCalls();
        return calls.stream().map(c -> {
            JsonArray args = (JsonArray) c.getParameters()[1];
            StringBuilder s = new StringBuilder((String) c.getParameters()[0]);
            for (int i = 0; i < args.length(); i++) {
                JsonValue arg = args.get(i);
                s.append(' ').append(arg.toJson());
            }
            return s.toString();
        }).collect(Collectors.toList());
    }
}
