/*
 * Declares a component that reports its selected data elements.
 */
package com.obmerex.ide.editor.transaction;

import java.util.Vector;

/**
 * 可选择数据元素的接口
 */
public interface DataSelector {

	Vector getSelectedDatas();

}
