package app.core;

/**
 * The single "no value" result of a finished collection.
 */
public final class UnitValue {
    public static final UnitValue INSTANCE = new UnitValue();

    private UnitValue() {
    }
}
