package com.obmerex.ide.document.word;

/**
 * Word文档对象: a document that MSWord opened in Word, worked through Word's selection (the
 * insertion point, or the text find selected). Each call goes to the document's handle on the
 * native side, which here is the stand-in IDEWordDocument (see there for what each call does).
 * The move methods take Word's unit numbers (WdUnits): 1 character, 2 word, 5 line.
 */
public class WordDocument {
	//记录Word文档的句柄
	private long document;

	WordDocument(long document) {
		this.document = document;
	}

	/**
	 *查找文本, 找到时选中它; 其后的typeText将替换选中的文本
	 */
	public void find(String text) {
		IDEWordDocument.document(document).find(text);
	}

	/**
	 *在当前位置输入文本, "\r\n"另起一段
	 */
	public void typeText(String text) {
		IDEWordDocument.document(document).typeText(text);
	}

	/**
	 *设置当前段落的样式, 如"正文"、"标题 2"
	 */
	public void setStyle(String style) {
		IDEWordDocument.document(document).setStyle(style);
	}

	/**
	 *定位到文档的第一个对象(1: 第一页, 即文档开头)
	 */
	public void gotoFirst(int what) {
		IDEWordDocument.document(document).gotoFirst(what);
	}

	/**
	 *移到当前行的开头
	 */
	public void moveToHome() {
		IDEWordDocument.document(document).moveToHome();
	}

	public void moveRight(int unit, int count) {
		IDEWordDocument.document(document).moveRight(unit, count);
	}

	public void moveDown(int unit, int count) {
		IDEWordDocument.document(document).moveDown(unit, count);
	}

	public void moveUp(int unit, int count) {
		IDEWordDocument.document(document).moveUp(unit, count);
	}

	/**
	 *在当前位置插入表格, 第一行依次输入各列标题(到第一个空标题为止)
	 *@param rows 行数
	 *@param columns 列数
	 *@param titles 列标题
	 */
	public void addTable(int rows, int columns, String[] titles) {
		IDEWordDocument.document(document).addTable(rows, columns, titles);
	}

	/**
	 *在表格当前行之下插入行, 并移到新行的第一个单元格
	 */
	public void insertRowsBelow(int count) {
		IDEWordDocument.document(document).insertRowsBelow(count);
	}

	/**
	 *在当前位置插入图片文件
	 */
	public void addPicture(String fileName) {
		IDEWordDocument.document(document).addPicture(fileName);
	}

	/**
	 *将文档另存为指定文件
	 */
	public void saveAs(String fileName) {
		IDEWordDocument.document(document).saveAs(fileName);
	}

	/**
	 *关闭文档(不保存)
	 */
	public void close() {
		IDEWordDocument.close(document);
	}
}
