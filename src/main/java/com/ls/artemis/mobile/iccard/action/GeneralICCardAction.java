/*
 * Concrete action with nothing added; ICCardActionUtils.createAction builds one for every card
 * type.
 */
package com.ls.artemis.mobile.iccard.action;

public class GeneralICCardAction extends AbstractICCardAction {

	private static final long serialVersionUID = 2375455249706222019L;

	public GeneralICCardAction(int cardType) {
		super(cardType);
	}
}
