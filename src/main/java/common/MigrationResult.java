package common;

/**
 * Outcome of moving one stored file: its old path, whether it moved, what happened, and the
 * kind of the entry (a TemplateInfo.FileKind name).
 */
public class MigrationResult {
    public final String dataPath;
    public final boolean success;
    public final String message;
    public final String type;

    public MigrationResult(String dataPath, boolean success, String message, String type) {
        this.dataPath = dataPath;
        this.success = success;
        this.message = message;
        this.type = type;
    }
}
