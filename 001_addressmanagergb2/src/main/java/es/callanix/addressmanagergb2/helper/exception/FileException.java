/*
 * Checked exception that carries a file size next to its message; getFileSize reads the size back.
 */
package es.callanix.addressmanagergb2.helper.exception;

public class FileException extends Exception {

	private static final long serialVersionUID = 1L;
	
	public long fileSize;

	public FileException(String string, long fileSize)
	{
		super(string);
		this.fileSize = fileSize;
	}
	
	public long getFileSize()
	{
		return fileSize;
	}

}
