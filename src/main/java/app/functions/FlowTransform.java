package app.functions;

/**
 * Maps one value of a flow to another.
 */
public interface FlowTransform {
    Object invoke(Object value);
}
