/*
 * Shows an EditorProfile's root element name and title in two read-only text fields laid out in a
 * two-column grid. setEditorProfile copies the profile's values into the fields, and updateProfile
 * writes the field text back to the profile, then asks profileEditor to refresh.
 */
package com.obmerex.ide.editorprofile;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ProfilePropertyPanel extends Composite {
		
		private Text titleText;
		private Text rootElementText ;
		private EditorProfile profile;
		
		/**
		 * Must be assigned from outside before updateProfile runs, since updateProfile calls it
		 * without a null check.
		 */
		public EditorProfileEditPanel profileEditor;

		
		/**
		 * Create the composite.
		 * @param parent
		 * @param style
		 */
		public ProfilePropertyPanel(Composite parent, int style) {
			super(parent, style);
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns = 2;
			setLayout(gridLayout);
			
			CLabel label = new CLabel(this, SWT.NONE);
			GridData gridData = new GridData();
			// Spanning both columns puts the header on its own row above the label and field
			// pairs.
			gridData.horizontalSpan = 2;
			label.setLayoutData(gridData);
			label.setText(Messages.getString("ProfilePropertyPanel.Profile_properties_1")); //$NON-NLS-1$
			
			Label label_1 = new Label(this, SWT.NONE);
			label_1.setText(Messages.getString("ProfilePropertyPanel.RootElement__2")); //$NON-NLS-1$
			
			rootElementText = new Text(this, SWT.BORDER);
			GridData gridData_1 = new GridData();
			gridData_1.widthHint = 206;
			rootElementText.setLayoutData(gridData_1);
			rootElementText.setEditable(false);
			
			final Label label_2 = new Label(this, SWT.NONE);
			label_2.setText(Messages.getString("ProfilePropertyPanel.Title__3")); //$NON-NLS-1$
			
			titleText = new Text(this, SWT.BORDER);
			GridData gridData_2 = new GridData();
			gridData_2.widthHint = 314;
			titleText.setLayoutData(gridData_2);
			titleText.setEditable(false);

	        
	        
	    }
		
		public void setEditorProfile( EditorProfile profile){
			this.profile = profile;
			// Null values are skipped rather than cleared, so after switching from a profile with
			// a title to one without, the old title text stays shown.
			if  (profile.getRootElementName() != null ){
				rootElementText.setText(profile.getRootElementName());
			}
			if  (profile.getTitle() != null ){
				titleText.setText(profile.getTitle());
			}        
	        
		}
		
		
		public void dispose() {
			 
			super.dispose();
		}
		
		protected void checkSubclass() {
			// Disable the check that prevents subclassing of SWT components
		}      
		
		private void updateProfile(){
			// Empty text is stored as null, so a blank field removes the value instead of saving
			// an empty string.
			if  ( rootElementText.getText().length() > 0 ){
				profile.setRootElementName(rootElementText.getText());
			} else {
				profile.setRootElementName(null);
			}
			if  ( titleText.getText().length() > 0 ){
				profile.setTitle(titleText.getText());
			} else {
				profile.setTitle(null);
			}
			profileEditor.updateProfile();
		}
	}
