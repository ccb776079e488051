package com.obmerex.ide.plugin.actions;

import com.obmerex.ide.plugin.wizards.NewHtmlTransactionWizard;

import org.eclipse.jface.wizard.Wizard;

/**
 * Action that opens the new HTML transaction wizard.
 * 
 */
public class OpenNewHTMLTrxWizardAction extends AbstractNewAction {

	/**
	 * Constructor
	 */
	public OpenNewHTMLTrxWizardAction(String text, boolean acceptEmptySelection) {
		// The enablement check runs and no type list is given.
		super(text, acceptEmptySelection);
	}
	/**
	 * Constructor
	 */
	public OpenNewHTMLTrxWizardAction(String text, Class[] activatedOnTypes, boolean acceptEmptySelection) {
		super(text, activatedOnTypes, acceptEmptySelection);
	}

	/**
	 * Constructor with no type checking.
	 * @see AbstractNewAction#AbstractNewAction()
	 * 
	 */
	public OpenNewHTMLTrxWizardAction() {
		// Accepts any selection and skips the enablement check, as the base no-argument
		// constructor does.
		super();
	}

	/**
	 * @see AbstractNewAction#createWizard()
	 */
	protected Wizard createWizard() {
		// A new wizard is created on every run.
		return new NewHtmlTransactionWizard();
	}
}
