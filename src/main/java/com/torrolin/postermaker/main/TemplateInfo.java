/*
 * Plain holder of an index, read back through getId, a data path that defaults to an empty string,
 * and a FileKind tag.
 */
package com.torrolin.postermaker.main;

public class TemplateInfo {

	private int index;
	private String path = "";
	private FileKind kind;

	public int getId() {
		return index;
	}

	public String getDataPath() {
		return path;
	}

	public FileKind getFileKind() {
		return kind;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setKind(FileKind kind) {
		this.kind = kind;
	}

	public enum FileKind {
		TEMPLATE_MASTER_THUMB,
		TEMPLATE_INFO_THUMB,
		TEMPLATE_INFO_TEMP_PATH,
		COMPONENT_INFO_STICKER_PATH
	}

}
