/*
 * Fills a document built from a template with headings, two tables and a picture, saves and closes
 * it, then creates, saves and closes a blank document with the same MSWord instance. Text is
 * placed by the order of find, setStyle, move and typeText calls, so moving one step changes where
 * the following text lands.
 */
package com.obmerex.ide.document.word;

/**
 * 测试MSWord类的类
 */
public class TestWordDocument {
	public static void main(String[] args){
		MSWord msword = new MSWord();
		
		//通过模板来创建Word文档
		WordDocument document = msword.createWordDocumentFromTemplet("c:\\templete.dot");
		//定位到标题一位置
		document.find("<标题一>");
		//输入标题一
		document.typeText("数据字典\r\n");
		//标题二的格式
		document.setStyle("标题 2");
		document.typeText("数据字典定义\r\n");
		//正文的格式
		document.setStyle("正文");
		document.typeText("\r\n");
		
		//插入表格数据
		String tableDescription[] = new String[4];
		tableDescription[0] = "数据名称";
		tableDescription[1] = "中文名称";
		tableDescription[2] = "备注";
		tableDescription[3] = "";
		document.addTable(2, 3, tableDescription);
		document.typeText("123456789");
		document.moveRight(1, 1);
		document.typeText("李明");
		document.moveRight(1, 1);
		document.typeText("甲市乙区丙路1号");
		document.insertRowsBelow(1);
		document.moveDown(5, 1);
		document.moveUp(5, 1);
		document.typeText("000111222");
		document.moveRight(1, 1);
		document.typeText("张三");
		document.moveRight(1, 1);
		document.typeText("丁市戊区己路2号");
		
		//从表格位置下移，输入下一个标题
		document.moveDown(5, 2);
		document.setStyle("标题 2");
		document.typeText("数据类型定义\r\n");
		//正文的格式
		document.setStyle("正文");
		
		// The array from the first table is reused, so index 3 keeps its empty string.
		tableDescription[0] = "数据类型名称";
		tableDescription[1] = "中文名称";
		tableDescription[2] = "备注";
		document.addTable(2, 3, tableDescription);
		// Same fill steps as the first table, with the same values.
		document.typeText("123456789");
		document.moveRight(1, 1);
		document.typeText("李明");
		document.moveRight(1, 1);
		document.typeText("甲市乙区丙路1号");
		document.insertRowsBelow(1);
		document.moveDown(5, 1);
		document.moveUp(5, 1);
		document.typeText("000111222");
		document.moveRight(1, 1);
		document.typeText("张三");
		document.moveRight(1, 1);
		document.typeText("丁市戊区己路2号");
		
		//移出表格并换行
		document.moveDown(5, 1);
		document.typeText("\r\n");
		
		document.moveToHome();
		document.find("<流程定义>");
		document.typeText("流程定义\n");
		document.setStyle("标题 2");
		document.typeText("流程图\r\n");
		document.setStyle("正文");
		//在流程图部分插入图片
		document.addPicture("c:\\Water lilies.jpg");
		document.typeText("\r\n");
		
		//将文档通过另存为保存
		document.saveAs("c:\\genDocument.doc");
		//关闭文档
		document.close();
		
		//创建一个新的文档
		document = msword.createNewWordDocument();
		document.typeText("Test word document");
		document.saveAs("c:\\testWord.doc");
		document.close();	
		
		// Both documents were created through this instance and are closed before it.
		msword.close();
	}
}
