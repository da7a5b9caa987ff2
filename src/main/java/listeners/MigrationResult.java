package listeners;

/**
 * Outcome of a file operation of FileHelper, such as a delete.
 */
public interface MigrationResult {
    void onSuccess();

    void onError(String errorMsg);
}
