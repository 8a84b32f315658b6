package app.container;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import info.myun.webapp.HybridLifecycleObject;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The page that HybridObjects call into: it runs JavaScript functions in the page and gives them
 * the Activity and Context it lives in.
 */
public interface HybridContainer {

    /**
     * Runs {@code function(params...)} in the page; each param becomes a JavaScript value (a string
     * quoted, JSONObject, JSONArray, number and boolean as they are, null, any other object as
     * Gson's JSON). The callback gets what evaluateJavascript answers.
     */
    void callJsFunction(String function, Object[] params, Function1<String, Unit> callback);

    default void callJsFunction(String function, Object[] params) {
        callJsFunction(function, params, null);
    }

    /**
     * Takes an object whose onRegisterForActivityResult is to run while the container may still
     * register for activity results.
     */
    void addLifecycleObject(HybridLifecycleObject object);

    FragmentActivity requireActivity();

    Context requireContext();

    Context getContext();
}
