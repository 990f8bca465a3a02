/*
 * Plain holder for one recorded resource file: a name, which buildMissFileList compares against
 * paths listed on disk, a path, and a version number; its accessors only read and write these
 * fields.
 */
package sdk.com.Joyreach.Update.model;

/**
 * @类FileEntry：该类保存文件相对路径和名称和版本号
 * 
 */
public final class FileEntry {
	public FileEntry() {
	}

	/** 该文件的相对路径和文件名为 */
	private String name;
	// 获取该文件的相对路径和文件名
	public final String getName() {
		return name;
	}
	// 设置该文件的相对路径和文件名为
	public final void setName(String name) {
		this.name = name;
	}

	// 该文件的相对路径
	private String path;
	//设置该文件的相对路径
	public final void setPath(String path) {
		this.path = path;
	}

	// 该文件的版本号
	private int version;
	
	/**
	 * 获取该文件的版本号
	 */
	public final int getVersion() {
		return version;
	}
	
	/**
	 * 设置该文件的版本号
	 */
	public final void setVersion(int version) {
		this.version = version;
	}
}
