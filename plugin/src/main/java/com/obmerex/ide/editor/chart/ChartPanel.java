/*
 * Sets up a panel whose centre holds a scroll pane showing an empty inner panel.
 */
package com.obmerex.ide.editor.chart;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 *表示流程的面板।
 */
public class ChartPanel extends JPanel{
	public ChartPanel(){
		setLayout(new BorderLayout());
		JScrollPane panel = new JScrollPane();
		add(panel, BorderLayout.CENTER);
		JPanel chartPanel = new JPanel();
		panel.setViewportView(chartPanel);
	}
}
