package com.ixdenor.webbridge;

import android.content.Context;
import android.util.Pair;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.viewability.sdk.webbridge.internal.util.OptionalValue;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Finds a WebView's client by walking its fields breadth first, from the WebView object, by
 * reflection.
 */
final class JavaScriptClientFinder implements ViewClientResolver {

    // The field path from a WebView to its WebViewClient, found once and shared by all instances
    private static final AtomicReference<OptionalValue<FieldChain<WebViewClient>>> cachedClient = new AtomicReference<OptionalValue<FieldChain<WebViewClient>>>();

    /**
     * Caps the work of a search: 250 fields read or objects visited, and paths of at most five
     * fields.
     */
    private static final int MAX_ITERATIONS = 250, MAX_DEPTH = 5;

    // We use the given context and generate a fresh WebView from it
    // in order to find the field path to its WebViewClient.
    JavaScriptClientFinder(final Context context) {
        // Only the first instance to find the cache empty runs the search. If two run at once,
        // compareAndSet keeps the first result.
        if(cachedClient.get() == null) {
            final WebView view = new WebView(context);
            final WebViewClient client = new WebViewClient();
            // A known client instance lets the search recognise the field that holds it by
            // identity.
            view.setWebViewClient(client);

            final FieldChain<WebViewClient> fieldChain = findClientChain(view, client);
            // A failed search is cached as absent, so later instances do not search again and
            // resolveClient always fails.
            cachedClient.compareAndSet(null, OptionalValue.fromNullable(fieldChain));
        }
    }

    private FieldChain<WebViewClient> findClientChain(final WebView from, final WebViewClient client) {
        int iterations = 0;

        // A queue of items to search through. Each item contains a chain field (the full path
        // to get to the given item) and a value (the value read from the final field in the chain).
        final Queue<FieldPath> toVisit = new LinkedList<FieldPath>();
        final Set<FieldPath> visited = new HashSet<FieldPath>();
        toVisit.add(new FieldPath(this, new Field[0], from));

        // Each object visited counts once, and each field after the first counts once more. With a
        // budget of 250, an object with 10 fields uses 10 of it.
        while(!toVisit.isEmpty() && iterations < MAX_ITERATIONS) {
            iterations++;
            final FieldPath top = toVisit.poll();
            // FieldPath equality compares only values, so an object reached along a second path is
            // skipped.
            if(visited.contains(top)) {
                continue;
            }
            visited.add(top);
            final Map<Field, Object> toAdd = collectFieldValues(top.value);

            boolean first = true;
            for(final Field field : toAdd.keySet()) {
                if(iterations >= MAX_ITERATIONS) {
                    break;
                }

                if(!first) {
                    iterations++; // for all but the first iteration in the field list, up the count
                }
                first = false;

                final Object val = toAdd.get(field);
                final FieldPath newPathValue = new FieldPath(this, top.path, field, val);

                // Compares by identity, and also needs the field's declared type to be a
                // WebViewClient, so the path can later be checked by FieldChain.
                if(val == client) {
                    if(WebViewClient.class.isAssignableFrom(field.getType())) {
                        // We found what we were looking for!
                        return new FieldChain<WebViewClient>(this, WebViewClient.class, newPathValue.path);
                    }
                }

                // Values that are null or unreadable are not walked into, and neither are paths
                // that reach MAX_DEPTH fields.
                if(val != null
                        && !(val instanceof InaccessibleField)
                        && newPathValue.path.length < MAX_DEPTH) {
                    toVisit.add(newPathValue);
                }
            }
        }
        // Null means the client was not found within the limits.
        return null;
    }

    // We need to read a field contained by the given base object, using the given field identifier.
    // If access to the field is denied, we return an InaccessibleField object.
    Object readField(final Object base, final Field field) {
        // The field's previous accessible flag is restored afterwards, whether the read succeeds
        // or fails.
        final boolean accessible = field.isAccessible();
        try {
            field.setAccessible(true);
            return field.get(base);
        } catch(IllegalAccessException e) {
            return new InaccessibleField(this, field);
        } finally {
            field.setAccessible(accessible);
        }
    }

    // This method reads all the fields from an object and returns a map of the valid ones to their values.
    // Fields containing primitives or classes from the java.lang package are excluded.
    private Map<Field, Object> collectFieldValues(final Object from) {
        // Only fields declared by the object's own class are read. Superclass fields are not
        // searched.
        final Set<Field> fields = new HashSet<Field>();
        for(final Field field : from.getClass().getDeclaredFields()) {
            final Class<?> fieldClass = field.getType();
            if(fieldClass.isPrimitive()) {
                continue;
            }

            final Package fieldClassPackage = fieldClass.getPackage();
            // Array types have no package, and these are treated as an empty package name so they
            // are kept.
            final String packageName = fieldClassPackage != null ? fieldClassPackage.getName() : "";
            if(packageName != null && packageName.equals("java.lang")) {
                continue;
            }

            fields.add(field);
        }
        return readFields(from, fields);
    }

    private Map<Field, Object> readFields(final Object from, final Set<Field> fields) {
        final Map<Field, Object> values = new HashMap<Field, Object>();
        for(final Field field : fields) {
            values.put(field, readField(from, field));
        }
        return values;
    }

    @Override
    public Pair<ResolveResult, OptionalValue<WebViewClient>> resolveClient(final WebView from) {
        // Never null here, because the constructor fills the cache before any instance exists.
        final OptionalValue<FieldChain<WebViewClient>> optionalChain = cachedClient.get();
        if(!optionalChain.isPresent()) {
            return new Pair<ResolveResult, OptionalValue<WebViewClient>>(ResolveResult.FAIL, OptionalValue.<WebViewClient> absent());
        } else {
            final Object resolved = optionalChain.get().resolve(from);
            // A null client still counts as OKAY, but wrapping it with OptionalValue.of depends on
            // how that method treats null.
            if(resolved == null || resolved instanceof WebViewClient) {
                return new Pair<ResolveResult, OptionalValue<WebViewClient>>(ResolveResult.OKAY, OptionalValue.of((WebViewClient) resolved));
            } else {
                return new Pair<ResolveResult, OptionalValue<WebViewClient>>(ResolveResult.FAIL, OptionalValue.<WebViewClient> absent());
            }
        }
    }

}
