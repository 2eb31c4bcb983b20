// Stand-in for the Salama framework's SqliteUtilException (com.salama.android.datacore): the checked
// failure of a local-database operation.
package com.salama.android.datacore;

public class SqliteUtilException extends Exception {

	private static final long serialVersionUID = 1L;

	public SqliteUtilException(String message, Throwable cause) {
		super(message, cause);
	}
}
