package com.telvolio.webapp;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.util.Xml;

import com.telvolio.webapp.app.AppConfig;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared test helpers: a fresh configuration, settings overridden by id, private calls. */
public class TestSupport {

    /** Drops the configuration singleton, so that the next getInstance reads the settings again. */
    public static void resetAppConfig() throws Exception {
        // The name must match AppConfig's static field. Renaming that field makes every test that
        // resets it fail at run time.
        Field instance = AppConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * A context whose resources answer the given string and bool ids with other values, an xml id
     * with a parser of the given text, and find no resource whose id is given null.
     */
    public static Context withSettings(Context base, final Map<Integer, Object> values) {
        Resources r = base.getResources();
        // Same assets, metrics and configuration as the base, so ids not in the map resolve as
        // before.
        final Resources over = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
            @Override
            public String getString(int id) {
                // A string id must map to a String, or the cast throws ClassCastException.
                return values.containsKey(id) ? (String) values.get(id) : super.getString(id);
            }

            @Override
            public boolean getBoolean(int id) {
                // A null mapped to a bool id throws NullPointerException on unboxing.
                return values.containsKey(id) ? (Boolean) values.get(id) : super.getBoolean(id);
            }

            @Override
            public XmlResourceParser getXml(int id) {
                return values.containsKey(id) ? xmlParser((String) values.get(id)) : super.getXml(id);
            }

            @Override
            public int getIdentifier(String name, String defType, String defPackage) {
                int id = super.getIdentifier(name, defType, defPackage);
                // An id mapped to null makes lookup by name return 0, the platform's value for
                // "not found".
                return values.containsKey(id) && values.get(id) == null ? 0 : id;
            }
        };
        return new ContextWrapper(base) {
            @Override
            public Resources getResources() {
                return over;
            }

            @Override
            public Context getApplicationContext() {
                // Returns the wrapper itself, so code that switches to the application context
                // still sees the overridden resources.
                return this;
            }
        };
    }

    private static XmlResourceParser xmlParser(String xml) {
        try {
            final XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
                    new Class<?>[]{XmlResourceParser.class},
                    (proxy, method, args) -> "close".equals(method.getName()) ? null : method.invoke(parser, args));
        } catch (XmlPullParserException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a private method, as the class itself does. */
    public static Object call(Object target, String name, Class<?>[] types, Object... args) throws Exception {
        // Finds only methods declared on the runtime class itself, not inherited ones.
        Method m = target.getClass().getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    /** Waits up to 20 s for work on other threads, idling the main looper in between. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // 200 tries, 100 ms apart, give the 20 s limit. The check after the loop fails with "timed
        // out".
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) return;
            Thread.sleep(100);
        }
        assertTrue("timed out", done.call());
    }

    /** Sets static fields to null, such as singletons that would outlive a test. */
    public static void clear(Class<?> type, String... names) throws Exception {
        for (String name : names) {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            // The null target works only for static fields; an instance field makes set throw.
            f.set(null, null);
        }
    }
}
