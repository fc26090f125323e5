/*
 * Lists request actions; getActionEnum matches names ignoring case ("save" gives SAVE) and returns
 * null when none match.
 */
package iac.smoking.services.model;

public enum ActionEnum {

	FORM, DELETE, SAVE, ENABLE, DISABLE, LIST;

	public static ActionEnum getActionEnum(String action) {
		for (ActionEnum actionEnum : ActionEnum.values()) {
			if (actionEnum.toString().equalsIgnoreCase(action)) {
				return actionEnum;
			}
		}
		return null;
	}
}
