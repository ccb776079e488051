package com.obmerex.ide.plugin.views.actions;

import com.obmerex.ide.ant.AntObject;
import com.obmerex.ide.ant.RunAntInIDE;
import com.obmerex.ide.plugin.views.PrjViewPanel;

/**
 * Generates the PDF document for the selected file.
 */

public class PdfFileAction extends BaseAction {
    /**
     * PdfFileAction constructor.
     * 
     * @param prjViewPanel
     *            PrjViewPanel
     */
    public PdfFileAction(PrjViewPanel prjViewPanel) {
        super();

        setText("生成PDF文档");

        this.prjViewPanel = prjViewPanel;
    }

    public void run() {
        // Runs the pdffile target with only the properties getAntObject sets; nothing from the
        // selection is added here.
        AntObject ant = this.getAntObject("pdffile", "生成PDF文档");
        RunAntInIDE.run(ant);

    }
}
