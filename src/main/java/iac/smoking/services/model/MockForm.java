/*
 * Holds the fields of the form page as strings, exactly as they arrive in the request. The status
 * code is therefore text that still has to be parsed, and it may be empty or missing.
 */
package iac.smoking.services.model;

/**
 * Values of the mock form page.
 */
public class MockForm {

    protected String id;
    protected String data;
    protected String statusCode;
    /**
     * The id of the tree node the form was opened from; the tests post a group id here, such as
     * users.
     */
    protected String parentId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }
}
