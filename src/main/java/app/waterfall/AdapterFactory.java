/*
 * Lookup, access and construction failures reach the caller as checked exceptions. A class that is
 * not an Adapter fails the cast instead.
 */
package app.waterfall;

/**
 * Creates adapters by class name.
 */
public class AdapterFactory {
    @SuppressWarnings("deprecation")
    public Adapter create(String className)
        throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        return (Adapter) Class.forName(className).newInstance();
    }
}
