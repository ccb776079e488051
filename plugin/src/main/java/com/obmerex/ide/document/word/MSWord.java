package com.obmerex.ide.document.word;

/**
 * Word文档操作类
 */
public class MSWord {
	//记录MSWord的句柄
	private long wordHandler;
	
	// The native library [IDEWordDocument.dll] and Word can't be had here: the methods at the
	// end, native in the library, are served by the Java stand-in IDEWordDocument, so no library
	// is loaded.
	
	
	//构造函数
	public MSWord(){
		// One handle per instance; every document this object creates is opened through it.
		this.wordHandler = loadMSWord();
	}
	
	/**
	 *创建一个新的Word文档
	 *@return 新建的Word文档对象
	 */
	public WordDocument createNewWordDocument(){
		long document = createNewWordDocument(this.wordHandler);
		return new WordDocument(document);
	}
	
	/**
	 *根据指定的模板创建一个新的Word文档
	 *@param templetFileName 模板文档全路径名称
	 *@return 新建的Word文档对象
	 */
	public WordDocument createWordDocumentFromTemplet(String templetFileName){
		// The path goes to native code as bytes in the platform default charset.
		long document = createWordDocumentFromTemplet(this.wordHandler, templetFileName.getBytes());
		return new WordDocument(document);
	}
	
	public void close(){
		// The handle is not cleared, so later calls still pass it after closing.
		closeMSWord(this.wordHandler);
	}
	
	private long loadMSWord(){ return IDEWordDocument.loadMSWord(); }
	private long createNewWordDocument(long wordHandler){ return IDEWordDocument.createNewWordDocument(wordHandler); }
	private long createWordDocumentFromTemplet(long wordHandler, byte[] templetFileName){ return IDEWordDocument.createWordDocumentFromTemplet(wordHandler, templetFileName); }
	private void closeMSWord(long wordHandler){ IDEWordDocument.closeMSWord(wordHandler); }
}
