package iac.smoking.exceptions;

/**
 * Base exception.
 */
public class SmokingException extends RuntimeException {

    /**
     * Unchecked exception, so code that throws it need not declare it.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Created with error message.
     *
     * @param message The error.
     */
    public SmokingException(String message) {
        super(message);
    }

}
