package app.coroutines;

/**
 * What a collection resumes when it finishes after being suspended.
 */
public interface Continuation {
}
