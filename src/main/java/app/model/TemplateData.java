package app.model;

import java.io.Serializable;

/**
 * A template as written to a file with Java serialization.
 */
public class TemplateData implements Serializable {
    private static final long serialVersionUID = 1L;
}
