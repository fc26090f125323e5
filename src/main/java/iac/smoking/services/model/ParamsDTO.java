/*
 * Carries the request parameters the servlet reads, one value each, together with the parameter
 * names it reads them under.
 */
package iac.smoking.services.model;

public class ParamsDTO {

	/**
	 * Request parameter names; the action is read from "accion", not "action".
	 */
	public final static String ACTION_PARAM = "accion";
	public final static String ID_PARAM = "id";
	public final static String DATA_PARAM = "data";
	public final static String STATUS_CODE_PARAM = "statusCode";
	public final static String PARENT_ID_PARAM = "parentId";

	protected String idParam;
	protected String dataParam;
	protected String actionParam;
	/**
	 * Zero until set; the servlet always stores a resolved status code here, 200 by default.
	 */
	protected int statusCodeParam;
	protected String parentIdParam;

	public String getIdParam() {
		return idParam;
	}

	public void setIdParam(String idParam) {
		this.idParam = idParam;
	}

	public String getDataParam() {
		return dataParam;
	}

	public void setDataParam(String dataParam) {
		this.dataParam = dataParam;
	}

	public String getActionParam() {
		return actionParam;
	}

	public void setActionParam(String actionParam) {
		this.actionParam = actionParam;
	}

	public int getStatusCodeParam() {
		return statusCodeParam;
	}

	public void setStatusCodeParam(int statusCodeParam) {
		this.statusCodeParam = statusCodeParam;
	}

	public String getParentIdParam() {
		return parentIdParam;
	}

	public void setParentIdParam(String parentIdParam) {
		this.parentIdParam = parentIdParam;
	}

	/**
	 * Renders all fields for logging as semicolon-separated pairs, e.g.
	 * "parentIdParam=root;idParam=a.json;dataParam=null;statusCodeParam=200;actionParam=save";
	 * null fields appear as "null".
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("parentIdParam=").append(parentIdParam);
		sb.append(";idParam=").append(idParam);
		sb.append(";dataParam=").append(dataParam);
		sb.append(";statusCodeParam=").append(statusCodeParam);
		sb.append(";actionParam=").append(actionParam);
		return sb.toString();
	}
}
