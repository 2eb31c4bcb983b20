// Stand-in for the Salama framework's MultiPartFile (com.salama.android.util.http): one file part of
// a multipart POST.
package com.salama.android.util.http;

import java.io.File;

public class MultiPartFile {

	private String _name;
	private File _file;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public File getFile() {
		return _file;
	}

	public void setFile(File file) {
		_file = file;
	}
}
