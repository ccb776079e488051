package com.obmerex.ide.plugin.actions;

import com.obmerex.ide.plugin.wizards.NewKJavaTransactionWizard;

import org.eclipse.jface.wizard.Wizard;

/**
 * Action that opens the new KJava transaction wizard.
 * 
 */
public class OpenNewKJavaTrxWizardAction extends AbstractNewAction {

	/**
	 * Constructor
	 */
	public OpenNewKJavaTrxWizardAction(String text, boolean acceptEmptySelection) {
		// The enablement check runs and no type list is given.
		super(text, acceptEmptySelection);
	}
	/**
	 * Constructor
	 */
	public OpenNewKJavaTrxWizardAction(String text, Class[] activatedOnTypes, boolean acceptEmptySelection) {
		super(text, activatedOnTypes, acceptEmptySelection);
	}

	/**
	 * Constructor with no type checking.
	 * @see AbstractNewAction#AbstractNewAction()
	 * 
	 */
	public OpenNewKJavaTrxWizardAction() {
		// Accepts any selection and skips the enablement check, as the base no-argument
		// constructor does.
		super();
	}

	/**
	 * @see AbstractNewAction#createWizard()
	 */
	protected Wizard createWizard() {
		// A new wizard is created on every run.
		return new NewKJavaTransactionWizard();
	}
}
