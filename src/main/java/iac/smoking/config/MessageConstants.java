/*
 * Message keys of the system, held as string constants with a private constructor so the class is
 * never instantiated. The values are keys, not texts, and are resolved through a MessageSource
 * such as the bean that loads the smoking bundle.
 */
package iac.smoking.config;

/**
 * Mensajes del sistema
 */
public class MessageConstants {
    
    // General
    public static final String TITLE = "smoking.title";

    // Form
    public static final String FORM_ID = "smoking.form.id";
    /**
     * Every form key shares the smoking.form prefix, so each one needs a matching entry in the
     * bundle files.
     */
    public static final String FORM_STATUS = "smoking.form.status";
    public static final String FORM_DATA = "smoking.form.data";
    public static final String FORM_OK = "smoking.form.ok";
    public static final String FORM_BACK = "smoking.form.back";

    // Node
    public static final String NODE_CREATE = "smoking.node.create";
    /**
     * One node key per operation on a mock: create, update, delete, get, enable, disable and back.
     */
    public static final String NODE_UPDATE = "smoking.node.update";
    public static final String NODE_DELETE = "smoking.node.delete";
    public static final String NODE_GET = "smoking.node.get";
    public static final String NODE_ENABLE = "smoking.node.enable";
    public static final String NODE_DISABLE = "smoking.node.disable";
    public static final String NODE_BACK = "smoking.node.back";

    // Errors
    public static final String GET_ERROR = "smoking.error.get";
    public static final String SAVE_ERROR = "smoking.error.save";
    public static final String DELETE_ERROR = "smoking.error.delete";
    public static final String ENABLE_ERROR = "smoking.error.enable";
    /**
     * The mock and dir keys sit under smoking.error.enable, and the matching disable keys below
     * sit under smoking.error.disable. This gives a general message and two narrower ones for each
     * of these operations.
     */
    public static final String ENABLE_MOCK_ERROR = "smoking.error.enable.mock";
    public static final String ENABLE_DIR_ERROR = "smoking.error.enable.dir";
    public static final String DISABLE_ERROR = "smoking.error.disable";
    public static final String DISABLE_MOCK_ERROR = "smoking.error.disable.mock";
    public static final String DISABLE_DIR_ERROR = "smoking.error.disable.dir";

    /**
     * Constructor
     */
    private MessageConstants() {
    }
}
