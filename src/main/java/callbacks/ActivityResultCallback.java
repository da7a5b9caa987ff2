package callbacks;

/**
 * The marker that screens pass last to the media and file helpers, naming the caller's side of
 * a helper call. It carries no data.
 */
public class ActivityResultCallback {
}
