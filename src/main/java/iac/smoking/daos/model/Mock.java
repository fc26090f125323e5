/*
 * Holds one stored mock as a plain bean: its id, the raw response bytes, the HTTP status as a
 * plain int and a disabled flag. Editability is not stored but worked out from the id on each
 * call, so changing the id can change it.
 */
package iac.smoking.daos.model;

import iac.smoking.utils.SmokingUtils;

/**
 * Stored mock.
 */
public class Mock {

    protected String id;
    protected byte[] data;
    /**
     * A plain int, so a new instance holds 0 until it is set.
     */
    protected int statusCode;
    protected boolean disabled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    /**
     * Only mocks whose extension is listed as text can be edited in the form.
     */
    public boolean isEditable() {
        return SmokingUtils.isText(SmokingUtils.getExt(id));
    }
}
